/*
 * Runs as the MIDlet and holds the playback state that the screens read and change through public
 * static fields. startApp builds the skin, strings, settings, playlist manager and both player
 * screens. It then resumes the saved audio or video playlist, or opens the main menu. playFile
 * closes the previous Player, opens the file and applies video output from setDisplayArea when
 * setLoading chose video, then the saved volume and the ID3v1 tag, and starts play. As the
 * Player's listener, playerUpdate marks the end of the media. setLoading and setDisplayArea take
 * effect only at the next playFile.
 */
package com.media.browser;

import com.belvalin.PlaylistManager;
import com.siemens.mp.io.file.FileConnection;

import java.io.DataInputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.FramePositioningControl;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

// starts the program and joins the screens, the settings and the player
public class mme extends MIDlet implements PlayerListener
{
        /**
         * Stays null if the Settings constructor throws in startApp; the rest of this class reads
         * the static fields of Settings directly.
         */
        public static Settings settings;
        public static Strings strings;
        public static SkinImages skin;
        public static PlaylistManager playlistManager;
        public static BookReader reader;
        public static MainCanvas homeScreen;
        public static PlayerCanvas playerScreen;
        /**
         * The one open Player; null before the first playFile, after releaseResources, and when
         * opening the file throws before it is assigned.
         */
        public static Player player;
        public static FramePositioningControl frameControl;
        /**
         * Taken from getDuration in playFile, so it is in microseconds and can be
         * Player.TIME_UNKNOWN.
         */
        public static long mediaDuration;
        /**
         * Set true by playerUpdate at END_OF_MEDIA, and set false after playFile starts a file or
         * through setPlaybackEnded.
         */
        public static boolean playbackEnded = false;
        public static boolean playing = false;
        public static boolean showInfo = true;
        /**
         * artist and title are filled by readTag and reset to empty for each file, so a file
         * without a tag shows none.
         */
        public static String artist = "";
        public static String title = "";

        /**
         * The running instance, used as the Display owner and as the listener of each Player;
         * setScreen and playFile need startApp to have set it.
         */
        private static mme midlet;
        /**
         * Chosen by setLoading; in playFile it selects the VideoControl set-up and the player
         * screen's thread over an immediate start.
         */
        private static boolean video = false;
        /**
         * Kept by setDisplayArea and copied onto the VideoControl at each playFile.
         */
        private static int areaX, areaY, areaWidth, areaHeight;
        private static boolean areaVisible;
        private static Canvas areaCanvas;

        protected void startApp()
        {
                // Only a new instance builds the state; a repeat call on the running instance
                // returns at once.
                if(midlet == this) return;
                midlet = this;
                skin = new SkinImages();
                // The splash is set before the slower set-up below, so the phone shows it while
                // startup runs.
                setScreen(new SplashCanvas());
                strings = new Strings();
                // A failing Settings constructor is printed and startup goes on with whatever the
                // static Settings fields hold.
                try
                {
                    settings = new Settings();
                }
                catch(Exception ex) { System.out.println("settings ex=" + ex); }
                playlistManager = new PlaylistManager();
                homeScreen = new MainCanvas();
                playerScreen = new PlayerCanvas();
                try
                {
                    // Makes MainCanvas.currentPath a one-file list, so a current file exists even
                    // when no playlist is resumed; any failure is ignored.
                    PlaylistManager.setSingleFile(MainCanvas.currentPath, 0);
                }
                catch(Exception ex) {}
                PlaylistManager.setCurrentIndex(0);
                // Only a saved audio or video playlist type resumes; any other value opens the
                // main menu at row 0.
                if(Settings.playlistType == PlaylistManager.APL_TYPE || Settings.playlistType == PlaylistManager.VPL_TYPE)
                {
                    boolean isVideo = Settings.playlistType == PlaylistManager.VPL_TYPE;
                    setLoading(isVideo);
                    if(isVideo) setDisplayArea(0, 0, 132, 144, true, playerScreen);
                    // Guards against a saved index beyond the stored lists: with 2 names and index
                    // 3 nothing loads or plays, but the screen still changes below.
                    if(Settings.playlistIndex < PlaylistManager.getPlaylistNames(Settings.playlistType).length)
                    {
                        try
                        {
                            PlaylistManager.loadCurrentList(Settings.playlistIndex, Settings.playlistType);
                            // lastPos is applied before getCurrentFile, so playback resumes at the
                            // saved file and not at index 0.
                            PlaylistManager.setCurrentIndex(Settings.lastPos);
                            playFile(PlaylistManager.getCurrentFile());
                        }
                        catch(Exception ex) { System.out.println("start list ex=" + ex); }
                    }
                    if(isVideo) setScreen(playerScreen);
                    else setScreen(homeScreen);
                }
                else setScreen(new MainMenuScreen(0));
        }

