/*
 * Checks the settings form end to end: language packs, skin sheets, fonts and a book are written
 * into the phone's folder, options() picks rows in the form, and the effect is read from static
 * fields such as SkinImages.margins, BookReader.charWidth and the Strings labels, both at once and
 * after restart(). Settings outlive a restart, so tests that change the start mode put row 1 back
 * at their end and the next test still starts at the main menu. Row 1 of the skin, font and
 * language groups brings back the built-in values, as the assertions on margin 4, width 5 and "OK"
 * show.
 */
package com.media.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.junit.BeforeClass;
import org.junit.Test;

import com.belvalin.PlaylistManager;

public class SettingsTest extends MidletHarness {
    /**
     * Order matters: the pack's lines fill the labels in this order, so okLabel gets the first,
     * settingsLabel the second, the one in Russian, and sendLabel the last of the 38.
     */
    static final String[] LABELS = {"Okay", "\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438",
            "Jump", "Standard", "No changes", "Add", "Add all", "Language", "Save", "Delete", "NEW", "Play",
            "Error", "Load mode", "Skin", "Font", "Section?", "Name?", "Three at least", "Last state",
            "New playlist", "Cancel", "Back", "Playlist", "Playlists", "Main menu", "Files", "Music",
            "Video", "Exit", "Reader", "URL", "URL?", "Type?", "No connection", "Phone?", "Quote", "Send"};

    @BeforeClass
    public static void start() throws Exception {
        startMidlet();
        // Written in windows-1251, so the Russian label reaches the pack reader as single bytes.
        StringBuilder lang = new StringBuilder("# English, with one label in Russian\r\n");
        for (String label : LABELS) {
            lang.append(label).append("\r\n");
        }
        write("0:/Misc/MME/LangPacks/english.mhl", lang.toString().getBytes("windows-1251"));
        // Two labels around a comment line, with no line end after the last: loadLanguage must
        // skip the comment and then throw on the missing third label.
        write("0:/Misc/MME/LangPacks/short.mhl", "Ok!\r\n# no more\r\nSet".getBytes("ISO-8859-1"));
        StringBuilder skin = new StringBuilder("# the built-in sheet's cuts, other values\r\n");
        // Entry 44 (9) becomes margins[0], as the assertions show; the LF skin test rebuilds this
        // skin with only that entry changed.
        values = new int[] {132, 0, 132, 176, 0, 0, 132, 176, 134, 221, 15, 38, 4, 219, 83, 65, 0, 176, 132, 16,
                0, 192, 132, 16, 0, 208, 132, 7, 90, 244, 6, 7, 90, 236, 11, 7, 90, 228, 20, 7, 90, 220, 38, 8,
                9, 9, 44, 4, 1, 20, 46, 60, 60, 6, 82, 6, 75, 6, 68, 6, 160, 160, 169, 10, 90, 1, 2, 3, 255,
                255, 255, 27, 129, 0};
        for (int v : values) {
            skin.append(v).append("\r\n");
        }
        write("0:/Misc/MME/Skins/grey.mhs", skin.toString().getBytes("ISO-8859-1"));
        // png() gives a blank transparent image, so only the sheet's size takes part.
        write("0:/Misc/MME/Skins/grey.png", png(264, 284));
        // Name, six colour values, then the eighth line, 6 here and 7 in the LF font below, which
        // becomes BookReader.charWidth.
        write("0:/Misc/MME/Fonts/wide.mhf", "wide\r\n255\r\n255\r\n255\r\n230\r\n230\r\n230\r\n6\r\n9\r\n21\r\n20\r\n27\r\n16"
                .getBytes("ISO-8859-1"));
        write("0:/Misc/MME/Fonts/wide.png", png(96, 144));
        // 30000 'x' with each run of nine replaced by "word ": 3333 words, 16665 bytes, plus 3
        // trailing 'x'.
        write("0:/Misc/Text/book.txt", new String(new char[30000]).replace('\0', 'x').replaceAll("x{9}", "word ")
                .getBytes("ISO-8859-1"));
    }

    /**
     * Kept so the LF skin test can rebuild the same skin with one entry changed.
     */
    static int[] values;

