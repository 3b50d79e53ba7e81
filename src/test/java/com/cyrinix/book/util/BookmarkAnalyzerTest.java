/*
 * Checks BookmarkAnalyzer against the app database that Robolectric provides. A page holds at most
 * one bookmark, and the first text given for a page is kept. Deleting a page with no bookmark
 * changes nothing. A fresh analyzer reads back the same rows.
 */
package com.cyrinix.book.util;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BookmarkAnalyzerTest {

    @Test
    public void bookmarksAreOnePerPageAndLiveInTheDatabase() {
        Context context = RuntimeEnvironment.getApplication();
        BookmarkAnalyzer analyzer = new BookmarkAnalyzer(context);
        assertTrue(analyzer.getBookmarks().isEmpty());

        analyzer.addBookmark("Storm", 3, 1);
        analyzer.addBookmark("Letter", 2, 0);
        // A second bookmark on 2/0 leaves the count at three and the text as Letter.
        analyzer.addBookmark("Again", 2, 0);
        analyzer.addBookmark("Letter", 2, 1);
        // Chapter 2 comes before chapter 3 here, though Storm was added first.
        List<BookmarkAnalyzer.BookmarkInfo> marks = analyzer.getBookmarks();
        assertEquals(3, marks.size());
        assertEquals("Letter", marks.get(0).getText());
        assertEquals(2, marks.get(0).getChapterId());
        assertEquals(0, marks.get(0).getPageIndex());
        assertTrue(analyzer.isBookmark(2, 0));
        assertFalse(analyzer.isBookmark(3, 0));

        analyzer.deleteBookmark(2, 0);
        // Chapter 4 has no bookmark, and the other marks stay.
        analyzer.deleteBookmark(4, 0);
        assertFalse(analyzer.isBookmark(2, 0));
        assertTrue(analyzer.isBookmark(2, 1));
        assertTrue(analyzer.isBookmark(3, 1));

        // A new analyzer on the same context sees the rows, so they are kept in the database
        // rather than held by the instance.
        List<BookmarkAnalyzer.BookmarkInfo> reread = new BookmarkAnalyzer(context).getBookmarks();
        assertEquals(2, reread.size());
        assertEquals("Letter", reread.get(0).getText());
        assertEquals(1, reread.get(0).getPageIndex());
        assertEquals("Storm", reread.get(1).getText());
        assertEquals(3, reread.get(1).getChapterId());
    }
}
