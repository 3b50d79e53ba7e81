/*
 * Opens the about screen from the reader's more menu and checks that it shows the cover resource
 * and the name, author, category and description from the constants. It then checks that leaving
 * the screen brings the reader back to the same chapter and page. The about activity is built from
 * the intent the reader started, with the reader paused in between.
 */
package com.cyrinix.book.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.book.ReaderHarness;
import com.cyrinix.book.Constants;
import com.cyrinix.book.LibraryApplication;
import com.cyrinix.book.R;
import com.cyrinix.book.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class BookInfoActivityTest extends ReaderHarness {

    /**
     * Returns the shown text of the TextView with this id on the about screen.
     */
    private static String text(BookInfoActivity about, int id) {
        return ((TextView) about.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutShowsBookDetailsAndReturnsToSamePage() throws Exception {
        startBook();
        SettingsManager settings = SettingsManager.getInstance();
        // Going to the next chapter and then to page 1 leaves the cover's first page, so a return
        // to the start would fail the asserts at the end.
        activity.onMenu();
        click(R.id.tv_next);
        LibraryApplication.getInstance().getBookWidget().moveToPage(1);
        draw();
        int chapterId = settings.getChapterIndex();

        activity.onMenu();
        click(R.id.tv_more);
        click(R.id.tv_about);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        controller.pause();
        BookInfoActivity about = Robolectric.buildActivity(BookInfoActivity.class, intent).setup().get();
        Drawable cover = ((ImageView) about.findViewById(R.id.iv_cover)).getDrawable();
        assertNotNull(cover);
        assertEquals(Constants.COVER_RES_ID, shadowOf(cover).getCreatedFromResId());
        String[][] shown = {
                {Constants.APP_INFO_NAME, text(about, R.id.tv_name)},
                {Constants.APP_INFO_AUTHOR, text(about, R.id.tv_author)},
                {Constants.APP_INFO_CATEGORY, text(about, R.id.tv_category)},
                {Constants.APP_INFO_DESCRIPTION, text(about, R.id.tv_description)}};
        for (String[] pair : shown) {
            // A blank constant would let the equality below pass against an empty view, so each
            // value must also hold visible text.
            assertFalse(pair[0].trim().isEmpty());
            assertEquals(pair[0], pair[1]);
        }

        about.onBackPressed();
        assertTrue(about.isFinishing());
        controller.resume();
        // Drawing inside the wait lets the reader finish any reload started by resume; the wait
        // ends once its loading flag is cleared.
        waitUntil(new Condition() {
            public boolean done() {
                draw();
                return !activity.m_loading;
            }
        });
        draw();
        assertEquals(chapterId, settings.getChapterIndex());
        assertEquals(1, settings.getPageIndex());
        assertEquals(chapterId, shownChapter().getId());
    }
}
