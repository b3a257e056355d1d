/*
 * Implicit list offering playlists, files and settings, with Exit always present and Back only
 * when the return mode is nonzero. The mode given to the constructor decides where Back leads: 1
 * goes to the home screen, 2 refreshes and then shows the player screen, and 3 shows the reader.
 * Settings is opened with the same mode.
 */
package com.media.browser;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class MainMenuScreen extends List implements CommandListener {
    int mode;

    public MainMenuScreen(int returnMode) {
        super(Strings.mainMenuLabel, List.IMPLICIT);

        try {
            // mode must be set before buildMenu runs, because buildMenu reads it to decide whether
            // Back is added.
            mode = returnMode;
            buildMenu();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void commandAction(Command c, Displayable d) {
        if (c.getCommandType() == Command.EXIT) {
        	mme.exitApp();
        }
        else if (c.getCommandType() == Command.CANCEL) {
        	// A mode outside 0 to 3 matches no case, so Back then leaves the screen unchanged.
        	switch (mode) {
        	case 0: {
        		mme.exitApp();
        		break;
        	}
        	case 1: {
        		mme.setScreen(mme.homeScreen);
        		break;
        	}
        	case 2: {
        	    mme.refresh();
                mme.setScreen(mme.playerScreen);
                break;
        	}
        	case 3: {
        		mme.setScreen(mme.reader);
        		break;
        	}
        	}
        }
        else {
            // Item order must match buildMenu: 0 opens playlists, 1 opens the roots, 2 opens
            // settings and passes the return mode on.
            switch (this.getSelectedIndex()) {
                case 0: {
                    mme.setScreen(new PlaylistsMenu());
                    break;
                }
                case 1: {
                    mme.setScreen(new RootListScreen());
                    break;
                }
                case 2: {
                    mme.setScreen(new OptionsForm(mode));
                    break;
                }
            }
        }
    }

    private void buildMenu() throws Exception {
        this.setCommandListener(this);

        this.append(Strings.playlistsLabel, null);
        this.append(Strings.filesLabel, null);
        this.append(Strings.settingsLabel, null);

        this.addCommand(new Command(Strings.exitLabel, Command.EXIT, 0));
        // In mode 0 the menu has no Back command, so the user can only pick an item or exit.
        if(mode != 0)
        	this.addCommand(new Command(Strings.backLabel, Command.CANCEL, 1));
    }
}
