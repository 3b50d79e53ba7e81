/*
 * Tests the chapter layout and paging engine on the bundled sample book. It checks that fillPages
 * splits each chapter into pages of lines that fit the text rect and loses no text, and that
 * ChapterCache cursors walk page by page across chapter boundaries in both directions. It also
 * checks that clear drops layouts but keeps the chapter objects. A PaintContext built before each
 * test is shared by every layout call. The navigation test calls fill after each move, so any
 * chapter the cache has just taken in has pages before they are read.
 */
package com.cyrinix.book.text;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.cyrinix.book.resource.BookResource;
import com.cyrinix.book.util.PaintContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

/** The text engine on the sample book, laid out through a PaintContext as PageDrawer does. */
@RunWith(RobolectricTestRunner.class)
public class ChapterCacheTest {
    /**
     * JUnit makes a new test instance for each test method, so every test starts from an empty
     * cache.
     */
    private final ChapterCache cache = new ChapterCache();
    private PaintContext pc;

    @Before
    public void paint() {
        // The text rect is 288 by 404 pixels inside a 320 by 480 view; a line height of 40, for
        // instance, gives 404 / 40 = 10 lines per page by integer division.
        pc = new PaintContext(new Canvas(), new Rect(0, 0, 320, 480), new Rect(16, 16, 304, 420));
    }

    /**
     * Lays out every chapter the cache currently holds with the shared paint context.
     */
    private void fill() {
        for (Chapter chapter : cache.getMCache())
            chapter.fillPages(pc);
    }

    /**
     * Rebuilds a line's text from its paragraph's elements; the end element is exclusive, which is
     * what lets the next line begin exactly where this one ends.
     */
    private static String text(Chapter chapter, TextLine line) {
        StringBuilder text = new StringBuilder();
        for (int i = line.getBeginElement(); i < line.getEndElement(); i++)
            text.append(chapter.getParagraph(line.getParagraph()).getElement(i).getText());
        return text.toString();
    }

    @Test
    public void aChapterIsLaidOutWholeInOrderIntoLinesAndPagesThatFit() {
        int fit = pc.getTextRectHeight() / pc.getLineHeight();
        // Ids 2 to 5 are the text chapters the navigation test walks from first to last.
        for (int id = 2; id <= 5; id++) {
            Chapter chapter = new Chapter(id);
            chapter.fillPages(pc);
            StringBuilder all = new StringBuilder();
            // Byte count of all chapters before this one; each page's previous size must equal
            // this plus the UTF-8 bytes of the chapter text already rebuilt, counting one byte per
            // paragraph break.
            long before = BookResource.getInstance().getPreviousChaptersSize(id);
            // Where the next line must start: paragraph index and element index within it.
            int paragraph = 0, element = 0;
            for (int p = 0; p < chapter.getPageCount(); p++) {
                PageText page = chapter.getPageText(p);
                assertEquals(p, page.getIndex());
                assertTrue(page.getLineCount() <= fit);
                // Every page but the last must be full, so a short page may only end the chapter.
                if (p < chapter.getPageCount() - 1)
                    assertEquals("a page holds as many lines as fit", fit, page.getLineCount());
                for (int l = 0; l < page.getLineCount(); l++) {
                    TextLine line = page.getLine(l);
                    // On a paragraph change, the previous paragraph must be used up to its last
                    // element, and the index must step by exactly one, so no paragraph is skipped.
                    if (line.getParagraph() != paragraph) {
                        assertEquals(chapter.getParagraph(paragraph).getElementCount(), element);
                        assertEquals(++paragraph, line.getParagraph());
                        element = 0;
                        all.append('\n');
                    }
                    // Only checked on a page's first line, where all holds exactly the text before
                    // the page.
                    if (l == 0)
                        assertEquals("bytes before the page", before + all.toString().getBytes(UTF_8).length, page.getPreviousSize());
                    assertEquals("lines follow each other", element, line.getBeginElement());
                    assertTrue(line.getEndElement() > element);
                    element = line.getEndElement();
                    String text = text(chapter, line);
                    all.append(text);
                    // Trailing spaces are stripped before measuring, so a line may end in spaces
                    // that run past the line width.
                    int width = pc.getTextWidth(text.replaceAll(" +$", ""));
                    assertTrue(id + ": " + text + " " + width, width <= pc.getLineWidth());
                }
            }
            assertEquals(chapter.getParagraph(paragraph).getElementCount(), element);
            // The rebuilt chapter, paragraphs joined by newlines, must equal the source text, so
            // nothing is dropped or repeated.
            assertEquals(BookResource.getInstance().getChapterText(id), all.toString());
            // Page indexes past either end give null.
            assertNull(chapter.getPageText(chapter.getPageCount()));
            assertNull(chapter.getPageText(-1));
        }
    }

