/*
 * Stand-in for the JSR-135 VideoControl, which MicroEmulator 2.0.4 lacks: only the members that
 * the MIDlet calls. No player here offers it; the phone's own video player does.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {
    int USE_DIRECT_VIDEO = 1;

    Object initDisplayMode(int mode, Object arg);

    void setDisplayLocation(int x, int y);

    void setDisplaySize(int width, int height) throws MediaException;

    void setVisible(boolean visible);
}
