/*
 * Keeps in-memory playlists of file paths in two groups, each addressed by type minus APL_TYPE.
 * Playlist names are read from StorageHelper at construction, and each playlist's files are read
 * lazily by loadPlaylist. All state is static: editing methods change the tables and write them
 * back through StorageHelper, and loadCurrentList or setSingleFile choose the list that advance,
 * getCurrentFile and playFromHistory play from. A fixed-size history of recent indices steers
 * shuffle away from repeats. resetHistory sizes that history from currentList, so a current list
 * must be set before any method that calls resetHistory. loadFile imports .m3u, .apl and .vpl
 * files as new playlists.
 */
package com.belvalin;

import java.io.IOException;
import java.util.Random;

public class PlaylistManager
{
	public static final int MISC_TYPE = 0x294;
	/**
	 * APL_TYPE and VPL_TYPE differ by one, so subtracting APL_TYPE maps them to row 0 or 1 of the
	 * tables below.
	 */
	public static final int APL_TYPE = MISC_TYPE*10+1;
	public static final int EXTRA_TYPE = MISC_TYPE*10+3;
	public static final int VPL_TYPE = MISC_TYPE*10+2;
	
	/**
	 * Stays -1 until an index is set; getCurrentFile returns "" while it is negative.
	 */
	public static int currentIndex = -1;

	public static int DEFAULT_TYPE = APL_TYPE;
	/**
	 * Recent indices of currentList, newest last; -1 marks a slot not yet filled. resetHistory
	 * sets its size.
	 */
	public static int[] history = new int[0];
	/**
	 * One row per type, then one file array per playlist, parallel to playlistNames. A zero-length
	 * array means not yet loaded (see isLoaded).
	 */
	private static String[][][] playlistFiles = null;
	private static String[][] playlistNames = null;
	/**
	 * loadCurrentList makes this the same array object as the stored playlist, not a copy.
	 */
	private static String[] currentList = null;

	
	/**
	 * Only names are read here. Every file slot starts as a zero-length array, so isLoaded reports
	 * false until loadPlaylist reads it. A failed read leaves that type with no playlists.
	 */
	public PlaylistManager()
	{
		playlistFiles = new String[2][0][0];
		playlistNames = new String[2][0];
		
		
		try
		{
			String[] apls = StorageHelper.loadPlaylists(APL_TYPE);
			
			playlistFiles[0] = new String[apls.length][0];
			playlistNames[0] = apls;
		}
		catch (Exception e)
		{
			playlistNames[0] = new String[0];
			playlistFiles[0] = new String[0][0];
			System.out.println(e);
		}
		
		try
		{
			String[] vpls = StorageHelper.loadPlaylists(VPL_TYPE);
			
			playlistFiles[1] = new String[vpls.length][0];
			playlistNames[1] = vpls;
		}
		catch (Exception e)
		{
			playlistNames[1] = new String[0];
			playlistFiles[1] = new String[0][0];
		}

	}
	
	/**
	 * Appends filez after the old entries: old [a,b] plus [c] gives [a,b,c]. Slots made by the
	 * constructor or addPlaylist are zero-length, not null, so they take the else branch. The slot
	 * gets a new array, so a currentList taken earlier from it keeps the old contents.
	 */
	public static void addFilesToSlot(String[] filez, int n, int type)
	{
		if (playlistFiles[type-APL_TYPE][n] == null)
		{
			
			int z = filez.length;
			
			playlistFiles[type-APL_TYPE][n] = new String[z];
		
			int q = 0;
			for (int x = 0; x < filez.length; x++)
			{
				playlistFiles[type-APL_TYPE][n][q] = filez[x];
				q++;
			}
			
		}
		else
		{
			int q = 0;
			
			int len = filez.length+playlistFiles[type-APL_TYPE][n].length;
			String[] withOld = playlistFiles[type-APL_TYPE][n];
			playlistFiles[type-APL_TYPE][n] = new String[len];
			
			for (int x = 0; x < withOld.length; x++)
			{
				playlistFiles[type-APL_TYPE][n][q] = withOld[x];
				q++;
			}
			
			for (int x = 0; x < filez.length; x++)
			{
				playlistFiles[type-APL_TYPE][n][q] = filez[x];
				q++;
			}
		}
		resetHistory();
	}
	
