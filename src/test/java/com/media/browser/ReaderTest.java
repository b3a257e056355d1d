/*
 * Drives the book reader through the MIDlet harness: books are written into the phone's folder,
 * opened from a FileListScreen, turned with key presses, and checked through the static fields of
 * BookReader and Settings. Those fields are shared by all tests in the class, so tests that care
 * about the view set Settings.rotated first. page() rebuilds the shown text from the row starts in
 * bottomRowY, and first() takes the number of its first word, so page moves are checked as word
 * counts. Key -14 pages forward and -13 back, as the assertions on those numbers require.
 */
package com.media.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ReaderTest extends MidletHarness {

    @BeforeClass
    public static void start() throws Exception {
        startMidlet();
        StringBuilder book = new StringBuilder();
        for (int i = 0; i < 6000; i++) {
            book.append(String.format("\u0436%05d", i)).append(i % 80 == 79 ? ".\r\n" : " ");
        }
        // The same text goes into seven files because the reader keeps a reading position per
        // book, as the reopening test shows, so paging one book does not shift where another
        // opens.
        for (String name : new String[] {"big", "pages", "jump", "marks", "end", "cut", "turned"}) {
            write("0:/Misc/Text/" + name + ".txt", book.toString().getBytes("windows-1251"));
        }
        write("0:/Misc/Text/small.txt", "A small plain book, one line.\r\nAnd a second line here.".getBytes("ISO-8859-1"));
    }

    /**
     * Opens a book as a user would: picks its row by name in the text folder's file list and
     * returns once the reader is the shown screen.
     */
    static BookReader open(String name) throws Exception {
        FileListScreen texts = new FileListScreen("0:/Misc/Text/");
        select(texts, row(texts, name));
        return waitFor(BookReader.class);
    }

    /**
     * Each row's text runs from the word index in bottomRowY for as many characters as columnX has
     * columns, with '|' after every row.
     */
    static String page() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < BookReader.bottomRowY.length; i++) {
            text.append(BookReader.getLineBlock(BookReader.bottomRowY[i], BookReader.columnX.length)).append('|');
        }
        return text.toString();
    }

    /** The number of the first word that the page shows. */
    static int first(String page) {
        // On a page without a five-digit run, group() throws IllegalStateException and fails the
        // calling test.
        Matcher m = Pattern.compile("\\d{5}").matcher(page);
        m.find();
        return Integer.parseInt(m.group());
    }

    static void key(int code) throws InterruptedException {
        key(mme.reader, code);
    }

    /** Paints the reader into an image of the phone's screen, as the phone does. */
    static void paint() {
        // A fresh image each time; the test passes as long as painting throws nothing.
        mme.reader.paint(Image.createImage(132, 176).getGraphics());
    }

    @Test
    public void aShortBookAndTheLastPageOfABigOneShowTheirLastWordsAndPaint() throws Exception {
        // The view flag is shared, so the unrotated view is set before opening.
        Settings.rotated = false;
        write("0:/Misc/Text/tiny.txt", "A very short book.".getBytes("ISO-8859-1"));
        open("tiny");
        // "A very short book." is 18 characters, so substring(0, 19) keeps it and the first row's
        // '|' and ignores the empty rows after it.
        assertEquals("A very short book.|", page().substring(0, 19));
        paint();
        open("end");
        // The 200 cap stops the loop if the last word never shows; at up to 70 words a page, 6000
        // words need well under that.
        for (int i = 0; i < 200 && !page().contains("05999"); i++) {
            key(-14);
        }
        assertTrue(page(), page().contains("05998 \u00e605999.\n|"));
        paint();
        // Five pages into "cut" leave a saved position inside the book; once cut.txt shrinks to 10
        // bytes, reopening and painting it must not throw although that position points past the
        // new text.
        open("cut");
        for (int i = 0; i < 5; i++) {
            key(-14);
        }
        open("tiny");
        write("0:/Misc/Text/cut.txt", "Cut short.".getBytes("ISO-8859-1"));
        open("cut");
        paint();
    }

    /** The number of the first word from this word index on. */
    static int numberAt(int index) {
        // Two entries are joined because a split keeps separators as entries of their own: the
        // index may land on the "\n" after a line's last word, and the next entry then holds the
        // number.
        return first(BookReader.getLineText(index) + BookReader.getLineText(index + 1));
    }

    @Test
    public void theTurnedViewPagesByItsColumnsThroughABlockChange() throws Exception {
        Settings.rotated = true;
        open("turned");
        // Each forward page in the turned view must start at the word where the last row of
        // topRowY ends, so that number is read before the key press.
        while (Settings.blockIndex < 1) {
            int next = numberAt(BookReader.findLineEnd(BookReader.topRowY[BookReader.topRowY.length - 1], BookReader.rowY.length));
            key(-14);
            assertEquals(next, first(page()));
        }
        // back 16 columns of 4 words, laid out from the paragraph's start: within a column
        int top = first(page());
        while (Settings.blockIndex > 0) {
            key(-13);
            int back = top - first(page());
            assertTrue("back " + back + " words", back >= 60 && back <= 68);
            top = first(page());
        }
        // Reset, since later tests read the shared flag without setting it.
        Settings.rotated = false;
    }

    @Test
    public void booksOfAnySizePaintTheirMarksInBothViews() throws Exception {
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < 30; i++) {
            lines.append(String.format("Line %02d of a short plain book, with a few more words in it.\r\n", i));
        }
        write("0:/Misc/Text/lines.txt", lines.toString().getBytes("ISO-8859-1"));
        // 20480 bytes: the first window ends at the file's end, on the rotated view's pixel 0
        write("0:/Misc/Text/window.txt", new String(new char[4096]).replace("\0", "word ").getBytes("ISO-8859-1"));
        // Each book is painted in the unrotated view, key 1 turns the view and it is painted
        // again; the test passes if no paint throws.
        for (String name : new String[] {"small", "lines", "window"}) {
            // Reset on each round because key 1 left the view turned.
            Settings.rotated = false;
            open(name);
            paint();
            key(Canvas.KEY_NUM1);
            paint();
        }
        Settings.rotated = false;
    }

    @Test
    public void aBookFromTheBrowserIsReadWholeAndPagesThroughABlockChange() throws Exception {
        // The book opens at block 0; paging runs forward into block 2 and back to 0, each page
        // moving by 1 to 70 words in its direction, also across the block changes.
        open("pages");
        assertEquals(0, Settings.blockIndex);
        int top = first(page());
        while (Settings.blockIndex < 2) {
            key(-14);
            int next = first(page());
            assertTrue(next + " follows " + top, next > top && next <= top + 70);
            top = next;
        }
        while (Settings.blockIndex > 0) {
            key(-13);
            int next = first(page());
            assertTrue(next + " precedes " + top, next < top && next >= top - 70);
            top = next;
        }
    }

    @Test
    public void theFirstPageFromTheBrowserIsLaidOutForItsView() throws Exception {
        Settings.rotated = false;
        open("big");
        int width = BookReader.columnX.length;
        // Each character takes its width plus one pixel: a 132-pixel canvas with 5-pixel
        // characters gives (132 - 1) / 6 = 21 columns.
        assertEquals((mme.reader.getWidth() - 1) / (BookReader.charWidth + 1), width);
        // Each row must start where findLineEnd says the row before ends, so the rows follow one
        // another with no gap or overlap.
        for (int i = 1; i < BookReader.bottomRowY.length; i++) {
            assertEquals(BookReader.findLineEnd(BookReader.bottomRowY[i - 1], width), BookReader.bottomRowY[i]);
        }
    }

    @Test
    public void scrollAndTurnTheView() throws Exception {
        Settings.rotated = false;
        open("big");
        int second = BookReader.bottomRowY[1];
        // Key 8 scrolls one row: the reading position becomes the second row's start.
        key(Canvas.KEY_NUM8);
        assertEquals(second, Settings.linePosition);
        key(Canvas.KEY_NUM2);
        // Key 1 turns the view; its rows are then laid out over rowY.length characters from
        // topRowY.
        key(Canvas.KEY_NUM1);
        assertTrue(Settings.rotated);
        assertEquals(BookReader.findLineEnd(BookReader.topRowY[0], BookReader.rowY.length), BookReader.topRowY[1]);
        // After key 4 the reading position equals the turned view's first row start.
        key(Canvas.KEY_NUM4);
        assertEquals(BookReader.topRowY[0], Settings.linePosition);
        key(Canvas.KEY_NUM1);
        assertFalse(Settings.rotated);
    }

    @Test
    public void jumpToASection() throws Exception {
        open("jump");
        // Key 9 asks for a section number; section 12 must land in block 2 near byte 30720, word
        // about 30720 / 7 = 4388, with 60 words of slack for the extra line-end bytes.
        key(Canvas.KEY_NUM9);
        SectionNumberForm form = waitFor(SectionNumberForm.class);
        form.sectionField.setString("12");
        command(form, -1, Command.OK);
        waitFor(BookReader.class);
        assertEquals(2, Settings.blockIndex);
        int line = first(page());
        assertTrue("word " + line + " at byte 30720", Math.abs(line - 30720 / 7) < 60);
    }

    @Test
    public void addOpenAndDeleteABookmark() throws Exception {
        open("marks");
        for (int i = 0; i < 5; i++) {
            key(-14);
        }
        int marked = Settings.linePosition;
        key(Canvas.KEY_NUM7);
        // Row 0 of the list starts a new bookmark, which the form then names.
        select(waitFor(BookmarksList.class), 0);
        BookmarkForm form = waitFor(BookmarkForm.class);
        form.nameField.setString("here");
        command(form, -1, Command.OK);
        waitFor(BookReader.class);
        // Two pages back move the position off the mark before it is opened again.
        key(-13);
        key(-13);
        key(Canvas.KEY_NUM7);
        BookmarksList marks = waitFor(BookmarksList.class);
        select(marks, row(marks, "here"));
        waitFor(BookReader.class);
        assertEquals(marked, Settings.linePosition);
        key(Canvas.KEY_NUM7);
        marks = waitFor(BookmarksList.class);
        // STOP on the mark's row deletes it, leaving the list one row long and removing its .bmk
        // file, kept under a folder named after the book's whole path.
        command(marks, row(marks, "here"), Command.STOP);
        assertEquals(1, waitFor(BookmarksList.class).size());
        assertFalse(new File(phone, "0:/Misc/MME/Bookmarks/0:/Misc/Text/marks.txt/bookmarks/here.bmk").exists());
    }

    @Test
    public void aBookReopensAtItsExitPointAfterAnotherAndAfterARestart() throws Exception {
        open("big");
        for (int i = 0; i < 3; i++) {
            key(-14);
        }
        int line = Settings.linePosition;
        // Another book opens at its start, then the first reopens at its exit point, both within
        // the run and after restart().
        open("small");
        assertEquals(0, Settings.linePosition);
        open("big");
        assertEquals(line, Settings.linePosition);
        key(-14);
        line = Settings.linePosition;
        restart();
        open("big");
        assertEquals(line, Settings.linePosition);
    }

    @Test
    public void aBlockSplitsIntoWordsThatKeepTheirSeparators() throws Exception {
        // The split keeps the double space and the line end as entries of their own, drops '\r',
        // and joins "Next" and "line" with the tab removed.
        write("0:/Misc/Text/words.txt", "Hi,  there.\r\nNext\tline".getBytes("ISO-8859-1"));
        BookReader.loadFile("0:/Misc/Text/words.txt", 0, 100);
        assertEquals("[Hi,,  , there., \n]", Arrays.toString(Arrays.copyOf(BookReader.lines, 4)));
        assertTrue(BookReader.lines[4].startsWith("Nextline"));
    }

    @Test
    public void findLineEndBreaksAtTheWidthAndAtParagraphs() {
        // Replaces the shared word array directly; the width counts characters, separators
        // included.
        BookReader.lines = new String[] {"one ", "two ", "three ", "four\n", "five ", "six"};
        // From 0 at width 10: "one " and "two " make 8, and "three " would make 14, so the row
        // ends before index 2.
        assertEquals(2, BookReader.findLineEnd(0, 10));
        // From 2 at width 20: "three " and "four\n" fit, and the newline ends the row, so the next
        // one starts at 4.
        assertEquals(4, BookReader.findLineEnd(2, 20));
        assertEquals(5, BookReader.findLineEnd(5, 20));
    }

    @Test
    public void hasMorePagesStopsOneBlockBeforeTheEnd() {
        // The fields are set directly, with no book opened: for a 50000-byte file there are more
        // pages from block 2 but none from block 3.
        BookReader.fileSize = 50000;
        Settings.blockIndex = 2;
        assertTrue(BookReader.hasMorePages());
        Settings.blockIndex = 3;
        assertFalse(BookReader.hasMorePages());
    }
}
