/*
 * Implicit list offering playlist categories. Selecting one opens the entry list for the matching
 * playlist type and file type, and Back returns to the main menu.
 */
package com.media.browser;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import com.belvalin.PlaylistManager;
import com.belvalin.StorageHelper;

class PlaylistsMenu extends List implements CommandListener {
   
    public PlaylistsMenu() {
        super(Strings.playlistsLabel, List.IMPLICIT);
        try {
            initMenu();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void commandAction(Command c, Displayable d) {
        
        // Any command other than Back, including the implicit select, is treated as a choice of
        // the highlighted entry.
        if (c.getCommandType() == Command.BACK) {
            mme.setScreen(new MainMenuScreen(0));
        } else {
            // The position picks the pair that is passed on: 0 gives audio playlists with audio
            // files, 1 video playlists with video files, and 2 extra playlists with text files.
            // Any other index does nothing.
            switch (this.getSelectedIndex()) {
            case 0:
                mme.setScreen(new EntryListScreen(PlaylistManager.APL_TYPE, StorageHelper.typeAudio, 0));
                break;
            case 1:
                mme.setScreen(new EntryListScreen(PlaylistManager.VPL_TYPE,  StorageHelper.typeVideo, 0));
                break;
            case 2:
                mme.setScreen(new EntryListScreen(PlaylistManager.EXTRA_TYPE, StorageHelper.typeText, 0));
                break;
                               
            default:
                break;
            }
        }
    }
    
    private void initMenu() throws Exception {
        this.setCommandListener(this);
        this.append(Strings.musicLabel, null);
        this.append(Strings.videoLabel, null);
        // Back is the only explicit command. Selecting a row goes through the same listener
        // because the list is implicit.
        this.addCommand(new Command(Strings.backLabel, Command.BACK, 0));
    }
    
}