	/**
	 * Works like addFilesToSlot for a single path: the slot is replaced by a copy one longer, with
	 * filez last.
	 */
	public static void addFile(String filez, int n, int type)
	{
		System.out.println("file = "+filez);
		String[] withOld = null;
		if (playlistFiles[type-APL_TYPE][n] != null)
		{
			System.out.println("not null variant");
			withOld = playlistFiles[type-APL_TYPE][n];
			playlistFiles[type-APL_TYPE][n] = new String[withOld.length+1];
			
			for (int x = 0; x < withOld.length; x++)
			{
				playlistFiles[type-APL_TYPE][n][x] = withOld[x];
			}
			
			playlistFiles[type-APL_TYPE][n][playlistFiles[type-APL_TYPE][n].length-1] = filez;
			
			for (int q = 0; q < playlistFiles[type-APL_TYPE][n].length; q++)
			{
				System.out.println("files "+q+" = "+playlistFiles[type-APL_TYPE][n][q]);
			}
		}
		else
		{
			System.out.println("null variant");
			playlistFiles[type-APL_TYPE][n] = new String[1];
			
			playlistFiles[type-APL_TYPE][n][0] = filez;
			System.out.println("files[0] = "+playlistFiles[type-APL_TYPE][n][0]);
		}
		resetHistory();
	}
	
	/**
	 * Shifts every entry one step left and puts p at the end, so the newest index is always last.
	 * An empty history, that of a list of 2 or fewer entries, keeps nothing.
	 */
	public static void pushHistory(int p)
	{
		if (history.length == 0)
			return;
		for (int i = 0; i < history.length-1; i++)
		{
			history[i] = history[i+1];
		}
		
		history[history.length-1] = p;
	}
	

	/**
	 * Adds an empty slot at the end of both tables for the type, gives it a unique name and saves
	 * the name list. Returns the new slot's index, which equals the old count.
	 */
	public static int addPlaylist(String plName, int type)
	{

		int suffix = 0;
		String newName = plName;

		boolean contains = false;
		
		int ret = -1;

		String[] names = null;
		String[][] files = null;

		names = playlistNames[type-APL_TYPE];
		files = playlistFiles[type-APL_TYPE];


		playlistNames[type-APL_TYPE] = new String[names.length+1];
		
		playlistFiles[type-APL_TYPE] = new String[names.length+1][0];

		for (int i = 0; i < names.length; i++)
		{
			
			playlistNames[type-APL_TYPE][i] = names[i];


			if (files[i] == null)
			{
				playlistFiles[type-APL_TYPE][i] = new String[0];
			}
			else
			{
				playlistFiles[type-APL_TYPE][i] = files[i];
			}
		}

		// The scan includes the new last slot, which is still null here; equals(null) is false, so
		// it never matches.
		for (int i = 0; i < playlistNames[type-APL_TYPE].length; i++)
		{


			if (newName.equals(playlistNames[type-APL_TYPE][i]))
			{
				contains = true;
				break;
			}
		}


		// append a numeric suffix until the name is unique
		while (contains)
		{
			contains = false;
			// The suffix is always added to plName: with "mix" and "mix_1" taken, the first pass
			// tries "mix_1" and the second keeps "mix_2".
			suffix++;
			newName = plName+"_"+suffix;


			for (int i = 0; i < playlistNames[type-APL_TYPE].length; i++)
			{

				if (newName.equals(playlistNames[type-APL_TYPE][i]))
				{
					contains = true;
					break;
				}
			}

		}

		playlistNames[type-APL_TYPE][playlistNames[type-APL_TYPE].length-1] = newName;


		try
		{
			// ret is set before the save, so the index is returned even if saving the names fails.
			ret = playlistNames[type-APL_TYPE].length-1;
			System.out.println("ret="+ret);
			
			StorageHelper.savePlaylists(type, playlistNames[type-APL_TYPE]);
		}
		catch (Exception e2)
		{
			System.out.println("creation ex "+e2);
		}

		return ret;


	}


