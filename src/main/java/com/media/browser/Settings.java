/*
 * Holds process-wide player and reader settings in static fields and persists them as a 12-string
 * list in the record store "conf", one value per fixed position. loadSettings parses positions 0
 * to 11 in order; on any failure it deletes the store and throws. saveSettings writes the same
 * positions and ignores write errors. Creating an instance runs loadSettings, so construction
 * fails when the stored list is absent or malformed.
 */
package com.media.browser;

import com.belvalin.PlaylistManager;
import com.belvalin.StorageHelper;

class Settings {

    
    public static int playlistType = 0;
    public static boolean repeat = false;
    public static int lastVolume = 50;
    public static boolean lastAutoPlay = false;
    public static int lastState = 0;
    public static int lastPos = 0;
    public static int playlistIndex = 0;
    public static int blockIndex = 0;
    public static int linePosition = 0;
    public static int loadMode = 0;
    public static String bookPath = "0:/Misc/Text/readme.txt";
    public static boolean rotated = false;
    public static boolean alternateKeys = false;

    public Settings() throws Exception {
        loadSettings();
    }

    public static void loadSettings() throws Exception {
        try {
            // A short list, a non-number or a null entry all land in the catch block. A partly
            // read config leaves the earlier fields updated and the later ones at their previous
            // values.
            String[] settings = StorageHelper.readStringList("conf");
            lastVolume = Integer.parseInt(settings[0]);
            repeat = settings[1].equals("true");
            playlistType = Integer.parseInt(settings[2]);
            playlistIndex = Integer.parseInt(settings[3]);
            lastPos = Integer.parseInt(settings[4]);
            bookPath = settings[5];
            blockIndex = Integer.parseInt(settings[6]);
            linePosition = Integer.parseInt(settings[7]);
            lastAutoPlay = settings[8].equals("true");
            loadMode = Integer.parseInt(settings[9]);
            // Position 10 is restored into lastState, while saveSettings fills it from the player
            // screen's elapsed seconds.
            lastState = Integer.parseInt(settings[10]);
            MainCanvas.currentPath = settings[11];
            
            
            
        } catch (Exception e) {
            System.out.println("ex="+e);
            try{
                StorageHelper.deleteRecordStore("conf");
            }
            catch(Exception ex) {}
            
            throw new Exception("Config load error");
        }
    }

    public static void saveSettings(boolean unsetCategory) {
        String[] settings = new String[12];
        
        settings[0] = String.valueOf(lastVolume);
        settings[1] = String.valueOf(repeat);
        // Position 2 depends on loadMode unless unsetCategory is true: loadMode 1 stores 0, 2 the
        // audio playlist type and 3 the video type. Otherwise, or with unsetCategory, the current
        // playlistType is written.
        if(!unsetCategory && loadMode == 1)
            settings[2] = String.valueOf(0);
        else if(!unsetCategory && loadMode == 2)
            settings[2] = String.valueOf(PlaylistManager.APL_TYPE);
        else if(!unsetCategory && loadMode == 3)
            settings[2] = String.valueOf(PlaylistManager.VPL_TYPE);
        else
            settings[2] = String.valueOf(playlistType);
        
        settings[3] = String.valueOf(playlistIndex);
        settings[4] = String.valueOf(lastPos);
        settings[5] = bookPath;
        settings[6] = String.valueOf(blockIndex);
        settings[7] = String.valueOf(linePosition);
        settings[8] = String.valueOf(lastAutoPlay);
        settings[9] = String.valueOf(loadMode);
        settings[10] = Integer.toString(mme.playerScreen.elapsed);
        settings[11] = MainCanvas.currentPath;
        
        try {
            StorageHelper.saveStringList("conf", settings);
        } catch (Exception e) {
        }
    }
}
