/*
 * Tests the file browser, playlist creation and editing, the import of list files, and the stores
 * behind PlaylistManager and StorageHelper. It works through the running MIDlet's screens and
 * through direct calls. start writes one-byte files into 0:/Misc/Music: four audio files and a
 * text file at the top, plus d.wav in Rock and f.wav in Rock/Deep. That makes six audio files in
 * all. Screens are driven by select and command, and each step waits for the next screen. All
 * tests share one MIDlet and its stores, so names and indexes from earlier tests remain.
 */
package com.media.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.belvalin.PlaylistManager;
import com.belvalin.StorageHelper;

public class PlaylistTest extends MidletHarness {
    static final int MUSIC = PlaylistManager.APL_TYPE;
    static final int VIDEO = PlaylistManager.VPL_TYPE;

    @BeforeClass
    public static void start() throws Exception {
        startMidlet();
        for (String name : new String[] {"a.wav", "b.wav", "c.wav", "e.mid", "notes.txt", "Rock/d.wav", "Rock/Deep/f.wav"}) {
            write("0:/Misc/Music/" + name, new byte[1]);
        }
    }

    /**
     * Row 1 of the main menu opens the list of storage roots.
     */
    static List mainMenuFiles() throws Exception {
        mme.setScreen(new MainMenuScreen(0));
        select(waitFor(MainMenuScreen.class), 1);
        return waitFor(RootListScreen.class);
    }

    /** Creates a music playlist through the main menu and returns the browser's root list. */
    static RootListScreen newMusicPlaylist(String name) throws Exception {
        // Goes main menu row 0, playlists menu row 0, then the list's row 0, which opens the
        // new-list form; OK on the form shows the roots for adding files.
        mme.setScreen(new MainMenuScreen(0));
        select(waitFor(MainMenuScreen.class), 0);
        select(waitFor(PlaylistsMenu.class), 0);
        select(waitFor(EntryListScreen.class), 0);
        NewListForm form = waitFor(NewListForm.class);
        form.t.setString(name);
        command(form, -1, Command.OK);
        return waitFor(RootListScreen.class);
    }

    static int indexOf(int type, String name) {
        // Gives -1 when no playlist of that type has the name.
        return Arrays.asList(PlaylistManager.getPlaylistNames(type)).indexOf(name);
    }