	/**
	 * The playlist is deleted from storage first; one that was never stored is dropped all the
	 * same.
	 */
	public static void removePlaylistEntry(int num, int type)
	{
		
		try
		{
			StorageHelper.deletePlaylist(type, playlistNames[type-APL_TYPE][num]);
		}
		catch (Exception e)
		{
			System.out.println(e);
		}
		try
		{
			String[][] files = playlistFiles[type-APL_TYPE];
			String[] names = playlistNames[type-APL_TYPE];

			// On a type with no playlists the size is -1, which throws before either table is
			// replaced, so both stay unchanged.
			playlistFiles[type-APL_TYPE] = new String[files.length-1][0];
			playlistNames[type-APL_TYPE] = new String[names.length-1];

			int q = 0;

			// Copies every slot except num and closes the gap, so the indices of all later
			// playlists drop by one.
			for (int i = 0; i < files.length; i++)
			{
				if (i != num)
				{
					playlistFiles[type-APL_TYPE][q] = files[i];
					playlistNames[type-APL_TYPE][q] = names[i];


					q++;
				}
			}
			
			try
			{
				StorageHelper.savePlaylists(type, playlistNames[type-APL_TYPE]);
			}
			catch (Exception e2)
			{
				
			}
			
		}
		catch (Exception e)
		{
			System.out.println(e);
		}


	}




	/**
	 * Returns "" when there is no current list, when the index is negative, or when it is past the
	 * end.
	 */
	public static String getCurrentFile()
	{
		String ret = "";
		if (currentList != null && currentIndex >= 0)
		{
			try
			{
				ret = currentList[currentIndex];
			}
			catch (Exception e)
			{
				ret = "";
			}
		}
		return ret;
	}

	/**
	 * Gives "" for any bad type, playlist or file index, and for a null slot.
	 */
	public static String getFile(int fileNum, int pll, int type)
	{
		String ret = "";
		try
		{
			ret = playlistFiles[type-APL_TYPE][pll][fileNum];
		}
		catch (Exception e)
		{
			ret = "";
		}
		return ret;
	}
	
	/**
	 * Picks the next index of currentList, stores it in currentIndex and history, and returns its
	 * file, or "" if the index lies outside the list. currentList must not be null.
	 */
	public static String advance(boolean shuffle)
	{
		String file = "";
		int newIndex = currentIndex;
		int len = currentList.length;

		if (shuffle)
		{
			boolean thisOne = true;
			Random gen = new Random();
			while (thisOne)
			{

				int i = 2;
				// nextInt(len+4) gives 0..len+3, so xi spans -2..len+1, and values outside
				// 0..len-1 are redrawn. An empty list skips the draw and tries index 0.
				if (len > 0)
					i = gen.nextInt(len+4);
				System.out.println("i="+i);
				int xi = i-2;
				thisOne = false;
				System.out.println(" i="+xi);

				// Starting at q=1 leaves out history[0], the oldest entry. For 9 files the history
				// holds 6, so the 5 newest indices are refused. At most (len/3)*2-1 indices are
				// refused, fewer than len, so some draw can succeed. The range test sits inside
				// this loop, so with fewer than 2 history slots any xi is taken, and an
				// out-of-range one reaches the catch below.
				for (int q = 1; q < history.length; q++)
				{
					if (xi == history[q] || xi < 0 || xi >= len)
					{
						System.out.println("yes");
						thisOne = true;
						break;
					}

				}

				newIndex = xi;

				System.out.println("  i="+newIndex);	

			}
		}
		else
		{
			// In order, the index wraps from the last entry to 0; from -1 it starts at 0.
			if (newIndex < len-1)
			{
				newIndex++;
			}
			else
			{
				newIndex = 0;
			}
		}
		
		currentIndex = newIndex;

		try
		{

			file = currentList[currentIndex];

			pushHistory(currentIndex);
		}
		catch (Exception e)
		{

			file = "";
			// A failed pick records -1, which playFromHistory treats as having no entry when it is
			// the newest.
			pushHistory(-1);
		}
		
		return file;
	}

