// Stand-in for Google Mobile Ads' AdSize: the banner sizes AdHolderImpl picks, each with the
// height in dp that the stand-in AdView takes on screen.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize(50);

    /**
     * Fixed at 50 dp here, unlike the real smart banner, whose height depends on the screen.
     */
    public static final AdSize SMART_BANNER = new AdSize(50);

    public static final AdSize LEADERBOARD = new AdSize(90);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
