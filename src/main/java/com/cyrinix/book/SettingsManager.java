/*
 * Keeps reading and display settings in an in-memory map copied from the default SharedPreferences
 * at construction, and writes changes back to them. Typed getters and setters wrap the generic get
 * and set, which read the map and, on a change, update both the map and the stored preference. The
 * lazy singleton needs LibraryApplication's instance, and the constructor fills every missing key
 * with a default, so getters without a fallback can unbox. updateFirstLinePosition turns the saved
 * page index of the current chapter into a line index.
 */
package com.cyrinix.book;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.cyrinix.book.resource.BookResource;
import com.cyrinix.book.text.Chapter;

import java.util.HashMap;
import java.util.Map;

/*
 * Manager to work with application settings.
 */
public class SettingsManager {
    private static final String SETTINGS_NAME_STAY_SCREEN = "stay_screen";
    private static final String SETTINGS_NAME_NIGHT_MODE = "night_mode";
    private static final String SETTINGS_NAME_FONT_SIZE = "font_size";
    private static final String SETTINGS_NAME_LINE_SPACE = "line_space";
    private static final String SETTINGS_NAME_PAGE_INDEX = "page_index";
    private static final String SETTINGS_NAME_LAST_PAGE_LINE_INDEX = "last_page_line_index";
    private static final String SETTINGS_NAME_CHAPTER_INDEX = "chapter_index";
    public static final String SETTINGS_NAME_BOOK_EDGE_RIGHT = "book_edge_right";
    private static final String SETTINGS_NAME_FONT_COLOR_DAY = "font_color_day";
    private static final String SETTINGS_NAME_FONT_COLOR_NIGHT = "font_color_night";
    private static final String SETTINGS_NAME_LAST_SHOW_AD = "last_show_ad";
    private static final String SETTINGS_NAME_AD_HEIGHT = "ad_height";

    protected static SettingsManager m_instance = null;

    private SharedPreferences m_preferences;

    protected Map<String, Object> m_settings;

    /**
     * Synchronized so concurrent first calls create one instance; it reads the application
     * context, so it must not run before LibraryApplication has been constructed.
     */
    public static synchronized SettingsManager getInstance() {
        if (m_instance == null)
            m_instance = new SettingsManager(LibraryApplication.getInstance().getApplicationContext());
        return m_instance;
    }

    protected SettingsManager(Context context) {
        m_preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Later reads come from this copy rather than SharedPreferences; keys stored by earlier
        // runs keep their saved types.
        m_settings = new HashMap<>(m_preferences.getAll());

        setDefaultSettings(context);
    }

    /**
     * Each check writes a default only when the key is absent, so stored user choices survive; the
     * book-edge flag is instead forced to true on every construction. A key holding another type
     * makes its cast throw ClassCastException.
     */
    protected void setDefaultSettings(Context context) {
        if ((Boolean) get(SETTINGS_NAME_STAY_SCREEN) == null)
            set(SETTINGS_NAME_STAY_SCREEN, Constants.STAY_SCREEN_DEFAULT);
        if ((Boolean) get(SETTINGS_NAME_NIGHT_MODE) == null)
            set(SETTINGS_NAME_NIGHT_MODE, false);
        if ((Integer) get(SETTINGS_NAME_FONT_SIZE) == null)
            set(SETTINGS_NAME_FONT_SIZE, Constants.FONT_SIZE_DEFAULT);
        if ((Integer) get(SETTINGS_NAME_LINE_SPACE) == null)
            set(SETTINGS_NAME_LINE_SPACE, Constants.LINE_SPACING_DEFAULT);
        if ((Integer) get(SETTINGS_NAME_FONT_COLOR_DAY) == null)
            set(SETTINGS_NAME_FONT_COLOR_DAY, ContextCompat.getColor(context, Constants.FONT_COLOR_DAY_DEFAULT));
        if ((Integer) get(SETTINGS_NAME_FONT_COLOR_NIGHT) == null)
            set(SETTINGS_NAME_FONT_COLOR_NIGHT, ContextCompat.getColor(context, Constants.FONT_COLOR_NIGHT_DEFAULT));

        set(SETTINGS_NAME_BOOK_EDGE_RIGHT, true);
        // The cover is the default chapter when none has been stored.
        if ((Integer) get(SETTINGS_NAME_CHAPTER_INDEX) == null)
            set(SETTINGS_NAME_CHAPTER_INDEX, BookResource.COVER_CHAPTER_ID);
        if ((Integer) get(SETTINGS_NAME_PAGE_INDEX) == null)
            set(SETTINGS_NAME_PAGE_INDEX, 0);
        if ((Integer) get(SETTINGS_NAME_LAST_PAGE_LINE_INDEX) == null)
            set(SETTINGS_NAME_LAST_PAGE_LINE_INDEX, 0);
        if ((Boolean) get(SETTINGS_NAME_LAST_SHOW_AD) == null)
            set(SETTINGS_NAME_LAST_SHOW_AD, true);
        if ((Integer) get(SETTINGS_NAME_AD_HEIGHT) == null)
            set(SETTINGS_NAME_AD_HEIGHT, 0);
    }


    public int getFontSize() {
        return get(SETTINGS_NAME_FONT_SIZE, Constants.FONT_SIZE_DEFAULT);
    }

    public void setFontSize(int fontSize) {
        set(SETTINGS_NAME_FONT_SIZE, fontSize);
    }

    public int getLineSpace() {
        return get(SETTINGS_NAME_LINE_SPACE, Constants.LINE_SPACING_DEFAULT);
    }

    public void setLineSpace(int lineSpace) {
        set(SETTINGS_NAME_LINE_SPACE, lineSpace);
    }

