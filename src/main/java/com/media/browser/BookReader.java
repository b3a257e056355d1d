/*
 * Shows a plain text file as wrapped rows of bitmap glyphs on a full-screen canvas, either in
 * normal rows or turned 90 degrees into columns placed from right to left, and moves through it by
 * key presses. Only a 20480-byte window starting at mme.settings.blockIndex * 10240 is held in
 * memory, split by loadFileSegment into the static lines array of words. mme.settings.linePosition
 * is the index of the first shown word, and recalcLinePositions turns it into the start word of
 * each visible row, which paint then draws through getLineBlock. Scrolling and paging move that
 * index with findLineEnd and findLineStart; near either end of the window they shift it by one
 * block and rebase the index. All state is static, so recalcFont must size the layout tables and
 * cut the glyphs before recalcLinePositions or paint run, and the position and named bookmarks are
 * stored in small text files under a folder built from the book path.
 */
package com.media.browser;

import com.belvalin.PlaylistManager;
import com.belvalin.StorageHelper;
import com.siemens.mp.io.file.FileConnection;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

/**
 * Almost every field is static, so each new instance shares the loaded words, layout tables and
 * glyph images, and its constructor only redoes initialize against them.
 */
public class BookReader extends GameCanvas implements Runnable {

    /**
     * Names of the saved bookmarks for the current book; loadExitPoint reads them from bmksn.utf,
     * saveBookmark appends, removeBookmark drops one, and saveExitPoint writes the list back.
     */
    public static   String[] bookmarkNames =new  String[0];
    public static int pageCount;
    public static int currentPage;
    String fontSpec = "[213]";

	/**
	 * RGB of the even background stripes; altBgColor holds the odd ones, and both come from fields
	 * 1 to 6 of the font settings.
	 */
	public static int[] bgColor = new int[3];
    public static Font smallFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static int[] altBgColor = new int[3];
    /**
     * Opened and closed again inside each loadFileSegment call.
     */
    public static FileConnection bookFile = null;

    public static int rowHeight;
    public static Font defaultFont;
    public static Image fontImage;
    /**
     * PNG bytes of the glyph sheet, decoded by recalcFont only when the font load returned true.
     */
    public static byte[] fontData;
    public static int fontDataLength;
	public static Font textFont;
    /**
     * Glyph width in pixels; every character cell advances by charWidth + 1.
     */
    public static int charWidth;

	/**
	 * Passing false to GameCanvas keeps key presses reaching keyPressed; an exception from
	 * initialize is only printed and the object is still created.
	 */
	public BookReader(){
		super(false);
		try{
       		initialize();
       	}catch(Exception pp){
        	pp.printStackTrace();	
        }
		
	}
	
	/**
	 * Glyph height in pixels; every text row, and every rotated column, advances by lineHeight +
	 * 1.
	 */
	public static int lineHeight;
    /**
     * Byte size of the whole book file, refreshed on each load and used by hasMorePages and the
     * position marker.
     */
    public static int fileSize = 0;
    public static int fontCellSize;
    
    /**
     * x of each character cell in a normal row, rebuilt by recalcFont; its length is the row width
     * in characters.
     */
    public static int columnX[] = new int[21];
    /**
     * y of each character cell down a rotated column; its length is the rotated row width in
     * characters.
     */
    public static int rowY[] =new int[27];
    /**
     * Top y of each normal row on screen.
     */
    public static int lineY[] = new int[20];
    
    /**
     * Right-edge x of each rotated column, starting at the screen width and stepping left.
     */
    public static int rowRightX[] = new int[16];       
    // first word index of each text row in normal orientation
    public static  int []bottomRowY=null;
    // first word index of each text column in rotated orientation
    public static  int [] topRowY =null;
     /**
      * Follows the playing state toggled by the -4 key and adds a short line along the bottom
      * edge.
      */
     public static boolean showScrollBar=false;
	public static int midLineIndex = 0;
    public static int glyphGap;
	public static int lastLineIndex = 0;
	public static int quarterLineIndex = 0;
    /**
     * One image per character code 0 to 255; loadFileSegment only produces codes in that range, so
     * a character always indexes inside the array.
     */
    public static Image []glyphs=new Image[256];
	public static Image []glyphsRotated= new Image[256];
	public static  int glyphSize;
	public static boolean hasFontImage = false;
   	/**
   	 * Screen-sized background with horizontal stripes for the normal view; pageBuffer2 holds the
   	 * vertical stripes for the rotated view.
   	 */
   	public static Image pageBuffer;
	public static Image pageBuffer2;



    
    /**
     * Builds an array exactly one shorter and copies every other name, so name is expected to
     * occur in bookmarkNames exactly once. The in-memory list changes first; the names file only
     * follows on the next saveExitPoint, and a failed delete is just printed.
     */
    public static   void removeBookmark(String name){
    	String[] tmp=bookmarkNames;
    	String pth=mme.settings.bookPath;
    	System.out.println("pth="+pth);
    	bookmarkNames=new String[bookmarkNames.length-1];
    	int nameIndex=0;
    	for(int i=0;i<tmp.length;i++){
    		if(!tmp[i].equals(name)){
    			bookmarkNames[nameIndex]=tmp[i];
    			nameIndex++;
    		}
    	}
        try{
        // The folder is the book path with every 'd' turned into '/', the same form saveBookmark
        // and loadBookmark build.
        StorageHelper.deleteFile("0:/Misc/MME/Bookmarks/"+pth.replace('d', '/')+"/bookmarks/"+name+".bmk");
        }catch(Exception e){
        	System.out.println(e);
        }

    }
    


    
    /**
     * Allows a forward block shift only when more than a full block remains after the next block
     * start. With fileSize 35000, blockIndex 1 gives 20480 < 35000 and 14520 > 10240, so true;
     * blockIndex 2 leaves 4280, so false.
     */
    public static boolean hasMorePages() {
        return  ((mme.settings.blockIndex+1) * 10240 < fileSize)&& ((fileSize-(mme.settings.blockIndex+1) * 10240)>10240);
    }

 
    /**
     * Expresses the window start in 2560-byte units, four per block: blockIndex 3 gives 12, the
     * scale setPosition takes.
     */
    public static int getScrollPosition() {
        return  mme.settings.blockIndex * 10240 / (10240/4);
    }

