/*
 * Changes font size, day font colour and keep-screen-on on the config screen while the reader is
 * on the last page of a content chapter. It then checks that the reader lays out again with fewer
 * lines per page, still shows the line it was on, and holds no wake lock. It also checks that all
 * three values survive a restart. Each change is read back both from the settings and from the row
 * that shows it.
 */
package com.cyrinix.book.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.book.ReaderHarness;
import com.cyrinix.book.LibraryApplication;
import com.cyrinix.book.R;
import com.cyrinix.book.SettingsManager;
import com.cyrinix.book.text.TextCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ConfigActivityTest extends ReaderHarness {

    /**
     * Clicks the row and idles the main looper, so dialogs or updates posted by the click are done
     * before the caller checks them.
     */
    private static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * True only when row 4's image is a BitmapDrawable holding a bitmap, which is how the option
     * shows as on.
     */
    private static boolean checkShown(ListView list) {
        Drawable mark = ((ImageView) row(list, 4).findViewById(R.id.config_value_image)).getDrawable();
        return mark instanceof BitmapDrawable && ((BitmapDrawable) mark).getBitmap() != null;
    }

    /**
     * Depth-first search for the first view whose class name ends with name, so a custom view can
     * be found without an id or a compile-time type.
     */
    private static View findByClassName(View view, String name) {
        if (view.getClass().getName().endsWith(name)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByClassName(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void settingsChangeRelayoutAndSurviveRestart() throws Exception {
        startBook();
        SettingsManager settings = SettingsManager.getInstance();
        activity.onMenu();
        click(R.id.tv_next);
        int chapterId = settings.getChapterIndex();
        LibraryApplication.getInstance().getBookWidget().moveToPage(shownChapter().getPageCount() - 1);
        draw();
        int linesBefore = shownChapter().getPageText(0).getLineCount();
        // The cursor of the shown position is kept so that, after the relayout, the page chosen
        // can be checked to contain it.
        TextCursor cursor = shownChapter().getCurrentCursor();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        activity.onMenu();
        click(R.id.tv_more);
        click(R.id.tv_config);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        controller.pause();
        ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class, intent).setup().get();
        ListView rows = (ListView) config.findViewById(R.id.lv_config);

        int oldSize = settings.getFontSize();
        tap(rows, 0);
        ListView sizes = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // The last size offered is taken as the largest; its label is a number with an sp suffix,
        // so "24sp" parses to 24.
        int last = sizes.getCount() - 1;
        int newSize = Integer.parseInt(sizes.getItemAtPosition(last).toString().replace("sp", ""));
        assertTrue(newSize > oldSize);
        tap(sizes, last);
        assertEquals(newSize, settings.getFontSize());
        assertEquals(newSize + "sp", ((TextView) row(rows, 0).findViewById(R.id.config_value_text)).getText().toString());

        int oldColor = settings.getFontColorDay();
        tap(rows, 2);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        View ring = findByClassName(picker.getWindow().getDecorView(), "ColorPickerView");
        float density = config.getResources().getDisplayMetrics().density;
        // The ring is taken to be 200 dp square, so its centre in pixels is half the rounded
        // width, using integer division. At density 1.5 the width is 300 and the centre is 150;
        // the press lands 65 dp to the right of it.
        float center = Math.round(200 * density) / 2;
        long now = SystemClock.uptimeMillis();
        // a press on the ring's right-hand side, at angle 0, picks its first colour (red)
        ring.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, center + 65 * density, center, 0));
        ring.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, center + 65 * density, center, 0));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Red must differ from the old colour, or the equality below could pass with no change
        // made.
        assertNotEquals(oldColor, Color.RED);
        assertEquals(Color.RED, settings.getFontColorDay());
        ImageView swatch = (ImageView) row(rows, 2).findViewById(R.id.config_value_image);
        assertEquals(Color.RED, ((ShapeDrawable) swatch.getBackground()).getPaint().getColor());

        assertTrue(checkShown(rows));
        tap(rows, 4);
        assertFalse(settings.isStayScreen());
        assertFalse(checkShown(rows));

        config.onBackPressed();
        controller.resume();
        // Waits until the larger font leaves page 0 with fewer lines than before and loading is
        // over; drawing on each round lets the layout advance.
        waitUntil(new Condition() {
            public boolean done() {
                draw();
                return shownChapter().getPageText(0).getLineCount() < linesBefore && !activity.m_loading;
            }
        });
        draw();
        assertEquals(chapterId, settings.getChapterIndex());
        assertTrue(shownChapter().getPageText(settings.getPageIndex()).isContains(cursor));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // The restart proves each setting was stored, and that with the option off the reader does
        // not take the wake lock again.
        controller.pause().stop().destroy();
        resetSingletons();
        startBook();
        settings = SettingsManager.getInstance();
        assertEquals(newSize, settings.getFontSize());
        assertEquals(Color.RED, settings.getFontColorDay());
        assertFalse(settings.isStayScreen());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
