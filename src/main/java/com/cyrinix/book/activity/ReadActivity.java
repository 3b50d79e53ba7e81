/*
 * Drives an abstract reading screen that hosts the application's book widget and two slide-up menu
 * panels. Chapter navigation, bookmarks, the catalog and day/night switching all go through the
 * shared SettingsManager and BookResource singletons. Each navigation step writes the chapter and
 * page index into SettingsManager and then asks the book widget to update. Each panel is parked
 * just below the activity's bottom edge and animated up or down, and its open state is read back
 * from its Y position rather than stored. onResume starts a background refresh and a redraw timer,
 * and onPause stops the timer and releases the wake lock.
 */
package com.cyrinix.book.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrinix.book.LibraryApplication;
import com.cyrinix.book.R;
import com.cyrinix.book.SettingsManager;
import com.cyrinix.book.resource.BookResource;
import com.cyrinix.book.resource.ChapterResource;
import com.cyrinix.book.util.BookmarkAnalyzer;
import com.cyrinix.book.widget.BookWidget;

import java.util.Timer;
import java.util.TimerTask;

public abstract class ReadActivity extends Activity
{
    /**
     * Request codes that let onActivityResult tell a catalog pick from a bookmark pick.
     */
    private static final int REQUEST_CODE_CHAPTER = 1;
    private static final int REQUEST_CODE_BOOKMARK = 2;

    private final boolean REGISTER_FLAG = true;

    /**
     * Created in onResume and cancelled and nulled in onPause, so at most one timer runs while the
     * activity is in the foreground.
     */
    private Timer m_clockTimer = null;


    /**
     * Created lazily by acquireLock and reused across resumes; it is acquired only when the
     * stay-screen setting is on.
     */
    PowerManager.WakeLock m_wakeLock;

    /**
     * The bottom edge of llActivity is the reference for both panels: hidden means Y equals that
     * bottom, shown means Y equals bottom minus the panel height.
     */
    protected LinearLayout llActivity;
    protected LinearLayout llMenu;
    protected LinearLayout llMenuMore;

    TextView tvPrevious;
    TextView tvCatalog;
    TextView tvNext;
    TextView tvBookmarkList;
    TextView tvBookmarkAdd;
    TextView tvMore;

    TextView tvDayNight;
    TextView tvConfig;
    TextView tvAbout;

    /**
     * True while the background refresh started in onResume runs, and onOptionsItemSelected
     * handles no item during that time.
     */
    protected boolean m_loading;

    /**
     * Builds the lock once with SCREEN_BRIGHT_WAKE_LOCK to keep the screen bright and
     * ON_AFTER_RELEASE so releasing it restarts the user-activity timeout instead of dimming at
     * once. The isHeld check stops repeated resumes from acquiring it again, because wake locks
     * are reference counted by default.
     */
    private void acquireLock()
    {
        if (m_wakeLock == null)
        {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            m_wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "");
        }