	// fixed canvas heights for known screen widths
	public int getHeight() {
		 // Any other width falls through to 176; recalcFont sizes every layout table from these
		 // values.
		 if(getWidth()==130) return 130;
		 if(getWidth()==132) return 176;
		 if(getWidth()==176) return 204;
		 if(getWidth()==128) return 128;
		 return 176;
	}
	/**
	 * Joins words from lineNumber while the total stays below d characters and no newline has been
	 * taken in, giving the text of one row. Because words keep their separator, a word ending in a
	 * newline closes the row. With d 21, "Hello " and "world.\n" give "Hello world.\n" and stop.
	 * The first word is taken even when longer, and drawLine cuts it at the column count; an index
	 * past the end or an empty word returns "".
	 */
	public static String getLineBlock(int lineNumber, int d) {
		String tmp = "";
        int i = lineNumber;
        if (i<lines.length && lines[i].length() > 0) {
        	tmp = lines[i];
            i++;
			// The strict < d means a row of d columns holds at most d - 1 characters, and stopping
			// before lines.length - 1 keeps the final empty entry out.
			while ((i<lines.length-1) && (tmp.length()<d) && ((tmp.length() + lines[i].length())<d) && !(tmp.indexOf("\n") >= 0)) {
				tmp = tmp + lines[i];
	            i++;
			}
		}
		return tmp;
	}
	/**
	 * Walks exactly as getLineBlock does but returns the index just after the row, which is the
	 * next row's first word; recalcLinePositions and paint rely on the two agreeing. From any word
	 * before the last it moves at least one word forward.
	 */
	public static int findLineEnd(int lineNumber, int d) {
		int f=lineNumber;
		String tmp = "";
		if (f<(lines.length-1)) {
			if (!(lines[f].length() <= 1 && lines[f].indexOf(0) >= 0)) {
	            tmp = lines[f];
	            f++;
	            while ((f<lines.length-1) && (tmp.length()<d) && ((tmp.length() + lines[f].length())<d) && !(tmp.indexOf("\n") >= 0)) {
	            	tmp = tmp + lines[f];
	            	f++;
				}
	        }
		}
		else {
			// At or past the last word the position stays on the final, empty entry, so paging
			// cannot move beyond the loaded text.
			f = lines.length-1;
		}
		return f;
	}
	/**
	 * Finds the first word of the row before lineNumber by going back to the previous word that
	 * contains a newline, stepping to the first word of that paragraph, and then re-wrapping rows
	 * forward with findLineEnd until one holds word lineNumber - 1.
	 */
	public static int findLineStart(int lineNumber, int d, boolean isR) {
		int f=lineNumber-1;
		int bckp=f;
		// With lineNumber 0 this access throws; scrollUp and pageUp catch that and set the
		// position to 0.
		String tmp = lines[f];
        while (!(tmp.indexOf("\n") >= 0)&&(f>=0)) {
        	f--;
        	try{
        		// Past word 0 the access throws and is swallowed, and the loop ends because f is
        		// -1, so the paragraph start then becomes word 0 if that word has no newline.
        		tmp = lines[f] ;
        	}catch(Exception iopp){}
		}
        if (!(lines[f+1].indexOf("\n") >= 0)) f++;
		bckp = f;
        while (!(lineNumber-1 >= bckp && lineNumber-1 < findLineEnd(bckp, d)) && lineNumber-1>bckp) {
        	bckp = findLineEnd(bckp, d);
		}
		// When lineNumber lies inside that row rather than at its start, the search is run once
		// more from the word before; isR true stops it recursing again.
		if ((lineNumber>=bckp) && (lineNumber<findLineEnd(bckp, d)) && !(isR))bckp=findLineStart(lineNumber-1, d, true);
		return bckp;
	}
	public static int findPrevLineStart(int lineNumber, int d) {
		int f=findLineStart(lineNumber, d, false);
		return f;
	}
	public static String getLineText(int idx) {
		return lines[idx];
	}
	public static   int getLineCount(){
		// number of words in the loaded block
		return  lines.length;
	}
	public static void setPosition(int newPos){
		// Converts newPos from 2560-byte units to a block, two units back. newPos 10 gives (8 *
		// 2560) / 10240 = 2, and the offset passed on is 25600 - 20480 = 5120. Integer division
		// truncates toward zero, so only newPos of -2 or less goes negative.
		int cb = ((newPos - 2) * 2560 )/ 10240;
		
		System.out.println("cb="+cb);
		if(cb<0){ 
			cb=0; 
			System.out.println("cb="+cb);
		}
		mme.settings.blockIndex=cb;
		System.out.println(mme.settings.blockIndex+" "+mme.settings.linePosition+" "+cb+"//");
		// curpos counts kept characters of the window, so after dropped control bytes and doubled
		// spaces the chosen word lies near, not exactly at, that byte.
		mme.settings.linePosition=loadFileSegment(mme.settings.bookPath, cb * 10240, 10240 * 2, newPos*2560-cb * 10240);
		mme.settings.blockIndex=cb;
		// The position is set before building the reader, so its initialize, finding text already
		// loaded, lays out rows from the new word.
		mme.reader=new BookReader();
		mme.setScreen(mme.reader);
	}
	
