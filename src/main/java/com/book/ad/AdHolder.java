/*
 * Ad lifecycle operations BookActivity calls: createAd, then initAD, show, hide, pause, resume,
 * destroyAd.
 */
package com.book.ad;

import android.content.Context;

public interface AdHolder {

    void createAd(Context context);

    void destroyAd();

    void showAdView();

    void hideAdView();

    void pauseAd();

    void resumeAd();

    void initAD(boolean isNight, boolean tablet, AdHolderListener adListener);

}
