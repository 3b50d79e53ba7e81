/*
 * Checks the banner area against network state over two launches of the reader. With a network the
 * ad container is visible, and the stored flag and ad height are set. After a restart with no
 * active network the container is gone and the flag is cleared. Between the launches a remembered
 * line index equal to the chapter's total line count is stored, so the second layout must land on
 * the last page.
 */
package com.book.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.book.R;
import com.book.ReaderHarness;
import com.cyrinix.book.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class BookActivityTest extends ReaderHarness {

    @Test
    public void bannerShowsWithNetworkAndHidesWithoutAndPageIsLaidOutAgainOnce() throws Exception {
        SettingsManager.getInstance().setChapterIndex(2);
        SettingsManager.getInstance().setLastShowAd(false);
        startBook();
        settle();
        draw();
        SettingsManager settings = SettingsManager.getInstance();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adContainer).getVisibility());
        assertTrue(settings.isLastShowAd());
        assertTrue(settings.getAdHeight() > 0);
        // a layout redone for the banner goes to the page of the remembered line: the chapter's last
        int lines = 0;
        // Summing line counts over all pages gives an index at the chapter's end. For example,
        // pages of 20, 20 and 7 lines give 47, which the second launch must map to the last page.
        for (int i = 0; i < shownChapter().getPageCount(); i++) {
            lines += shownChapter().getPageText(i).getLineCount();
        }
        settings.setLastPageLineIndex(lines);

        controller.pause().stop().destroy();
        resetSingletons();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports no connectivity, the case that should
        // hide the banner.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        startBook();
        settle();
        draw();
        settings = SettingsManager.getInstance();
        assertEquals(View.GONE, activity.findViewById(R.id.adContainer).getVisibility());
        assertFalse(settings.isLastShowAd());
        assertEquals(shownChapter().getPageCount() - 1, settings.getPageIndex());
        assertTrue(settings.getPageIndex() > 0);

        // Setting page 0 and drawing again checks that the layout for the missing banner is not
        // redone, since a redo would pull the page back to the remembered line.
        settings.setPageIndex(0);
        draw();
        assertEquals(0, settings.getPageIndex());
    }
}