    private  void initialize() throws Exception {


				// full screen first, so that the font's cells are laid out for the whole screen
				this.setFullScreenMode(true);
    	// The cache name reads the font from the record store; any other name is parsed as a font
    	// file.
    	recalcFont("font.cashe.mhf");
				defaultFont = Font.getDefaultFont ();
				textFont=Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);

System.out.println("loaded = "+hasText());
	           // Only the first reader loads the exit point and the window; later readers keep the
	           // words and position already in memory.
	           if(!hasText()) {
System.out.println("opening");
	        	   loadExitPoint();
System.out.println("book.conf ok");
				   loadFile(mme.settings.bookPath, mme.settings.blockIndex * 10240, 10240 * 2);
System.out.println("opened");
		        }
	           // The row length passed is the characters per row of the current orientation, which
	           // both row tables are wrapped to.
	           if(mme.settings.rotated){
		        	recalcLinePositions(rowY.length);
		        }
		        else {
		        	recalcLinePositions(columnX.length);
		        }
    }
	public void keyPressed(int keyCode)
	{
		// In the rotated view the keys turn with the text: -61 and -62 page instead of -59 and
		// -60, and 4 and 6 scroll instead of 2 and 8, while -13 and -14 page in both.
		switch(keyCode)
	    {
	        case -62:
	        	if(mme.settings.rotated)
	        		pageUp();
	        	break;
	        case -61:
	        	if(mme.settings.rotated)
	        		pageDown();
	        	break;
	        case -60:
	        	if(!mme.settings.rotated)
	        		pageDown();
	        	break;
	        case -59:
	        	if(!mme.settings.rotated)
	        		pageUp();
	        	break;
	        case -26:
				mme.setScreen(new RootListScreen() );
				break;
	        case -14:
	        	pageDown();
	        	break;
	        case -13:
	        	pageUp();
	        	break;
			case -4:
				mme.setPlaying(!mme.playing);
				showScrollBar=mme.playing;
				this.repaint();
				break;
	        case -1:
	        		  if (mme.settings.playlistType != PlaylistManager.APL_TYPE ){ 
	   		  		 mme.setScreen(new PlaylistFilesScreen(mme.settings.playlistIndex, PlaylistManager.APL_TYPE, StorageHelper.typeAudio, 3) );
	        		  }
	        		  else {
	        			  mme.setScreen( mme.homeScreen);
	        		  }
	        	break;
	        case Canvas.KEY_NUM0:
	        	mme.setScreen(new MainMenuScreen( 3 ) );
	        	break;
	        case Canvas.KEY_NUM1:
	        	mme.settings.rotated=!mme.settings.rotated;
	        	// Re-wraps from the same first word for the new orientation's row length.
	        	recalcLinePositions(mme.settings.rotated ? rowY.length : columnX.length);
	        	break;
	        case Canvas.KEY_NUM2:
	        	if(!mme.settings.rotated)
	        		scrollUp();
	        	break;
	        case Canvas.KEY_NUM3:
	        	mme.showPlaylists();
	        	break;
	        case Canvas.KEY_NUM4:
	        	if(mme.settings.rotated)
	        		scrollDown();
	        	break;
	        case Canvas.KEY_NUM5:
	        	mme.setScreen(new RootListScreen() );
	        	break;
	        case Canvas.KEY_NUM6:
	        	if(mme.settings.rotated)
	        		scrollUp();
	        	break;
	        case Canvas.KEY_NUM7:
	        	mme.setScreen(new BookmarksList());
		    	this.repaint();    	
		    	break;
	        case Canvas.KEY_NUM8:
	        	if(!mme.settings.rotated)
	        		scrollDown();
	        	break;
	        case Canvas.KEY_NUM9:
	        	mme.setScreen(new SectionNumberForm());
		    	break;
	    	default:
	    	break;
		}
	}

	public static boolean hasText() {
		// lines stays empty until a read succeeds, since a missing file returns before lines is
		// touched; after any read it has at least two entries.
		if (lines.length<=0){
			return false;
			}
		else{
			return true;
		}
	}
/**
 * Reads a two-line file of block index then word index, reloading the window only when the block
 * differs. Any read error leaves data null and resets the position to word 0 of block 0 without
 * loading. The rows are not re-wrapped here, so recalcLinePositions has to run before the new
 * position shows.
 */
public static void loadBookmark(String name) {
		String[] data = null;
		String pth=mme.settings.bookPath;
    	System.out.println("pth="+pth);
    	try {
			try{
				data = StorageHelper.readStringListFile("0:/Misc/MME/Bookmarks/"+pth.replace('d', '/')+"/bookmarks/"+name+".bmk");
      		} catch (Exception ioe) {
      			System.out.println("open bookmark "+ioe);
			}
		} catch (NullPointerException npe){
			System.out.println(npe);
		} catch (Exception e) {System.out.println(e);}
		if (data!=null) {System.out.println("!null");
			if (Integer.parseInt(data[0])!=mme.settings.blockIndex) {
				mme.settings.blockIndex=Integer.parseInt(data[0]);
				mme.reader.loadFile(mme.settings.bookPath, mme.settings.blockIndex * 10240, 10240 * 2);
			}
			else {mme.settings.blockIndex=Integer.parseInt(data[0]);}
            mme.settings.linePosition=Integer.parseInt(data[1]);
			data = null;
			}
		else {System.out.println("null");
				mme.settings.blockIndex=0;
				mme.settings.linePosition=0;
				}
	}
    /**
     * Restores the saved block and word for the current book and the list of bookmark names, from
     * a folder named after the book path with ':' turned into 'd'.
     */
    static public void loadExitPoint() {
    
		String[] data = null;
		String pth=mme.settings.bookPath;
    	System.out.println("pth="+pth);
    	try {
			try {
				data = StorageHelper.readStringListFile("0:/Misc/MME/Bookmarks/"+pth.replace(':', 'd')+"/exitpoint.bmk");
    			// The names are read only after the exit point read succeeds, so if that file is
    			// missing bookmarkNames keeps its old value.
    			bookmarkNames=StorageHelper.readStringListFile("0:/Misc/MME/Bookmarks/"+pth.replace(':', 'd')+"/bmksn.utf");
			} catch (Exception ioe)
			{}
  		} catch (Exception ioe) {
  			System.out.println("mtr.openBookmarkFile() "+ioe);
		}
		if (data!=null) {
			mme.settings.blockIndex=Integer.parseInt(data[0]);
			mme.settings.linePosition=Integer.parseInt(data[1]);
			data = null;}
		else {  mme.settings.blockIndex=0;
				mme.settings.linePosition=0;
				}
	}
/**
 * Reads the font settings and glyph sheet that loadFont cached in the record store. Fields 1 to 6
 * are the two stripe colours, 7 and 8 the glyph width and height, and 9 to 12 four more sizes;
 * field 0 is not read. If the settings cannot be read it falls back to the built-in sheet and
 * defaults and returns false, so recalcFont keeps fontImage instead of decoding fontData.
 */
