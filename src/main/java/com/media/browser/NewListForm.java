/*
 * Collects a name for a new playlist in one text field, prefilled with "new_list" and holding up
 * to 50 characters. OK registers the playlist with the playlist manager and opens the file picker
 * bound to the returned index and the given types. Cancel returns to the entry list for the same
 * types without creating anything.
 */
package com.media.browser;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

class NewListForm extends Form implements CommandListener {
    TextField t;
    private int fileType;
    private int playlistType;
    
    public NewListForm(int playlistType, int fileType) {
        super(Strings.createPlaylistLabel);
        try {
            this.playlistType = playlistType;
            this.fileType = fileType;
            initForm();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void commandAction(Command c, Displayable d) {
        if (c.getCommandType() == Command.OK) {
            // The index returned by addPlaylist is what ties the following file picker to the
            // playlist just created.
            int playlistIndex = mme.playlistManager.addPlaylist(t.getString(), playlistType);
            
            mme.setScreen(new RootListScreen(playlistIndex, playlistType, fileType));
        }
        if (c.getCommandType() == Command.CANCEL) {
            mme.setScreen(new EntryListScreen(playlistType, fileType, 0));
        }
    }

    private void initForm() throws Exception {
        // Constraint 0 is TextField.ANY, so any characters are accepted. The name is read only
        // when OK is pressed.
        t = new TextField(Strings.playlistNamePrompt, "new_list", 50, 0);
        this.append(t);
        this.setCommandListener(this);
        this.addCommand(new Command(Strings.okLabel, Command.OK, 1));
        this.addCommand(new Command(Strings.cancelLabel, Command.CANCEL, 0));
    }
}
