/*
 * Drives the running MIDlet end to end for playback and checks the static state in mme, Settings,
 * PlaylistManager and PlayerCanvas after each key or command. start writes, once, silent WAV files
 * (one with an ID3v1 tag), two 64-byte 3GP files and a text file. The tests play these from the
 * file browser or from playlists made with PlaylistManager. The last two tests call
 * PlaylistManager's advance and history methods directly, without screens. All tests share one
 * MIDlet and its stores, so playlists and settings left by one test are still there in the next.
 */
package com.media.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import com.belvalin.PlaylistManager;

public class PlayerTest extends MidletHarness {
    static final int MUSIC = PlaylistManager.APL_TYPE;
    static final int VIDEO = PlaylistManager.VPL_TYPE;
    static final String DIR = "0:/Misc/Music/";

    /** A second of 8 kHz 8-bit mono silence, with an ID3v1 tag when the title is given. */
    static byte[] wav(String title, String artist) throws Exception {
        // WAV fields are little-endian while DataOutputStream writes big-endian, so each number is
        // passed through reverseBytes first.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        int samples = 8000;
        out.writeBytes("RIFF");
        // The RIFF size counts the 36 header bytes after this field plus the data, 36 + 8000 =
        // 8036; the tag added below lies outside it.
        out.writeInt(Integer.reverseBytes(36 + samples));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        // PCM format 1, then 1 channel.
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        // Byte rate equals the sample rate, since each sample is one byte in one channel.
        out.writeInt(Integer.reverseBytes(8000));
        out.writeInt(Integer.reverseBytes(8000));
        // Block align 1 and 8 bits per sample.
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 8));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(samples));
        // 8000 zero bytes at 8000 samples a second make one second of sound.
        out.write(new byte[samples]);
        // With no title no tag is written, so readTag leaves mme.title and mme.artist empty.
        if (title != null) {
            byte[] tag = new byte[128];
            System.arraycopy("TAG".getBytes("ISO-8859-1"), 0, tag, 0, 3);
            // Encoded as windows-1251 so that mme.convertText turns the bytes back into the same
            // Cyrillic letters.
            byte[] t = title.getBytes("windows-1251");
            byte[] a = artist.getBytes("windows-1251");
            // Title at offset 3 and artist at offset 33, the offsets readTag reads.
            System.arraycopy(t, 0, tag, 3, t.length);
            System.arraycopy(a, 0, tag, 33, a.length);
            out.write(tag);
        }
        return bytes.toByteArray();
    }

    @BeforeClass
    public static void start() throws Exception {
        startMidlet();
        write(DIR + "tagged.wav", wav("\u041f\u0435\u0441\u043d\u044f", "Band"));
        for (String name : new String[] {"one", "two", "three"}) {
            write(DIR + name + ".wav", wav(null, null));
        }
        // The clips are 64 zero bytes, not playable video.
        write("4:/Video/clip.3gp", new byte[64]);
        write("4:/Video/next.3gp", new byte[64]);
        write("0:/Misc/Text/readme.txt", "The help text.".getBytes("ISO-8859-1"));
    }

    static int playlist(String name, int type, String... files) {
        // The slot gets its files and is persisted, so screens that load it from the store see
        // them.
        int pl = PlaylistManager.addPlaylist(name, type);
        PlaylistManager.addFilesToSlot(files, pl, type);
        PlaylistManager.persistPlaylist(pl, type);
        return pl;
    }

    /** Plays a playlist with its Play command, from its first file. */
    static void play(int pl, int type) throws Exception {
        // Row 0 of this list opens the new-playlist form (see newMusicPlaylist in PlaylistTest),
        // so playlist pl sits at row pl + 1.
        select(new EntryListScreen(type, 0, 0), pl + 1);
        command(waitFor(PlaylistFilesScreen.class), 0, Command.SCREEN);
    }

    static String currentFile() {
        return PlaylistManager.getCurrentFile();
    }

    /** Presses the key and waits for the screen of this class that it opens. */
    static <T> T open(Canvas canvas, int code, Class<T> type) throws Exception {
        // key checks that the canvas is the one shown before it presses.
        key(canvas, code);
        return waitFor(type);
    }

    @Test
    public void playAWavFromTheBrowserShowsItsNameArtistAndTitle() throws Exception {
        FileListScreen music = new FileListScreen(DIR);
        select(music, row(music, "tagged"));
        MainCanvas home = waitFor(MainCanvas.class);
        assertNotNull(mme.player);
        assertTrue(mme.playing);
        assertEquals("\u041f\u0435\u0441\u043d\u044f", mme.title);
        assertEquals("Band", mme.artist);
        home.paint(Image.createImage(132, 176).getGraphics());
        // The expected path joins DIR, which ends in a slash, with "/tagged.wav", so it holds a
        // double slash.
        assertEquals(DIR + "/tagged.wav", MainCanvas.currentPath);
        // Waits at most 100 × 50 ms for the one-second file to end, which playerUpdate reports at
        // END_OF_MEDIA.
        for (int i = 0; i < 100 && mme.playing; i++) {
            Thread.sleep(50);
        }
        assertTrue(mme.playbackEnded);
        assertFalse(mme.playing);
    }

    @Test
    public void theAudioPlayersKeysOnAPlaylist() throws Exception {
        // Four files, so 6 and 4 can step both ways without reaching an end.
        int pl = playlist("Keys", MUSIC, DIR + "one.wav", DIR + "two.wav", DIR + "three.wav", DIR + "tagged.wav");
        play(pl, MUSIC);
        MainCanvas home = waitFor(MainCanvas.class);
        assertEquals(DIR + "one.wav", currentFile());
        key(home, Canvas.KEY_NUM6);
        assertEquals(DIR + "two.wav", currentFile());
        assertTrue(mme.playing);
        // The test expects one.wav only after the second press of 4.
        key(home, Canvas.KEY_NUM4);
        key(home, Canvas.KEY_NUM4);
        assertEquals(DIR + "one.wav", currentFile());
        // 1 toggles between pause and play.
        key(home, Canvas.KEY_NUM1);
        assertFalse(mme.playing);
        key(home, Canvas.KEY_NUM1);
        assertTrue(mme.playing);
        key(home, Canvas.KEY_NUM7);
        assertTrue(Settings.alternateKeys);
        key(home, Canvas.KEY_NUM7);
        assertFalse(Settings.alternateKeys);
        // Starting at 50, three presses of 2 give 75, 100 and then 100 again, and one press of 8
        // gives 75, so the steps are 25 and the top is 100.
        Settings.lastVolume = 50;
        key(home, Canvas.KEY_NUM2);
        key(home, Canvas.KEY_NUM2);
        key(home, Canvas.KEY_NUM2);
        assertEquals(100, Settings.lastVolume);
        key(home, Canvas.KEY_NUM8);
        assertEquals(75, Settings.lastVolume);
        // After one press of #, 6 leaves the current file at one.wav; # is pressed again before
        // the menu checks.
        key(home, Canvas.KEY_POUND);
        key(home, Canvas.KEY_NUM6);
        assertEquals(DIR + "one.wav", currentFile());
        key(home, Canvas.KEY_POUND);
        // Set to pl so that 5 opens this playlist's files.
        Settings.playlistIndex = pl;
        command(open(home, Canvas.KEY_NUM5, PlaylistFilesScreen.class), -1, Command.BACK);
        // BACK must return to the same home canvas instance, not a new one.
        assertTrue(waitFor(MainCanvas.class) == home);
        command(open(home, Canvas.KEY_NUM0, MainMenuScreen.class), -1, Command.CANCEL);
        waitFor(MainCanvas.class);
        // Key codes -4 and -1 are pressed as raw codes; -1 opens the reader on the readme written
        // in start.
        command(open(home, -4, EntryListScreen.class), -1, Command.BACK);
        waitFor(MainCanvas.class);
        open(home, -1, BookReader.class);
        assertTrue(BookReader.getLineText(0).startsWith("The"));
    }

    @Test
    public void videoFromTheBrowserOpensTheVideoPlayerQuietly() throws Exception {
        FileListScreen videos = new FileListScreen("4:/Video/");
        select(videos, row(videos, "clip"));
        // The painted screen is checked with no Player and no play thread for the 64-byte clip.
        PlayerCanvas player = waitFor(PlayerCanvas.class);
        player.paint(Image.createImage(132, 176).getGraphics());
        assertNull(mme.player);
        assertFalse(mme.playing);
        assertNull(player.playThread);
        // An audio file chosen after the video must play on the home screen again.
        FileListScreen music = new FileListScreen(DIR);
        select(music, row(music, "one"));
        waitFor(MainCanvas.class);
        assertTrue("audio after a video plays", mme.playing);
    }

    @Test
    public void theVideoPlayersKeysOnAPlaylist() throws Exception {
        int pl = playlist("Clips", VIDEO, "4:/Video/clip.3gp", "4:/Video/next.3gp", "4:/Video/clip.3gp");
        play(pl, VIDEO);
        PlayerCanvas player = waitFor(PlayerCanvas.class);
        // The video screen opens in mode 1, and # switches it to 0.
        assertEquals(1, PlayerCanvas.currentMode);
        key(player, Canvas.KEY_NUM6);
        assertEquals("4:/Video/next.3gp", currentFile());
        key(player, Canvas.KEY_POUND);
        assertEquals(0, PlayerCanvas.currentMode);
        key(player, Canvas.KEY_POUND);
        command(open(player, Canvas.KEY_NUM0, MainMenuScreen.class), -1, Command.CANCEL);
        assertTrue(waitFor(PlayerCanvas.class) == player);
        Settings.playlistIndex = pl;
        command(open(player, Canvas.KEY_NUM5, PlaylistFilesScreen.class), -1, Command.BACK);
        waitFor(PlayerCanvas.class);
        command(open(player, -4, EntryListScreen.class), -1, Command.BACK);
        waitFor(PlayerCanvas.class);
        // The menus opened and closed above must not move the playlist off next.3gp.
        assertEquals("4:/Video/next.3gp", currentFile());
    }

    @Test
    public void advanceWrapsAndShuffleSkipsTheRecentHistory() throws Exception {
        // Plain names with no files behind them; advance and the history work on names only.
        String[] files = {"f0", "f1", "f2", "f3", "f4", "f5"};
        int pl = playlist("Rules", MUSIC, files);
        PlaylistManager.loadCurrentList(pl, MUSIC);
        // Index 5 is the last of six, so advance(false) wraps to f0.
        PlaylistManager.setCurrentIndex(5);
        assertEquals("f0", PlaylistManager.advance(false));
        // Thirty shuffled steps: before each one the history is copied, and the chosen index must
        // differ from every entry from 1 up; entry 0 is not checked.
        for (int i = 0; i < 30; i++) {
            int[] recent = PlaylistManager.history.clone();
            String next = PlaylistManager.advance(true);
            assertEquals(files[PlaylistManager.currentIndex], next);
            for (int q = 1; q < recent.length; q++) {
                assertTrue(next + " was played lately", recent[q] != PlaylistManager.currentIndex);
            }
        }
    }

    @Test
    public void playFromHistoryReplaysTheNewestAndRotatesIt() throws Exception {
        int pl = playlist("History", MUSIC, "h0", "h1", "h2");
        PlaylistManager.loadCurrentList(pl, MUSIC);
        PlaylistManager.setCurrentIndex(1);
        // With the history slot still empty, both calls return the current file h1.
        assertEquals("h1", PlaylistManager.playFromHistory());
        assertEquals("a slot still empty replays the current file", "h1", PlaylistManager.playFromHistory());
        PlaylistManager.loadCurrentList(playlist("Pair", MUSIC, "p0", "p1"), MUSIC);
        PlaylistManager.setCurrentIndex(0);
        // Advancing from p0 to p1, then the history gives p1 back.
        assertEquals("p1", PlaylistManager.advance(false));
        assertEquals("p1", PlaylistManager.playFromHistory());
        PlaylistManager.loadCurrentList(pl, MUSIC);
        PlaylistManager.setCurrentIndex(0);
        // Index 0 then 2 on the three-name list; the history returns h2, then h0, and moves
        // currentIndex to 0.
        PlaylistManager.setCurrentIndex(2);
        assertEquals("h2", PlaylistManager.playFromHistory());
        assertEquals("h0", PlaylistManager.playFromHistory());
        assertEquals(0, PlaylistManager.currentIndex);
    }
}