    public boolean isStayScreen() {
        return get(SETTINGS_NAME_STAY_SCREEN, Constants.STAY_SCREEN_DEFAULT);
    }

    public void setStayScreen(boolean stayScreen) {
        set(SETTINGS_NAME_STAY_SCREEN, stayScreen);
    }

    /**
     * No fallback here: relies on setDefaultSettings having stored a color; after remove of this
     * key, unboxing the null throws NullPointerException.
     */
    public int getFontColorDay() {
        return get(SETTINGS_NAME_FONT_COLOR_DAY);
    }

    public void setFontColorDay(int fontColor) {
        set(SETTINGS_NAME_FONT_COLOR_DAY, fontColor);
    }

    public int getFontColorNight() {
        return get(SETTINGS_NAME_FONT_COLOR_NIGHT);
    }

    public void setFontColorNight(int fontColor) {
        set(SETTINGS_NAME_FONT_COLOR_NIGHT, fontColor);
    }

    public boolean isBookEncrypted() {
        return Constants.BOOK_ENCRYPTED;
    }

    public boolean isNight() {
        return get(SETTINGS_NAME_NIGHT_MODE);
    }

    public void setNight(boolean night) {
        set(SETTINGS_NAME_NIGHT_MODE, night);
    }

    public int getPageIndex() {
        return get(SETTINGS_NAME_PAGE_INDEX);
    }

    public void setPageIndex(int pageIndex) {
        set(SETTINGS_NAME_PAGE_INDEX, pageIndex);
    }

    /**
     * Sums the line counts of all pages before the saved page in the current chapter, then adds 1
     * when past the first page. Example: page index 2 with pages of 20 and 18 lines gives 20 + 18
     * + 1 = 39; page index 0 gives 0. Needs the book widget and its current chapter to exist.
     */
    public void updateFirstLinePosition() {
        int pageIndex = getPageIndex();
        Chapter chapter = LibraryApplication.getInstance().getBookWidget().getPageDrawer().getChapterCache().getCurrentChapter();
        int index = 0, pageLine = 0;
        while (pageIndex > index) {
            pageLine += chapter.getPageText(index).getLineCount();
            index++;
        }
        if (index > 0)
            pageLine += 1;
        setLastPageLineIndex(pageLine);
        Log.d("BOOKMARK_D", "pageLine= " + pageLine);
    }

    public int getChapterIndex() {
        return get(SETTINGS_NAME_CHAPTER_INDEX);
    }

    public void setChapterIndex(int chapterIndex) {
        set(SETTINGS_NAME_CHAPTER_INDEX, chapterIndex);
    }

    public int getLastPageLineIndex() {
        return get(SETTINGS_NAME_LAST_PAGE_LINE_INDEX);
    }

    public void setLastPageLineIndex(int lastPageLineIndex) {
        set(SETTINGS_NAME_LAST_PAGE_LINE_INDEX, lastPageLineIndex);
    }

    public boolean isLastShowAd() {
        return get(SETTINGS_NAME_LAST_SHOW_AD);
    }

    public void setLastShowAd(boolean lastShowAd) {
        set(SETTINGS_NAME_LAST_SHOW_AD, lastShowAd);
    }

    public int getAdHeight() {
        return get(SETTINGS_NAME_AD_HEIGHT);
    }

    public void setAdHeight(int adHeight) {
        set(SETTINGS_NAME_AD_HEIGHT, adHeight);
    }


    /**
     * Returning true for every name means each changed setting is also persisted; being protected,
     * it can be overridden to keep some keys in memory only.
     */
    protected boolean isPreference(String name) {
        return true;
    }

    /**
     * The unchecked cast means asking for the wrong type throws ClassCastException where the
     * result is used, not here; a missing key gives null.
     */
    public <T> T get(@NonNull String name) {
        //noinspection unchecked
        return (T) m_settings.get(name);
    }

    /**
     * A missing key yields defaultValue.
     */
    public <T> T get(@NonNull String name, T defaultValue) {
        T value = get(name);
        return value != null ? value : defaultValue;
    }

    /**
     * Writes only on change: String values compare with equals, other types by reference with !=,
     * and a write updates the map first and then the preference.
     */
    public <T> void set(@NonNull String name, @NonNull T value) {
        T currentValue = get(name);
        if (value.getClass().getSimpleName().equals("String") ? !value.equals(currentValue) : value != currentValue) {
            m_settings.put(name, value);
            if (isPreference(name))
                setPreference(name, value);
        }
    }

    /**
     * Removing an absent key does nothing; otherwise both the map entry and the stored preference
     * are dropped.
     */
    public void remove(@NonNull String name) {
        if (m_settings.containsKey(name)) {
            m_settings.remove(name);
            if (isPreference(name))
                m_preferences.edit().remove(name).apply();
        }
    }

    /**
     * Picks the SharedPreferences writer from the runtime class name; a value of any other class,
     * such as Double, stays in the map but is not stored. apply commits each write in the
     * background.
     */
    private <T> void setPreference(String name, T value) {
        switch (value.getClass().getSimpleName()) {
            case "int":
            case "Integer":
                m_preferences.edit().putInt(name, (Integer) value).apply();
                break;
            case "long":
            case "Long":
                m_preferences.edit().putLong(name, (Long) value).apply();
                break;
            case "float":
            case "Float":
                m_preferences.edit().putFloat(name, (Float) value).apply();
                break;
            case "boolean":
            case "Boolean":
                m_preferences.edit().putBoolean(name, (Boolean) value).apply();
                break;
            case "String":
                m_preferences.edit().putString(name, (String) value).apply();
                break;
        }
    }
}