	/**
	 * Returns the stored array itself, so changes to it show in the playlist; an index error gives
	 * an empty array.
	 */
	public static String[] getFiles(int pll, int type)
	{
		String[] ret = new String[0];

		try
		{
			ret = playlistFiles[type-APL_TYPE][pll];
		}
		catch (Exception e)
		{

		}
		return ret;
	}
	
	/**
	 * Gives 0 for a bad index or a null slot.
	 */
	public static int getFileCount(int pll, int type)
	{
		int ret = 0;

		try
		{
			ret = playlistFiles[type-APL_TYPE][pll].length;
		}
		catch (Exception e)
		{

		}
		return ret;
	}

	/**
	 * Returns the stored names array itself, not a copy.
	 */
	public static String[] getPlaylistNames(int type)
	{
		String[] ret = playlistNames[type-APL_TYPE];

		
		for (int i = 0; i < playlistNames[type-APL_TYPE].length; i++)
		{
			System.out.println("1 pllsn[type-6601] "+i+" = "+playlistNames[type-APL_TYPE][i]);
		}
		if (ret == null)
		{
			ret = new String[0];
		}

		return ret;
	}

	/**
	 * Replays the newest history entry and rotates it to the front, making it the oldest.
	 * currentList must already exist. With no entry left to replay (an empty history, or a slot
	 * still -1 after a list was loaded) the current file is replayed.
	 */
	public static String playFromHistory()
	{
		String file = "";
		if (history.length == 0 || history[history.length-1] < 0)
			return getCurrentFile();

		file = currentList[history[history.length-1]];


		int tmp = history[history.length-1];
		
		// Example: history [3,5,7] returns currentList[7], leaves history [7,3,5] and sets
		// currentIndex to 7; the next call replays 5.
		for (int i = history.length-1; i > 0; i--)
		{
			history[i] = history[i-1];
		}

		history[0] = tmp;

		currentIndex = tmp;

		return file;
	}
	
	
	/**
	 * Reads slot n's files by its stored name, but only when isLoaded is false. Any failure is
	 * rethrown as a plain Exception without its cause.
	 */
	public static void loadPlaylist(int n, int type) throws Exception
	{
		if (!isLoaded(n, type))
		{
			try
			{
				System.out.println("type = "+type+"| num = "+(n+1));
				
				String[] files = StorageHelper.loadPlaylist(type, playlistNames[type-APL_TYPE][n]);
				
				playlistFiles[type-APL_TYPE][n] = files;
			
				
			}
			catch (Exception e)
			{
				throw new Exception("PLL Loading error");
			}
		}

	}
	
