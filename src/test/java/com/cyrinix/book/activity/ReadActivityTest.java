/*
 * Drives the reader through touch and its menus. A tap at the page centre opens the menu, next and
 * previous move by content chapter and close it, previous is disabled on the cover, and back
 * closes an open menu before it leaves. A second test switches to night from the more menu and
 * back from the options menu. Each time it checks a drawn pixel of the page and the activity
 * background colour.
 */
package com.cyrinix.book.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.book.R;
import com.book.ReaderHarness;
import com.cyrinix.book.LibraryApplication;
import com.cyrinix.book.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ReadActivityTest extends ReaderHarness {

    @Test
    public void menuMovesByChapterAndBackClosesItBeforeLeaving() throws Exception {
        startBook();
        SettingsManager settings = SettingsManager.getInstance();
        tapPage();
        assertTrue(activity.isMenuOpened());
        click(R.id.tv_next);
        assertFalse(activity.isMenuOpened());
        draw();
        // chapters.xml: id 2 is the first content chapter (id 1 is a part)
        assertEquals(2, settings.getChapterIndex());
        assertEquals(0, settings.getPageIndex());
        assertEquals(2, shownChapter().getId());

        // From page 1 of chapter 2, previous goes to the cover (-1) at page 0, not to page 0 of
        // the same chapter.
        LibraryApplication.getInstance().getBookWidget().moveToPage(1);
        tapPage();
        click(R.id.tv_previous);
        assertEquals(-1, settings.getChapterIndex());
        assertEquals(0, settings.getPageIndex());
        tapPage();
        // On the cover previous is disabled, and a click on it anyway leaves the chapter
        // unchanged.
        assertFalse(activity.findViewById(R.id.tv_previous).isEnabled());
        click(R.id.tv_previous);
        assertEquals(-1, settings.getChapterIndex());

        tapPage();
        activity.onBackPressed();
        settle();
        assertFalse(activity.isMenuOpened());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dayNightSwitchesFromMoreMenuAndOptionsMenu() throws Exception {
        SettingsManager.getInstance().setChapterIndex(2);
        startBook();
        assertFalse(SettingsManager.getInstance().isNight());
        assertDay(false);

        tapPage();
        click(R.id.tv_more);
        assertTrue(activity.isMenuMoreOpened());
        click(R.id.tv_day_night);
        assertFalse(activity.isMenuMoreOpened());
        assertTrue(SettingsManager.getInstance().isNight());
        assertDay(true);

        // The switch may start a reload, so the options-menu switch is tried only after loading is
        // over.
        waitUntil(() -> !activity.m_loading);
        shadowOf(activity).clickMenuItem(R.id.menu_day_night);
        assertFalse(SettingsManager.getInstance().isNight());
        assertDay(false);
    }

    /**
     * Samples the page a quarter of its width in and halfway down its top padding. An average of
     * red, green and blue under 128 counts as dark, so a pixel of 40, 40, 40 averages 40 and means
     * night.
     */
    private void assertDay(boolean night) {
        Bitmap screen = draw();
        View page = activity.findViewById(R.id.bw_book);
        int[] at = new int[2];
        page.getLocationInWindow(at);
        int pixel = screen.getPixel(at[0] + page.getWidth() / 4, at[1] + page.getPaddingTop() / 2);
        int light = (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 3;
        assertEquals(night, light < 128);
        int back = activity.getResources().getColor(night ? R.color.back_activity_night : R.color.back_activity_day);
        assertEquals(back, ((ColorDrawable) activity.findViewById(R.id.ll_activity).getBackground()).getColor());
    }

    /**
     * A press and release at the page centre with the same time and place make a tap rather than a
     * drag.
     */
    private void tapPage() {
        View page = activity.findViewById(R.id.bw_book);
        long t = SystemClock.uptimeMillis();
        float x = page.getWidth() / 2f, y = page.getHeight() / 2f;
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }
}
