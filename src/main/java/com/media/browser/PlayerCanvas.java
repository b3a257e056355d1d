/*
 * Full-screen playback screen that draws a progress marker, the track name, a clock and the
 * volume, and maps keys to player actions. startThread launches a background loop that runs once a
 * second. The loop recomputes duration and progress from the shared mme state, counts elapsed
 * seconds while the player is started, and repaints only the top strip. Key handlers change track,
 * volume or position through mme. They then either repaint or hand the display to another screen,
 * usually releasing player resources first. The static currentMode switches the panel between
 * drawn and blank.
 */
package com.media.browser;

import com.belvalin.PlaylistManager;
import com.belvalin.StorageHelper;

import java.util.Calendar;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

public class PlayerCanvas extends GameCanvas implements Runnable {
    public Thread playThread;
    public static boolean paused = false;
    /**
     * Seconds counted by the run loop rather than read from the player; Settings saves it as
     * position 10.
     */
    int elapsed;
    /**
     * Pixel offset of the progress marker, computed in run as 120*elapsed/duration.
     */
    int progressPx;
    int duration;
    boolean isRunning = true;
    String text;  
    public static Font normalFont;
    public static Font headerFont;
    public static String currentTrack = "";
    static int lastMode = 1;
    /**
     * 1 draws the player panel and 0 leaves the screen black; the pound key toggles it.
     */
    static int currentMode = 1;
    static boolean firstStart = false;

