/*
 * Lists the bookmarks from BookmarkAnalyzer. Tapping a row hands that bookmark's chapter id and
 * page index back to the calling activity as an OK result and closes the screen. The delete button
 * in a row removes the bookmark through the analyzer, then gives the adapter a freshly fetched
 * list so the row disappears.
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
import com.cyrinix.book.adapter.BookmarksAdapter;
import com.cyrinix.book.adapter.holder.BookmarkViewHolder;
import com.cyrinix.book.util.BookmarkAnalyzer;

public class BookmarksActivity extends Activity
{
    private BookmarksAdapter m_adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmarks);

        ListView lvBookmarks = (ListView) findViewById(R.id.lv_bookmarks);
        if (SettingsManager.getInstance().isNight())
        {
            lvBookmarks.setBackgroundColor(getResources().getColor(R.color.back_activity_night));
        }
        else
        {
            lvBookmarks.setBackgroundColor(getResources().getColor(R.color.back_activity_day));
        }

        // Final so both anonymous listeners below can use the same analyzer.
        final BookmarkAnalyzer bookmarkAnalyzer = BookmarkAnalyzer.getInstance(this);
        m_adapter = new BookmarksAdapter(this, bookmarkAnalyzer.getBookmarks());
        m_adapter.setBookmarkListener(new BookmarkViewHolder.IBookmarkListener()
        {
            @Override
            public void onClickDelete(BookmarkAnalyzer.BookmarkInfo bookmarkInfo)
            {
                // A bookmark is identified by its chapter and page pair, so those two values are
                // what the delete call gets.
                bookmarkAnalyzer.deleteBookmark(bookmarkInfo.getChapterId(), bookmarkInfo.getPageIndex());
                // The adapter is given the list again after the delete, because it does not drop
                // the row by itself.
                m_adapter.setBookmarks(bookmarkAnalyzer.getBookmarks());
            }
        });
        lvBookmarks.setAdapter(m_adapter);
        lvBookmarks.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The position is read against the adapter's current list, which the delete
                // callback keeps up to date.
                BookmarkAnalyzer.BookmarkInfo bookmarkInfo = m_adapter.getItem(position);
                Intent intent = new Intent();
                // The caller reads the result under these two keys, "chapter_id" and "page_index".
                intent.putExtra("chapter_id", bookmarkInfo.getChapterId());
                intent.putExtra("page_index", bookmarkInfo.getPageIndex());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
