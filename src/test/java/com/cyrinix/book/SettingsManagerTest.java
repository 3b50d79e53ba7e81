package com.cyrinix.book;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsManagerTest {

    @Test
    public void defaultsThenStoredValuesWithBookEdgeForcedOn() {
        Context context = RuntimeEnvironment.getApplication();
        SettingsManager fresh = new SettingsManager(context);
        assertEquals(Constants.FONT_SIZE_DEFAULT, fresh.getFontSize());
        assertEquals(Constants.LINE_SPACING_DEFAULT, fresh.getLineSpace());
        assertEquals(Constants.STAY_SCREEN_DEFAULT, fresh.isStayScreen());
        assertEquals(context.getColor(Constants.FONT_COLOR_DAY_DEFAULT), fresh.getFontColorDay());
        assertEquals(context.getColor(Constants.FONT_COLOR_NIGHT_DEFAULT), fresh.getFontColorNight());
        assertFalse(fresh.isNight());
        assertEquals(-1, fresh.getChapterIndex());
        assertEquals(0, fresh.getPageIndex());
        assertTrue((Boolean) fresh.get(SettingsManager.SETTINGS_NAME_BOOK_EDGE_RIGHT));

        fresh.setFontSize(24);
        fresh.setLineSpace(5);
        fresh.setStayScreen(!Constants.STAY_SCREEN_DEFAULT);
        fresh.setFontColorDay(0xFF123456);
        fresh.setNight(true);
        fresh.setChapterIndex(3);
        fresh.setPageIndex(2);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(SettingsManager.SETTINGS_NAME_BOOK_EDGE_RIGHT, false).commit();

        SettingsManager again = new SettingsManager(context);
        assertEquals(24, again.getFontSize());
        assertEquals(5, again.getLineSpace());
        assertEquals(!Constants.STAY_SCREEN_DEFAULT, again.isStayScreen());
        assertEquals(0xFF123456, again.getFontColorDay());
        assertEquals(context.getColor(Constants.FONT_COLOR_NIGHT_DEFAULT), again.getFontColorNight());
        assertTrue(again.isNight());
        assertEquals(3, again.getChapterIndex());
        assertEquals(2, again.getPageIndex());
        assertTrue((Boolean) again.get(SettingsManager.SETTINGS_NAME_BOOK_EDGE_RIGHT));
    }
}
