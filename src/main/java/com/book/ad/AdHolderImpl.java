/*
 * Wraps one Google Mobile Ads banner AdView behind AdHolder. createAd initializes MobileAds and
 * builds the view, and every other method does nothing while the view is null, before createAd and
 * after destroyAd. initAD picks a size, builds a request with day or night color extras for the
 * AdMob adapter and starts loading. It forwards the load results to the AdHolderListener and
 * finally hands the view to that listener for placement.
 */
package com.book.ad;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class AdHolderImpl implements AdHolder {

    private AdView adView;

    @Override
    public void createAd(Context context) {
        MobileAds.initialize(context, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adView = new AdView(context);
    }

    @Override
    public void showAdView() {
        if (adView != null) {
            adView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideAdView() {
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    public void destroyAd() {
        // Nulling after destroy turns every later call into a no-op.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    @Override
    public void pauseAd() {
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void resumeAd() {
        // A hidden ad is not resumed, so it stays paused after pauseAd.
        if (adView != null && adView.getVisibility() == View.VISIBLE) {
            adView.resume();
        }
    }

    @Override
    public void initAD(boolean isNight, boolean tablet, final AdHolderListener adListener) {
        if (adView == null) {
            return;
        }

        final AdSize size;
        // Landscape uses the fixed banner and portrait uses the smart banner; tablets override
        // both with the leaderboard size.
        if (adView.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            size = AdSize.BANNER;
        } else {
            size = AdSize.SMART_BANNER;
        }
        // If setting the size or the unit id throws, the error is logged and reported as a load
        // failure, and the early return means the view is never added.
        try {
            adView.setAdSize(tablet ? AdSize.LEADERBOARD : size);
            adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        } catch (Exception e) {
            Log.e(e.getMessage(), e.getMessage(), e);
            if (adListener != null) {
                adListener.onAdFailedToLoad();
            }
            return;
        }

        String bgColorDay = "CFDCDE";
        String bgColorNight = "263238";

        // Extras for the AdMob adapter; each color key takes its night or day value from isNight.
        Bundle extras = new Bundle();
        extras.putString("color_bg", isNight ? bgColorNight : bgColorDay);
        extras.putString("color_bg_top", isNight ? bgColorNight : bgColorDay);
        extras.putString("color_border", isNight ? bgColorNight : bgColorDay);
        extras.putString("color_link", isNight ? "607D8B" : "536C79");
        extras.putString("color_text", isNight ? "BFBFBF" : "3D4344");
        extras.putString("color_url", isNight ? "607D8B" : "008460");
        try {
            AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            adView.loadAd(adRequest);
            // Forwarding callbacks drop the error code; the listener receives only success or
            // failure.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (adListener != null) {
                        adListener.onAdLoaded();
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    if (adListener != null) {
                        adListener.onAdFailedToLoad();
                    }
                }
            });
        } catch (Exception e) {
            if (adListener != null) {
                adListener.onAdFailedToLoad();
            }
        }
        // Reached after a started load or a request failure, never after the size/unit-id failure
        // above.
        if (adListener != null) {
            adListener.addView(adView);
        }
    }
}
