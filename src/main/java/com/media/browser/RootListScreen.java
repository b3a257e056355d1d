/*
 * Lists storage root directories as folder rows and works in one of two modes. The no-argument
 * constructor gives a plain browser whose exit leads to the main menu. The three-argument
 * constructor binds the screen to a playlist, so its commands add files and folders to it, and
 * Save or Back decide whether the playlist is kept. Playlist index and types live in static fields
 * shared by every instance, so browser mode keeps whatever the last playlist screen set. Opening a
 * folder hands that context on to a FileListScreen.
 */
package com.media.browser;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import com.belvalin.StorageHelper;

class RootListScreen extends List implements CommandListener {
        /**
         * Path for each list row, in the same order as the appended entries; buildList replaces it
         * with the root list.
         */
        String[] files = new String[8];
        public Image folderImg;
        boolean rootScreen;
        
        private static int playlistIndex = 0;
        private static int playlistType;
        private static int fileType;
        private static int[] chsecBuffer = new int[100];
        
    
        public void commandAction(Command c, Displayable d) {
            if (c.getCommandType() == Command.EXIT) {
                System.out.println("exit");
                // Save keeps the playlist only when it holds at least 3 files. With 3 it is
                // persisted and the entry list opens; with 2, an alarm alert is shown instead.
                if(!rootScreen) {
                    if(mme.playlistManager.getFileCount(playlistIndex, playlistType) >= 3) {
                        mme.playlistManager.persistPlaylist(playlistIndex, playlistType);
                        mme.setScreen(new EntryListScreen(playlistType, fileType, 0));
                    } else {
                        Alert errorAlert = new Alert(Strings.errorLabel, Strings.minPlaylistSizeMessage, null, AlertType.ALARM);
                        mme.setScreen(errorAlert);
                    }
                } else {
                    mme.setScreen(new MainMenuScreen(0));
                }
            } else if(c.getCommandType() == Command.BACK) {
                if(!rootScreen) {
                    // Back persists a playlist of 3 or more files. A smaller one is removed from
                    // the manager entirely before going to the main menu.
                    if(mme.playlistManager.getFileCount(playlistIndex, playlistType) >= 3) {
                        mme.playlistManager.persistPlaylist(playlistIndex, playlistType);
                        mme.setScreen(new EntryListScreen(playlistType, fileType, 0));
                    } else {
                        mme.playlistManager.removePlaylistEntry(playlistIndex, playlistType);
                        mme.setScreen(new MainMenuScreen(0));
                    }
                } else {
                    mme.setScreen(new MainMenuScreen(0));
                }
            } else if(c.getCommandType() == Command.ITEM) {
                    if(!rootScreen) {
                        // For a folder row, both add commands pass that folder's listing to
                        // addFilesToSlot. The ITEM command lists with true and the HELP command
                        // with false, which is the only difference between them.
                        if(this.getImage(this.getSelectedIndex()) == folderImg) {
                            mme.playlistManager.addFilesToSlot(StorageHelper.listFiles(files[this.getSelectedIndex()], true, fileType), playlistIndex, playlistType);
                        } else if(this.getSelectedIndex() >= 0) {
                            mme.playlistManager.addFile(files[this.getSelectedIndex()], playlistIndex, playlistType);
                        }
                    }
            } else if (c.getCommandType() == Command.HELP) {
                if(!rootScreen) {
                        if(this.getImage(this.getSelectedIndex()) == folderImg) {
                            mme.playlistManager.addFilesToSlot(StorageHelper.listFiles(files[this.getSelectedIndex()], false, fileType), playlistIndex, playlistType);
                        } else if(this.getSelectedIndex() >= 0) {
                            mme.playlistManager.addFile(files[this.getSelectedIndex()], playlistIndex, playlistType);
                        }
                    }
            } else if(this.getImage(this.getSelectedIndex()) == folderImg) {
                if(!rootScreen)  {
                  mme.setScreen(new FileListScreen(files[this.getSelectedIndex()], playlistIndex, playlistType, fileType));
                } else {
                     mme.setScreen(new FileListScreen(files[this.getSelectedIndex()]));
                 
                }
            } else {
                mme.playFile(files[this.getSelectedIndex()]);
            }      
            
        }
        /**
         * Sets the static playlist context before building, so every RootListScreen refers to this
         * playlist until another one is created.
         */
        public RootListScreen(int aPlaylistIndex, int aPlaylistType, int aFileType) {
            super(Strings.filesLabel, List.IMPLICIT);
            try {
                this.rootScreen = false;
                playlistType = aPlaylistType;
                fileType = aFileType;
                playlistIndex = aPlaylistIndex;
                buildList();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        /**
         * Leaves the static playlist fields as they are, so they keep the values from the last
         * playlist screen.
         */
        public RootListScreen() {
            super("Файлы", List.IMPLICIT);
            try {
                this.rootScreen = true;
                buildList();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        private void buildList() throws Exception {
            // Every root is appended with the folder icon, which commandAction compares against to
            // tell folders from files.
            files = StorageHelper.listRootDirectories();
            // The icon is loaded from the application JAR. If it cannot be loaded, the exception
            // ends buildList before any command is added, and the constructor only prints it.
            folderImg = Image.createImage("/com/mh/mme/dir.png");
            for(int i = 0; i < files.length; i++) {
                        this.append(files[i], folderImg);
            }
            
            this.setCommandListener(this);
            // Playlist mode gets two add commands, save and back, in priority order 2 to 5.
            // Browser mode has only an EXIT-typed Back, which commandAction routes to the main
            // menu.
            if(!this.rootScreen) {
                this.addCommand(new Command(Strings.addRecordLabel, Command.ITEM, 2));
                this.addCommand(new Command(Strings.addLabel, Command.HELP, 3));
                this.addCommand(new Command(Strings.saveLabel, Command.EXIT, 4));
                this.addCommand(new Command(Strings.backLabel, Command.BACK, 5));
            } else {
                this.addCommand(new Command(Strings.backLabel, Command.EXIT, 4));
            }
            
        }
    }