    public PlayerCanvas() {
        super(false);
        
        try {
            initUI();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initUI() throws Exception {
        this.setFullScreenMode(true);
        normalFont = Font.getDefaultFont();
        headerFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }
    
    public void keyPressed(int keyCode){
        switch(keyCode) {
        // Each negative code is a device key code grouped with a number key, so either one
        // triggers the same action.
        case -62:
        case KEY_NUM6: {
            String next = mme.playlistManager.advance(false);
            System.out.println("n="+next);
            // The ended flag is cleared before playFile so that run resumes counting elapsed
            // seconds for the new track.
            mme.setPlaybackEnded(false);
            mme.playFile(next);
            repaint();
            break;
        }
        case KEY_NUM3:
            mme.skipBack();
            break;
        case -61:
        case KEY_NUM4: {
            // Plays the file taken from the playlist history and leaves the ended flag untouched.
            String last = mme.playlistManager.playFromHistory();
            System.out.println("n="+last);
            mme.playFile(last);
            repaint();
            break;
        }
        case -60:
        case -14:
        case KEY_NUM8: {
            // Volume moves in steps of 25. Starting from 50, one press gives 25 and another gives
            // 0, and at 0 it stays put. The next press starts again from Settings.lastVolume.
            int volume = Settings.lastVolume;
            if(volume > 0)
                volume -= 25;
            System.out.println("v = "+volume);
            mme.setVolume(volume);
            repaint();
            break;
        }
        case -59:
        case -13:
        case KEY_NUM2: {
            int volume = Settings.lastVolume;
            // Mirror of the volume-down case: 75 becomes 100, and 100 is left unchanged.
            if(volume < 100)
                volume += 25;
            System.out.println("v = "+volume);
            mme.setVolume(volume);
            repaint();
            break;
        }
        case -39:
            repaint();
            break;
        case -26:
            mme.releaseResources();
            repaint();
            break;
        case -4:
            mme.releaseResources();
            // Stops playback and returns to the audio playlist entry list.
            mme.setScreen(new EntryListScreen(PlaylistManager.APL_TYPE, StorageHelper.typeAudio, 2));
            break;
        case -1: {
            mme.releaseResources();
            // Switches to the text reader. The book is loaded only when the reader holds no text
            // yet, starting at blockIndex * 10240 bytes and reading 20480, so block 3 starts at
            // offset 30720.
            mme.reader = new BookReader();
            if(!BookReader.hasText()){
                BookReader.loadExitPoint();
                BookReader.loadFile(Settings.bookPath, Settings.blockIndex * 10240, 20480);
            }
            int menuMode = 0;
            // The reader's line layout is recalculated with a mode value that depends on whether a
            // font image is available.
            if(BookReader.hasFontImage)
                menuMode = 27;
            else
                menuMode = 21;
            BookReader.recalcLinePositions(menuMode);
                
            mme.setScreen(mme.reader);
            break;
        }
        case KEY_POUND:
            // Going back to mode 1 also resets lastMode to 1; going to mode 0 leaves lastMode as
            // it was.
            if(currentMode == 0) {
                currentMode = 1;
                lastMode = 1;
            } else {
                currentMode = 0;
            }
          
            repaint();
            break;
        case KEY_NUM0:
            mme.releaseResources();
            mme.setScreen(new MainMenuScreen(2));
            this.repaint();
            break;
        case KEY_NUM5:
            // Opens the saved video playlist only when its index is within the current list of
            // video playlist names.
            if(Settings.playlistIndex < mme.playlistManager.getPlaylistNames(PlaylistManager.VPL_TYPE).length){
                mme.releaseResources();
                mme.setScreen(new PlaylistFilesScreen(Settings.playlistIndex, PlaylistManager.VPL_TYPE, StorageHelper.typeVideo, 2));
                this.repaint();
            }
            break;
        case KEY_NUM9: {
            // jump forward by a twentieth of the track
            int frameCount = mme.frameControl.mapTimeToFrame(mme.mediaDuration);
            // For a 200 s track the step is 10 s, and with 5000 frames frameStep is 249. The skip
            // happens only while elapsed is at most 190, so the counter never passes the duration.
            int step = this.duration / 20;
            int frameStep = frameCount / 20 - 1;
            if(this.elapsed <= this.duration - step) {
                mme.frameControl.skip(frameStep);
                this.elapsed += step;
            }
            break;
        }
        default:
            break;
        }
    }
    
    public void paint(Graphics g) {
        
        // Clears the whole 132x176 area on every paint, so in mode 0 the canvas stays black.
        g.setColor(0x000000);
        g.fillRect(0, 0, 132, 176);
        if(currentMode == 1) {
            g.drawImage(mme.skin.panelLeft, 0, 0, 0);
            g.drawImage(mme.skin.backdrop, 0, 13, Graphics.BOTTOM | Graphics.LEFT);
            g.setColor(0x00FF00);
            // A one-pixel-wide marker drawn 6 px from the left, plus the progress offset.
            g.fillRect(6 + progressPx, 5, 1, 3);
            g.setColor(0x000000);
            g.setFont(headerFont);
            g.drawImage(mme.skin.rowSelected, 0, mme.skin.borderColor[0], 0);
            g.setColor(mme.skin.shadowColor[0], mme.skin.shadowColor[1], mme.skin.shadowColor[2]);
            // currentTrack is refreshed from the playlist manager on every paint, replacing any
            // value set through setNowPlaying.
            currentTrack = mme.playlistManager.getCurrentFile();
            g.setColor(mme.skin.fontColor[0], mme.skin.fontColor[1], mme.skin.fontColor[2]);
            if(mme.showInfo){
            try{
                // Strips the folder and the extension, so "0:/Music/song.mp3" gives "song". With
                // no dot, or with the last dot before the last slash, substring throws and the
                // full path is drawn instead.
                String text = currentTrack.substring(currentTrack.lastIndexOf('/')+1, currentTrack.lastIndexOf('.'));
                g.drawString(text, mme.skin.anchors[0], 126, Graphics.TOP | Graphics.LEFT);
            }
            catch(Exception ex){
                g.drawString(currentTrack, 2, 37, Graphics.TOP | Graphics.LEFT);  
            }
            Calendar cal = Calendar.getInstance();
            String hours;
            String minutes;
            // Hour and minute are zero-padded to two digits, so 9:05 prints as 09:05.
            if(cal.get(Calendar.HOUR_OF_DAY) < 10)
                hours = "0"+String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
            else
                hours = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
            
            if(cal.get(Calendar.MINUTE) < 10)
                minutes = "0"+String.valueOf(cal.get(Calendar.MINUTE));
            else
                minutes = String.valueOf(cal.get(Calendar.MINUTE));
            
            g.drawString(hours + ":" + minutes  + " Volume: " + Settings.lastVolume+"%", 1, 138, Graphics.TOP | Graphics.LEFT);
            }
        }    
        
    }
    
    public void run() {
        
        while(isRunning) {
            // Dividing by 1,000,000 turns a microsecond count into whole seconds, so 185,000,000
            // gives 185. With 30 of 240 s elapsed, the marker sits at 15 px.
            this.duration = (int)(mme.mediaDuration/1000000);
            // an unknown or sub-second duration shows no progress
            this.progressPx = this.duration > 0 ? 120*this.elapsed/this.duration : 0;
            try{
                Thread.sleep(1000);
            }
            catch (InterruptedException e) {
             }
            
            System.out.println(Integer.toString(elapsed));
            // Only the 13 px strip holding the progress marker is repainted each second.
            this.repaint(0, 0, 132, 13);
            // elapsed advances only while the player is started, playback has not ended, elapsed
            // has not passed duration and the marker is short of 120 px.
            if((mme.player.getState() == Player.STARTED) & (elapsed <= duration)) {
                if(!mme.playbackEnded)
                    if(this.progressPx < 120)
                        this.elapsed++;
                continue;
            }
                
        }
        
    }
    
    public static void setNowPlaying(String textString) {
        currentTrack = textString;
    }
    
    public void startThread(){
            // Each call starts a new thread on this canvas. isRunning is set before start so the
            // loop does not exit at once, and playback is started only after the counter thread is
            // running.
            playThread = new Thread(this);
            isRunning = true;
            playThread.start();
            firstStart = true;
            mme.startPlayback();
    }
}
