/*
 * Shows a list whose first row creates a new bookmark and whose other rows are the names in
 * BookReader.bookmarkNames, and the list handles its own commands. BACK returns to the reader.
 * STOP deletes the selected bookmark and shows a freshly built list. Selecting a name loads that
 * bookmark, recalculates line positions and returns to the reader.
 */
package com.media.browser;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
    * Display bookmarks list
    */
    class BookmarksList extends List implements CommandListener{
     private static int bookmarkSlot;
     private static int bookmarkPosA;
     private static int bookmarkPosB;

      /**adds entries to list*/
      private void initList()throws Exception{
              setCommandListener(this);
              // Row 0 is the "new" entry, so bookmark names occupy rows 1 and up.
              append("<"+Strings.newLabel+">",null);
              
              String bNames[]=BookReader.bookmarkNames;
              System.out.println("appending");
              // If the name array is null, or an append fails partway, one "null" row follows
              // whatever rows were already appended.
              try {
              for (int i=0;i<bNames.length;i++)
                  append(bNames[i],null);
              
            }
              catch(Exception e){append("null",null);}
              addCommand(new Command(Strings.backLabel,Command.BACK,0));
              addCommand(new Command(Strings.deleteLabel, Command.STOP, 4));
      }

      
       public BookmarksList() {
        super("Bookmarks", List.IMPLICIT);
        
        try {initList();}catch (Exception e){
            e.printStackTrace();
        }
    }
      /**CommandListener implementation*/
      public void commandAction(Command c, Displayable s) {
      if (c.getCommandType() == Command.BACK)
        mme.setScreen(mme.reader);
      else if (c.getCommandType() == Command.STOP){
          // Row 0 is the "new" entry and cannot be deleted.
          if(getSelectedIndex()>0){
              System.out.println("del");
              BookReader.removeBookmark( getString(getSelectedIndex())); 
              // A new list is built so that it shows the remaining names.
              mme.setScreen(new BookmarksList());
          }
      }
      else
      switch (getSelectedIndex()){
          case 0: mme.setScreen(new BookmarkForm());
          break;
          default:{
              
          BookReader.loadBookmark(getString(getSelectedIndex()));
          int i=0;
          // The count passed on is the length of rowY in rotated mode and of columnX otherwise.
          if (Settings.rotated) i=BookReader.rowY.length;
          else i=BookReader.columnX.length;
          BookReader.recalcLinePositions(i);
          mme.setScreen(mme.reader);
          break;
     }
      }
        
      }
    }
