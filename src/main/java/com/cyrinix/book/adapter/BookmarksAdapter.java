/*
 * Backs a list of bookmarks for an AdapterView: each row is inflated from item_bookmark once, and
 * its BookmarkViewHolder is kept in the view tag and refilled on reuse. Delete taps travel from
 * the holder to a per-row wrapper installed in getView. The wrapper reads m_listener at click
 * time, so a listener set after rows exist still receives clicks. setBookmarks swaps the backing
 * list and triggers a redraw.
 */
package com.cyrinix.book.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cyrinix.book.R;
import com.cyrinix.book.adapter.holder.BookmarkViewHolder;
import com.cyrinix.book.util.BookmarkAnalyzer;

import java.util.ArrayList;
import java.util.List;

public class BookmarksAdapter extends BaseAdapter {
	private List<BookmarkAnalyzer.BookmarkInfo> m_bookmarks;
	private BookmarkViewHolder.IBookmarkListener m_listener = null;
	Context m_context;

	public BookmarksAdapter(Context context, ArrayList<BookmarkAnalyzer.BookmarkInfo> bookmarks) {
		m_context = context;
		m_bookmarks = bookmarks;
	}
	@Override
	public int getCount() {
		return m_bookmarks.size();
	}
	@Override
	public BookmarkAnalyzer.BookmarkInfo getItem(int position) {
		return m_bookmarks.get(position);
	}
	@Override
	public long getItemId(int position) {
		// Ids are just positions, so the same id can name a different bookmark after setBookmarks.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BookmarkViewHolder viewHolder;

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(m_context);
			convertView = inflater.inflate(R.layout.item_bookmark, parent, false);
			viewHolder = new BookmarkViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (BookmarkViewHolder) convertView.getTag();
		}

		// Installed on every bind, recycled rows included; the wrapper drops the click while no
		// outer listener is set.
		viewHolder.setBookmarkListener(new BookmarkViewHolder.IBookmarkListener() {
			@Override
			public void onClickDelete(BookmarkAnalyzer.BookmarkInfo bookmarkInfo) {
				if (m_listener != null) {
					m_listener.onClickDelete(bookmarkInfo);
				}
			}
		});
		// setContent also records the bookmark the holder passes to onClickDelete, so it must run
		// for each position, not only on inflation.
		viewHolder.setContent(m_context, m_bookmarks.get(position));

		return convertView;
	}

	public void setBookmarkListener(BookmarkViewHolder.IBookmarkListener listener) {
		m_listener = listener;
	}
	public void setBookmarks(List<BookmarkAnalyzer.BookmarkInfo> bookmarks) {
		m_bookmarks = bookmarks;
		// Makes attached views query getCount and getView again against the new list.
		this.notifyDataSetChanged();
	}
}
