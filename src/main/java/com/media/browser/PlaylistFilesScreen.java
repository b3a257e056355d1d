/*
 * Lists the files of one playlist, with an icon picked by file extension, and lets the user play,
 * delete or add entries, or go back. The constructor stores the playlist index and type, the file
 * type and the return mode. It then calls loadFiles, which fills the rows and adds the commands.
 * Play records the choice in mme.settings, loads the list into mme.playlistManager, closes any
 * existing player and starts the selected file. APL_TYPE lists end on the home screen and VPL_TYPE
 * lists end on the player screen.
 */
package com.media.browser;

import com.belvalin.PlaylistManager;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

class PlaylistFilesScreen extends List implements CommandListener {
    public Image bookmarkIcon;
    public Image videoIcon;
    public Image audioIcon;
    private int playlistIndex;
    private int playlistType;
    private int fileType;
    public Image placeholderIcon;
    public Image playlistIcon;
    public Image textIcon;
    private String[] fileNames;
    int mode = 0;

    public PlaylistFilesScreen(int aPlaylistIndex, int aPlaylistType, int aFileType, int returnMode) {
        super(Strings.playlistLabel, List.IMPLICIT);
        
        try {
            // These fields are assigned before loadFiles runs, because it reads playlistIndex and
            // playlistType.
            mode = returnMode;
            playlistIndex = aPlaylistIndex;
            playlistType = aPlaylistType;
            fileType = aFileType;

            loadFiles();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void commandAction(Command c, Displayable d) {
        if (c.getCommandType() == Command.BACK) {
            switch (mode) {
            case 0: {
                // Mode 0 returns to EntryListScreen, passing the playlist type, the file type and
                // 0.
                mme.setScreen(new EntryListScreen(playlistType, fileType, 0));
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
        else if (c.getCommandType() == Command.SCREEN) {
            if (playlistType == PlaylistManager.APL_TYPE) {
                // Unlike the VPL_TYPE branch, this branch clears the loading flag, sets no display
                // area and ends on the home screen.
                mme.setLoading(false);

                // The selected row becomes lastPos and the manager's current index, which holds
                // because rows are appended in the order getFiles returns them.
                mme.settings.playlistIndex = playlistIndex;
                mme.settings.playlistType = playlistType;
                mme.settings.lastPos = getSelectedIndex();

                try {
                    // A failing load is ignored, so setCurrentIndex and getCurrentFile then act on
                    // whatever state the manager already had.
                    mme.playlistManager.loadCurrentList(playlistIndex, playlistType);
                }
                catch (Exception e) {}

                mme.playlistManager.setCurrentIndex(getSelectedIndex());

                // The old player is deallocated, closed and cleared before playFile, so mme.player
                // never refers to a closed instance.
                if (mme.player != null) {
                	mme.player.deallocate();
                	mme.player.close();
                	mme.player = null;
                }
                mme.setPlaying(false);
                mme.playFile(mme.playlistManager.getCurrentFile());
                mme.setScreen(mme.homeScreen);
            }
            else if (playlistType == PlaylistManager.VPL_TYPE) {
                mme.setLoading(true);
                mme.setDisplayArea(0, 0, 132, 144, true, mme.playerScreen);

                mme.settings.playlistIndex = playlistIndex;
                mme.settings.playlistType = playlistType;
                mme.settings.lastPos = getSelectedIndex();

                try {
                    mme.playlistManager.loadCurrentList(playlistIndex, playlistType);
                }
                catch (Exception e) {}

                mme.playlistManager.setCurrentIndex(getSelectedIndex());

                if (mme.player != null) {
                	mme.player.deallocate();
                	mme.player.close();
                	mme.player = null;
                }
                mme.setPlaying(false);
                mme.playFile(mme.playlistManager.getCurrentFile());
                mme.setScreen(mme.playerScreen);
            }
        }
        else if (c.getCommandType() == Command.STOP) {
            // deletion is only allowed while at least three entries remain afterwards
            if (mme.playlistManager.getFileCount(playlistIndex, playlistType) - 1 >= 3) {
                mme.playlistManager.removeFile(getSelectedIndex(), playlistIndex, playlistType);
                // The screen is rebuilt rather than edited in place, so the rows are listed again
                // from the manager and the mode is kept.
                mme.setScreen(new PlaylistFilesScreen(playlistIndex, playlistType, fileType, mode));
            }
            else {
                // With 3 files, 3 - 1 = 2 is below 3, so nothing is removed and this alert is
                // shown; with 4 files, 3 passes and deletion proceeds.
                Alert alert = new Alert(Strings.errorLabel, Strings.minPlaylistSizeMessage, null, AlertType.ALARM);
                mme.setScreen(alert);
            }
        }
        else if (c.getCommandType() == Command.HELP) {
            // The HELP command serves as Add and opens RootListScreen with this playlist's index,
            // type and file type.
            mme.setScreen(new RootListScreen(playlistIndex, playlistType, fileType));
        }
    }

    private void loadFiles() throws Exception {
        fileNames = mme.playlistManager.getFiles(playlistIndex, playlistType);
        try{
            fileNames = mme.playlistManager.getFiles(playlistIndex, playlistType);
				try {
					// If one image fails to load, it and the icons after it stay null, and rows
					// that use them are appended without an image.
					audioIcon = Image.createImage("/com/mh/mme/aud.png");
					videoIcon = Image.createImage("/com/mh/mme/vid.png");
					playlistIcon = Image.createImage("/com/mh/mme/pll.png");
					bookmarkIcon = Image.createImage("/com/mh/mme/bmk.png");
					textIcon = Image.createImage("/com/mh/mme/txt.png");
				} catch (Exception ex) {
				}
            // An empty array appends no rows, leaving only the commands.
            if (fileNames.length > 0) {
                for (int i = 0; i < fileNames.length; i++) {
                	Image nextFileIcon = null;
                    // Extensions are compared in lower case. A name that matches no group keeps a
                    // null icon.
                    if (fileNames[i].toLowerCase().endsWith(".3gp") || fileNames[i].toLowerCase().endsWith(".mp4")) {
                        nextFileIcon = videoIcon;
                    }
                    if (fileNames[i].toLowerCase().endsWith(".aac") || fileNames[i].toLowerCase().endsWith(".amr")
                            || fileNames[i].toLowerCase().endsWith(".wav") || fileNames[i].toLowerCase().endsWith(".mp3")
                            || fileNames[i].toLowerCase().endsWith(".imy") || fileNames[i].toLowerCase().endsWith(".mid")
                            || fileNames[i].toLowerCase().endsWith(".midi") || fileNames[i].toLowerCase().endsWith(".bas")
                            || fileNames[i].toLowerCase().endsWith(".mfi") || fileNames[i].toLowerCase().endsWith(".mmf") ) {
                        nextFileIcon = audioIcon;
                    System.out.println(fileNames[i].toLowerCase()+"!!!!!!!!!!!!!");
                    }
                    if (fileNames[i].toLowerCase().endsWith(".txt") || fileNames[i].toLowerCase().endsWith(".jad")) {
                        nextFileIcon = textIcon;
                    }
                    // The label drops the directory and the extension, so "/music/song.mp3"
                    // becomes " song". If lastIndexOf('.') is -1 or falls before the last slash,
                    // substring throws, and the catch appends "cannot list" after the rows already
                    // added.
                    this.append(" " +fileNames[i].substring(fileNames[i].lastIndexOf('/') + 1, fileNames[i].lastIndexOf('.')), nextFileIcon);
                    
                    }
            }
        }
        catch(Exception ex){
            this.append("cannot list",null);
        }
        // The listener and commands are set up even when listing failed.
        this.setCommandListener(this);

        // The command types act as tags: SCREEN plays, STOP deletes, HELP adds and BACK returns,
        // and commandAction branches on them.
        this.addCommand(new Command(Strings.playLabel, Command.SCREEN, 0));
        this.addCommand(new Command(Strings.deleteLabel, Command.STOP, 2));
        this.addCommand(new Command(Strings.addLabel, Command.HELP, 3));
        this.addCommand(new Command(Strings.backLabel, Command.BACK, 1));
    }
}
