package com.book.ad;

import android.view.View;

/**
 * Answers of AdHolder.initAD: whether the banner loaded, and the banner view to put on screen.
 */
public interface AdHolderListener {

    void onAdLoaded();

    void onAdFailedToLoad();

    /**
     * Hands over the banner view; the implementer decides where it is attached.
     */
    void addView(View adView);
}