    static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", bytes);
        return bytes.toByteArray();
    }

    /** Chooses the rows of the settings form's groups (-1 leaves a group as it is) and says OK. */
    static void options(int mode, int skin, int font, int language) throws Exception {
        // A new form shows the saved choices; setSelectedIndex only marks a row, and the choices
        // take effect when OK is sent.
        OptionsForm form = new OptionsForm(0);
        int[] rows = {mode, skin, font, language};
        javax.microedition.lcdui.ChoiceGroup[] groups = {form.modeGroup, form.skinGroup, form.fontGroup, form.languageGroup};
        for (int i = 0; i < 4; i++) {
            if (rows[i] >= 0) {
                groups[i].setSelectedIndex(rows[i], true);
            }
        }
        command(form, -1, Command.OK);
        // Waiting for the main menu makes sure the settings were applied before the next step.
        waitFor(MainMenuScreen.class);
    }

    static void openBook() throws Exception {
        FileListScreen texts = new FileListScreen("0:/Misc/Text/");
        select(texts, row(texts, "book"));
        waitFor(BookReader.class);
    }

    @Test
    public void theLoadModeChoosesTheNextStartsScreen() throws Exception {
        // A three-file video playlist is saved so the start modes have one to resume.
        int pl = PlaylistManager.addPlaylist("Start", PlaylistManager.VPL_TYPE);
        PlaylistManager.addFilesToSlot(new String[] {"4:/a.3gp", "4:/b.3gp", "4:/c.3gp"}, pl, PlaylistManager.VPL_TYPE);
        PlaylistManager.persistPlaylist(pl, PlaylistManager.VPL_TYPE);
        // As the restarts show, row 3 starts in the player, row 2 on the MainCanvas, row 1 in the
        // main menu, and row 0 goes back to where the last run stopped.
        options(3, -1, -1, -1);
        restart();
        waitFor(PlayerCanvas.class);
        options(2, -1, -1, -1);
        restart();
        waitFor(MainCanvas.class);
        options(1, -1, -1, -1);
        restart();
        waitFor(MainMenuScreen.class);
        assertEquals(1, new OptionsForm(0).modeGroup.getSelectedIndex());
        // The list's row 0 is for a new list, so pl + 1 opens this playlist; SCREEN on file row 2
        // starts c.3gp.
        select(new EntryListScreen(PlaylistManager.VPL_TYPE, 0, 0), pl + 1);
        command(waitFor(PlaylistFilesScreen.class), 2, Command.SCREEN);
        waitFor(PlayerCanvas.class);
        options(0, -1, -1, -1);
        restart();
        waitFor(PlayerCanvas.class);
        assertEquals("4:/c.3gp", PlaylistManager.getCurrentFile());
        // Back to the main menu start for the tests after this one.
        options(1, -1, -1, -1);
    }

    @Test
    public void aSkinIsAppliedAtOnceAndAfterARestartAndStandardBringsTheBuiltInBack() throws Exception {
        options(-1, 2, -1, -1);
        // Entry 44 of the skin file is 9, so the margin shows the grey skin took effect without a
        // restart.
        assertEquals(9, SkinImages.margins[0]);
        assertEquals(3, SkinImages.fontColor[2]);
        restart();
        assertEquals(9, SkinImages.margins[0]);
        assertEquals(132, SkinImages.panelLeft.getWidth());
        options(-1, 1, -1, -1);
        assertEquals(4, SkinImages.margins[0]);
        // Zeroed by hand so that only a reload at restart can bring back 4.
        SkinImages.margins[0] = 0;
        restart();
        assertEquals(4, SkinImages.margins[0]);
    }

    @Test
    public void aFontIsOfferedOnceABookIsOpenAndKeptAfterARestart() throws Exception {
        openBook();
        // Row 2 is wide.mhf, whose width 6 gives (132 - 1) / 7 = 18 columns.
        options(-1, -1, 2, -1);
        assertEquals(6, BookReader.charWidth);
        assertEquals(131 / 7, BookReader.columnX.length);
        restart();
        openBook();
        assertEquals(6, BookReader.charWidth);
        write("0:/Misc/MME/Fonts/lf.mhf", "lf\n255\n255\n255\n230\n230\n230\n7\n9\n21\n20\n27\n16".getBytes("ISO-8859-1"));
        write("0:/Misc/MME/Fonts/lf.png", png(112, 144));
        // A font whose lines end in LF only must still give its width of 7.
        mme.reader.recalcFont("0:/Misc/MME/Fonts/lf.mhf");
        assertEquals("a font of LF lines", 7, BookReader.charWidth);
        // Row 1 restores the built-in font's width of 5.
        options(-1, -1, 1, -1);
        assertEquals(5, BookReader.charWidth);
    }

    @Test
    public void aLanguagePackIsAppliedAtOnceAndAfterARestartAndTheBuiltInComesBack() throws Exception {
        // Row 2 applies the pack: the first, second and last labels and the main menu's title all
        // come from it.
        options(-1, -1, -1, 2);
        assertEquals("Okay", Strings.okLabel);
        assertEquals(LABELS[1], Strings.settingsLabel);
        assertEquals("Send", Strings.sendLabel);
        assertEquals("Main menu", waitFor(MainMenuScreen.class).getTitle());
        restart();
        assertEquals("Exit", Strings.exitLabel);
        options(-1, -1, -1, 1);
        // Row 1 brings back the built-in "OK"; after the restart the built-in exit label shows
        // that choice was saved.
        assertEquals("OK", Strings.okLabel);
        restart();
        assertEquals("\u0412\u044b\u0445\u043e\u0434", Strings.exitLabel);
    }

    @Test
    public void exitSavesVolumePlaylistPositionAndBook() throws Exception {
        int pl = PlaylistManager.addPlaylist("Saved", PlaylistManager.APL_TYPE);
        PlaylistManager.addFilesToSlot(new String[] {"0:/a.wav", "0:/b.wav", "0:/c.wav"}, pl, PlaylistManager.APL_TYPE);
        PlaylistManager.persistPlaylist(pl, PlaylistManager.APL_TYPE);
        openBook();
        // Forty pages in, so a block and position other than the start are saved.
        for (int i = 0; i < 40; i++) {
            key(mme.reader, -14);
        }
        int block = Settings.blockIndex;
        int line = Settings.linePosition;
        select(new EntryListScreen(PlaylistManager.APL_TYPE, 0, 0), pl + 1);
        // SCREEN on file row 1 starts b.wav and shows the MainCanvas.
        command(waitFor(PlaylistFilesScreen.class), 1, Command.SCREEN);
        MainCanvas home = waitFor(MainCanvas.class);
        // Key 8 changes the volume from this 50; after the restart it must read 25.
        Settings.lastVolume = 50;
        key(home, Canvas.KEY_NUM8);
        // Row 0, the last-state mode, so the next start goes back to the MainCanvas.
        options(0, -1, -1, -1);
        mme.exitApp();
        // Cleared so the values checked below can only come from what exitApp saved.
        Settings.lastVolume = 0;
        Settings.blockIndex = 0;
        Settings.linePosition = 0;
        startAgain();
        home = waitFor(MainCanvas.class);
        assertEquals("0:/b.wav", PlaylistManager.getCurrentFile());
        assertEquals(25, Settings.lastVolume);
        // Emptied so the reader has to load the book again rather than show words left in memory.
        BookReader.lines = new String[0];
        key(home, -1);
        waitFor(BookReader.class);
        assertEquals("0:/Misc/Text//book.txt", Settings.bookPath);
        assertEquals(block, Settings.blockIndex);
        assertEquals(line, Settings.linePosition);
        options(1, -1, -1, -1);
    }

    @Test
    public void aSkinWithLfLinesOrACapitalExtensionIsAppliedAndOneOfOneLineIsNotSaved() throws Exception {
        String[] names = {"lf.mhs", "upper.MHS"};
        for (int m = 0; m < 2; m++) {
            // Skins with LF line ends, one with a capital extension, with entry 44 set to 7 or 8
            // so the margin tells which was applied.
            StringBuilder skin = new StringBuilder("# LF only\n");
            for (int i = 0; i < values.length; i++) {
                skin.append(i == 44 ? 7 + m : values[i]).append('\n');
            }
            String path = "0:/Misc/MME/Skins/" + names[m];
            write(path, skin.toString().getBytes("ISO-8859-1"));
            // The sheet's name is the skin's with ".png" in place of its extension.
            write(path.substring(0, path.lastIndexOf('.')) + ".png", png(264, 284));
            SkinImages.loadSkin(path);
            assertEquals(names[m], 7 + m, SkinImages.margins[0]);
        }
        // A one-line skin must not replace the saved one: after the restart the margin is 8, from
        // upper.MHS.
        write("0:/Misc/MME/Skins/one.mhs", "132 0 132 176".getBytes("ISO-8859-1"));
        SkinImages.loadSkin("0:/Misc/MME/Skins/one.mhs");
        SkinImages.margins[0] = 0;
        restart();
        assertEquals(8, SkinImages.margins[0]);
    }

    @Test
    public void convertTextMovesWindows1251LettersToUnicode() {
        assertEquals("\u0410\u044f\u0401\u0451 a1", mme.convertText("\u00c0\u00ff\u00a8\u00b8 a1"));
    }

    @Test
    public void loadLanguageSkipsCommentsAndAShortPackStopsAtItsEnd() throws Exception {
        // Kept to show that the failed load changes only the labels read before the pack ran out.
        String back = Strings.backLabel;
        try {
            Strings.loadLanguage("0:/Misc/MME/LangPacks/short.mhl");
            fail("a pack of two labels has no third");
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
        assertEquals("Ok!", Strings.okLabel);
        assertEquals("Set", Strings.settingsLabel);
        assertEquals(back, Strings.backLabel);
        // The full pack again, with LF line ends and no comment line.
        write("0:/Misc/MME/LangPacks/lf.mhl", String.join("\n", LABELS).getBytes("windows-1251"));
        Strings.loadLanguage("0:/Misc/MME/LangPacks/lf.mhl");
        assertEquals("Send", Strings.sendLabel);
        // A path of "null.null" must return without throwing.
        Strings.loadLanguage("null.null");
    }
}
