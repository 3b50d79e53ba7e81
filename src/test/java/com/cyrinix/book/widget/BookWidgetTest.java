/*
 * Drives the started reader from ReaderHarness with synthetic drags on its BookWidget. It checks
 * the chapter/page saved in SettingsManager, the position percentage and the side edge width. Each
 * drag waits, through reflection on the widget's draw state, until the flip is back to Static. The
 * tests also cover a restart keeping the page, the ends of the book, relayout after a font size
 * change, and the footer's cutting of wide text. The fixed screen qualifier gives every run the
 * same layout and page counts.
 */
package com.cyrinix.book.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.cyrinix.book.R;
import com.book.ReaderHarness;
import com.cyrinix.book.SettingsManager;
import com.cyrinix.book.text.Chapter;
import com.cyrinix.book.text.PageText;
import com.cyrinix.book.text.TextCursor;
import com.cyrinix.book.util.DrawState;
import com.cyrinix.book.util.PageDrawer;
import com.cyrinix.book.util.PaintContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import static org.junit.Assert.*;

/** Reading as a user does: drags on the started reader's BookWidget turn its pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class BookWidgetTest extends ReaderHarness {

    /**
     * Looked up on each call rather than kept, so it follows whatever activity the harness holds
     * at the time.
     */
    private BookWidget widget() {
        return (BookWidget) activity.findViewById(R.id.bw_book);
    }

    private PageDrawer drawer() {
        return widget().getPageDrawer();
    }

    private static SettingsManager settings() {
        return SettingsManager.getInstance();
    }

    /**
     * Compares chapter and page as one string, so a failure shows both.
     */
    private static void assertAt(int chapter, int page) {
        assertEquals(chapter + "/" + page, settings().getChapterIndex() + "/" + settings().getPageIndex());
    }

    /** Drags across the right (forward) or left (back) half and lets the flip thread finish. */
    private void drag(boolean forward) throws Exception {
        final BookWidget w = widget();
        // A forward drag starts at 90% of the width and moves left by 15% four times, ending at
        // 30%; a back drag goes from 10% to 70%, both at 60% of the height.
        float x = w.getWidth() * (forward ? 0.9f : 0.1f), y = w.getHeight() * 0.6f;
        float step = w.getWidth() * (forward ? -0.15f : 0.15f);
        touch(w, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 0; i < 4; i++) {
            x += step;
            touch(w, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(w, MotionEvent.ACTION_UP, x, y);
        // The flip state is private, so it is read through reflection.
        final Field state = BookWidget.class.getDeclaredField("m_drawState");
        state.setAccessible(true);
        waitUntil(new Condition() {
            public boolean done() {
                try {
                    // A frame is drawn on every poll before the state is read.
                    draw();
                    return state.get(w) == DrawState.Static;
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        });
        // One last frame, then pending main-thread work runs before the caller checks the
        // position.
        draw();
        idle();
    }

    private static void touch(BookWidget w, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, with no meta keys; the event is recycled
        // once dispatch returns.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        w.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    @Test
    public void dragsTurnFromTheCoverThroughTheChapterAndBackAndARestartKeepsThePage() throws Exception {
        // With default settings the reader opens on the cover, -1/0.
        startBook();
        assertAt(-1, 0);
        int percent = drawer().getCurrentPositionInPercents();
        int edge = widget().getCurrentSideEdgeWidth();
        assertTrue("side edge shows", edge > 0);

        drag(true);
        assertAt(2, 0);
        int pages = drawer().getChapterCache().getChapter(2).getPageCount();
        assertTrue("chapter 2 has several pages: " + pages, pages >= 2);
        // The first pages - 1 drags stay in chapter 2 and the last crosses to 3/0; meanwhile the
        // percentage never falls and the side edge never widens.
        for (int page = 1; page <= pages; page++) {
            assertTrue(drawer().getCurrentPositionInPercents() >= percent);
            assertTrue(widget().getCurrentSideEdgeWidth() <= edge);
            percent = drawer().getCurrentPositionInPercents();
            edge = widget().getCurrentSideEdgeWidth();
            drag(true);
            if (page < pages)
                assertAt(2, page);
        }
        assertAt(3, 0);
        assertTrue("percentage grows: " + percent, drawer().getCurrentPositionInPercents() > percent);

        // Back from 3/0 lands on the last page of chapter 2.
        drag(false);
        assertAt(2, pages - 1);

        // The activity is torn down and the singletons reset, and the reader must still reopen on
        // the same page with that chapter laid out.
        controller.pause().stop().destroy();
        resetSingletons();
        startBook();
        assertAt(2, pages - 1);
        assertEquals(2, shownChapter().getId());
        assertNotNull(shownChapter().getPageText(pages - 1));
    }

    @Test
    public void aBackDragTurnsFromTheFirstChapterToTheCoverAndNoFurther() throws Exception {
        // Settings written before startBook decide where the reader opens.
        settings().setChapterIndex(2);
        settings().setPageIndex(0);
        startBook();
        assertAt(2, 0);
        drag(false);
        assertAt(-1, 0);
        // A second back drag on the cover stays there.
        drag(false);
        assertAt(-1, 0);
    }

    @Test
    public void aForwardDragOnTheBooksLastPageTurnsNothing() throws Exception {
        settings().setChapterIndex(5);
        // Page 999 is past chapter 5's end, and the reader opens on its last page instead.
        settings().setPageIndex(999);
        startBook();
        int last = drawer().getChapterCache().getChapter(5).getPageCount() - 1;
        assertAt(5, last);
        int percent = drawer().getCurrentPositionInPercents();
        // Both bounds are exclusive: the last page starts past the middle of the book but before
        // its end.
        assertTrue("late in the book: " + percent, percent > 50 && percent < 100);
        assertTrue("side edge narrowed", widget().getCurrentSideEdgeWidth() < widget().getSideEdgeWidthFull());
        drag(true);
        assertAt(5, last);
        drag(false);
        assertAt(5, last - 1);
    }

    @Test
    public void aFontSizeChangeKeepsThePageHoldingTheSameText() throws Exception {
        settings().setChapterIndex(2);
        settings().setPageIndex(0);
        startBook();
        drag(true);
        drag(true);
        assertAt(2, 2);
        final Chapter chapter = shownChapter();
        final TextCursor first = chapter.getPageText(2).getLine(0).getBeginCursor();
        final int oldCount = chapter.getPageCount();

        // Eight larger makes lines taller, and pause and resume make the reader apply it.
        settings().setFontSize(settings().getFontSize() + 8);
        controller.pause().resume();
        // Polls until the chapter has more pages and the saved page holds the first line that page
        // 2 held before.
        waitUntil(new Condition() {
            public boolean done() {
                draw();
                PageText page = chapter.getPageText(settings().getPageIndex());
                return chapter.getPageCount() > oldCount && page != null && page.isContains(first);
            }
        });
        assertEquals(2, settings().getChapterIndex());
        assertTrue("the text moved to a later page", settings().getPageIndex() > 2);
    }

    @Test
    public void aFooterTextTooWideIsCutAndEndsInAnEllipsis() {
        final StringBuilder drawn = new StringBuilder();
        // The canvas records the characters passed to drawText instead of drawing them.
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 50, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
                drawn.append(text, index, count);
            }
        };
        Rect rect = new Rect(0, 0, 300, 50);
        PaintContext context = new PaintContext(canvas, rect, rect);
        String title = "The Lighthouse Keeper and the Long Winter Storm";
        // The assertions below expect the text to fit 100 pixels, that is 120 minus 20.
        context.drawTextOnLeft(20, 40, 120, title);
        String shown = drawn.toString();
        assertTrue(shown, shown.endsWith("...") && shown.length() > 3);
        // What precedes the ellipsis must be the start of the title.
        assertTrue(shown, title.startsWith(shown.substring(0, shown.length() - 3)));
        assertTrue(shown, context.getTextWidth(shown) <= 100);
    }
}
