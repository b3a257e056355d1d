package com.media.browser;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet once in MicroEmulator's headless host, in this JVM (each test class runs
 * in a JVM of its own), with the phone's roots in a new temporary folder.
 */
public abstract class MidletHarness {
    protected static File phone;
    private static Displayable acted;

    protected static void startMidlet() throws Exception {
        phone = Files.createTempDirectory("phone").toFile();
        // The music settings folder under root 0 and an empty root 4 are made before start, so the
        // first file calls find their roots.
        new File(phone, "0:/Misc/MME").mkdirs();
        new File(phone, "4:").mkdirs();
        System.setProperty("phone.root", phone.getPath());
        Headless.main(new String[] {"--usesystemclassloader", "--impl",
                "com.siemens.mp.io.file.LocalFileSystem", "--resizableDevice", "132", "176",
                "com.media.browser.mme"});
        // startApp ends on the main menu when the stored playlist type is neither music nor video.
        waitFor(MainMenuScreen.class);
    }

    /** Exits through the MIDlet's own Exit, then starts it again in the same host and stores. */
    protected static void restart() throws Exception {
        mme.exitApp();
        startAgain();
    }

    /** Starts the MIDlet again after its exit, in the same host and stores. */
    protected static void startAgain() throws Exception {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        // Polls for up to 4 seconds (200 times 20 ms) until the splash is replaced.
        for (int i = 0; i < 200 && current() instanceof SplashCanvas; i++) {
            Thread.sleep(20);
        }
    }

    /** Writes a file under the phone's roots, making its folders. */
    protected static void write(String path, byte[] data) throws IOException {
        File f = new File(phone, path);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
    }

    protected static Displayable current() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    /**
     * Waits until setCurrent has shown a screen of this class, other than the one last acted on,
     * and returns it.
     */
    protected static <T> T waitFor(Class<T> type) throws InterruptedException {
        // Polls for up to 4 seconds. The screen last acted on is ignored, so an old screen still
        // shown cannot pass for the new one.
        for (int i = 0; i < 200 && (!type.isInstance(current()) || current() == acted); i++) {
            Thread.sleep(20);
        }
        assertTrue("expected a new " + type.getSimpleName() + " but was " + current(),
                type.isInstance(current()) && current() != acted);
        return type.cast(current());
    }

    /**
     * Runs the action on the host's event thread, as the phone runs key and command events, and
     * waits for what it queued there (a new screen) too.
     */
    protected static void act(Runnable action) throws InterruptedException {
        // The second, empty step runs after anything the action queued with callSerially, so
        // waiting for it also waits for those.
        for (Runnable step : new Runnable[] {action, () -> { }}) {
            CountDownLatch done = new CountDownLatch(1);
            Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(() -> {
                try {
                    step.run();
                } finally {
                    done.countDown();
                }
            });
            // Each step may take up to 10 seconds before the test fails.
            assertTrue(done.await(10, TimeUnit.SECONDS));
        }
    }

    /** Presses a key on the canvas that is shown, through the host's own key path. */
    protected static void key(Canvas canvas, int code) throws InterruptedException {
        assertTrue(canvas + " is not shown", canvas == current());
        act(() -> MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code));
    }

    /** Sends a command of this type to the screen, with the row selected. */
    protected static void command(Displayable screen, int row, int commandType) throws InterruptedException {
        // The screens switch on the command type, so an unlabelled command of the right type
        // stands for the real one.
        command(screen, row, new Command("", commandType, 0));
    }

    /** Selects a row of an IMPLICIT list, as the phone's select key does. */
    protected static void select(Displayable screen, int row) throws InterruptedException {
        command(screen, row, List.SELECT_COMMAND);
    }

    private static void command(Displayable screen, int row, Command c) throws InterruptedException {
        // A row of -1 leaves the current selection as it is, for commands that ignore it.
        if (row >= 0) {
            ((List) screen).setSelectedIndex(row, true);
        }
        // Recorded before acting, so the next waitFor skips this screen.
        acted = screen;
        act(() -> ((CommandListener) screen).commandAction(c, screen));
    }

    protected static int row(List list, String text) {
        for (int i = 0; i < list.size(); i++) {
            // Labels are trimmed because rows such as PlaylistFilesScreen's start with a space.
            if (list.getString(i).trim().equals(text)) {
                return i;
            }
        }
        throw new AssertionError("no row " + text);
    }
}
