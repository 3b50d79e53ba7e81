package com.book;

import com.cyrinix.book.LibraryApplication;
import com.cyrinix.book.SettingsManager;
import com.cyrinix.book.widget.BookWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class StartTest extends ReaderHarness {
    @Test
    public void startLoadsTheBookAndShowsTheCover() throws Exception {
        // startBook() waits for the progress view to go, which BookActivity's end-of-loading observer does
        startBook();

        assertTrue(LibraryApplication.getInstance().isReady());
        // -1 is the cover's chapter id. A first start with nothing remembered opens on the cover.
        assertEquals(-1, SettingsManager.getInstance().getChapterIndex());
        BookWidget bookWidget = LibraryApplication.getInstance().getBookWidget();
        assertEquals(-1, shownChapter().getId());
        // the cover is at 0 %, so the side edge is drawn at its full width
        assertEquals(bookWidget.getSideEdgeWidthFull(), bookWidget.getCurrentSideEdgeWidth());
        // This rules out the equality above passing only because both widths are zero.
        assertTrue(bookWidget.getSideEdgeWidthFull() > 0);
    }
}