    /**
     * Writes a count followed by one UTF string per entry, the layout the .apl and .vpl imports
     * below read.
     */
    static byte[] stringList(String... entries) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(entries.length);
        for (String e : entries) {
            out.writeUTF(e);
        }
        return bytes.toByteArray();
    }

    @Test
    public void browseRootsAFolderAndUp() throws Exception {
        // Makes 202 folders under a new root 5:, so the roots list is checked against its limit of
        // 201 entries.
        for (int i = 0; i < 202; i++) {
            new File(phone, String.format("5:/d%03d", i)).mkdirs();
        }
        List roots = mainMenuFiles();
        assertEquals("the roots list at most 201 entries", 201, roots.size());
        // The .ztxt extension matches no known type, so selecting it must leave the same list
        // shown.
        write("0:/Misc/Notes/old.ztxt", new byte[1]);
        select(roots, row(roots, "0:/Misc"));
        FileListScreen misc = waitFor(FileListScreen.class);
        select(misc, row(misc, "Notes/"));
        FileListScreen notes = waitFor(FileListScreen.class);
        select(notes, row(notes, "old"));
        assertTrue("a file of no known type opens nothing", current() == notes);
        // misc is still the earlier list object, so the command goes straight to its listener
        // although the notes list is shown.
        select(misc, row(misc, "Music/"));
        FileListScreen music = waitFor(FileListScreen.class);
        assertEquals("0:/Misc/Music/", music.path);
        // Icons are chosen by file type: audio for a.wav, text for notes.txt.
        assertTrue(music.getImage(row(music, "a")) == music.audioIcon);
        assertTrue(music.getImage(row(music, "notes")) == music.textIcon);
        // Row 0 of a folder list goes up one level: from Music to Misc, then from Misc to the
        // roots.
        select(music, 0);
        assertEquals("0:/Misc/", waitFor(FileListScreen.class).path);
        select(current(), 0);
        waitFor(RootListScreen.class);
    }

    @Test
    public void createAPlaylistWithAFileAFolderAndAFolderRecursively() throws Exception {
        RootListScreen roots = newMusicPlaylist("Mine");
        int pl = indexOf(MUSIC, "Mine");
        select(roots, row(roots, "0:/Misc"));
        FileListScreen misc = waitFor(FileListScreen.class);
        // Selecting a root only opens it and adds nothing.
        assertEquals("selecting a root opens it", 0, PlaylistManager.getFileCount(pl, MUSIC));
        select(misc, row(misc, "Music/"));
        FileListScreen music = waitFor(FileListScreen.class);
        command(music, row(music, "a"), Command.ITEM);
        // ITEM adds a.wav, and on Rock/ it adds only d.wav and not Deep/f.wav, so the count is 1 +
        // 1 = 2.
        command(music, row(music, "Rock/"), Command.ITEM);
        assertEquals(2, PlaylistManager.getFileCount(pl, MUSIC));
        command(music, -1, Command.EXIT);
        waitFor(Alert.class);
        // HELP on Music/ adds all six audio files found under it, duplicates included, so the
        // count becomes 2 + 6 = 8.
        command(misc, row(misc, "Music/"), Command.HELP);
        assertEquals(2 + 6, PlaylistManager.getFileCount(pl, MUSIC));
        command(misc, -1, Command.EXIT);
        EntryListScreen lists = waitFor(EntryListScreen.class);
        row(lists, "Mine");
        // The stored list must match the one in memory after EXIT.
        assertEquals(Arrays.asList(PlaylistManager.getFiles(pl, MUSIC)),
                Arrays.asList(StorageHelper.loadPlaylist(MUSIC, "Mine")));
    }

    @Test
    public void openAPlaylistDeleteAFileAndAddFiles() throws Exception {
        int pl = PlaylistManager.addPlaylist("Edit", MUSIC);
        PlaylistManager.addFilesToSlot(new String[] {"0:/Misc/Music/a.wav", "0:/Misc/Music/b.wav",
                "0:/Misc/Music/c.wav", "0:/Misc/Music/e.mid"}, pl, MUSIC);
        PlaylistManager.persistPlaylist(pl, MUSIC);
        // Row pl + 1 holds the playlist, since row 0 opens the new-list form.
        EntryListScreen lists = new EntryListScreen(MUSIC, StorageHelper.typeAudio, 0);
        select(lists, pl + 1);
        PlaylistFilesScreen files = waitFor(PlaylistFilesScreen.class);
        assertEquals(4, files.size());
        // STOP on row 0 removes a.wav and shows a new files screen whose first row reads " b".
        command(files, 0, Command.STOP);
        files = waitFor(PlaylistFilesScreen.class);
        assertEquals(" b", files.getString(0));
        // After the second STOP an Alert is shown and the store holds three names.
        command(files, 0, Command.STOP);
        waitFor(Alert.class);
        assertEquals(3, StorageHelper.loadPlaylist(MUSIC, "Edit").length);
        command(files, -1, Command.HELP);
        RootListScreen roots = waitFor(RootListScreen.class);
        // ITEM on the root 0:/Misc adds the six audio files under it, so the stored list grows to
        // 3 + 6.
        command(roots, row(roots, "0:/Misc"), Command.ITEM);
        command(roots, -1, Command.EXIT);
        waitFor(EntryListScreen.class);
        assertEquals(3 + 6, StorageHelper.loadPlaylist(MUSIC, "Edit").length);
    }

    @Test
    public void deleteAPlaylist() throws Exception {
        int pl = PlaylistManager.addPlaylist("Gone", MUSIC);
        PlaylistManager.addFilesToSlot(new String[] {"x.wav", "y.wav", "z.wav"}, pl, MUSIC);
        PlaylistManager.persistPlaylist(pl, MUSIC);
        EntryListScreen lists = new EntryListScreen(MUSIC, StorageHelper.typeAudio, 0);
        // STOP on the playlist's row must remove it both from memory and from the store.
        command(lists, pl + 1, Command.STOP);
        waitFor(EntryListScreen.class);
        assertEquals(-1, indexOf(MUSIC, "Gone"));
        assertEquals(-1, Arrays.asList(StorageHelper.loadPlaylists(MUSIC)).indexOf("Gone"));
    }

    @Test
    public void importM3uAplAndVplFilesKeepTheirFilesAfterARestart() throws Exception {
        // CRLF lines, a blank line, comment lines and backslashes; only the three paths remain,
        // written with forward slashes.
        write("0:/Misc/Lists/rock.m3u", ("#EXTM3U\r\n0:/Misc/Music/a.wav\r\n\r\n#EXTINF:1,b\r\n"
                + "0:\\Misc\\Music\\b.wav\r\n0:/Misc/Music/c.wav").getBytes("ISO-8859-1"));
        write("0:/Misc/Lists/jazz.apl", stringList("j1.wav", "j2.wav", "j3.wav"));
        write("0:/Misc/Lists/clips.vpl", stringList("v1.3gp", "v2.3gp", "v3.3gp"));
        // LF lines: the text from # on is cut from p2, and the final newline adds no empty entry.
        write("0:/Misc/Lists/pop.m3u", "0:/p1.wav\n0:/p2.wav#two\n0:/p3.wav\n".getBytes("ISO-8859-1"));
        List roots = mainMenuFiles();
        select(roots, row(roots, "0:/Misc"));
        FileListScreen misc = waitFor(FileListScreen.class);
        select(misc, row(misc, "Lists/"));
        FileListScreen lists = waitFor(FileListScreen.class);
        for (String name : new String[] {"rock", "jazz", "clips", "pop"}) {
            select(lists, row(lists, name));
        }
        // The lists are read back after a restart, so they must have been stored and not only held
        // in memory.
        restart();
        String[][] expected = {{"0:/Misc/Music/a.wav", "0:/Misc/Music/b.wav", "0:/Misc/Music/c.wav"},
                {"j1.wav", "j2.wav", "j3.wav"}, {"v1.3gp", "v2.3gp", "v3.3gp"}, {"0:/p1.wav", "0:/p2.wav", "0:/p3.wav"}};
        // An imported list is named by its folder path, which ends in a slash, plus "/" and the
        // file name without extension.
        String[] names = {"0:/Misc/Lists//rock", "0:/Misc/Lists//jazz", "0:/Misc/Lists//clips", "0:/Misc/Lists//pop"};
        for (int i = 0; i < 4; i++) {
            int type = i == 2 ? VIDEO : MUSIC;
            int pl = indexOf(type, names[i]);
            // loadPlaylist runs before getFiles, which checks only the files loaded for that slot.
            PlaylistManager.loadPlaylist(pl, type);
            assertArrayEquals(expected[i], PlaylistManager.getFiles(pl, type));
        }
    }

    @Test
    public void aVideoPlaylistSavedFirstStaysInTheVideoSlot() throws Exception {
        // Deleting the "plls" store makes a video playlist the first one saved.
        StorageHelper.deleteRecordStore("plls");
        restart();
        PlaylistManager.addPlaylist("Clips", VIDEO);
        restart();
        assertTrue(indexOf(VIDEO, "Clips") >= 0);
        assertEquals(-1, indexOf(MUSIC, "Clips"));
        PlaylistManager.addPlaylist("Tunes", MUSIC);
        // Saving a music playlist afterwards must keep Clips in the stored video lists.
        assertTrue(Arrays.asList(StorageHelper.loadPlaylists(VIDEO)).contains("Clips"));
    }

    @Test
    public void anUnfinishedOrUnsavedPlaylistIsDropped() throws Exception {
        RootListScreen roots = newMusicPlaylist("Short");
        // BACK from the roots right after creating the playlist drops it.
        command(roots, -1, Command.BACK);
        waitFor(MainMenuScreen.class);
        assertEquals(-1, indexOf(MUSIC, "Short"));
        int pl = PlaylistManager.addPlaylist("Unsaved", MUSIC);
        // A playlist that was added but never persisted is removed by STOP on its row.
        command(new EntryListScreen(MUSIC, StorageHelper.typeAudio, 0), pl + 1, Command.STOP);
        waitFor(EntryListScreen.class);
        assertEquals(-1, indexOf(MUSIC, "Unsaved"));
    }

    @Test
    public void addPlaylistMakesNamesUnique() {
        // A repeated name gets _1, then _2, in order of adding.
        int first = PlaylistManager.addPlaylist("Mix", MUSIC);
        int second = PlaylistManager.addPlaylist("Mix", MUSIC);
        int third = PlaylistManager.addPlaylist("Mix", MUSIC);
        String[] names = PlaylistManager.getPlaylistNames(MUSIC);
        assertEquals("Mix", names[first]);
        assertEquals("Mix_1", names[second]);
        assertEquals("Mix_2", names[third]);
    }

    @Test
    public void listFilesFiltersByTypeAndRecursion() {
        String dir = "0:/Misc/Music";
        // Non-recursive audio listing joins the folder and name with "/" and lists sorted file
        // paths only.
        assertEquals(Arrays.asList(dir + "/a.wav", dir + "/b.wav", dir + "/c.wav", dir + "/e.mid"),
                Arrays.asList(StorageHelper.listFiles(dir, false, StorageHelper.typeAudio)));
        assertEquals(6, StorageHelper.listFiles(dir, true, StorageHelper.typeAudio).length);
        // The all-media listing includes the folder Rock/ with a trailing slash and the text file.
        assertEquals(Arrays.asList(dir + "/Rock/", dir + "/a.wav", dir + "/b.wav", dir + "/c.wav",
                dir + "/e.mid", dir + "/notes.txt"),
                Arrays.asList(StorageHelper.listFiles(dir, false, StorageHelper.typeAllMedia)));
        assertEquals(Arrays.asList(dir + "/notes.txt"),
                Arrays.asList(StorageHelper.listFiles(dir, true, StorageHelper.typeText)));
        assertEquals(0, StorageHelper.listFiles(dir, false, StorageHelper.typeVideo).length);
        // Recursive unfiltered listing expects 7 entries, the number of files start wrote.
        assertEquals(7, StorageHelper.listFiles(dir, true, StorageHelper.typeUnfiltered).length);
    }
}
