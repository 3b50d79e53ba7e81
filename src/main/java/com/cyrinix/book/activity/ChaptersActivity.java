/*
 * Shows the book's chapter tree from BookResource. A tap on an entry with sub-entries only opens
 * or closes it in place. A tap on a content entry without sub-entries returns its id to the caller
 * as "chapter_id" and closes the screen.
 */
package com.cyrinix.book.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyrinix.book.R;
import com.cyrinix.book.SettingsManager;
import com.cyrinix.book.adapter.ChaptersAdapter;
import com.cyrinix.book.resource.BookResource;
import com.cyrinix.book.resource.ChapterResource;

public class ChaptersActivity extends Activity
{
    private ChaptersAdapter m_adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapters);

        ListView lvChapters = (ListView) findViewById(R.id.lv_chapters);
        if (SettingsManager.getInstance().isNight())
        {
            lvChapters.setBackgroundColor(getResources().getColor(R.color.back_activity_night));
        }
        else
        {
            lvChapters.setBackgroundColor(getResources().getColor(R.color.back_activity_day));
        }

        m_adapter = new ChaptersAdapter(this, BookResource.getInstance());
        lvChapters.setAdapter(m_adapter);
        lvChapters.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                ChapterResource chapter = m_adapter.getItem(position);
                // An entry whose size() is above zero is handled as a group: it toggles instead of
                // opening. Entries with no sub-entries that are not content fall through both
                // branches, so the tap does nothing.
                if (chapter.size() > 0)
                {
                    chapter.setExpanded(!chapter.isExpanded());
                    // The adapter has to be told after the flag changes, or the list would keep
                    // showing the old expanded state.
                    m_adapter.notifyDataSetChanged();
                }
                else if (chapter.isContent())
                {
                    Intent intent = new Intent();
                    // Only the id is returned, with no page index, unlike a bookmark result.
                    intent.putExtra("chapter_id", chapter.m_id);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }
}