	/**
	 * Imports a file as a new playlist, chosen by extension. .m3u text is split into lines and
	 * filtered, while .apl and .vpl are read as string lists. A playlist is made only with 3 or
	 * more entries, named by the path up to its last '.', directories included.
	 */
	public static void loadFile(String filez) throws Exception
	{

		// For .m3u files, a CR or LF ends a line, so ln is the number of CRs and LFs plus one. For
		// example, "a\r\nb\r\nc" gives 5 lines, two of them empty.
		if (filez.toLowerCase().endsWith(".m3u"))
		{
			byte[] rawM3U = new byte[0];

			String[] files = new String[0];

			String[] reformatted = new String[0];


			try
			{
				rawM3U = StorageHelper.readFileBytes(filez);

				System.out.println("FR ENDE");
				System.out.println("FA BEGIN");
				int ln = 1;
				int iln = 0;

				for (int i = 0; i < rawM3U.length; i++)
				{
					if (13 == rawM3U[i] || 10 == rawM3U[i])
					{
						System.out.println(i+" "+rawM3U[i]);
						ln++;
					}
				}

				System.out.println("lns = "+ln);

				String strr = new String(rawM3U).replace('\r', '\n');

				// With no line end, ln stays 1 and files stays empty, so the file yields no
				// entries.
				if (ln > 1)
				{
					files = new String[ln];
					reformatted = new String[ln];
					int idx = -1;

					// split at each line end, counted in chars of the decoded text
					for (int i = 0; i < strr.length(); i++)
					{

						if (strr.charAt(i) == '\n')
						{
							// idx points at the previous line end, so idx+1 starts the line
							files[iln] = strr.substring(idx+1, i);
							System.out.println("iln = "+iln+" strr[iln]="+files[iln]);
							iln++;

							idx=i;
						}

					}


					// The text after the last line end becomes the final line, which is empty if
					// the file ends with a line end.
					files[ln-1] = strr.substring(idx+1, strr.length());

					System.out.println("iln = "+(ln-1)+" strr[iln]="+files[ln-1]);
				}

				strr = null;

				int acl = 0;

				for (int i = 0; i < files.length; i++)
				{
					// Backslashes become '/' before filtering.
					files[i] = files[i].replace('\\', '/');


					// A line is kept only if it is non-empty and has no '#' in its first eight
					// characters; a later '#' starts a comment that is cut off.
					if ((files[i].indexOf("#") < 0 || files[i].indexOf("#") > 7) && files[i].length() > 0)
					{
						// For example, "music/a.mp3 #x" has '#' at index 12 and keeps "music/a.mp3
						// ", while "#EXTM3U" is dropped.
						if (files[i].indexOf("#") > 7)
						{
							reformatted[acl] = files[i].substring(0, files[i].indexOf("#"));
						}
						else
						{
							reformatted[acl] = files[i];
						}



						System.out.println("acl = "+acl+" strr[acl]="+reformatted[acl]);
						acl++;
					}
				}

				System.out.println(acl);

				// Copies the kept lines into an array of exactly acl entries.
				files = new String[acl];

				for (int i = 0; i < files.length; i++)
				{
					files[i] = reformatted[i];
					System.out.println(i+" "+files[i]);
				}
				reformatted = null;

			}
			catch (Exception e)
			{
				e.printStackTrace();
				files = new String[0];
			}

			finally
			{
				System.out.println("FA DONE");
				// finally also runs after a failure, but files is then empty, so nothing is added.
				if (files.length >= 3)
				{

					int index = addPlaylist(filez.substring(0, filez.lastIndexOf('.')), APL_TYPE);
					// Row 0 is the APL table, and addPlaylist has just made index its last slot.
					playlistFiles[0][index] = files;
					persistPlaylist(index, APL_TYPE);
				}
			}


		}

		else if (filez.toLowerCase().endsWith(".apl"))
		{
			String[] fileList = null;
			try
			{

				fileList = StorageHelper.readStringListFile(filez);

			}

			catch (Exception e)
			{
				System.out.println("apl loading");
				e.printStackTrace();
			}

			finally
			{
				if (fileList != null && fileList.length >= 3)
				{
					int index = addPlaylist(filez.substring(0, filez.lastIndexOf('.')), APL_TYPE);
					playlistFiles[0][index] = fileList;
					persistPlaylist(index, APL_TYPE);
				}
			}



		}
		else if (filez.toLowerCase().endsWith(".vpl"))
		{
			String[] fileList = null;
			try
			{

				fileList = StorageHelper.readStringListFile(filez);

			}

			catch (Exception e)
			{
				System.out.println("apl loading");
				e.printStackTrace();
			}

			finally
			{
				if (fileList != null && fileList.length >= 3)
				{
					int index = addPlaylist(filez.substring(0, filez.lastIndexOf('.')), VPL_TYPE);
					// A .vpl file goes to the VPL row, row 1.
					playlistFiles[1][index] = fileList;
					persistPlaylist(index, VPL_TYPE);
				}
			}



		}
		
	}
	
	/**
	 * A null or zero-length slot counts as not loaded, so an empty playlist is read from storage
	 * again each time loadCurrentList uses it.
	 */
	public static boolean isLoaded(int n, int type)
	{
		boolean ret = true;

		if (playlistFiles[type-APL_TYPE][n] == null)
		{
			ret = false;
		}
		else if (playlistFiles[type-APL_TYPE][n].length <= 0)
		{
			ret = false;
		}

		return ret;
	}
	