public static boolean loadFontConfig() {
        
	
	    String[] fileLines = new String[31];
	    String[] script = new String[62];
	    int g = 0;int prevIndex=0;
	    
	    String[] fnt=null;

	    try{
	    	fnt= StorageHelper.readStringList("font");
	    } catch (Exception ex) {try {
                fontImage = Image.createImage("/com/mh/mme/font.png");
            } catch (IOException ex2) {
            
            }
	    	bgColor[0] = 255;bgColor[1] = 255;bgColor[2] = 255;
			altBgColor[0] = 229;altBgColor[1] = 229;altBgColor[2] = 229;

			charWidth = 5;
			lineHeight = 7;
			fontCellSize = 21;rowHeight = 20;
			glyphGap = 27;glyphSize = 16;
			return false;
	    }
	    if (fnt.length <= 0) { return true; }

	    try {
	    	fontData =StorageHelper.readRecordBytes("font");
	    	fontDataLength = fontData.length;
		} catch (Exception e) {System.out.println(e);return false;}
		bgColor[0] = Integer.parseInt(fnt[1]);bgColor[1] = Integer.parseInt(fnt[2]);bgColor[2] = Integer.parseInt(fnt[3]);
		altBgColor[0] = Integer.parseInt(fnt[4]);altBgColor[1] = Integer.parseInt(fnt[5]);altBgColor[2] = Integer.parseInt(fnt[6]);

		charWidth = Integer.parseInt(fnt[7]);System.out.println(charWidth);
		lineHeight = Integer.parseInt(fnt[8]);System.out.println(lineHeight);
		fontCellSize = Integer.parseInt(fnt[9]);
		rowHeight = Integer.parseInt(fnt[10]);
		glyphGap = Integer.parseInt(fnt[11]);
		glyphSize = Integer.parseInt(fnt[12]);
		return true;
	}

	    /**
	     * Words of the loaded window, each ending with the separator that closed it, followed by
	     * one empty entry.
	     */
	    public static String[] lines = new String[0];

    // Reads a block of the book file, splits it into words and returns the word index at byte offset curpos.
    public static   int loadFileSegment(String fn, int fromByte, int len,int curpos) {
    	System.out.println("mtr fn="+fn);
    	byte[] readBytes = null;
    	int wordCount = 0, curposIndex = 0, wordIndex = 0, fl=0;
    	char[] in ;
		try {bookFile = (FileConnection) Connector.open("file:///" + fn);
		} catch (IOException ex) {return 0;}
		if (!bookFile.exists()) {
			System.out.println("mtr no ex");
			try {bookFile.close();} catch (IOException ex) {}
			return 0;
		}
		else System.out.println("mtr exist");
        try {
            fl = (int) bookFile.fileSize();
            fileSize = fl;
        } catch (IOException ex) {}
        System.out.println("fl="+fl);
        // Clamps the read to the end of the file: fl 30000 and fromByte 20480 turn a 20480 length
        // into 9520.
        if (fromByte + len > fl) len = fl - fromByte;
        DataInputStream input=null;
        try{
        	input=bookFile.openDataInputStream();
        }catch(IOException ioe_d){System.out.println(ioe_d);}
        System.out.println("data opened");
        try {readBytes = new byte[len];
                // A failed read is only printed; the array's unread bytes stay zero and the filter
                // below drops them.
                input.skip(fromByte);
                input.readFully(readBytes, 0, len);
                input.close();
                bookFile.close();
            } catch (IOException ls) {System.out.println(ls);}
        System.out.println("data readed");
		int droppedCount=0, keptCount=0;
		byte[] filtered=new byte[readBytes.length];
		// drop control characters (except CR) and doubled spaces
		for (int d = 0; d < readBytes.length-1; d++) {
			if ((readBytes[d] >= 0 && readBytes[d] < 32 && readBytes[d] != 13)||(readBytes[d] == 32 && readBytes[d + 1] == 32)) {droppedCount++;}
			else{filtered[keptCount]=readBytes[d]; keptCount++;}
		}
		System.out.println("da1");
		// An empty read has no last byte.
		if (readBytes.length > 0 && readBytes[readBytes.length - 1] >= 0 && readBytes[readBytes.length - 1] < 32 && readBytes[readBytes.length - 1] != 13){
			droppedCount++;
			}
		else if (readBytes.length > 0) {
			filtered[keptCount]=readBytes[readBytes.length - 1];
		}
		System.out.println("da2");
		// The kept bytes are the first keptCount entries of filtered.
		byte[] keptBytes =new byte[filtered.length-droppedCount];
		// one char for each byte kept
		in = new char[keptBytes.length];
		System.out.println("da3");
		for (keptCount=0; keptCount<filtered.length-droppedCount; keptCount++){
			keptBytes[keptCount]=filtered[keptCount];
		}
		System.out.println("da4");
		for (int i = 0; i < keptBytes.length; i++) {
			// Negative bytes map to 128 to 255 and CR to a newline, so every character falls
			// inside the 256 glyph slots.
			if(keptBytes[i]<=(-1)&&keptBytes[i]>=(-128)){in[i] = (char) (256 + keptBytes[i]);}
			else if (keptBytes[i]==13){
				in[i] = '\n';
				}
				
			else {
				  in[i] = (char) keptBytes[i];
				  }
			
		}
		System.out.println("da5");
		keptBytes = null;wordCount = 0;curposIndex = 0;wordIndex = 0;
		lines = new String[wordCount];
		wordCount = 1;
		// Counting and splitting both scan indexes 1 to length - 2, so the separator count matches
		// the words the split produces.
		for (int d = 1; d < in.length-1; d++) {
			if (in[d] == ' ' || in[d] == '\n'|| in[d] == '.'|| in[d] == ','|| in[d] == '-'|| in[d] == '_'|| in[d] == '='|| in[d] == '+'|| in[d] == ')'|| in[d] == '('|| in[d] == '}'
				|| in[d] == '{'|| in[d] == '['|| in[d] == ']'|| in[d] == '"'|| in[d] == '\''|| in[d] == '?'|| in[d] == '!'|| in[d] == '>'|| in[d] == '<'
				|| in[d] == '\\'|| in[d] == '|'|| in[d] == '/'|| in[d] == '*'|| in[d] == '&'|| in[d] == '@'|| in[d] == '#'|| in[d] == '%'|| in[d] == '^'
				|| in[d] == '~'|| in[d] == '`'|| in[d] == ':'|| in[d] == ';')
			{
				wordCount++;
				}
		}
		
		// wordCount starts at 1 and counts the separators that the loop below splits at, so the
		// array holds every word plus the tail and one empty slot that ends the text.
		lines = new String[wordCount+1];
		lines[wordCount] = "";
		// Text without any separator becomes a single word in lines[0], followed by the empty
		// entry.
		if (wordCount>1) {
		int lastSpace=-1;
		for (int g = 1; g < in.length-1; g++) {
			// Offsets 5120, 10240 and 15360 of the 20480-byte window mark the quarter, middle and
			// last-quarter word indexes; block navigation relies on these to rebase linePosition
			// after moving by one 10240-byte block.
			if (g == ( 5 *2*512 ) ) quarterLineIndex = wordIndex;
			// In a window shorter than these offsets the marks are not reached and keep the values
			// from the previous load.
			if (g == ( 10 *2*512) ) midLineIndex = wordIndex;
			if (g == ( (5 *2*512 ) +(10*2*512) )) lastLineIndex = wordIndex;
			// The returned index is the word being gathered when the scan reaches the requested
			// character offset.
			if (g==curpos) curposIndex=wordIndex;
			if (in[g] == ' ' || in[g] == '\n'|| in[g] == '.'|| in[g] == ','|| in[g] == '-'|| in[g] == '_'|| in[g] == '='|| in[g] == '+'|| in[g] == ')'|| in[g] == '('|| in[g] == '}'
				|| in[g] == '{'|| in[g] == '['|| in[g] == ']'|| in[g] == '"'|| in[g] == '\''|| in[g] == '?'|| in[g] == '!'|| in[g] == '>'|| in[g] == '<'
				|| in[g] == '\\'|| in[g] == '|'|| in[g] == '/'|| in[g] == '*'|| in[g] == '&'|| in[g] == '@'|| in[g] == '#'|| in[g] == '%'|| in[g] == '^'
				|| in[g] == '~'|| in[g] == '`'|| in[g] == ':'|| in[g] == ';') {
					// A word runs from just after the previous separator through this one, so "Hi,
					// you" gives "Hi,", " " and the tail "you".
					lines[wordIndex] = new String(in, lastSpace + 1, g - lastSpace); lastSpace = g; wordIndex++;
				}
		}
		// The tail after the last separator lands at wordCount - 1, just before the empty entry.
		lines[wordIndex] = new String(in, lastSpace + 1, in.length - (lastSpace + 1));
		System.out.println("v = "+quarterLineIndex + " m = "+midLineIndex+" j = "+lastLineIndex);
		System.out.println(lines.length);
		return curposIndex;
	}
		else{lines[0]=new String(in);}
		return curposIndex;
	}
	public static   void loadFile(String fn, int fromByte, int len) {
		// An offset of 0 is never matched by a scan that starts at 1, and the result is ignored
		// anyway.
		loadFileSegment(fn, fromByte, len,0);
	}
	/**
	 * Parses a text font file into the same twelve fields loadFontConfig reads, loads the matching
	 * PNG sheet, and caches both in the record store. A missing file clears that cache and falls
	 * back to the built-in sheet with 5 by 7 cells, returning false. Parse failures, null entries
	 * and I/O errors are printed and also return false.
	 */
	public static   boolean loadFont(String fontFileName) {

        String[] fileLines = new String[31];
	    String[] script = new String[62];
	    int g = 0;int prevIndex=0;
	    
	    
	    	 try {

                 if(!StorageHelper.fileExists(fontFileName)){
				try {
                     try{StorageHelper.deleteRecordStore("font");}
                     catch(Exception ex){}
					 System.out.println("Not Exist");
					 fontImage = Image.createImage("/com/mh/mme/font.png");
					 bgColor[0] = 255;bgColor[1] = 255;bgColor[2] = 255;
					altBgColor[0] = 229;altBgColor[1] = 229;altBgColor[2] = 229;
					charWidth = 5;
					lineHeight = 7;
					fontCellSize = 21;rowHeight = 20;
					glyphGap = 27;glyphSize = 16;
					return false;
				} catch (IOException ex2) {
					return false;
				}
			}
			byte[] rms =null;
			     try {
                     	rms=StorageHelper.readFileBytes(fontFileName);

                     } catch (IOException ex) {
						
					}


					int lineCount = 1; int lineEnd=0;
					for (int i = 0; i < rms.length; i++) {
						// Counts CR and LF bytes to size the line array; a CR LF pair leaves an
						// empty line that is dropped below.
						if (13 == rms[i] || 10 == rms[i]) {
							lineCount++;
						}
					}
					// The bytes are decoded with the platform default encoding before each CR is
					// turned into a newline.
					String text=new String(rms).replace('\r', '\n');
					rms=null;
		           
					// A file with no line break leaves fileLines as 31 null entries, so the loop
					// below throws NullPointerException and the method returns false.
					if (lineCount > 1) {
                            fileLines = new String[lineCount];
		            	script = new String[lineCount];
						prevIndex = 0; lineEnd = -1;
						// lines are cut at char offsets of the decoded text, one past each line end
						for (int i = 0; i < text.length(); i++) {
							
							if (text.charAt(i) == '\n') {
                                    fileLines[prevIndex] = text.substring(lineEnd + 1, i);
									prevIndex++;
									lineEnd = i;
								}
						}
						fileLines[lineCount - 1] = text.substring(lineEnd+1, text.length());
					}
					int count = 0;
					for (int i = 0; i < fileLines.length; i++) {
						fileLines[i] = fileLines[i].replace('\\', '/');
						// A '#' anywhere drops the whole line, as does an empty line; "#c", "x",
						// "", "255" keeps "x" and "255", and count ends as the number kept.
						if (!(fileLines[i].indexOf("#") >= 0) && fileLines[i].length()>0) {
							script[count] = fileLines[i]; count++;
							}
					}
					prevIndex = 0;

					// Entry 0 is the first kept line; the settings are read from entries 1 to 12.
					String[] theLines = new String[count];
					for (int ff = 0; ff < count; ff++) {
						theLines[ff] = script[ff];
					}

				    try {
					    // The glyph image shares the .mhf file name, its extension replaced by .png.
					    fontData=StorageHelper.readFileBytes((fontFileName.substring(0, fontFileName.lastIndexOf('.'))+".png"));
					    fontDataLength = fontData.length;
				    } catch (IOException e) {System.out.println(e);}
					
					
					bgColor[0] = Integer.parseInt(theLines[1]);bgColor[1] = Integer.parseInt(theLines[2]);bgColor[2] = Integer.parseInt(theLines[3]);
					altBgColor[0] = Integer.parseInt(theLines[4]);altBgColor[1] = Integer.parseInt(theLines[5]);altBgColor[2] = Integer.parseInt(theLines[6]);

					charWidth = Integer.parseInt(theLines[7]);System.out.println(charWidth);
					lineHeight = Integer.parseInt(theLines[8]);System.out.println(lineHeight);
					fontCellSize = Integer.parseInt(theLines[9]);
					rowHeight = Integer.parseInt(theLines[10]);
					glyphGap = Integer.parseInt(theLines[11]);
					glyphSize = Integer.parseInt(theLines[12]);
			// cache the parsed font settings and image for the next start
			try{StorageHelper.saveStringList("font",theLines);
                StorageHelper.writeRecordBytes("font",fontData);
                // True is returned even when caching fails, since the fields are already set.
                return true;
			}catch(Exception av){System.out.println(av);return true;}
				} catch (NullPointerException e) {	System.out.println(e);
                    return false;
				} catch (NumberFormatException e) {System.out.println(e);return false;}
                  catch (IOException e){System.out.println(e);
                      return false;
                  }
                  

	}
	
	

	
	/**
	 * Moves the view one row forward. Past the last-quarter mark, with more file left, the window
	 * moves one block on and the position is rebased before the row step.
	 */
	public static   void scrollDown() {
		int linesAllowed = 0;
		if (mme.settings.rotated) {linesAllowed = rowY.length;} else {linesAllowed = columnX.length;}
        if (mme.settings.linePosition + 1> lastLineIndex && hasMorePages()) {
			// Saved before loadFile because loading overwrites midLineIndex, and the old window's
			// middle is where the new window begins.
			int pv = midLineIndex;
	       	String slvt = "";int q = 0;
			while (slvt.length()<5) {slvt = getLineText(mme.settings.linePosition + q);q++;}q--;

			System.out.println("cur_block="+mme.settings.blockIndex+" q="+q+" slvt="+slvt);
            mme.settings.blockIndex++;
            
            loadFile(mme.settings.bookPath, mme.settings.blockIndex * 10240, 10240 * 2);
			// Words split differently at a block edge, so subtracting the middle index is only
			// close; the scan of 20 words each way snaps to the remembered word. From 3100 with a
			// middle of 2050 the guess is 1050, and a match at i sets the position to i - q.
			int npos = mme.settings.linePosition - pv;
			System.out.println("cur_block="+mme.settings.blockIndex+" opos="+mme.settings.linePosition+" npos="+npos);
			mme.settings.linePosition = npos;
			// find the remembered word again in the newly loaded block
			for (int i = npos - 20 + q; i <= npos + q + 20; i++) {
				if (getLineText(i).equals(slvt)) {
                    mme.settings.linePosition = i - q;
					break;
				}
			}
            mme.settings.linePosition = findLineEnd(mme.settings.linePosition, linesAllowed);
			System.out.println("npos="+mme.settings.linePosition);


		}
        else {
		try{
            mme.settings.linePosition = findLineEnd(mme.settings.linePosition, linesAllowed);
		}catch(Exception iou){
			System.out.println(iou);
            // On any failure the position is put past the last word.
            mme.settings.linePosition = getLineCount() + 1;
		}
		}
		
		
        recalcLinePositions(linesAllowed);
	}

	public static   void scrollUp() {
		int linesAllowed = 0;
		if (mme.settings.rotated) {linesAllowed = rowY.length;} else {linesAllowed = columnX.length;}
        // Near the start of a window that is not the first block, the previous block is loaded and
        // the position rebased before moving back a row.
        if (mme.settings.linePosition + 1< quarterLineIndex && mme.settings.blockIndex != 0) {
			String slvt = "";int q = 0;
			while (slvt.length()<5) {slvt = getLineText(mme.settings.linePosition + q);q++;}q--;
			System.out.println("cur_block="+mme.settings.blockIndex+" q="+q+" slvt="+slvt);
            mme.settings.blockIndex--;
            loadFile(mme.settings.bookPath, mme.settings.blockIndex * 10240, 10240 * 2);
			// The old window starts 10240 bytes into the newly loaded one, so the new window's
			// middle index is added.
			int npos = mme.settings.linePosition + midLineIndex;
			System.out.println("cur_block="+mme.settings.blockIndex+" opos="+mme.settings.linePosition+" npos="+npos);
			mme.settings.linePosition = npos;
			for (int i = npos - 20 + q; i <= npos + q + 20; i++) {
				if (getLineText(i).equals(slvt)) {
                    mme.settings.linePosition = i - q;
					break;
				}
			}
                mme.settings.linePosition = findPrevLineStart(mme.settings.linePosition, linesAllowed);
			System.out.println("npos="+mme.settings.linePosition);
			recalcLinePositions(linesAllowed);
			return;
		}
		try{
            mme.settings.linePosition = findPrevLineStart(mme.settings.linePosition, linesAllowed);
		}catch(Exception iou){
			System.out .println(iou);
			mme.settings.linePosition = 0;
		}

        recalcLinePositions(linesAllowed);
	}



	/**
	 * Draws the stripe background, then each row from its stored start word, then a red marker of
	 * where the window and the current word sit in the file.
	 */
	public void paint(Graphics g){

		g.setColor(255,255,255);
		g.fillRect(0,0,getWidth(),getHeight());
		if (mme.settings.rotated)
		{
			g.drawImage(pageBuffer2,0,0, 0);
			g.setColor(0,0,0);
			g.setFont(textFont);
			for (int i = 0; i < topRowY.length; i++) {
				drawLine(g, getLineBlock(topRowY[i], rowY.length), true, i);
			}
			g.setColor(255,0,0);
			// Bytes per pixel along the top edge, at least 1 so small files avoid division by
			// zero; the window span is mirrored to run from the right edge.
			int fx1 = Math.max(1, fileSize / getWidth());
			int pastx = ((mme.settings.blockIndex * 10240 / fx1 ) - getWidth()) * -1;
			int endx = (((mme.settings.blockIndex * 10240 + 10240 * 2) / fx1) - getWidth()) * -1;
			g.drawLine(pastx, 0, endx, 0);
			// When endx is 0 the divisor becomes 1 instead of dividing by zero.
			int ff = (mme.settings.linePosition / Math.max(1, endx == 0 ? 0 : getLineCount() / endx));
			int pas = ((pastx + ff - endx) * -1);
			g.drawLine(pas, 1, pas, 3);
			if (showScrollBar) g.drawLine(getWidth()-28, getHeight()-1, getWidth(), getHeight()-1);
		}
		else 
		{
			g.drawImage(pageBuffer,0,0, 0);
			g.setColor(0,0,0);
			g.setFont(textFont);
			for (int i = 0; i < bottomRowY.length; i++) {
				drawLine(g, getLineBlock(bottomRowY[i], columnX.length), false, i);
			}
			g.setColor(255,0,0);
			// On a 176-pixel screen with a 176000-byte file this is 1000, so block 3 spans y 33 to
			// 54 along the right edge.
			int fx1 = Math.max(1, fileSize / getHeight());
			int pastx = (mme.settings.blockIndex * 10240 / fx1 )+3;
			int endx = ((mme.settings.blockIndex * 10240 + 10240 * 2) / fx1)+3;
			g.drawLine( getWidth()-1, pastx,  getWidth()-1,endx);
			// The word tick is the position divided by words per marker pixel, added to the
			// window's top; 4000 words over 54 pixels puts word 1480 at 20, so y 53.
			int ff = (mme.settings.linePosition / Math.max(1, getLineCount() / endx));
			int pas = ( (pastx+ff ) );
			g.drawLine( getWidth()-3, pas, getWidth()-1, pas);
			if (showScrollBar) g.drawLine(getWidth()-28, getHeight()-1, getWidth(), getHeight()-1);
		}


	}
	/**
	 * Draws each character as its glyph image and cuts the row at the orientation's column count.
	 * Normal rows run left to right at lineY[index]; rotated columns place characters downward at
	 * rowY and sit just left of rowRightX[index].
	 */
	public void drawLine(Graphics s, String line, boolean preRotated, int index) {
        char[] chs = line.toCharArray();
		int ii;
        if (!mme.settings.rotated) {
				for (ii = 0; ii < chs.length && ii < columnX.length; ii++) {
					s.drawImage(glyphs[chs[ii]], (1 + columnX[ii]), (0 + lineY[index]) , 0);
				}
			}
			else {
				for (ii = 0; ii < chs.length && ii < rowY.length; ii++) {
					s.drawImage(glyphsRotated[chs[ii]], (rowRightX[index] - 6), (rowY[ii] +4), 0);
				}
			}
	}
      /**
       * Moves a whole page forward; the block shift works as in scrollDown, then the position
       * advances one row per visible row.
       */
      public static   void pageDown() {
		int linesAllowed = 0;
		if (mme.settings.rotated) {linesAllowed = rowY.length;} else {linesAllowed = columnX.length;}
			if (mme.settings.linePosition + 1> lastLineIndex && hasMorePages()) {
				// Taken before loadFile replaces midLineIndex with the new window's value.
				int pv = midLineIndex;
				String slvt = "";int q = 0;
				while (slvt.length()<5) {slvt = getLineText(mme.settings.linePosition + q);q++;}q--;
                mme.settings.blockIndex++;
                loadFile(mme.settings.bookPath, mme.settings.blockIndex * 10240, 10240 * 2);
				int npos =mme.settings.linePosition - pv;
                mme.settings.linePosition = npos;
				for (int i = npos - 20 + q; i <= npos + q + 20; i++) {
					if (getLineText(i).equals(slvt)) {
                        mme.settings.linePosition = i - q;
						break;
					}
				}
				// Moves forward one line per visible row, or column in the rotated view, to advance a
				// whole page from the rebased position.
				for (int i = 0; i < (mme.settings.rotated ? topRowY.length : bottomRowY.length); i++) {
                    mme.settings.linePosition = findLineEnd(mme.settings.linePosition, linesAllowed);
				}
			}
			else {
			if (mme.settings.rotated) {
                for (int i = 0; i < topRowY.length; i++) {
					try{
                        mme.settings.linePosition = findLineEnd(mme.settings.linePosition, linesAllowed);
					}catch(Exception iou){
						System.out .println(iou);
                        mme.settings.linePosition = getLineCount() + 1;
					}
				}
			} else {
                for (int i = 0; i < bottomRowY.length; i++) {
					try{
                        mme.settings.linePosition = findLineEnd(mme.settings.linePosition, linesAllowed);
					}catch(Exception iou){
						System.out .println(iou);
                        mme.settings.linePosition = getLineCount() + 1;
					}
				}
			}
			}

            recalcLinePositions(linesAllowed);
	}
        /**
         * Moves a whole page back, shifting to the previous block near the window start as
         * scrollUp does, then stepping back one row per visible row.
         */
        public static   void pageUp() {
		int linesAllowed = 0;
		if (mme.settings.rotated) {linesAllowed = rowY.length;} else {linesAllowed = columnX.length;}
            if (mme.settings.linePosition - 1< quarterLineIndex && mme.settings.blockIndex != 0) {
			String slvt = "";int q = 0;
			while (slvt.length()<5) {slvt = getLineText(mme.settings.linePosition + q);q++;}q--;
            mme.settings.blockIndex--;
            loadFile(mme.settings.bookPath, mme.settings.blockIndex * 10240, 10240 * 2);
			int npos = mme.settings.linePosition + midLineIndex;
            mme.settings.linePosition = npos;
			for (int i = npos - 20 + q; i <= npos + q + 20; i++) {
				if (getLineText(i).equals(slvt)) {
                    mme.settings.linePosition = i - q;
					break;
				}
			}
			for (int i = 0; i < (mme.settings.rotated ? topRowY.length : bottomRowY.length); i++) {
                // This loop is not wrapped in a try, unlike the ones below.
                mme.settings.linePosition = findPrevLineStart(mme.settings.linePosition, linesAllowed);
			}
            recalcLinePositions(linesAllowed);
			return;
		}
        if (mme.settings.rotated) {
			for (int i = 0; i < topRowY.length; i++) {
				try{
                    mme.settings.linePosition = findPrevLineStart(mme.settings.linePosition, linesAllowed);
				}catch(Exception iou){
					System.out .println(iou);
                    mme.settings.linePosition = 0;
				}
			}
		} else {
			for (int i = 0; i < bottomRowY.length; i++) {
				try{
                    mme.settings.linePosition = findPrevLineStart(mme.settings.linePosition, linesAllowed);
				}catch(Exception iou){
					System.out .println(iou);
                    mme.settings.linePosition = 0;
				}
			}
		}
        recalcLinePositions(linesAllowed);
	}


    /**
     * Loads the font first because its glyph size sets every table. A 132 by 176 screen with 5 by
     * 7 glyphs gives 131 / 6 = 21 columns, 176 / 8 = 22 rows, 176 / 6 = 29 characters per rotated
     * column and 131 / 8 = 16 rotated columns. It then paints both backgrounds, fills the
     * coordinate tables and cuts the glyph sheet.
     */
    public void recalcFont(String file) {
System.out.println("recalcFont");
        boolean e;
        if (file.equals("font.cashe.mhf"))
             e = loadFontConfig();
        else
            e = loadFont(file);
System.out.println("ofc");

    	 // Making new row tables drops the old row starts, so recalcLinePositions has to run
    	 // before the next paint.
    	 columnX = new int[(getWidth() - 1) / (charWidth + 1)];
    	 lineY = new int[(getHeight()) / (lineHeight + 1)];
         
    	 rowY = new int[(getHeight()) / (charWidth + 1)];
    	 rowRightX = new int[(getWidth() - 1) / (lineHeight + 1)];
         
    	 bottomRowY = new int[lineY.length];
         topRowY=new int[rowRightX.length];
		
		System.out.println(""+getWidth()+"x"+getHeight()+"");
		System.out.println(""+columnX.length+"x"+lineY.length+"");
		System.out.println(""+rowY.length+"x"+rowRightX.length+"");
		System.out.println(""+bottomRowY.length+"x"+topRowY .length+"");
		int f = 0, t = 0;
		
		Image sl=mme.skin.separator;

		pageBuffer = Image.createImage(getWidth(),getHeight());
		Graphics graphics=pageBuffer.getGraphics();
		graphics.setColor(bgColor[0], bgColor[1], bgColor[2]);
			graphics.fillRect(0,0,getWidth(),getHeight());

		System.out.println("bakground painting");
		// alternating row stripes
		for (int g = 0; g < lineY.length; g++) {					
			// Integer division makes this true for even g, so stripes alternate starting with
			// bgColor at the top.
			if (g / 2 * 2 == g) {						
					graphics.setColor(bgColor[0], bgColor[1], bgColor[2]);
					} 
					else {						
					graphics.setColor(altBgColor[0], altBgColor[1], altBgColor[2]);
					}
					// Stripes use the same lineHeight + 1 pitch as lineY, so each text row sits on
					// one stripe.
					graphics.fillRect(0, (lineHeight + 1) * g, getWidth(), lineHeight + 1);
				}
				System.out.println("lines painting");
				
				// The right-edge line is where the normal view draws its position marker.
				graphics.setColor(mme.skin.backColor[0], mme.skin.backColor[1], mme.skin.backColor[2]);
				graphics.drawLine(getWidth()-1, 0,
						   getWidth()-1, getHeight());
				
		pageBuffer2 = Image.createImage(getWidth(),getHeight());
		Graphics graphics2=pageBuffer2.getGraphics();
		graphics2.setColor(bgColor[0], bgColor[1], bgColor[2]);
		graphics2.fillRect(0,0,getWidth(),getHeight());
									graphics2.setColor(bgColor[0], bgColor[1], bgColor[2]);
		// alternating column stripes for the rotated view
		for (int g = 0; g < rowRightX.length; g++) {
			if (g / 2 * 2 == g) {
										graphics2.setColor(bgColor[0], bgColor[1], bgColor[2]);
				         }
				         else {
										graphics2.setColor(altBgColor[0], altBgColor[1], altBgColor[2]);
				         }
				         // Stripe g spans lineHeight + 1 pixels ending at the screen width minus g
				         // pitches, matching rowRightX[g].
				         graphics2.fillRect(getWidth() - (lineHeight + 1) - (lineHeight + 1) * g, 0, lineHeight + 1, getHeight());
		}
					System.out.println("4 r90");
    	// Also stops at the screen edge, so entries past the last fitting column would stay 0.
    	while (f <= (getWidth() - 1) && t < columnX.length) {
		    columnX[t] = f;
		    t++;
		    f = (f + charWidth + 1);
	    }
    	int f3 = 0;
    	for (int g = 0; f3 <= (getHeight()) && g < lineY.length; g++) {
			lineY[g] = f3;
			f3 = (f3 + lineHeight + 1);
		}
		int y = 0;
		for (int g = 0; y <= (getHeight()) && g < rowY.length; g++) {
			rowY[g] = y;
			y = (y + charWidth + 1);
	    }
		int x = getWidth();
		for (int g = 0; x >= 0 && g < rowRightX.length; g++) {
			rowRightX[g] = x;
		    x = (x - lineHeight - 1);
    	}
		System.out.println("tabs recalc");
    	// On false the image from the fallback path, or the one already held, is used.
    	if (e) fontImage = Image.createImage(fontData, 0, fontDataLength);
		int ff = 0;
		// cut the 16x16 glyph sheet into single characters
		if (fontImage != null) {	System.out.println("!null");
						// The sheet is 16 by 16 cells and code = row * 16 + column; with 5 by 7
						// cells code 65 is cut at x 5, y 28.
						for (int row = 0; row < 16; row++) {
							for (int column = 0; column < 16; column++) {
								glyphs[ff] = Image.createImage(fontImage, column * charWidth, row * lineHeight,  charWidth, lineHeight, Sprite.TRANS_NONE);
								// The rotated copy turns by 90 degrees to match the column layout
								// drawLine uses in the rotated view.
								glyphsRotated[ff] = Image.createImage(fontImage, column * charWidth, row * lineHeight,  charWidth, lineHeight, Sprite.TRANS_ROT90);
									ff++;
		                        }
						}

					} else {System.out.println("null");}

   System.out.println("fr compleet");
    }





 /**
  * Sets the first row of both orientations to the current word and chains findLineEnd for the
  * rest, wrapping both to the one row length cp. A failure fills a row with an index at or past
  * the end, where getLineBlock returns "" and the row draws blank.
  */
 static   public void recalcLinePositions(int cp) {
	 bottomRowY[0] =mme.settings.linePosition ;
         topRowY[0] =mme.settings.linePosition ;
		for (int f = 1; f < topRowY.length; f++) {
			 try{
		   topRowY[f] = findLineEnd(topRowY[f - 1], cp);}
			catch(Exception ex){topRowY[f]=getLineCount();
			}
    	
		}
	 for (int f = 1; f < bottomRowY.length; f++) {
		 try{
			 bottomRowY[f] = findLineEnd(bottomRowY[f - 1], cp);}
			catch(Exception ex){bottomRowY[f]=getLineCount()+1;
			}
    	
		}
     mme.reader.repaint();

}

	
	public void run() {

	}
    

 
  
	/**
	 * Saves the current block and word under a name not already in the list; without loaded text
	 * it does nothing.
	 */
	static public void saveBookmark(String bookmarkName) {
        if (hasText()) {
			String[] data = new String[2];
            data[0] = String.valueOf(mme.settings.blockIndex);
            data[1] = String.valueOf(mme.settings.linePosition);
			String pth=mme.settings.bookPath;
	    	System.out.println("pth="+pth);
			String[] newar= new String[bookmarkNames.length+1];
			for(int i=0; i<(newar.length-1); i++){
				newar[i]= bookmarkNames[i];
			}
			// make the bookmark name unique by appending _1, _2, ...
			boolean ff=false;int it=0;
			String uniqueName=bookmarkName;
			for(int i=0; i<(newar.length-1); i++){
				if(uniqueName.equals(newar[i])){
					ff = true;
					break;
				}
			}
			while(ff){
				it++;
				uniqueName=bookmarkName+"_"+it;
				ff = false;
				for(int i=0; i<(newar.length-1); i++){
					if(uniqueName.equals(newar[i])){
						ff = true;
						break;
					}
				}
			}
			newar[newar.length-1] = uniqueName;
bookmarkNames=newar;
		try{
        StorageHelper.ensureDirectory("0:/Misc/MME/Bookmarks/"+pth.replace('d', '/')+"/bookmarks");
        // Block index, then word index, the order loadBookmark reads; the grown name list is
        // written only by saveExitPoint.
        StorageHelper.writeStringListFile("0:/Misc/MME/Bookmarks/"+pth.replace('d', '/')+"/bookmarks/"+uniqueName+".bmk",data);
		}catch(Exception ex){
			System.out.println("save bookmark "+ex);
		}
        }		else {return;}
	}
	/**
	 * Writes the current block and word plus the bookmark names to the folder loadExitPoint reads;
	 * errors are only printed.
	 */
	static public void saveExitPoint() {


        if (hasText()) {
			String[] data = new String[2];
            data[0] = String.valueOf(mme.settings.blockIndex);
            data[1] = String.valueOf(mme.settings.linePosition);
	    String pth=mme.settings.bookPath;
	    	System.out.println("pth="+pth);

  				try {
                    StorageHelper.ensureDirectory("0:/Misc/MME/Bookmarks/"+pth.replace(':', 'd'));
                    StorageHelper.writeStringListFile("0:/Misc/MME/Bookmarks/"+pth.replace(':', 'd')+"/exitpoint.bmk",data);
  					StorageHelper.writeStringListFile("0:/Misc/MME/Bookmarks/"+pth.replace(':', 'd')+"/bmksn.utf",bookmarkNames );


  				} catch (Exception ioe_) {
  					System.out.println("mtr.saveBookmarkFile() "+ioe_);
  				}
         data = null;
      } else {}
 
    }
}
