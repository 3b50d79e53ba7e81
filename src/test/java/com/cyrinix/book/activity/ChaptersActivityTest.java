/*
 * Drives the catalog screen that lists the chapter tree. Tapping the part row expands it instead
 * of closing the screen, and picking a chapter returns its id as chapter_id. The result is handed
 * back to the reader by hand: a new chapter opens at page 0, choosing the chapter already shown
 * keeps the current page, and backing out returns RESULT_CANCELED and changes nothing. A second
 * test checks how the adapter maps row positions to chapter ids.
 */
package com.cyrinix.book.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.cyrinix.book.R;
import com.book.ReaderHarness;
import com.cyrinix.book.LibraryApplication;
import com.cyrinix.book.SettingsManager;
import com.cyrinix.book.adapter.ChaptersAdapter;
import com.cyrinix.book.resource.BookResource;
import com.cyrinix.book.resource.ChapterResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ChaptersActivityTest extends ReaderHarness {

    private ShadowActivity.IntentForResult request;
    private ChaptersActivity catalog;
    private ListView list;

    /**
     * Clicks the catalog item, checks that the started activity is the chapters screen and builds
     * it from that intent, so its result can go back through request.
     */
    private void openCatalog() {
        activity.findViewById(R.id.tv_catalog).performClick();
        request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ChaptersActivity.class.getName(), request.intent.getComponent().getClassName());
        catalog = Robolectric.buildActivity(ChaptersActivity.class, request.intent).setup().get();
        list = (ListView) catalog.findViewById(R.id.lv_chapters);
    }

    /**
     * Taps a row using a freshly built row view; the position also serves as the item id.
     */
    private void tapRow(int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Delivers whatever code and intent the catalog set, including a cancel, then draws so the
     * reader applies it.
     */
    private void handBack() {
        shadowOf(activity).receiveResult(request.intent, shadowOf(catalog).getResultCode(), shadowOf(catalog).getResultIntent());
        draw();
    }

    @Test
    public void pickChapterFromCatalogMovesReader() throws Exception {
        startBook();
        SettingsManager settings = SettingsManager.getInstance();
        assertEquals(-1, settings.getChapterIndex());

        openCatalog();
        // Collapsed, the list shows the part and the two top-level chapters (3 rows). Expanding
        // the part inserts its two children, making 5, and the second child, at row 2, is
        // part.get(1).
        assertEquals(3, list.getCount());
        ChapterResource part = (ChapterResource) list.getItemAtPosition(0);
        assertFalse(part.isExpanded());
        tapRow(0);
        assertTrue(part.isExpanded());
        assertEquals(5, list.getCount());
        assertFalse(catalog.isFinishing());
        ChapterResource second = (ChapterResource) list.getItemAtPosition(2);
        assertSame(part.get(1), second);
        tapRow(2);
        assertTrue(catalog.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(catalog).getResultCode());
        assertEquals(second.m_id, shadowOf(catalog).getResultIntent().getIntExtra("chapter_id", 0));
        handBack();
        assertEquals(second.m_id, settings.getChapterIndex());
        assertEquals(0, settings.getPageIndex());
        assertEquals(second.m_id, shownChapter().getId());
        assertTrue(shownChapter().getPageCount() > 1);

        LibraryApplication.getInstance().getBookWidget().moveToPage(1);
        draw();
        openCatalog();
        // Picking the chapter already shown, while on page 1, must leave the reader on page 1
        // rather than reopen the chapter at page 0.
        tapRow(0);
        tapRow(2);
        handBack();
        assertEquals(second.m_id, settings.getChapterIndex());
        assertEquals(1, settings.getPageIndex());

        openCatalog();
        catalog.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(catalog).getResultCode());
        handBack();
        assertEquals(second.m_id, settings.getChapterIndex());
        assertEquals(1, settings.getPageIndex());
    }

    @Test
    public void adapterMapsRowsToChapterTree() {
        BookResource book = BookResource.getInstance();
        book.get(0).setExpanded(true);
        ChaptersAdapter adapter = new ChaptersAdapter(RuntimeEnvironment.getApplication(), book);
        // Expected row ids are 1, 4 and 5 here. A position past the last row gives null rather
        // than an exception.
        int[] collapsed = {1, 4, 5};
        assertEquals(collapsed.length, adapter.getCount());
        for (int row = 0; row < collapsed.length; row++) {
            assertEquals(collapsed[row], adapter.getItem(row).m_id);
        }
        assertNull(adapter.getItem(collapsed.length));

        book.get(0).setExpanded(true);
        // With the part open, its children 2 and 3 follow it directly, and the child at row 2 has
        // nesting level 1.
        int[] expanded = {1, 2, 3, 4, 5};
        assertEquals(expanded.length, adapter.getCount());
        for (int row = 0; row < expanded.length; row++) {
            assertEquals(expanded[row], adapter.getItem(row).m_id);
        }
        assertEquals(1, adapter.getItem(2).getNestingLevel());
        assertNull(adapter.getItem(expanded.length));
    }
}
