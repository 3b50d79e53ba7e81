/*
 * Shows five reader settings as list rows and edits them in place. loadConfigs reads every value
 * from SettingsManager into one map per row in m_configs, which is the list handed to
 * ConfigAdapter. A tap picks an editor by row position: a size dialog, a colour picker or a direct
 * toggle. Each editor writes through SettingsManager and then calls refreshConfigs, which refills
 * the same list and notifies the adapter so the row shows the new value.
 */
package com.cyrinix.book.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyrinix.book.R;
import com.cyrinix.book.SettingsManager;
import com.cyrinix.book.adapter.ConfigAdapter;
import com.cyrinix.book.util.ColorPickerDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConfigActivity extends Activity
{
    /**
     * Row positions. They must match the order in which loadConfigs adds rows, because onItemClick
     * switches on the tapped position.
     */
    private static final int ROW_FONT_SIZE = 0;
    private static final int ROW_LINE_SPACE = 1;
    private static final int ROW_FONT_COLOR_DAY = 2;
    private static final int ROW_FONT_COLOR_NIGHT = 3;
    private static final int ROW_STAY_SCREEN = 4;

    /**
     * Font size choices. Each one is shown with "sp" appended, so 16 appears as "16sp", and the
     * bare number is what gets stored.
     */
    private static final int[] FONT_SIZES = {12, 14, 16, 18, 20, 22, 24, 26, 28};
    /**
     * Line space choices from 0 to 8. They use the same dialog and labels as the font sizes.
     */
    private static final int[] LINE_SPACES = {0, 1, 2, 3, 4, 5, 6, 7, 8};

    /**
     * loadConfigs clears and refills this one list object, the same one given to the adapter when
     * it is created.
     */
    private List<HashMap> m_configs = new ArrayList<>();
    private ConfigAdapter m_adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);

        ListView lvConfig = (ListView) findViewById(R.id.lv_config);
        if (SettingsManager.getInstance().isNight())
        {
            lvConfig.setBackgroundColor(getResources().getColor(R.color.back_activity_night));
        }
        else
        {
            lvConfig.setBackgroundColor(getResources().getColor(R.color.back_activity_day));
        }

        // Run before the adapter is built, so the adapter starts with all five rows.
        loadConfigs();
        m_adapter = new ConfigAdapter(this, m_configs);
        lvConfig.setAdapter(m_adapter);
        lvConfig.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Final so the anonymous callbacks inside each case can use it.
                final SettingsManager settingsManager = SettingsManager.getInstance();
                switch (position)
                {
                    case ROW_FONT_SIZE:
                        chooseSize(R.string.config_font_size, FONT_SIZES, new SizeListener()
                        {
                            @Override
                            public void onSize(int size)
                            {
                                settingsManager.setFontSize(size);
                            }
                        });
                        break;

                    case ROW_LINE_SPACE:
                        chooseSize(R.string.config_line_space, LINE_SPACES, new SizeListener()
                        {
                            @Override
                            public void onSize(int size)
                            {
                                settingsManager.setLineSpace(size);
                            }
                        });
                        break;

                    case ROW_FONT_COLOR_DAY:
                        // The picker gets the current day colour. When a colour is chosen, it is
                        // stored and the rows are rebuilt so the swatch updates.
                        new ColorPickerDialog(ConfigActivity.this, new ColorPickerDialog.IColorChangedListener()
                        {
                            @Override
                            public void onColorChanged(int color)
                            {
                                settingsManager.setFontColorDay(color);
                                refreshConfigs();
                            }
                        }, settingsManager.getFontColorDay()).show();
                        break;

                    case ROW_FONT_COLOR_NIGHT:
                        // Same flow as the day colour, but reading and writing the night colour.
                        new ColorPickerDialog(ConfigActivity.this, new ColorPickerDialog.IColorChangedListener()
                        {
                            @Override
                            public void onColorChanged(int color)
                            {
                                settingsManager.setFontColorNight(color);
                                refreshConfigs();
                            }
                        }, settingsManager.getFontColorNight()).show();
                        break;

                    case ROW_STAY_SCREEN:
                        // Toggles with no dialog, so the row is refreshed right after the flip.
                        settingsManager.setStayScreen(!settingsManager.isStayScreen());
                        refreshConfigs();
                        break;
                }
            }
        });
    }

    /**
     * Lets one chooseSize dialog serve both the font size and the line space rows, each with its
     * own setter.
     */
    private interface SizeListener
    {
        void onSize(int size);
    }

    /**
     * Builds one label per entry of sizes and shows them as a dialog list. A pick maps back by
     * index, so tapping the third font size item passes 16 to the listener. Cancel dismisses the
     * dialog without calling the listener, so nothing is stored or refreshed.
     */
    private void chooseSize(int titleId, final int[] sizes, final SizeListener listener)
    {
        String[] items = new String[sizes.length];
        for (int i = 0; i < sizes.length; i++)
        {
            items[i] = sizes[i] + "sp";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titleId);
        builder.setItems(items, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // which indexes items, which is built to the same length and order as sizes.
                listener.onSize(sizes[which]);
                refreshConfigs();
            }
        });
        builder.setNegativeButton(R.string.button_cancel, null);
        builder.show();
    }

    /**
     * Rebuilds the rows from the stored settings, then notifies the adapter of the change.
     */
    private void refreshConfigs()
    {
        loadConfigs();
        m_adapter.notifyDataSetChanged();
    }

    private void loadConfigs()
    {
        SettingsManager settingsManager = SettingsManager.getInstance();
        // The list is cleared first, so repeated refreshes keep exactly five rows instead of
        // adding more.
        m_configs.clear();
        // Size rows show their number with "sp". The colour rows leave the text empty and carry
        // the colour int as a decimal string, for example opaque black 0xFF000000 becomes
        // "-16777216". The stay-screen row's text is "1" when on and "0" when off.
        m_configs.add(createConfig(R.string.config_font_size, settingsManager.getFontSize() + "sp", null));
        m_configs.add(createConfig(R.string.config_line_space, settingsManager.getLineSpace() + "sp", null));
        m_configs.add(createConfig(R.string.config_font_color_day, "", String.valueOf(settingsManager.getFontColorDay())));
        m_configs.add(createConfig(R.string.config_font_color_night, "", String.valueOf(settingsManager.getFontColorNight())));
        m_configs.add(createConfig(R.string.config_stay_screen, settingsManager.isStayScreen() ? "1" : "0", null));
    }

    private HashMap<String, String> createConfig(int titleId, String valueText, String valueColor)
    {
        HashMap<String, String> config = new HashMap<>();
        config.put("config_title", getString(titleId));
        config.put("config_value_text", valueText);
        // Only the colour rows get the config_value_color key. The other rows do not have the key
        // at all, rather than holding a null value.
        if (valueColor != null)
        {
            config.put("config_value_color", valueColor);
        }
        return config;
    }
}
