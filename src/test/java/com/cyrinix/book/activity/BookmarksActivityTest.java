/*
 * Adds bookmarks on pages 0 and 1 of the first content chapter, then moves on, deletes one from
 * the list and checks that the deletion survives a restart. Finally it picks the remaining
 * bookmark to jump back to its chapter and page. The bookmark list is an activity built from the
 * intent the reader started for a result, and its result is delivered to the reader by hand.
 */
package com.cyrinix.book.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.book.ReaderHarness;
import com.cyrinix.book.LibraryApplication;
import com.cyrinix.book.R;
import com.cyrinix.book.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class BookmarksActivityTest extends ReaderHarness {

    /**
     * Opens the reader menu and reports whether its add-bookmark item is enabled for the current
     * page.
     */
    private boolean openMenuAndCanAdd() {
        activity.onMenu();
        settle();
        return activity.findViewById(R.id.tv_bookmark_add).isEnabled();
    }

    /**
     * Depth-first search returning the first EditText in a view tree, or null if there is none.
     * The dialog's text field is found this way rather than by id.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Requires add to be enabled, then checks that OK stays off for an empty title and for one of
     * only spaces, and turns on for a real title. After saving, add must be disabled on the same
     * page, which shows a page takes one bookmark.
     */
    private void addBookmark(String title) {
        assertTrue(openMenuAndCanAdd());
        click(R.id.tv_bookmark_add);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        EditText edit = findEditText(dialog.getWindow().getDecorView());
        assertFalse(ok.isEnabled());
        edit.setText("   ");
        assertFalse(ok.isEnabled());
        edit.setText(title);
        assertTrue(ok.isEnabled());
        ok.performClick();
        idle();
        assertFalse(openMenuAndCanAdd());
        activity.onMenu();
        settle();
    }

    private ShadowActivity.IntentForResult request;
    private BookmarksActivity list;

    /**
     * Keeps the request in a field so the result can later be delivered against the same intent.
     */
    private ListView openList() {
        click(R.id.tv_bookmark_list);
        request = shadowOf(activity).getNextStartedActivityForResult();
        list = Robolectric.buildActivity(BookmarksActivity.class, request.intent).setup().get();
        return (ListView) list.findViewById(R.id.lv_bookmarks);
    }

    /**
     * Builds a fresh row view for the position from the adapter, with no old view to reuse.
     */
    private static View row(ListView view, int position) {
        return view.getAdapter().getView(position, null, view);
    }

    private static String title(ListView view, int position) {
        return ((TextView) row(view, position).findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void addListDeleteAndJumpToBookmark() throws Exception {
        startBook();
        SettingsManager settings = SettingsManager.getInstance();
        activity.onMenu();
        settle();
        click(R.id.tv_next);
        int first = settings.getChapterIndex();
        addBookmark("The letter arrives");
        LibraryApplication.getInstance().getBookWidget().moveToPage(1);
        draw();
        addBookmark("Second page");
        activity.onMenu();
        settle();
        click(R.id.tv_next);
        assertTrue(settings.getChapterIndex() != first);

        ListView rows = openList();
        assertEquals(2, rows.getCount());
        assertEquals("The letter arrives", title(rows, 0));
        assertEquals("Second page", title(rows, 1));
        row(rows, 0).findViewById(R.id.iv_delete).performClick();
        assertEquals(1, rows.getCount());
        assertEquals("Second page", title(rows, 0));

        // The restart shows the deletion was stored, not only removed from the adapter.
        controller.pause().stop().destroy();
        resetSingletons();
        startBook();
        settings = SettingsManager.getInstance();
        rows = openList();
        assertEquals(1, rows.getCount());
        assertEquals("Second page", title(rows, 0));
        rows.performItemClick(row(rows, 0), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertTrue(list.isFinishing());
        // The list finished with RESULT_OK. Delivering its result intent is what moves the reader
        // to the bookmarked chapter at page 1.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        draw();
        assertEquals(first, settings.getChapterIndex());
        assertEquals(1, settings.getPageIndex());
        assertEquals(first, shownChapter().getId());
    }
}
