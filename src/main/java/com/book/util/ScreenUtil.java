package com.book.util;

import android.content.Context;

/**
 * Screen facts read once when the application starts.
 */
public class ScreenUtil {

    // A screen whose smallest side is at least this many dp counts as a tablet.
    private static final int TABLET_SMALLEST_WIDTH_DP = 600;

    /**
     * Built when the class loads, so getInstance needs no locking.
     */
    private static final ScreenUtil instance = new ScreenUtil();

    private boolean tablet;

    private ScreenUtil() {
    }

    public static ScreenUtil getInstance() {
        return instance;
    }

    /**
     * Must run before isTablet is read; until then isTablet returns false.
     */
    public void init(Context context) {
        tablet = context.getResources().getConfiguration().smallestScreenWidthDp >= TABLET_SMALLEST_WIDTH_DP;
    }

    public boolean isTablet() {
        return tablet;
    }
}
