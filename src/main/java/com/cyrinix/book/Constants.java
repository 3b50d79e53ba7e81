/*
 * Holds fixed values for the book app: descriptive text, reading defaults that SettingsManager
 * uses when no stored value exists, loading-screen styling, resource ids for the cover and default
 * font colors, and the banner ad unit id.
 */
package com.cyrinix.book;

/*
 * Defines all application constants.
 */
public final class Constants {

    // ------ Application information ---------

    public static final String APP_INFO_NAME = "The Lighthouse Keeper";

    public static final String APP_INFO_DESCRIPTION = "On Carrow Point an old keeper learns that his light is to run by itself, and a storm brings him the one person who will carry it on. A short sample story in four chapters."; // short description of book

    public static final String APP_INFO_AUTHOR = "Anonymous";

    public static final String APP_INFO_CATEGORY = "Fiction";

    /**
     * Fallback line spacing, used by SettingsManager both to seed the stored setting and as the
     * default in getLineSpace.
     */
    public static final int LINE_SPACING_DEFAULT = 2;

    public static final int FONT_SIZE_DEFAULT = 16;

    /**
     * Returned unchanged by SettingsManager.isBookEncrypted and not kept in preferences.
     */
    public static final boolean BOOK_ENCRYPTED = false;

    public static final String LOADING_TITLE = "";

    public static final String LOADING_SUBTITLE = "";

    public static final float LOADING_TITLE_TEXT_SIZE = 35f;

    public static final float LOADING_SUBTITLE_TEXT_SIZE = 35f;

    public static final String LOADING_TEXT_COLOR = "#80FFFFFF";

    public static final boolean STAY_SCREEN_DEFAULT = true; // keep screen always on

    public static final int COVER_RES_ID = R.drawable.cover;

    public static final int FONT_COLOR_DAY_DEFAULT = R.color.fore_day;

    public static final int FONT_COLOR_NIGHT_DEFAULT = R.color.fore_night;

    // ------ Monetization  -------------------

    public static final String AD_BANNER_ID = "ca-app-pub-0000000000000000/0000000000";

    /**
     * Private constructor so the class is used only through its static fields.
     */
    private Constants() {
    }
}
