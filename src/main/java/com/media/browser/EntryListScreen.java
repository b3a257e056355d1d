/*
 * Lists the entry names of one playlist type below a leading "new" row and routes commands from
 * that list. Selecting a row loads that entry and opens its file screen, and row 0 opens a form
 * for a new entry. STOP removes the selected entry and keeps Settings' remembered position
 * pointing at the same entry. BACK leaves to one of four screens, chosen by the mode given to the
 * constructor. The type, file type and mode sit in static fields, so the most recently built
 * instance sets them for every instance.
 */
package com.media.browser;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
    * Display playlists list
    */
    class EntryListScreen extends List implements CommandListener{
      /**0- return to main menu, 1 file screen*/
      private static int mode;
      
      /**
       * Static, like mode, so each constructor call overwrites the values used by any existing
       * instance.
       */
      private static int playlistType;
      private static int fileType;

       public EntryListScreen(int aPlaylistType,int aFileType,int md) {
        super(Strings.playlistsLabel, List.IMPLICIT);
        try{
            mode=md;
            playlistType=aPlaylistType;
            fileType=aFileType;
            loadEntries(aPlaylistType);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
      /**CommandListener implementation*/
      public void commandAction(Command c, Displayable s) {
        if (c.getCommandType() == Command.BACK){
            // Mode 0 opens the playlists menu, 1 the home screen, 2 refreshes and then shows the
            // player, and 3 shows the reader. Any other mode leaves BACK without effect.
            switch (mode){
                case 0: mme.setScreen(new PlaylistsMenu());
                break;
                case 1: mme.setScreen(mme.homeScreen);
                break;
                case 2: mme.refresh();
                mme.setScreen(mme.playerScreen);
                break;
                case 3:  mme.setScreen(mme.reader);
                break;
            }
        }
        else if (c.getCommandType() == Command.STOP){
            // Row 0 is the "new" row, so only rows 1 and up can be deleted.
            if (getSelectedIndex()>0){
                System.out.println("del");
                // If the deleted entry is the remembered last position in this playlist, that
                // position is reset to slot 0, index 0 before removal; an entry before it moves the
                // remembered one down with the rest.
                if (Settings.playlistIndex==getSelectedIndex()-1){
                    if (Settings.playlistType==playlistType){
                        Settings.playlistType=0;
                        Settings.playlistIndex=0;
                    }
                }
                else if (Settings.playlistIndex>getSelectedIndex()-1 && Settings.playlistType==playlistType){
                    Settings.playlistIndex--;
                }
                // List row r holds entry r-1, so deleting row 3 removes entry 2.
                mme.playlistManager.removePlaylistEntry(getSelectedIndex()-1,playlistType);
                // The rebuilt screen is given mode 0, so after a delete BACK leads to the
                // playlists menu whatever the earlier mode was.
                mme.setScreen(new EntryListScreen(playlistType,fileType,0));
            }
        }
        else
      switch (getSelectedIndex()){
          case 0: mme.setScreen(new NewListForm(playlistType,fileType));
          break;
          default:
          // Rows start at 1 for entries, so row 1 loads entry 0.
          int i=getSelectedIndex()-1;
        try {
            // A failed load is ignored and the files screen still opens for that index.
            mme.playlistManager.loadPlaylist(i,playlistType);
        }
        catch (Exception e){
        }
        mme.setScreen(new PlaylistFilesScreen(i, playlistType, fileType,0));
     }
        
      }
      /**adds entries to list*/
      private void loadEntries(int slot)throws Exception{
              setCommandListener(this);
              append("<"+Strings.newLabel+">",null);
              
              
              // The playlist type selects which set of names is read.
              String mNames[] = mme.playlistManager.getPlaylistNames(slot);
              System.out.println("appending");
              // A null name array makes this a single "null" row after the "new" row.
              try {
              for (int i=0;i<mNames.length;i++)
                  append(mNames[i],null);
              
            }
              catch(Exception e){append("null",null);}
            addCommand(new Command(Strings.backLabel,Command.BACK,0));
              addCommand(new Command(Strings.deleteLabel, Command.STOP, 4));

      }

    }
