/*
 * Shows the player's main screen and turns key presses into player actions. keyPressed reads and
 * changes shared state in mme (settings, playlistManager, reader), switches screens through
 * mme.setScreen, then asks for a repaint. paint draws the skin images, volume level, pause mark,
 * current file name, key mode, clock and tag text from that same state. The static paused flag
 * gates the key actions, and only the pound key changes it.
 */
package com.media.browser;

import com.belvalin.PlaylistManager;
import com.belvalin.StorageHelper;

import java.util.Calendar;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

// main ui
public class MainCanvas extends GameCanvas implements Runnable
{
        public static String currentPath = ""; // path to current file
        /**
         * Flipped only by the pound key; while it is true the other key cases skip their actions,
         * and paint draws the slider thumb as a pause mark.
         */
        public static boolean paused = false;
        
        public static Font smallFont;
        /**
         * Set in initFonts; paint draws all its text with largeFont, which is the small monospace
         * font.
         */
        public static Font largeFont;
        
        /**
         * Reset on every paint from settings.alternateKeys, so it only mirrors that setting.
         */
        String inputMode;
        
        public MainCanvas()
        {
                // Passing false keeps key events flowing to keyPressed instead of suppressing
                // them.
                super(false);
                // A failure here is printed and the canvas is still built, so the fonts may be
                // left unset.
                try {
                initFonts();
                } catch(Exception ex) { ex.printStackTrace(); }
        }
        
