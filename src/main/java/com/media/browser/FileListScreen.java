/*
 * Shows a storage folder's contents as a selectable list and acts on the chosen row: it opens
 * folders, goes up, plays audio or video, loads playlists or opens a text file in the book reader.
 * In simple mode the screen only browses. In the other mode, set by the four-argument constructor,
 * its commands add the selected file or folder contents to a PlaylistManager slot, and leaving the
 * screen saves or drops that playlist. The slot index, playlist type and file type are static, so
 * they carry across the screens created while moving between folders.
 */
package com.media.browser;

import com.belvalin.PlaylistManager;
import com.belvalin.StorageHelper;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

class FileListScreen extends List implements javax.microedition.lcdui.CommandListener {
    public Image folderIcon, audioIcon, videoIcon, playlistIcon, textIcon, bookmarkIcon;
    /**
     * Paths listed for path; list row i+1 shows entries[i] because row 0 is the '..' row, which is
     * why every lookup subtracts one.
     */
    String [] entries;
    String path;
    boolean simpleMode;
    /**
     * Static, so every instance shares one slot; the browse-only constructor leaves these as the
     * last editing screen set them.
     */
    private static int playlistIndex = 0, playlistType=0;
    private static int fileType = 0;
    
    /**
     * An exception from buildList is printed, and the screen keeps whatever rows were appended
     * before it.
     */
    public FileListScreen(String path) {
        super(Strings.filesLabel, Choice.IMPLICIT);

	try {
	    this.path = path;
	    simpleMode = true;
	    buildList();
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    public FileListScreen(String path, int aPlaylistIndex, int aPlaylistType, int aFileType) {
        super(Strings.filesLabel, Choice.IMPLICIT);

	try {
	    this.path = path;
	    simpleMode = false;
	    playlistType=aPlaylistType;
	    fileType = aFileType;
	    playlistIndex = aPlaylistIndex;
	    buildList();
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    
    /**
     * Dispatches on the command type rather than the command object, so any type not tested here,
     * including the list's implicit select, acts on the selected row.
     */
    public void commandAction(Command c, Displayable d) {
     if (c.getCommandType()== Command.EXIT){
	  System.out.println("exit");
	  if (!simpleMode) {
	      // A playlist needs at least three files to be saved; with fewer, this command shows an
	      // error alert instead of saving.
	      if (PlaylistManager.getFileCount(playlistIndex, playlistType) >= 3) {
		  PlaylistManager.persistPlaylist(playlistIndex, playlistType);
		  mme.setScreen(new EntryListScreen(playlistType, fileType, 0));
	      } else {
		  mme.setScreen(new Alert(Strings.errorLabel, Strings.minPlaylistSizeMessage, null, AlertType.ALARM)); 
	      }
	  } else {
	      mme.setScreen(new MainMenuScreen(0));
	  }
      }
     else if (c.getCommandType()== Command.HELP){
	  System.out.println("addrecr");
	  if (!simpleMode) {
	      // HELP is the "add record" command; it lists the folder with true where ITEM passes
	      // false, and a non-folder row is added as a file.
	      if (getImage(getSelectedIndex()) == folderIcon && getSelectedIndex()>0) 
		  PlaylistManager.addFilesToSlot(StorageHelper.listFiles(entries[getSelectedIndex()-1], true, fileType), playlistIndex, playlistType);
	      else if (getSelectedIndex()>0) 
		  PlaylistManager.addFile(entries[getSelectedIndex()-1], playlistIndex, playlistType);
	  }
      }
      else if (c.getCommandType()== Command.BACK){
	  if (!simpleMode) {
	      if (PlaylistManager.getFileCount(playlistIndex, playlistType) >= 3) {
		  PlaylistManager.persistPlaylist(playlistIndex, playlistType);
		  mme.setScreen(new EntryListScreen(playlistType, fileType, 0));   
	      } else {
		  // BACK with fewer than three files removes the slot's entry, so a short playlist is
		  // dropped rather than kept.
		  PlaylistManager.removePlaylistEntry(playlistIndex, playlistType);
		  mme.setScreen(new MainMenuScreen(0));    
	      }
	  } else {
	      mme.setScreen(new MainMenuScreen(0));
	  }
      }
   else if (c.getCommandType()== Command.ITEM){     
	  System.out.println("add");
	  if (!simpleMode) {
	      if (getImage(getSelectedIndex()) == folderIcon && getSelectedIndex()>0) { 
		  System.out.println("TP1 = "+fileType);
		  PlaylistManager.addFilesToSlot(StorageHelper.listFiles(entries[getSelectedIndex()-1], false, fileType), playlistIndex, playlistType);
	      } else if (getSelectedIndex()>0) 
		  PlaylistManager.addFile(entries[getSelectedIndex()-1], playlistIndex, playlistType);
	  }
      } else {
      	System.out.println("else");
	  // Every type test also requires row > 0, so row 0 always falls through to the final branch
	  // and means "go up"; a file of no known type opens nothing.
	  if (getImage(getSelectedIndex()) == folderIcon && getSelectedIndex()>0) {
	      System.out.println("dir");
	      if (!simpleMode) {
		  // The slot values are passed on, so adding carries on in the subfolder's listing.
		  mme.setScreen(new FileListScreen(entries[getSelectedIndex()-1], playlistIndex, playlistType, fileType));
	      } else {
		  mme.setScreen(new FileListScreen(entries[getSelectedIndex()-1]));
	      }
	  } else if (getImage(getSelectedIndex()) == audioIcon && getSelectedIndex()>0) {
		// A failure to set the single file is ignored, and playback starts on whatever the
		// manager's current file then is.
		try {
		    PlaylistManager.setSingleFile(entries[getSelectedIndex()-1], 0);
		}catch (Exception e) { }
	      PlaylistManager.setCurrentIndex(0);
	      System.out.println("play");
	      mme.setPlaying(true);
	      mme.setLoading(false);
	      mme.playFile(PlaylistManager.getCurrentFile());
	      mme.setScreen(mme.homeScreen);
	  } else if (getImage(getSelectedIndex()) == videoIcon && getSelectedIndex()>0) {
	      // Unlike audio, video marks loading and sizes the player screen's display area to 132 by
	      // 144 before playback, then shows the player rather than the home screen.
	      mme.setPlaying(true);
	      mme.setLoading(true);
	      mme.setDisplayArea(0,0, 132, 144, true, mme.playerScreen);
		try {
		    PlaylistManager.setSingleFile(entries[getSelectedIndex()-1], 0);
		}catch (Exception e) { }
	      PlaylistManager.setCurrentIndex(0);
	      System.out.println("play");
	      mme.playFile(PlaylistManager.getCurrentFile());
	      mme.setScreen(mme.playerScreen);
	  } else if (getImage(getSelectedIndex()) == playlistIcon && getSelectedIndex()>0) {
	      System.out.println("play");
		try {
		    // A playlist file is only loaded; the screen stays on this listing.
		    PlaylistManager.loadFile(entries[getSelectedIndex()-1]);
		}catch (Exception e) { }
	  } else if (getImage(getSelectedIndex()) == textIcon && getSelectedIndex()>0) {
	      // The old reader's position is saved before the reader is replaced, and
	      // Settings.bookPath must be set before the new BookReader is made.
	      if (mme.reader != null) {
		  mme.reader.saveExitPoint();
		  Settings.bookPath = entries[getSelectedIndex()-1];
		  mme.reader = new BookReader();  //new text file opened - create new reader instance
	      } else {
		  Settings.bookPath = entries[getSelectedIndex()-1];
		  mme.reader = new BookReader(); //no text file was opened yet
	      }
	      
	      try {
		  mme.reader.loadExitPoint(); //looking for bookmark
	      } catch (Exception e) {
		  System.out.println("can't open bookmark");
	      }
	      
      	      // With Settings.blockIndex 3, the read starts at 3 * 10240 = 30720 and asks for
      	      // 20480.
      	      try {
	      	// The same two-block window as the other openers.
	      	mme.reader.loadFile(Settings.bookPath, Settings.blockIndex * 10240, 10240 * 2);
	      } catch (Exception e) {
		  System.out.println("can't open file");
	      }
	      // The characters per line of the view the page is drawn in.
	      int linesPerScreen = 0;
	      // recalcLinePositions needs this count before the reader is shown; rotated views take it
	      // from rowY, others from columnX.
	      if (Settings.rotated) {
		 linesPerScreen = mme.reader.rowY.length;
	      } else {						   
 		 linesPerScreen = mme.reader.columnX.length;
	      }
 	 mme.reader.recalcLinePositions(linesPerScreen);
	   mme.setScreen(mme.reader); // show reader form
	  } else if (getSelectedIndex() == 0 && !getString(getSelectedIndex()).equals("cannot open dir")) {
	      System.out.println("up "+path);
	      // parent folder of the current path
	      String ud = path.substring(0, path.lastIndexOf('/', path.length()-2))+"/";
	      
	      // For E:/Music/Rock/ the backward search for '/' starts before the trailing slash and
	      // finds index 8, giving E:/Music/; from E:/Music/ it gives E:/.
	      System.out.println("ud = "+ud);
	      // A parent of 3 characters or fewer, such as "E:/", is a storage root, so the user goes
	      // to the roots screen instead of another listing.
	      if (ud.length() <= 3) {
	       RootListScreen screen;
		  if (!simpleMode) {
		  	screen = new RootListScreen(playlistIndex, playlistType, fileType);
		  } else {
		  	screen = new RootListScreen();
		  }
		  mme.setScreen(screen);
	      } else {
		FileListScreen screen;
		  if (!simpleMode) {
		  	screen = new FileListScreen(ud, playlistIndex, playlistType, fileType);
		  } else {
		  	screen = new FileListScreen(ud);
		  }
		  mme.setScreen(screen);
	      }
	  }
      }
    }
    
    /**
     * Fills the rows with '..' first, then one row per entry of path with an icon picked by
     * extension, then adds the commands for the current mode.
     */
    private void buildList() throws Exception {
	    
	Image image = null;
	append("..", folderIcon);
	 // All six loads share one try, so a failed load leaves that icon and every one after it
	 // unset.
	 try{
	    audioIcon = Image.createImage("/com/mh/mme/aud.png");
	    videoIcon = Image.createImage("/com/mh/mme/vid.png");
	    playlistIcon = Image.createImage("/com/mh/mme/pll.png");
	    bookmarkIcon = Image.createImage("/com/mh/mme/bmk.png");
	    textIcon = Image.createImage("/com/mh/mme/txt.png");
	    folderIcon = Image.createImage("/com/mh/mme/dir.png");
	 } catch (Exception ex) {  
	    System.out.println(ex);
	 }
	// An empty result leaves only the '..' row.
	entries = StorageHelper.listFiles(path, false, StorageHelper.typeAllMedia);
	System.out.println("l="+entries.length);
	if (entries.length>0) {
	    for (int i=0;i< entries.length;i++) {
			image = null;
			if (StorageHelper.isDirectory(entries[i])) {
			    // A folder entry E:/Music/Rock/ shows as ' Rock/': the search for '/' skips the
			    // trailing slash, so the last segment keeps it.
			    append(" "+ entries[i].substring
					    (entries[i].substring(0, entries[i].length()-2).lastIndexOf('/')+1, entries[i].length()), folderIcon);
			} else {
			    // Each test may overwrite image, so the last match wins; an unmatched extension
			    // leaves image null, and selecting such a row opens nothing.
			    if (entries[i].toLowerCase().endsWith(".3gp") || entries[i].toLowerCase().endsWith(".mp4")) 
				image = videoIcon;
			    if (entries[i].toLowerCase().endsWith(".aac") || entries[i].toLowerCase().endsWith(".mp3") 
				 || entries[i].toLowerCase().endsWith(".amr") || entries[i].toLowerCase().endsWith(".wav") 
				 || entries[i].toLowerCase().endsWith(".srt") || entries[i].toLowerCase().endsWith(".imy") 
		            || entries[i].toLowerCase().endsWith(".mid") || entries[i].toLowerCase().endsWith(".midi")
				 || entries[i].toLowerCase().endsWith(".bas")
				 || entries[i].toLowerCase().endsWith(".mfi")
				) 
				image = audioIcon;
			    if (entries[i].toLowerCase().endsWith(".txt") || entries[i].toLowerCase().endsWith(".jad")) image = textIcon;
			    if (entries[i].toLowerCase().endsWith(".apl") || entries[i].toLowerCase().endsWith(".vpl")  || entries[i].toLowerCase().endsWith(".m3u")) image = playlistIcon;
			    if (entries[i].toLowerCase().endsWith(".bmk")) image = bookmarkIcon;
			    // The row drops the folder and extension, so E:/Music/song.mp3 appears as ' song'.
			    append(" "+ entries[i].substring(entries[i].lastIndexOf('/')+1, entries[i].lastIndexOf('.')), image);
			}
			
	    }
	}
	setCommandListener(this);
	  if (!simpleMode) {
	      // These types match the dispatch in commandAction: add-record is HELP, add is ITEM and
	      // save is EXIT; in simple mode the EXIT command is labelled back.
	      addCommand(new Command(Strings.addRecordLabel, Command.HELP, 2));
	      addCommand(new Command(Strings.addLabel, Command.ITEM, 3));
	      addCommand(new Command(Strings.saveLabel, Command.EXIT, 4));
	      addCommand(new Command(Strings.backLabel, Command.BACK, 5));
	  } else {
	      addCommand(new Command(Strings.backLabel, Command.EXIT, 4));
	  }
	  
    }
}
