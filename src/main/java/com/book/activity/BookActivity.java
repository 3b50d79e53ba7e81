/*
 * Reading screen that adds a banner ad strip and a loading overlay to the inherited reader.
 * onCreate subscribes a one-shot end-of-loading observer that hides the progress view and restores
 * the ad container from the visibility and height saved in SettingsManager. It then creates and
 * initializes the ad, whose listener shows or hides the container and records the outcome for the
 * next launch. When the ad strip's presence differs from the last session, updatePageByAd flags
 * the shared book widget with setUpdateByAd. Pause, resume and destroy are forwarded to the
 * AdHolder.
 */
package com.book.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyrinix.book.LibraryApplication;
import com.cyrinix.book.SettingsManager;
import com.cyrinix.book.activity.ReadActivity;
import com.cyrinix.book.ad.BookWidgetAdListener;
import com.cyrinix.book.listener.EndLoadingObservable;
import com.cyrinix.book.widget.BookWidget;
import com.book.R;
import com.book.ad.AdHolder;
import com.book.ad.AdHolderImpl;
import com.book.ad.AdHolderListener;
import com.book.util.AppUtil;
import com.book.util.ScreenUtil;

public class BookActivity extends ReadActivity {

    private RelativeLayout adContainer;

    private AdHolder adHolder = new AdHolderImpl();

    private View progressView;

    /**
     * Set by initAD; showAD reads it to choose between starting initialization and revealing an ad
     * that is already set up.
     */
    private boolean adInitialized = false;

    /**
     * Becomes true once the delayed page update has run, and from then on the ad listener requests
     * no further updates.
     */
    private boolean updateByLoadingAd = false;