        if (!m_wakeLock.isHeld())
        {
            m_wakeLock.acquire();
        }
    }


    /**
     * Asks BookResource for the content chapter after the current index; at the last chapter it
     * gets null and nothing changes. Otherwise the page resets to 0 so reading starts at the top
     * of the new chapter.
     */
    private void nextChapter()
    {
        SettingsManager settingsManager = SettingsManager.getInstance();
        int chapterId = settingsManager.getChapterIndex();
        BookResource bookResource = BookResource.getInstance();
        ChapterResource nextChapterResource = bookResource.getNextContentChapterResource(chapterId);
        if (nextChapterResource != null)
        {
            // Both indices are written before update so the widget reads the new position.
            settingsManager.setChapterIndex(nextChapterResource.m_id);
            settingsManager.setPageIndex(0);
            LibraryApplication.getInstance().getBookWidget().update(false);
        }
    }

    private void onShow()
    {
    }

    /**
     * Mirror of nextChapter: at the first content chapter the lookup returns null and the position
     * stays as it is.
     */
    private void previousChapter()
    {
        SettingsManager settingsManager = SettingsManager.getInstance();
        int chapterId = settingsManager.getChapterIndex();

        BookResource bookResource = BookResource.getInstance();
        ChapterResource prevChapterResource = bookResource.getPrevContentChapterResource(chapterId);
        if (prevChapterResource != null)
        {
            settingsManager.setChapterIndex(prevChapterResource.m_id);
            settingsManager.setPageIndex(0);
            LibraryApplication.getInstance().getBookWidget().update(false);
        }
    }

    /**
     * Open is judged from position: the panel counts as open once its top is above the bottom edge
     * minus half its height. For a bottom of 1920 and a height of 300 the threshold is 1770, so
     * hidden (Y 1920) gives false and shown (Y 1620) gives true. During an animation the answer
     * flips at the halfway point.
     */
    public boolean isMenuOpened()
    {
        return llMenu.getY() < llActivity.getBottom() - llMenu.getHeight() / 2;
    }

    public boolean isMenuMoreOpened()
    {
        return llMenuMore.getY() < llActivity.getBottom() - llMenuMore.getHeight() / 2;
    }

    /**
     * Called from the background thread that onResume starts. It skips the work when the
     * application has no book widget and otherwise runs updateCursor, clear and refresh in that
     * order.
     */
    private void refreshMatter()
    {
        BookWidget bookWidget = LibraryApplication.getInstance().getBookWidget();
        if (bookWidget != null)
        {
            bookWidget.updateCursor();
            bookWidget.clear();
            bookWidget.refresh();
        }
    }

    /**
     * Does nothing when no lock was ever created or it is not held, so onPause can call it whether
     * or not the stay-screen setting was on.
     */
    private void releaseLock()
    {
        if (m_wakeLock != null && m_wakeLock.isHeld())
        {
            m_wakeLock.release();
        }
    }

    @Override
    public int getRequestedOrientation()
    {
        return super.getRequestedOrientation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cancelled or failed results leave the reading position untouched.
        if (resultCode == RESULT_OK)
        {
            SettingsManager settingsManager = SettingsManager.getInstance();
            switch (requestCode)
            {
                case REQUEST_CODE_CHAPTER:
                {
                    // A missing extra yields -1.
                    int selectedChapterId = data.getIntExtra("chapter_id", -1);
                    int chapterIndex = settingsManager.getChapterIndex();

                    // Picking the chapter already open keeps the current page; only a different
                    // chapter resets the page to 0.
                    if (selectedChapterId != chapterIndex)
                    {
                        settingsManager.setChapterIndex(selectedChapterId);
                        settingsManager.setPageIndex(0);
                        LibraryApplication.getInstance().getBookWidget().update(false);
                    }
                }
                break;

                case REQUEST_CODE_BOOKMARK:
                {
                    // A bookmark restores both its chapter and its exact page, even when the
                    // chapter is unchanged.
                    int chapterId = data.getIntExtra("chapter_id", -1);
                    int pageIndex = data.getIntExtra("page_index", -1);
                    settingsManager.setChapterIndex(chapterId);
                    settingsManager.setPageIndex(pageIndex);
                    LibraryApplication.getInstance().getBookWidget().update(false);
                }
                break;
            }
        }
        // The superclass sees every result, handled or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so these calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        customStatusBar();

        // Passes this activity to the application before the layout is inflated.
        LibraryApplication.getInstance().init(this);

        setContentView(getContentResId());
        llMenu = (LinearLayout) findViewById(R.id.ll_menu);
        // Layouts without ll_menu skip all main-menu wiring.
        if (llMenu != null)
        {
            // One-shot listener: after the first layout, the panel height is known, so the panel
            // is moved just below the bottom edge and only then made visible. Removing the
            // listener keeps later layouts from snapping an open panel back down.
            llMenu.addOnLayoutChangeListener(new OnLayoutChangeListener()
            {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
                {
                    v.removeOnLayoutChangeListener(this);
                    llMenu.setY(llActivity.getBottom());
                    llMenu.setVisibility(View.VISIBLE);
                }
            });

            tvPrevious = (TextView) llMenu.findViewById(R.id.tv_previous);
            // Each button closes the menu first so the panel slides away while its action runs.
            tvPrevious.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    closeMenu();
                    previousChapter();
                }
            });

            tvCatalog = (TextView) llMenu.findViewById(R.id.tv_catalog);
            // The catalog screen returns a chapter_id that is handled under REQUEST_CODE_CHAPTER.
            tvCatalog.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    closeMenu();
                    Intent intent = new Intent(ReadActivity.this, ChaptersActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_CHAPTER);
                }

            });

            tvNext = (TextView) llMenu.findViewById(R.id.tv_next);
            tvNext.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    closeMenu();
                    nextChapter();
                }
            });

            tvBookmarkList = (TextView) llMenu.findViewById(R.id.tv_bookmark_list);
            tvBookmarkList.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    closeMenu();
                    Intent intent = new Intent(ReadActivity.this, BookmarksActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_BOOKMARK);
                }
            });

            tvBookmarkAdd = (TextView) llMenu.findViewById(R.id.tv_bookmark_add);
            tvBookmarkAdd.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    closeMenu();
                    addBookmark();
                }
            });

            tvMore = (TextView) llMenu.findViewById(R.id.tv_more);
            // Swaps the main panel for the secondary one.
            tvMore.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    closeMenu();
                    openMenuMore();
                }
            });
        }

        llMenuMore = (LinearLayout)findViewById(R.id.ll_menu_more);
        if (llMenuMore != null)
        {
            // Same one-shot placement as the main panel, so the secondary panel also starts hidden
            // below the bottom edge.
            llMenuMore.addOnLayoutChangeListener(new OnLayoutChangeListener()
            {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
                {
                    v.removeOnLayoutChangeListener(this);
                    llMenuMore.setY(llActivity.getBottom());
                    llMenuMore.setVisibility(View.VISIBLE);
                }
            });

            tvDayNight = (TextView) llMenuMore.findViewById(R.id.tv_day_night);
            // Flips the night flag and redraws the page, then runs the subclass hook and recolours
            // the system bars to match the new mode.
            tvDayNight.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    closeMenuMore();
                    SettingsManager settingsManager = SettingsManager.getInstance();
                    boolean night = settingsManager.isNight();
                    settingsManager.setNight(!night);
                    LibraryApplication.getInstance().getBookWidget().refresh();
                    refreshDayNight();
                    customStatusBar();
                }
            });

            tvConfig = (TextView) llMenuMore.findViewById(R.id.tv_config);
            tvConfig.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    closeMenuMore();
                    startActivity(new Intent(ReadActivity.this, ConfigActivity.class));
                }
            });

            tvAbout = (TextView)llMenuMore.findViewById(R.id.tv_about);
            tvAbout.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    closeMenuMore();
                    startActivity(new Intent(ReadActivity.this, BookInfoActivity.class));
                }
            });
        }
    }

    /**
     * Only on Lollipop and later. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed before
     * setStatusBarColor and setNavigationBarColor take effect. The status bar and the navigation
     * bar get the same colour, chosen by the night setting.
     */
    @SuppressLint("NewApi")
    public void customStatusBar()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            int colorId;
            if (SettingsManager.getInstance().isNight())
            {
                colorId = R.color.navigation_bar_dark;
            }
            else
            {
                colorId = R.color.navigation_bar_light;
            }

            getWindow().setStatusBarColor(ContextCompat.getColor(ReadActivity.this, colorId));
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, colorId));
        }
    }

    /**
     * When either panel is up, back closes it instead of leaving the screen.
     */
    @Override
    public void onBackPressed()
    {
        if (isMenuOpened() || isMenuMoreOpened())
        {
            onMenu();
        }
        else
        {
            super.onBackPressed();
        }
    }


    @Override
    protected void onDestroy()
    {
        // The application's reference to this activity is cleared before the superclass tears the
        // activity down.
        LibraryApplication.getInstance().clearActivity();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_read, menu);
        getResources().getColor(R.color.fore_night);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Runs just before the main panel opens so the buttons match the current position. For
     * example, on the first content chapter the previous lookup is null and Previous is disabled.
     * Add Bookmark is disabled when the current chapter and page already hold a bookmark.
     */
    private void updateMenu()
    {
        if (llMenu != null)
        {
            SettingsManager settingsManager = SettingsManager.getInstance();
            int chapterId = settingsManager.getChapterIndex();
            int pageIndex = settingsManager.getPageIndex();
            BookResource bookResource = BookResource.getInstance();
            boolean enabled = (bookResource.getPrevContentChapterResource(chapterId) != null);
            tvPrevious.setEnabled(enabled);

            enabled = (bookResource.getNextContentChapterResource(chapterId) != null);
            tvNext.setEnabled(enabled);

            enabled = !BookmarkAnalyzer.getInstance(this).isBookmark(chapterId, pageIndex);
            tvBookmarkAdd.setEnabled(enabled);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The superclass result is not used; this method returns its own processed flag.
        super.onOptionsItemSelected(item);

        boolean processed = false;

        // 正在加载书籍时，不予处理
        if (!m_loading)
        {
            if (item.getItemId() == R.id.menu_previous)
            {
                previousChapter();
                processed = true;
            }
            else if (item.getItemId() == R.id.menu_catalog)
            {
                Intent intent = new Intent(ReadActivity.this, ChaptersActivity.class);
                startActivityForResult(intent, REQUEST_CODE_CHAPTER);
                processed = true;
            }
            else if (item.getItemId() == R.id.menu_next)
            {
                nextChapter();
                processed = true;
            }
            else if (item.getItemId() == R.id.menu_bookmark_list)
            {
                Intent intent = new Intent(ReadActivity.this, BookmarksActivity.class);
                startActivityForResult(intent, REQUEST_CODE_BOOKMARK);
            }
            else if (item.getItemId() == R.id.menu_bookmark_add)
            {
                addBookmark();
            }
            else if (item.getItemId() == R.id.menu_day_night)
            {
                SettingsManager.getInstance().setNight(!SettingsManager.getInstance().isNight());
                LibraryApplication.getInstance().getBookWidget().refresh();
                refreshDayNight();
                customStatusBar();
                processed = true;
            }
            else if (item.getItemId() == R.id.menu_config)
            {
                Intent intent = new Intent(ReadActivity.this, ConfigActivity.class);
                startActivity(intent);
                processed = true;
            }
            else if (item.getItemId() == R.id.menu_about)
            {
                Intent intent = new Intent(ReadActivity.this, BookInfoActivity.class);
                startActivity(intent);
                processed = true;
            }
        }
        return processed;
    }

    /**
     * 禁用在后台运行的定时器
     */
    @Override
    protected void onPause()
    {
        // The lock is released as soon as the screen leaves the foreground.
        releaseLock();

        if (m_clockTimer != null)
        {
            // A cancelled Timer cannot take new tasks, so it is nulled and onResume builds a new
            // one.
            m_clockTimer.cancel();
            m_clockTimer = null;
        }
        super.onPause();

    }

    /**
     * 使能前台运行的定时器，每1分钟触发一次
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        Log.i(null, "on resume");
        SettingsManager settingsManager = SettingsManager.getInstance();
        // The screen is kept on only when the stay-screen setting is on.
        if (settingsManager.isStayScreen())
        {
            acquireLock();
        }

        (new Thread()
        {
            @Override
            public void run()
            {
                m_loading = true;
                refreshMatter();
                m_loading = false;
            }
        }).start();

        if (LibraryApplication.getInstance().getBookWidget() != null)
        {
            // post queues onShow on the UI thread to run after the widget's pending work.
            LibraryApplication.getInstance().getBookWidget().post(new Runnable()
            {
                @Override
                public void run()
                {
                    ReadActivity.this.onShow();
                }
            });
        }


        // The first redraw comes 500 ms after resume, then one every 60 000 ms. TimerTask runs on
        // the timer's own thread, so the redraw is handed to the UI thread through runOnUiThread.
        m_clockTimer = new Timer();
        m_clockTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The widget is checked on every tick because it may be gone by the time
                        // the task fires.
                        if (LibraryApplication.getInstance().getBookWidget() != null)
                        {
                            LibraryApplication.getInstance().getBookWidget().redraw();
                        }
                    }
                });
            }
        }, 500, 60 * 1000);
    }

    /**
     * Toggle: with both panels hidden it opens the main one; otherwise it closes each panel that
     * is open, which can be both at once.
     */
    public void onMenu()
    {
        if (!isMenuOpened() && !isMenuMoreOpened())
        {
            openMenu();
        }
        else
        {
            if (isMenuOpened())
            {
                closeMenu();
            }
            if (isMenuMoreOpened())
            {
                closeMenuMore();
            }
        }
    }

    /**
     * Refreshes the button states, then slides the panel over 500 ms until its bottom edge lines
     * up with the activity's bottom.
     */
    protected void openMenu()
    {
        updateMenu();
        ViewPropertyAnimator animator = llMenu.animate().setDuration(500);
        animator.y(llActivity.getBottom() - llMenu.getHeight());
        animator.start();
    }

    /**
     * Moves the panel back to Y equal to the activity's bottom, which puts it fully below the
     * visible area.
     */
    protected void closeMenu()
    {
        ViewPropertyAnimator animator = llMenu.animate().setDuration(500);
        animator.y(llActivity.getBottom());
        animator.start();
    }

    protected void openMenuMore()
    {
        ViewPropertyAnimator animator = llMenuMore.animate().setDuration(500);
        animator.y(llActivity.getBottom() - llMenuMore.getHeight());
        animator.start();
    }

    protected void closeMenuMore()
    {
        ViewPropertyAnimator animator = llMenuMore.animate().setDuration(500);
        animator.y(llActivity.getBottom());
        animator.start();
    }

    /**
     * Asks for a title in a dialog. OK stays disabled until the trimmed text is non-empty, so
     * every stored bookmark has a non-blank title.
     */
    public void addBookmark()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // title in editText
        final EditText editText = new EditText(this);

        final SettingsManager settingsManager = SettingsManager.getInstance();

        // dialog title
        builder.setTitle(R.string.dialog_bookmark_add);
        // add the editText to user view
        builder.setView(editText);

        // positive button handler
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The chapter and page are read when OK is pressed, not when the dialog opened.
                String title = editText.getText().toString().trim();
                int chapterId = settingsManager.getChapterIndex();
                int pageIndex = settingsManager.getPageIndex();
                BookmarkAnalyzer.getInstance(ReadActivity.this).addBookmark(title, chapterId, pageIndex);
                dialog.dismiss();
            }
        });

        // negative button handler
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        // show this dialog
        AlertDialog dialog = builder.show();
        // getButton returns the button only after the dialog has been shown, so this comes after
        // builder.show().
        final Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setEnabled(false);

        editText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                String title = s.toString().trim();
                // For example, "  " trims to "" and keeps OK disabled, while " a " trims to "a"
                // and enables it.
                button.setEnabled(!title.isEmpty());
            }
        });
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation)
    {
        super.setRequestedOrientation(requestedOrientation);
    }

    /**
     * Empty hook that subclasses override to restyle their own views; it is called after the night
     * flag flips.
     */
    protected void refreshDayNight()
    {

    }

    /**
     * Layout resource that onCreate inflates; the ll_menu and ll_menu_more panels in it are
     * optional.
     */
    abstract protected int getContentResId();
}