        protected void pauseApp()
        {
        }

        protected void destroyApp(boolean unconditional)
        {
                // Settings are saved first; the reader's exit point only if a book was opened; the
                // Player is closed last.
                Settings.saveSettings(false);
                if(reader != null) BookReader.saveExitPoint();
                releaseResources();
        }

        public static void exitApp()
        {
                // destroyApp runs before notifyDestroyed so the settings are stored before the
                // MIDlet ends.
                midlet.destroyApp(true);
                midlet.notifyDestroyed();
        }

        public static void setScreen(Displayable d)
        {
                Display.getDisplay(midlet).setCurrent(d);
        }

        public static void playFile(String path)
        {
                // Closes the previous Player and stops the player screen's loop, so opening a new
                // file never leaves two Players open.
                releaseResources();
                try
                {
                    FileConnection fc = (FileConnection) Connector.open("file:///" + path);
                    player = Manager.createPlayer(fc.openInputStream(), contentType(path));
                    if(player == null) return;
                    player.addPlayerListener(midlet);
                    // Controls are only available once the Player is realized, so realize comes
                    // before any getControl call.
                    player.realize();
                    if(video)
                    {
                        VideoControl vc = (VideoControl) player.getControl("VideoControl");
                        vc.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, areaCanvas);
                        vc.setDisplayLocation(areaX, areaY);
                        vc.setDisplaySize(areaWidth, areaHeight);
                        vc.setVisible(areaVisible);
                    }
                    // null when the Player offers no frame positioning.
                    frameControl = (FramePositioningControl) player.getControl("FramePositioningControl");
                    mediaDuration = player.getDuration();
                    setVolume(Settings.lastVolume);
                    // The tag is read through a second stream on the same connection, so it must
                    // come before fc.close.
                    readTag(fc);
                    fc.close();
                    // Video is started by the player screen's thread; audio starts here at once.
                    if(video) playerScreen.startThread();
                    else startPlayback();
                    // Reached only when every step above succeeded; any exception is printed and
                    // leaves playbackEnded as it was.
                    playbackEnded = false;
                }
                catch(Exception ex) { System.out.println("play ex=" + ex); }
        }

        // the ID3v1 tag: the last 128 bytes, "TAG", title 30, artist 30
        private static void readTag(FileConnection fc) throws Exception
        {
                artist = "";
                title = "";
                int size = (int) fc.fileSize();
                // A file under 128 bytes cannot hold the tag, so artist and title stay empty.
                if(size < 128) return;
                byte[] tag = new byte[128];
                DataInputStream in = fc.openDataInputStream();
                // Moves to the last 128 bytes: for the 8172-byte tagged test WAV it skips 8044.
                in.skip(size - 128);
                in.readFully(tag);
                in.close();
                if(tag[0] != 'T' || tag[1] != 'A' || tag[2] != 'G') return;
                // trim also drops the zero padding, since it removes every char at or below a
                // space.
                title = convertText(new String(tag, 3, 30).trim());
                artist = convertText(new String(tag, 33, 30).trim());
        }

        private static String contentType(String path)
        {
                // Takes the text after the last dot in lower case, so "Clip.3GP" gives "3gp"; a
                // path with no dot yields the whole path.
                String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
                if(ext.equals("wav")) return "audio/x-wav";
                if(ext.equals("mid") || ext.equals("midi")) return "audio/midi";
                if(ext.equals("mp3")) return "audio/mpeg";
                if(ext.equals("3gp")) return "video/3gpp";
                if(ext.equals("mp4")) return "video/mp4";
                // Any other extension is passed on as audio, for example "amr" becomes
                // "audio/amr".
                return "audio/" + ext;
        }

        public static void startPlayback()
        {
                try
                {
                    player.start();
                    // Set only when start did not throw; a failure is printed and playing keeps
                    // its old value.
                    playing = true;
                }
                catch(Exception ex) { System.out.println("start ex=" + ex); }
        }

        public static void setPlaying(boolean on)
        {
                try
                {
                    if(on) player.start();
                    else player.stop();
                    playing = on;
                }
                catch(Exception ex) { System.out.println("playing ex=" + ex); }
        }

        public static void setVolume(int level)
        {
                // Stored even with no Player, so the next playFile applies it through its own
                // setVolume call.
                Settings.lastVolume = level;
                if(player == null) return;
                VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");
                // A Player without volume control keeps its level; only the setting changes.
                if(vc != null) vc.setLevel(level);
        }

        public void playerUpdate(Player p, String event, Object data)
        {
                // All other events are ignored; the screens poll playbackEnded and playing.
                if(event.equals(PlayerListener.END_OF_MEDIA))
                {
                    playbackEnded = true;
                    playing = false;
                }
        }

        public static void setPlaybackEnded(boolean ended)
        {
                playbackEnded = ended;
        }

        public static void setLoading(boolean isVideo)
        {
                video = isVideo;
        }

        /**
         * Nothing is applied here; a video that is already playing keeps its area until the next
         * playFile.
         */
        public static void setDisplayArea(int x, int y, int width, int height, boolean visible, Canvas canvas)
        {
                areaX = x;
                areaY = y;
                areaWidth = width;
                areaHeight = height;
                areaVisible = visible;
                areaCanvas = canvas;
        }

        public static void releaseResources()
        {
                // Uses playerScreen without a null check, so it needs startApp to have built the
                // screens.
                playerScreen.isRunning = false;
                if(player != null) player.close();
                player = null;
                playing = false;
        }

        public static void refresh()
        {
                // Opens the current playlist file again, so play restarts from its beginning.
                playFile(PlaylistManager.getCurrentFile());
        }

        public static void skipBack()
        {
                try
                {
                    // Rewinds the current file to its start without reopening it.
                    player.setMediaTime(0);
                }
                catch(Exception ex) { System.out.println("rewind ex=" + ex); }
        }

        public static void toggleMode()
        {
                setPlaying(!playing);
        }

        public static void toggleSettings()
        {
                showInfo = !showInfo;
        }

        public static void showPlaylists()
        {
                setScreen(new PlaylistsMenu());
        }

        // Windows-1251 bytes read one char per byte: the Cyrillic letters move to Unicode
        public static String convertText(String text)
        {
                char[] chars = text.toCharArray();
                for(int i = 0; i < chars.length; i++)
                {
                    // Maps 0xC0–0xFF onto U+0410–U+044F by a fixed offset: 0xCF becomes U+041F,
                    // the first letter of the tagged test title.
                    if(chars[i] >= 0xC0 && chars[i] <= 0xFF) chars[i] = (char) (chars[i] - 0xC0 + 0x410);
                    else if(chars[i] == 0xA8) chars[i] = '\u0401';
                    else if(chars[i] == 0xB8) chars[i] = '\u0451';
                }
                return new String(chars);
        }
}
