package com.belvalin;

import com.siemens.mp.io.file.FileConnection;
import com.siemens.mp.io.file.FileSystemRegistry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class StorageHelper {

	/**
	 * Type codes read by listFiles to choose an extension list; typeUnfiltered applies no
	 * extension filter.
	 */
	public static int typeUnfiltered = 0;
	public static int typeAllMedia = 578;
	/**
	 * The derived codes work out as typeNoExtension 58, typeAudio 123, typeVideo 265 and typeText
	 * 487.
	 */
	public static int typeNoExtension = typeAllMedia - 520;
	public static int typeAudio = typeAllMedia - 455;
	public static int typeVideo = typeAllMedia - 313;
	public static int typeText = typeAllMedia - 91;
	/**
	 * Each of these codes maps to its own extension list in listFiles.
	 */
	public static int typePlaylist = 666;
	public static int typeMhs = 661;
	public static int typeMhf = 662;
	public static int typeMhl = 663;

	public StorageHelper() {
		try {
			// Any exception from init is printed rather than thrown, so construction always
			// succeeds.
			this.init();
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Makes the folder and each missing parent under its root, since the file API makes no
	 * missing parent.
	 */
	public static boolean ensureDirectory(final String dirName) {
		try {
			final FileConnection fc = (FileConnection) Connector.open("file:///" + dirName);
			if (!fc.exists()) {
				// The parent is cut at the last '/' before the trailing one, e.g. "e:/a/b/" gives
				// "e:/a/", and "e:/a/" gives "e:/".
				final String parent = dirName.substring(0, dirName.lastIndexOf('/', dirName.length() - 2) + 1);
				// A parent of three characters or fewer, such as "e:/", is not recursed into, so
				// the climb stops there; parents are made before this folder's mkdir.
				if (parent.length() > 3) {
					ensureDirectory(parent);
				}
				fc.mkdir();
			}
			// The result comes from isDirectory after any mkdir, so a path that exists as a plain
			// file gives false.
			final boolean made = fc.isDirectory();
			fc.close();
			return made;
		} catch (final IOException ex) {
			System.out.println("ex:" + ex);
			return false;
		}
	}

	public static boolean fileExists(final String path) throws IOException {
		final FileConnection fc = (FileConnection) Connector.open(
				"file:///" + path, Connector.READ_WRITE);
		final boolean exists = fc.exists();
		fc.close();
		return exists;
	}

	public static void deleteAllRecordStores() {
		final String[] stores = RecordStore.listRecordStores();
		// No store at all gives null rather than an empty array.
		if (stores == null) {
			return;
		}
		for (int i = 0; i < stores.length; ++i) {
			try {
				// A store that fails to delete is skipped, so the remaining stores are still
				// tried.
				RecordStore.deleteRecordStore(stores[i]);
			} catch (final RecordStoreException ex) {
			}
		}
	}

	public static void copyFile(final String source, final String target) {
		try {
			// The whole source is held in memory. A missing source throws "not found" before
			// writeFile runs, so the target is left untouched, and all failures are swallowed.
			final byte[] data = readFileBytes(source);
			writeFile(target, data);
		} catch (final NullPointerException e) {
		} catch (final IOException e) {
		}
	}

	public static void deleteFile(final String target) {
		try {
			final FileConnection fc = (FileConnection) Connector.open(
					"file:///" + target, Connector.READ_WRITE);
			// A missing file is no error; it is simply left alone.
			if (fc.exists()) {
				fc.delete();
			}
			fc.close();
		} catch (final IOException e) {
		}
	}

	public static void deletePlaylist(final int type, final String m3u) throws Exception {
		// The store name follows the same "pll_<type>_<name>" pattern as savePlaylist and
		// loadPlaylist, e.g. type 666 and "rock" give "pll_666_rock".
		StorageHelper.deleteRecordStore("pll_" + type + "_" + m3u);
	}

	public static void deleteRecordStore(final String m3u) throws Exception {
		RecordStore.deleteRecordStore(m3u);
	}

	public static boolean isDirectory(final String dir) throws IOException {
		FileConnection c = null;
		c = (FileConnection) Connector.open("file:///" + dir, Connector.READ_WRITE);
		final boolean directory = c.isDirectory();
		c.close();
		return directory;
	}

	private void init() throws Exception {
	}

	public static byte[] readRecordBytes(final String storeFileName) throws Exception {
		// Opening with create true makes the store if absent; with fewer than two records an empty
		// array comes back.
		final RecordStore rs = RecordStore.openRecordStore(storeFileName, true);
		byte[] serializedDataIn = new byte[0];
		// The data lives in record 2, the record writeRecordBytes overwrites once the store has
		// two or more records.
		if (rs.getNumRecords() > 1) {
			serializedDataIn = rs.getRecord(2);
		}
		rs.closeRecordStore();
		return serializedDataIn;
	}

	/**
	 * Returns full paths ("path/name") of the entries under path, or null if path cannot be
	 * opened. With typeUnfiltered and no recursion, every entry is listed. Otherwise only files
	 * whose lowercased name ends in one of the type's extensions (any name for typeUnfiltered) are
	 * kept, plus subdirectory contents when recursive, or subdirectories themselves for
	 * typeAllMedia.
	 */
	public static String[] listFiles(final String path, final boolean recursive,
			final int type) {
		System.err.println("mfw.loadDiskDir(" + path + ", " + recursive + ", " + type
				+ ");");
		String[] r = new String[0];
		String[] extensions = null;
		// A type code not found below leaves extensions null, the same as typeUnfiltered without
		// recursion.
		if (type != StorageHelper.typeUnfiltered) {
			if (type == StorageHelper.typeAllMedia) {
				extensions = (new String[] { ".wav", ".3gp", ".mp4", ".amr", ".mid",
						".midi", ".wav", ".srt", ".imy", ".mfi", ".txt", ".ztxt", ".m3u",
						".apl", ".vpl", ".mp3", ".aac" });
			} else if (type == StorageHelper.typeAudio) {
				extensions = (new String[] { ".wav", ".3gp", ".amr", ".mid", ".midi",
						".wav", ".srt", ".imy", ".mfi", ".mp3", ".aac" });
			} else if (type == StorageHelper.typeVideo) {
				extensions = (new String[] { ".mp4", ".3gp" });
			} else if (type == StorageHelper.typeText) {
				extensions = (new String[] { ".txt", ".mpt", ".mpz", ".tzt" });
			} else if (type == StorageHelper.typePlaylist) {
				extensions = (new String[] { ".apl", ".vpl", ".m3u" });
			} else if (type == StorageHelper.typeMhf) {
				extensions = (new String[] { ".mhf" });
			} else if (type == StorageHelper.typeMhs) {
				extensions = (new String[] { ".mhs" });
			} else if (type == StorageHelper.typeMhl) {
				extensions = (new String[] { ".mhl" });
			} else if (type == StorageHelper.typeNoExtension) {
				// typeNoExtension gets the empty array, so the extension loop below matches no
				// file.
				extensions = r;
			}
		} else if (recursive) {
			// every file is kept when listing the whole tree: every name ends in ""
			extensions = new String[] { "" };
		}
		FileConnection fc = null;
		try {
			fc = (FileConnection) Connector.open("file:///" + path,
					Connector.READ_WRITE);
			System.out.println(fc.getURL());
		} catch (final IOException iex) {
			// An unopenable path returns null rather than an empty array.
			return null;
		}
		// Results go into a fixed buffer of 9999 slots and are copied into an array of the real
		// count at the end.
		final String[] temp = new String[9999];
		int index = 0;
		final int maxItems = 9999;
		if (extensions == null && !recursive) {
			try {
				final Enumeration e = fc.list();
				while (e.hasMoreElements()) {
					temp[index] = (String) e.nextElement();
					temp[index] = path + "/" + temp[index];
					// Reaching maxItems sends index back to 0, so later names overwrite slots from
					// the start rather than growing the buffer.
					if (++index >= maxItems) {
						index = 0;
					}
				}
			} catch (final IOException ex) {
			}
		} else {
			try {
				System.out.println("list point");
				final Enumeration e = fc.list();
				while (e.hasMoreElements()) {
					final String nextFile = (String) e.nextElement();
					for (int i = 0; i < extensions.length; ++i) {
						// Names are lowercased before matching. Folders are left out even when
						// their name matches, and break adds a name only once even if it matches
						// two entries, as ".wav" appears twice in some lists.
						if (nextFile.toLowerCase().endsWith(extensions[i])
								&& !StorageHelper
										.isDirectory(path + "/" + nextFile)) {
							temp[index] = path + "/" + nextFile;
							++index;
							break;
						}
					}
					System.out.println("recr point " + path + "/" + nextFile);
					// The connection for the listed folder is closed and fc reopened on the
					// current entry to test whether it is a folder. The close after the loop
					// therefore closes the last entry's connection.
					fc.close();
					fc = null;
					final String temp2 = "file:///" + path + "/" + nextFile;
					fc = (FileConnection) Connector.open(temp2);
					System.out.println(fc.getURL());
					if (fc.isDirectory()) {
						// With recursion, each subfolder's own filtered results are merged in;
						// without it, only typeAllMedia adds the subfolder path itself.
						if (recursive) {
							final String[] ss = StorageHelper
									.listFiles(path + "/" + nextFile, recursive, type);
							for (int j = 0; j < ss.length; ++j) {
								temp[index] = ss[j];
								++index;
								if (index >= maxItems) {
									index = 0;
								}
							}
						} else if (type == StorageHelper.typeAllMedia) {
							temp[index] = path + "/" + nextFile;
							++index;
						}
					}
					if (index >= maxItems) {
						index = 0;
					}
				}
			} catch (final IOException ex) {
			}
		}
		// Only the first index slots are copied, so the result has no null tail.
		r = new String[index];
		for (int i = 0; i < r.length; ++i) {
			r[i] = temp[i];
		}
		try {
			fc.close();
		} catch (final IOException ex) {
		}
		return r;
	}

	public static String[] loadPlaylist(final int type, final String pll) throws Exception {
		// Record 1 of this store holds the count and the UTF names written by savePlaylist.
		final String m3u = "pll_" + type + "_" + pll;
		final RecordStore rs = RecordStore.openRecordStore(m3u, true);
		String[] playlist = new String[0];
		if (rs.getNumRecords() > 0) {
			System.out.println(rs.getNumRecords());
			final ByteArrayInputStream baip = new ByteArrayInputStream(rs.getRecord(1));
			final DataInputStream dip = new DataInputStream(baip);
			playlist = new String[dip.readInt()];
			final int nr = playlist.length;
			for (int i = 0; i < nr; ++i) {
				playlist[i] = dip.readUTF();
			}
			rs.closeRecordStore();
			return playlist;
		}
		rs.closeRecordStore();
		// An empty store has been created by the open above and is left in place, but the call
		// still throws.
		throw new Exception("Empty PLL");
	}

	public static String[] loadPlaylists(final int type) throws Exception {
		final RecordStore rs = RecordStore.openRecordStore("plls", true);
		String[] playlist = new String[0];
		// the record id is the given id minus 6600
		if (rs.getNumRecords() >= type - 6600) {
			System.out.println(rs.getNumRecords());
			System.out.println("PLLS id = " + (type - 6600));
			final ByteArrayInputStream baip = new ByteArrayInputStream(rs.getRecord(type
					- 6600));
			final DataInputStream dip = new DataInputStream(baip);
			playlist = new String[dip.readInt()];
			final int nr = playlist.length;
			for (int i = 0; i < nr; ++i) {
				playlist[i] = dip.readUTF();
			}
			rs.closeRecordStore();
			return playlist;
		}
		rs.closeRecordStore();
		// Both a too-short store and a record id of zero or less end here.
		throw new Exception("Empty PLLS ");
	}

	public static String[] readStringList(final String id) throws Exception {
		// Same layout as savePlaylist, but the store name is the id as given.
		final RecordStore rs = RecordStore.openRecordStore(id, true);
		String[] sList = new String[0];
		if (rs.getNumRecords() > 0) {
			final ByteArrayInputStream baip = new ByteArrayInputStream(rs.getRecord(1));
			final DataInputStream dip = new DataInputStream(baip);
			sList = new String[dip.readInt()];
			final int nr = sList.length;
			for (int i = 0; i < nr; ++i) {
				sList[i] = dip.readUTF();
			}
			rs.closeRecordStore();
			return sList;
		}
		rs.closeRecordStore();
		throw new Exception("Empty RMS");
	}

	/**
	 * Each entry is the root's path without its leading slash plus a child name, cut back at its
	 * last '/'. output holds at most 201 entries across all roots, the rest are left out, and roots
	 * that fail to list are skipped.
	 */
	public static String[] listRootDirectories() {
		String fName = "file://";
		final Enumeration rEnum = FileSystemRegistry.listRoots();
		final String[] output = new String[201];
		int index = 0;
		while (rEnum.hasMoreElements()) {
			try {
				fName = "file:///" + rEnum.nextElement();
				final FileConnection fc = (FileConnection) Connector.open(fName);
				final Enumeration e = fc.list();
				// The output.length check stops reading once 201 entries are stored, across all
				// roots.
				while (e.hasMoreElements() && index < output.length) {
					final String fPath = fc.getPath();
					final String name = (String) e.nextElement();
					// Entries hold the root's path without its leading slash plus the child name.
					// If the path is "/SDCard/" and the child "Music/", this stores
					// "SDCard/Music/", cut below to "SDCard/Music".
					output[index] = fPath.substring(1) + name;
					++index;
				}
				fc.close();
			} catch (final IOException iex) {
			}
		}
		final String[] r = new String[index];
		for (int i = 0; i < r.length; ++i) {
			r[i] = output[i].substring(0, output[i].lastIndexOf('/'));
			System.out.println(r[i]);
		}
		return r;
	}

	public static void createDirectory(final String name1, final String fileName)
			throws IOException {
		FileConnection fc = null;
		fc = (FileConnection) Connector.open("file:///" + name1, Connector.READ_WRITE);
		// The parent folder is made writable before the child is made under it.
		fc.setWritable(true);
		fc.close();
		fc = null;
		FileConnection fc2 = (FileConnection) Connector.open("file:///" + name1
				+ "/" + fileName, Connector.READ_WRITE);
		System.out.println(fc2.getURL());
		// An existing entry of that name is deleted first, so mkdir always makes a fresh folder.
		if (fc2.exists()) {
			fc2.delete();
		}
		fc2.mkdir();
		fc2.close();
		fc2 = null;
	}

	/**
	 * The whole file is read into a buffer of fileSize bytes. A missing file throws
	 * IOException("not found").
	 */
	public static byte[] readFileBytes(final String fileName) throws IOException,
			NullPointerException {
		byte[] b = new byte[0];
		final FileConnection fc = (FileConnection) Connector.open("file:///" + fileName,
				Connector.READ_WRITE);
		int length = 0;
		DataInputStream dis = null;
		if (fc.exists()) {
			// fileSize is cast to int and used as the buffer size. readFully fills the buffer or
			// throws EOFException if the stream ends early.
			length = (int) fc.fileSize();
			dis = fc.openDataInputStream();
			b = new byte[length];
			dis.readFully(b);
			dis.close();
			fc.close();
			return b;
		}
		fc.close();
		throw new IOException("not found");
	}

	public static String[] readStringListFile(final String fileName) throws IOException,
			NullPointerException {
		String[] b = new String[0];
		final FileConnection fc = (FileConnection) Connector.open("file:///" + fileName,
				Connector.READ_WRITE);
		int length = 0;
		DataInputStream dis = null;
		if (fc.exists()) {
			length = (int) fc.fileSize();
			dis = fc.openDataInputStream();
			// The leading int sets how many UTF strings follow, matching what writeStringListFile
			// writes.
			b = new String[dis.readInt()];
			for (int i = 0; i < b.length; ++i) {
				b[i] = dis.readUTF();
			}
			dis.close();
			fc.close();
			return b;
		}
		fc.close();
		throw new IOException("not found");
	}

	public static void writeFile(final String fileName, final byte[] data)
			throws IOException {
		final FileConnection fc = (FileConnection) Connector.open("file:///" + fileName,
				Connector.READ_WRITE);
		// Deleting first means create starts a new file, so the written bytes replace the old
		// content entirely.
		if (fc.exists()) {
			fc.delete();
		}
		fc.create();
		final DataOutputStream dos = fc.openDataOutputStream();
		dos.write(data, 0, data.length);
		dos.flush();
		dos.close();
		fc.close();
	}

	public static void writeRecordBytes(final String storeFileName, final byte[] data)
			throws Exception {
		final RecordStore rs = RecordStore.openRecordStore(storeFileName, true);
		// Only a store with two or more records has record 2 overwritten in place; otherwise the
		// data is appended as a new record.
		if (rs.getNumRecords() > 1) {
			rs.setRecord(2, data, 0, data.length);
		} else {
			System.out.println(rs.addRecord(data, 0, data.length));
		}
		rs.closeRecordStore();
	}

	public static void savePlaylist(final int type, final String pll,
			final String[] playlist) throws Exception {
		final String m3u = "pll_" + type + "_" + pll;
		final RecordStore rs = RecordStore.openRecordStore(m3u, true);
		final ByteArrayOutputStream baop = new ByteArrayOutputStream();
		final DataOutputStream dop = new DataOutputStream(baop);
		final int nr = playlist.length;
		dop.writeInt(nr);
		for (int i = 0; i < nr; ++i) {
			dop.writeUTF(playlist[i]);
		}
		// Record 1 is overwritten if present; otherwise the first addRecord gives it id 1, which
		// loadPlaylist reads.
		if (rs.getNumRecords() >= 1) {
			rs.setRecord(1, baop.toByteArray(), 0, baop.size());
		} else {
			System.out.println(rs.addRecord(baop.toByteArray(), 0, baop.size()));
		}
		rs.closeRecordStore();
	}

	public static void savePlaylists(final int type, final String[] playlist)
			throws Exception {
		final RecordStore rs = RecordStore.openRecordStore("plls", true);
		final ByteArrayOutputStream baop = new ByteArrayOutputStream();
		final DataOutputStream dop = new DataOutputStream(baop);
		final int nr = playlist.length;
		dop.writeInt(nr);
		for (int i = 0; i < nr; ++i) {
			dop.writeUTF(playlist[i]);
		}
		// The names always go to record type - 6600; a missing lower record is added empty.
		while (rs.getNumRecords() < type - 6600) {
			// E.g. type 6603 on a store with one record adds two empty records, then sets record
			// 3.
			rs.addRecord(null, 0, 0);
		}
		rs.setRecord(type - 6600, baop.toByteArray(), 0, baop.size());
		rs.closeRecordStore();
	}

	public static void saveStringList(final String id, final String[] text)
			throws Exception {
		final RecordStore rs = RecordStore.openRecordStore(id, true);
		final ByteArrayOutputStream baop = new ByteArrayOutputStream();
		final DataOutputStream dop = new DataOutputStream(baop);
		final int nr = text.length;
		dop.writeInt(nr);
		for (int i = 0; i < nr; ++i) {
			dop.writeUTF(text[i]);
		}
		// As with savePlaylist, record 1 holds the count and the strings, matching readStringList.
		if (rs.getNumRecords() > 0) {
			rs.setRecord(1, baop.toByteArray(), 0, baop.size());
		} else {
			System.out.println(rs.addRecord(baop.toByteArray(), 0, baop.size()));
		}
		rs.closeRecordStore();
	}

	public static void writeStringListFile(final String fileName, final String[] text)
			throws IOException {
		final FileConnection fc = (FileConnection) Connector.open("file:///" + fileName,
				Connector.READ_WRITE);
		// The old file is deleted and a new one created, then the int count and each UTF string
		// are written, the layout readStringListFile reads back.
		if (fc.exists()) {
			fc.delete();
		}
		fc.create();
		System.out.println("file created");
		final DataOutputStream dos = fc.openDataOutputStream();
		System.out.println("dos opened");
		final int nr = text.length;
		dos.writeInt(nr);
		System.out.println("length writed");
		for (int i = 0; i < nr; ++i) {
			System.out.println("text[" + i + "] = " + text[i] + " writed");
			dos.writeUTF(text[i]);
		}
		dos.flush();
		System.out.println("dos flushed");
		dos.close();
		System.out.println("dos closed");
		fc.close();
		System.out.println("fc closed");
	}
}