    /**
     * Unsubscribes itself before anything else, then posts to the UI thread; isFinishing is
     * checked again inside the Runnable because the activity can start finishing before the post
     * runs.
     */
    private EndLoadingObservable.EndLoadingObserver endLoadingObserver = new EndLoadingObservable.EndLoadingObserver() {

        @Override
        public void onEndLoading() {
            disposeEndLoadingObserver();
            if (!isFinishing()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            hideLoadingUI();
                        }
                    }
                });
            }
        }
    };

    /**
     * Nulling the field drops the observer once it is unsubscribed.
     */
    private void disposeEndLoadingObserver() {
        EndLoadingObservable.getInstance().dispose(endLoadingObserver);
        endLoadingObserver = null;
    }

    /**
     * Offline, the ad is hidden. Online, a container that is not yet visible is shown only if the
     * last session showed an ad, and a saved height above zero is applied first, so a saved 150
     * becomes the layout height before any new ad loads.
     */
    private void hideLoadingUI() {
        if (adContainer != null) {
            if (!AppUtil.isNetworkAvailable(this)) {
                hideAD();
            } else if (adContainer.getVisibility() != View.VISIBLE && SettingsManager.getInstance().isLastShowAd()) {
                adContainer.setVisibility(View.VISIBLE);
                if (SettingsManager.getInstance().getAdHeight() > 0) {
                    adContainer.getLayoutParams().height = SettingsManager.getInstance().getAdHeight();
                }

            }
        }
        // The progress overlay is removed whichever branch ran above.
        progressView.setVisibility(View.GONE);
    }

    @Override
    protected int getContentResId() {
        return R.layout.activity_book;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate inflates the layout, or it would not apply
        // to the views.
        this.setTheme(R.style.AppTheme_Main);
        super.onCreate(savedInstanceState);
        progressView = findViewById(R.id.progressView);
        EndLoadingObservable.getInstance().subscribe(endLoadingObserver);

        // llActivity and adContainer must be assigned before refreshDayNight, which colors both of
        // them.
        llActivity = (LinearLayout) findViewById(R.id.ll_activity);
        adContainer = (RelativeLayout) findViewById(R.id.adContainer);

        refreshDayNight();

        // createAd must come before initAD; AdHolderImpl.initAD returns without doing anything
        // when no AdView exists.
        adHolder.createAd(this);

        // Registered on the application singleton so the refresh listener and updatePageByAd can
        // reach the widget; onDestroy clears it again.
        LibraryApplication.getInstance().setBookWidget((BookWidget) findViewById(R.id.bw_book));

        initAD();

        if (!AppUtil.isNetworkAvailable(this)) {
            hideAD();
        }

        // Each widget refresh resumes the ad on the UI thread; resumeAd resumes only a visible
        // AdView.
        LibraryApplication.getInstance().getBookWidget().setBookWidgetAdListener(new BookWidgetAdListener() {
            @Override
            public void onRefresh() {
                if (!isFinishing() && adHolder != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing() && adHolder != null) {
                                adHolder.resumeAd();
                            }
                        }
                    });
                }
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass handles the item first; the day/night toggle is followed by recoloring
        // the background and the ad strip.
        boolean result = super.onOptionsItemSelected(item);
        if (item.getItemId() == R.id.menu_day_night) {
            refreshDayNight();
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        adHolder.resumeAd();
    }

    @Override
    protected void onPause() {
        // The ad is paused before the superclass pause runs.
        adHolder.pauseAd();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // After the ad is destroyed, the observers are released and the global widget reference is
        // cleared, so the application singleton keeps no view of this activity.
        adHolder.destroyAd();
        disposeEndLoadingObserver();
        EndLoadingObservable.getInstance().disposeAll();
        LibraryApplication.getInstance().setBookWidget(null);
        super.onDestroy();
    }

    @Override
    protected void refreshDayNight() {
        super.refreshDayNight();
        // Night mode pairs the night background with the light strip color, and day mode pairs the
        // day background with the dark one.
        if (SettingsManager.getInstance().isNight()) {
            llActivity.setBackgroundColor(getResources().getColor(R.color.back_activity_night));
            adContainer.setBackgroundResource(R.color.menu_background_light);
        } else {
            llActivity.setBackgroundColor(getResources().getColor(R.color.back_activity_day));
            adContainer.setBackgroundResource(R.color.menu_background_dark);
        }
    }

    /**
     * Posts to the UI thread and skips the work if the activity is finishing. Both the AdView and
     * its container are hidden.
     */
    public void hideAD() {
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        adHolder.hideAdView();
                        adContainer.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Without prior initialization this only starts initAD. Otherwise it waits 200 ms, then reads
     * getMeasuredHeight and saves it together with lastShowAd, which hideLoadingUI uses to preset
     * the container on the next launch.
     */
    public void showAD() {
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        if (!adInitialized) {
                            initAD();
                        } else {
                            if (adContainer != null) {
                                adContainer.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isFinishing() && adContainer != null) {
                                            adContainer.setVisibility(View.VISIBLE);
                                            adHolder.showAdView();
                                            SettingsManager.getInstance().setLastShowAd(true);
                                            SettingsManager.getInstance().setAdHeight(adContainer.getMeasuredHeight());
                                        }
                                    }
                                }, 200);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * A page update is requested only when the strip's presence changes: on load only if the last
     * session had no ad, and on failure only if it had one. For example, with lastShowAd false, a
     * successful load triggers one update. On failure lastShowAd is cleared after this comparison;
     * on success showAD sets it after its delay.
     */
    private void initAD() {
        boolean isNight = SettingsManager.getInstance().isNight();
        adHolder.initAD(isNight, ScreenUtil.getInstance().isTablet(), new AdHolderListener() {
            @Override
            public void onAdLoaded() {
                showAD();
                if (!SettingsManager.getInstance().isLastShowAd() && !updateByLoadingAd) {
                    updatePageByAd();
                }
            }

            @Override
            public void onAdFailedToLoad() {
                hideAD();
                if (SettingsManager.getInstance().isLastShowAd() && !updateByLoadingAd) {
                    updatePageByAd();
                }
                SettingsManager.getInstance().setLastShowAd(false);
            }

            @Override
            public void addView(View adView) {
                // Called at the end of AdHolderImpl.initAD to place the AdView inside the
                // container.
                adContainer.addView(adView);
            }
        });
        // Set whatever the outcome, so later showAD calls reveal the strip instead of initializing
        // again.
        adInitialized = true;
    }

    /**
     * Waits 300 ms, then flags the widget and records updateByLoadingAd; nothing happens if the
     * activity is finishing or the widget was cleared.
     */
    private void updatePageByAd() {
        adContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && LibraryApplication.getInstance().getBookWidget() != null) {
                    LibraryApplication.getInstance().getBookWidget().setUpdateByAd(true);
                    updateByLoadingAd = true;
                }
            }
        }, 300);
    }

}