    @Test
    public void pagesCrossChaptersBothWaysAndStopAtTheEndsOfTheBook() {
        cache.setCurrentChapter(BookResource.COVER_CHAPTER_ID);
        fill();
        assertEquals(1, cache.getCurrentChapter().getPageCount());
        // Backward from the cover is refused by every query: canFlip, moveToNextPage and
        // getNextDrawedPage.
        assertFalse(cache.canFlip(-1, 0, -1));
        assertNull(cache.moveToNextPage(-1, 0, -1));
        assertNull(cache.getNextDrawedPage(pc, 0, -1));
        // Forward from the cover lands on the first page of chapter 2.
        ChapterCache.DrawedPage first = cache.getNextDrawedPage(pc, 0, 1);
        assertEquals(2, first.getChapter().getId());
        assertSame(first.getChapter().getPageText(0), first.getPage());

        List<String> forward = new ArrayList<>(), back = new ArrayList<>();
        int chapter = -1, page = 0;
        long size = 0;
        // Each position is recorded before the move, and the loop ends when moveToNextPage returns
        // null on the book's last page, which is added after the loop.
        for (ChapterCache.ChapterCursor c; (c = cache.moveToNextPage(chapter, page, 1)) != null; fill()) {
            forward.add(chapter + "/" + page);
            // A move either stays in its chapter or lands on page 0 of another.
            assertTrue(c.getChapterId() == chapter || c.getPageIndex() == 0);
            chapter = c.getChapterId();
            page = c.getPageIndex();
            assertEquals(chapter, cache.getCurrentChapter().getId());
            long next = cache.getChapter(chapter).getPageText(page).getPreviousSize();
            assertTrue("the size before the page grows: " + chapter + "/" + page, next >= size);
            size = next;
        }
        forward.add(chapter + "/" + page);
        assertEquals("5/" + (cache.getChapter(5).getPageCount() - 1), chapter + "/" + page);
        assertFalse(cache.canFlip(chapter, page, 1));
        assertNull(cache.getNextDrawedPage(pc, page, 1));
        // With no next page, getNextPagePreviousSize answers with the current page's own value.
        assertEquals(size, cache.getNextPagePreviousSize(chapter, page, 1));
        assertTrue(size > BookResource.getInstance().getPreviousChaptersSize(5));
        assertTrue(size < BookResource.getInstance().getBookSize());

        // Positions are prepended while walking back, so the list ends in forward order; the
        // cover, where the move returns null, is recorded before the break.
        for (ChapterCache.ChapterCursor c; ; fill()) {
            back.add(0, chapter + "/" + page);
            // Read before moving, this value must equal the previous size of the page the move
            // then lands on.
            size = cache.getNextPagePreviousSize(chapter, page, -1);
            if ((c = cache.moveToNextPage(chapter, page, -1)) == null)
                break;
            chapter = c.getChapterId();
            page = c.getPageIndex();
            assertEquals(size, cache.getChapter(chapter).getPageText(page).getPreviousSize());
        }
        assertEquals(forward, back);
    }

    @Test
    public void clearDropsTheLayoutsAndKeepsTheChapters() {
        // With chapter 3 current, the cache holds 2, 3 and 4, with the current one in the middle.
        cache.setCurrentChapter(3);
        fill();
        assertTrue(cache.completed());
        List<Chapter> chapters = new ArrayList<>(cache.getMCache());
        assertEquals(3, chapters.size());
        int pages = cache.getCurrentChapter().getPageCount();
        TextLine firstLine = cache.getCurrentChapter().getPageText(0).getLine(0);

        // Clear keeps the same Chapter objects in the same order but empties their pages and
        // resets completed.
        cache.clear();
        assertEquals(chapters, cache.getMCache());
        assertSame(chapters.get(1), cache.getCurrentChapter());
        assertSame(chapters.get(0), cache.getChapter(2));
        assertFalse(cache.isNull());
        assertFalse(cache.completed());
        assertEquals(0, cache.getCurrentChapter().getPageCount());

        // Laying out again with the same paint context gives the same page count, and the first
        // page again holds the old first line's start.
        fill();
        assertEquals(pages, cache.getCurrentChapter().getPageCount());
        assertTrue(cache.getCurrentChapter().getPageText(0).isContains(firstLine.getBeginCursor()));
    }
}
