/*
 * Stand-in for the JSR-135 FramePositioningControl, which MicroEmulator 2.0.4 lacks: only the
 * members that the MIDlet calls. No player here offers it; the phone's own video player does.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface FramePositioningControl extends Control {
    int skip(int framesToSkip);

    int mapTimeToFrame(long mediaTime);
}
