package com.book;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.book.activity.BookActivity;
import com.cyrinix.book.LibraryApplication;
import com.cyrinix.book.SettingsManager;
import com.cyrinix.book.text.Chapter;
import com.cyrinix.book.util.BookmarkAnalyzer;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the reader as Android does (the manifest's launcher) and drives it: the app's singletons
 * outlive a test inside Robolectric's sandbox, so each test starts them afresh.
 */
public abstract class ReaderHarness {
    protected ActivityController<? extends Activity> controller;
    protected BookActivity activity;

    @Before
    public void resetSingletons() throws Exception {
        // Nulls the static instance fields. The names must match those fields, or getDeclaredField
        // throws NoSuchFieldException.
        setStatic(SettingsManager.class, "m_instance");
        setStatic(BookmarkAnalyzer.class, "m_instance");
    }

    private static void setStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        // Lets a field that is not public be written.
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Starts the launcher activity of the manifest and waits until the book has loaded. */
    @SuppressWarnings("unchecked")
    protected BookActivity startBook() throws Exception {
        // Takes the launcher from the manifest, so the test starts whatever activity users start.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        controller = Robolectric.buildActivity(type, launch).setup();
        // The cast fails unless the launcher activity is a BookActivity.
        activity = (BookActivity) controller.get();
        waitUntil(new Condition() {
            public boolean done() {
                // Draws each round so layout and drawing run before the check.
                draw();
                return LibraryApplication.getInstance().isReady()
                        && activity.findViewById(R.id.progressView).getVisibility() == View.GONE;
            }
        });
        return activity;
    }

    protected interface Condition {
        boolean done();
    }

    /** Runs the main looper (Picasso and the flip thread work on their own threads) until done. */
    protected void waitUntil(Condition condition) throws Exception {
        // 500 rounds with a 20 ms sleep each give roughly 10 seconds before timing out.
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.done()) {
                return;
            }
            // The sleep gives background threads time to work. idle runs only what is queued on
            // the main looper.
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper past the menus' 500 ms animations and the ad's delayed posts. */
    protected static void settle() {
        // 600 ms covers the 500 ms animations with a margin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Clicks a view of the reader, lets it settle and draws the result. */
    protected void click(int id) {
        // performClick runs the click listener at once; settle then runs the delayed posts.
        activity.findViewById(id).performClick();
        settle();
        draw();
    }

    /** The chapter the reader shows. */
    protected static Chapter shownChapter() {
        // Null until a chapter has been made current.
        return LibraryApplication.getInstance().getBookWidget().getPageDrawer().getChapterCache().getCurrentChapter();
    }

    /** Draws the whole window into a bitmap, as the screen would show it. */
    protected Bitmap draw() {
        View root = activity.getWindow().getDecorView();
        // Needs a laid-out window, because createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }
}