	/**
	 * Sizes history to (len/3)*2: 10 files give 6 slots, 4 give 2, and 2 or fewer give none. All
	 * slots start at -1.
	 */
	private static void resetHistory()
	{
		if (currentList.length > 2)
			history = new int[(currentList.length/3)*2];
		else 
			history = new int[0];
		
		for (int i = 0; i < history.length; i++)
		{
			history[i] = -1;
		}
	}
	
	
	/**
	 * Removes entry n and shifts later entries down, then saves the slot; the save runs even when
	 * the slot is null.
	 */
	public static void removeFile(int n, int pll, int type)
	{
		if (playlistFiles[type-APL_TYPE][pll] != null)
		{
			String[] plFiles = null;
			plFiles = playlistFiles[type-APL_TYPE][pll];


			playlistFiles[type-APL_TYPE][pll] = new String[plFiles.length-1];


			int q = 0;
			for (int i = 0; i < plFiles.length; i++)
			{
				if (i != n)
				{
					playlistFiles[type-APL_TYPE][pll][q] = plFiles[i];
					q++;
				}
			}

		}

		persistPlaylist(pll, type);
	}

	/**
	 * Writes slot n under its stored name; a failure is dropped without notice.
	 */
	public static void persistPlaylist(int n, int type)
	{
		try
		{
			StorageHelper.savePlaylist(type, playlistNames[type-APL_TYPE][n], playlistFiles[type-APL_TYPE][n]);
		}
		catch (Exception e)
		{
			
		}
	}
	
	/**
	 * Exports slot n as a string list named after the playlist into a fixed playlists folder. The
	 * APL type gets .apl and any other type gets .vpl; an IOException is only logged.
	 */
	public static void writePlaylistFile(int n, int type, String typeExt)
	{
		final String EXTENSION = "._pl";
		final String EXTENSION_APL = ".apl";
		final String EXTENSION_VPL = ".vpl";
		
		String apl = "";
		if (type-APL_TYPE == 0)
			apl = EXTENSION_APL;
		else
			apl = EXTENSION_VPL;
		
		try
		{
			StorageHelper.writeStringListFile("0:/Misc/MME/Playlists/"+playlistNames[type-APL_TYPE][n]+apl, playlistFiles[type-APL_TYPE][n]);
		}
		catch (IOException e)
		{
			System.out.println("pll save "+e);
		}
	}

	
	/**
	 * There is no range check; the index is pushed even if it lies outside currentList.
	 */
	public static void setCurrentIndex(int i)
	{
		currentIndex = i;
		pushHistory(currentIndex);		
	}
	
	/**
	 * Four copies give resetHistory a 2-slot history, and advance returns the same file whatever
	 * index it picks.
	 */
	public static void setSingleFile(String file, int mn) throws Exception
	{
		currentList = new String[4];
		currentList[0] = file;
		currentList[1] = file;
		currentList[2] = file;
		currentList[3] = file;
		
		resetHistory();	
	}
	
	/**
	 * Loads slot pl if needed and plays that same array; a load error propagates. Edits that
	 * replace the slot array (addFile, addFilesToSlot, removeFile) are not seen until this runs
	 * again, while swapFiles changes the array in place.
	 */
	public static void loadCurrentList(int pl, int type) throws Exception
	{
		if (!isLoaded(pl, type))
		{
			System.out.println("was neeb load!");
			loadPlaylist(pl, type);
		}
		
		currentList = playlistFiles[type-APL_TYPE][pl];
		
		resetHistory();	
	}
	
	/**
	 * Swaps in place without touching history, so recorded indices now point at the swapped
	 * entries.
	 */
	public static void swapFiles(int a, int b, int pll, int type)
	{
		String iVal = playlistFiles[type-APL_TYPE][pll][b];
		
		playlistFiles[type-APL_TYPE][pll][b] = playlistFiles[type-APL_TYPE][pll][a];
		
		playlistFiles[type-APL_TYPE][pll][a] = iVal;
	}
	
}