        private void initFonts() throws Exception 
        {
                this.setFullScreenMode(true);
        	smallFont = Font.getDefaultFont();
	        largeFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, 
				Font.SIZE_SMALL);
        }
        
        public static void init()
	{
	}
    
        public void run()
        {
	}

        /**
         * Each case acts only when not paused, except the pound key, which toggles pause, and -39;
         * keys 5 and 0 still repaint while paused. Several device codes repeat a digit key's body:
         * -13/-59 raise volume like 2, -14/-60 lower it like 8, -26 matches 5, -61 matches 4 and
         * -62 matches 6.
         */
        public void keyPressed(int code)
        {
            switch (code)
            {
            case MainCanvas.KEY_NUM1:
            	if(!paused)
                {
                mme.toggleMode();
                repaint();
                }
                break;
            case MainCanvas.KEY_NUM2:
            	if(!paused)
                {
                    // Volume moves in steps of 25 and stops at the top: 75 becomes 100, while 100
                    // stays 100 because the add is skipped.
                    int v = mme.settings.lastVolume;
                    if(v < 100) v += 25;
                    System.out.println("v = "+v);
                    mme.setVolume(v);
                repaint();
                }
                break;
            case MainCanvas.KEY_NUM3:
                if(!paused)
                {
                    mme.toggleSettings();
                }
            	break;
            case MainCanvas.KEY_NUM4:
            	if(!paused)
                {
                    String n = mme.playlistManager.playFromHistory();
                    System.out.println("n="+n);
                    mme.playFile(n);
                repaint();
                }
                break;
            case MainCanvas.KEY_NUM5:
            	if(!paused)
                {
                // The file list opens only when the saved index is below the number of names in
                // the music list, so a stale index never opens it.
                if(mme.settings.playlistIndex < mme.playlistManager.getPlaylistNames(PlaylistManager.APL_TYPE).length)
                    mme.setScreen(new PlaylistFilesScreen(mme.settings.playlistIndex, PlaylistManager.APL_TYPE, StorageHelper.typeAudio, 1));
                repaint();
                }
            	else repaint();
            	break;
            case MainCanvas.KEY_NUM6:
            	if(!paused)
                {
                    // alternateKeys is passed to advance, so key 7 changes how this key steps;
                    // playback is marked stopped before the next file starts.
                    String n = mme.playlistManager.advance(mme.settings.alternateKeys);
                    mme.setPlaying(false);
                    System.out.println("n="+n);
                    mme.playFile(n);
                repaint();
                }
                break;
            case MainCanvas.KEY_NUM7:
            	if(!paused)
                {
                    // paint shows this flag as [213] when true and [123] when false.
                    mme.settings.alternateKeys = !mme.settings.alternateKeys;
                repaint();
                }
                break;
            case MainCanvas.KEY_NUM8:
            	if(!paused)
                {
                    int v = mme.settings.lastVolume;
                    // Lowers in steps of 25 and floors at 0: 25 becomes 0, and at 0 the
                    // subtraction is skipped.
                    if(v > 0) v -= 25;
                    System.out.println("v = "+v);
                    mme.setVolume(v);
                repaint();
                }
                break;
            case MainCanvas.KEY_NUM9:
            	if(!paused)
                {
                }
            	break;
            case MainCanvas.KEY_NUM0:
            	if(!paused)
                {
            		mme.setScreen(new MainMenuScreen(1));
                repaint();
                }
            	else repaint();
                break;
            case MainCanvas.KEY_POUND:
            	// Runs whether or not paused, since it is the only way to leave the paused state.
            	paused=!paused;
                repaint();
                break;
            case MainCanvas.KEY_STAR:
            	if(!paused)
                {
                }
                break;
            // device-specific key codes
            case -1:
            	if(!paused)
                {
                    // A new reader is built on each press; when it has no text it restores its
                    // saved exit point, then loads the book path with blockIndex * 10240 and 2048
                    // * 10, so blockIndex 3 passes 30720 and 20480.
                    mme.reader = new BookReader();
                    if(!mme.reader.hasText())
                    {
                        mme.reader.loadExitPoint();

                        mme.reader.loadFile(mme.settings.bookPath,mme.settings.blockIndex * 10240,2048*10);
                    }
                    int rows = 0;
                    // Line positions are recalculated for 27 rows when the reader has a font image
                    // and 21 otherwise, before the reader becomes the screen.
                    rows = mme.reader.hasFontImage ? 27 : 21;
                    mme.reader.recalcLinePositions(rows);
                    mme.setScreen(mme.reader);
                }
                break;
            case -4:
            	if(!paused)
                {
            		mme.setScreen(new EntryListScreen(PlaylistManager.VPL_TYPE, StorageHelper.typeVideo, 1));
                }
            	break;
            case -13:
            case -59:
            	if(!paused)
                {
                    int v = mme.settings.lastVolume;
                    if(v < 100) v += 25;
                    System.out.println("v = "+v);
                    mme.setVolume(v);
                repaint();
                }
                break;
            case -14:
            case -60:
            	if(!paused)
                {
                    int v = mme.settings.lastVolume;
                    if(v > 0) v -= 25;
                    System.out.println("v = "+v);
                    mme.setVolume(v);
                repaint();
                }
                break;
            case -26:
            	if(!paused)
                {
                if(mme.settings.playlistIndex < mme.playlistManager.getPlaylistNames(PlaylistManager.APL_TYPE).length)
                    mme.setScreen(new PlaylistFilesScreen(mme.settings.playlistIndex, PlaylistManager.APL_TYPE, StorageHelper.typeAudio, 1));
                repaint();
                }
            	else repaint();
            	break;
            case -39:
                {
                // Unlike key 6 and -62, this code is not checked against paused and does not call
                // setPlaying(false) before playFile.
                String n = mme.playlistManager.advance(mme.settings.alternateKeys);
                System.out.println("n="+n);
                mme.playFile(n);
                repaint();
                }
            	break;
            case -61:
            	if(!paused)
                {
                    String n = mme.playlistManager.playFromHistory();
                    System.out.println("n="+n);
                    mme.playFile(n);
                repaint();
                }
                break;
            case -62:
            	if(!paused)
                {
                    String n = mme.playlistManager.advance(mme.settings.alternateKeys);
                    mme.setPlaying(false);
                    System.out.println("n="+n);
                    mme.playFile(n);
                repaint();
                }
                break;
            default:
                break;}}

        /**
         * Clears a fixed 132 by 176 area to white, then layers skin images at the positions held
         * in the skin's arrays.
         */
        public void paint(Graphics g)
        {
            g.setColor(255,255,255);
            g.fillRect(0,0,132,176);
            g.drawImage(mme.skin.panelLeft,0,0,0);
            
            g.setColor(0,0,0);
            g.setFont(largeFont);
            g.drawImage(mme.skin.button,mme.skin.sizes[0],mme.skin.sizes[1],0);
            g.drawImage(mme.skin.rowHighlight,0,mme.skin.borderColor[0],0);
            if(paused) g.drawImage(mme.skin.sliderThumb, mme.skin.positions[0], mme.skin.positions[1], 0);
            // Volume is shown as up to four images, one per 25-step threshold: at 50 only
            // arrowLeft and arrowRight are drawn, at 100 all four.
            if(mme.settings.lastVolume >= 100) g.drawImage(mme.skin.titleBar, mme.skin.insets[0], mme.skin.insets[1], 0);
            if(mme.settings.lastVolume >= 75) g.drawImage(mme.skin.arrowUp, mme.skin.rowOffsets[0], mme.skin.rowOffsets[1], 0);
            if(mme.settings.lastVolume >= 50) g.drawImage(mme.skin.arrowLeft, mme.skin.labelOffsets[0], mme.skin.labelOffsets[1], 0);
            if(mme.settings.lastVolume >= 25) g.drawImage(mme.skin.arrowRight, mme.skin.textOffsets[0], mme.skin.textOffsets[1], 0);
            g.setColor(mme.skin.shadowColor[0],mme.skin.shadowColor[1],mme.skin.shadowColor[2]);
            g.setFont(largeFont);

            // Overwrites currentPath from the playlist manager, so a value given to setCurrentPath
            // lasts only until the next paint.
            currentPath = mme.playlistManager.getCurrentFile();
            try
            {
                // Shows only the name between the last '/' and the last '.', so '/music/song.mp3'
                // is drawn as 'song'.
                g.drawString(currentPath.
                    substring(currentPath.lastIndexOf('/')+1, currentPath.lastIndexOf('.')),
                    mme.skin.anchors[0],mme.skin.anchors[1],Graphics.TOP | Graphics.LEFT);                
            }
            catch(Exception ex)
            {
                // A path with no dot makes lastIndexOf return -1 and substring throw, so the whole
                // path is drawn instead.
                g.drawString(currentPath,mme.skin.anchors[0],mme.skin.anchors[1],Graphics.TOP | Graphics.LEFT);
            }
            g.setColor(mme.skin.fontColor[0],mme.skin.fontColor[1],mme.skin.fontColor[2]);
            if(mme.settings.alternateKeys)
                inputMode="[213]";
            else inputMode="[123]";
            g.drawString(inputMode,  mme.skin.paddings[0],mme.skin.paddings[1], Graphics.TOP | Graphics.LEFT);
            Calendar cal = Calendar.getInstance();
            // Hours and minutes are padded to two digits, so 9:05 is drawn as 09:05.
            String tm = (cal.get(Calendar.HOUR_OF_DAY)<10) ? "0"+String.valueOf(cal.get(Calendar.HOUR_OF_DAY))
                    : String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
            String tm2 = (cal.get(Calendar.MINUTE)<10) ? "0"+String.valueOf(cal.get(Calendar.MINUTE))
                    : String.valueOf(cal.get(Calendar.MINUTE));
            tm = tm+":"+tm2;
                g.drawString(tm,mme.skin.margins[0],mme.skin.margins[1],Graphics.TOP | Graphics.LEFT);

            try
            {
                // Artist and title lines sit 12 and 24 pixels below the file name, each drawn only
                // when non-empty; an exception here is printed and the rest of the tag text is
                // skipped.
                if((mme.artist != null) && (mme.artist.length() > 0))
                {
                    tm = "A:" + mme.artist;
                	g.drawString(tm,mme.skin.anchors[0],12 + mme.skin.anchors[1],Graphics.TOP | Graphics.LEFT);
                }
                                	
                if((mme.title != null) && (mme.title.length() > 0))
                {
                    tm = "T:" + mme.title;
                	g.drawString(tm,mme.skin.anchors[0],24 + mme.skin.anchors[1],Graphics.TOP | Graphics.LEFT);
                }
                
            }
            catch(Exception ex){System.out.println("meta ex = "+ex);}
        }

        public static void setCurrentPath(String path)
        {
                currentPath = path;
        }

}
