/*
 * Shows the book's information screen: the cover image and the name, author, category and
 * description from Constants. The background and text colour follow the day or night mode reported
 * by SettingsManager.
 */
package com.cyrinix.book.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrinix.book.Constants;
import com.cyrinix.book.R;
import com.cyrinix.book.SettingsManager;

public class BookInfoActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_info);

        SettingsManager settingsManager = SettingsManager.getInstance();
        // Set in the same day/night branch as the background, so the text uses the font colour the
        // user configured for the mode being shown.
        int textColor;
        if (settingsManager.isNight())
        {
            findViewById(R.id.sv_book_info).setBackgroundColor(getResources().getColor(R.color.back_activity_night));
            textColor = settingsManager.getFontColorNight();
        }
        else
        {
            findViewById(R.id.sv_book_info).setBackgroundColor(getResources().getColor(R.color.back_activity_day));
            textColor = settingsManager.getFontColorDay();
        }

        ((ImageView) findViewById(R.id.iv_cover)).setImageResource(Constants.COVER_RES_ID);
        setText(R.id.tv_name, Constants.APP_INFO_NAME, textColor);
        setText(R.id.tv_author, Constants.APP_INFO_AUTHOR, textColor);
        setText(R.id.tv_category, Constants.APP_INFO_CATEGORY, textColor);
        setText(R.id.tv_description, Constants.APP_INFO_DESCRIPTION, textColor);
    }

    /**
     * Fills one TextView with its text and the shared colour; every field of the screen goes
     * through here.
     */
    private void setText(int viewId, String text, int color)
    {
        TextView textView = (TextView) findViewById(viewId);
        textView.setText(text);
        textView.setTextColor(color);
    }
}
