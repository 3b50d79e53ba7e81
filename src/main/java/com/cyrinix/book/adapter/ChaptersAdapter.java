/*
 * Shows a chapter tree as a flat list in which only children of expanded chapters take rows; each
 * ChapterResource is itself passed as the list of its children. Construction collapses every
 * chapter recursively, so at first only the top level is visible. Both the row count and the
 * chapter at a row come from a depth-first walk that visits a chapter before its children and
 * descends only into expanded ones. The two walks must keep the same order. Expansion flags live
 * on the shared ChapterResource objects.
 */
package com.cyrinix.book.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cyrinix.book.R;
import com.cyrinix.book.adapter.holder.ChapterViewHolder;
import com.cyrinix.book.resource.ChapterResource;

import java.util.ArrayList;

public class ChaptersAdapter extends BaseAdapter {
	
	private Context m_context;
	private ArrayList<ChapterResource> m_chapters;

	
	public ChaptersAdapter(Context context, ArrayList<ChapterResource> chapters) {
		m_context = context;
		m_chapters = chapters;
		collapse(m_chapters);
	}
	
	@Override
	public int getCount() {
		return getCount(m_chapters);
	}

	@Override
	public ChapterResource getItem(int position) {
		return getChapter(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChapterViewHolder viewHolder;

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(m_context);
			convertView = inflater.inflate(R.layout.item_chapter, parent, false);
			viewHolder = new ChapterViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ChapterViewHolder) convertView.getTag();
		}
		
		viewHolder.setContent(m_context, position, getChapter(position));

		return convertView;
	}
	
	/**
	 * Each call recurses one level down and stops at chapters whose child list is empty.
	 */
	private void collapse(ArrayList<ChapterResource> chapters) {
		for (ChapterResource chapterRes : chapters) {
			chapterRes.setExpanded(false);
			collapse(chapterRes);
		}
	}

	/**
	 * Example: two top-level chapters, the first expanded with three unexpanded children, give 1 +
	 * 3 + 1 = 5 rows.
	 */
	private int getCount(ArrayList<ChapterResource> chapters) {
		int count = 0;

		for (ChapterResource chapterRes : chapters) {
			count++;
			if (chapterRes.isExpanded()) {
				count += getCount(chapterRes);
			}
		}

		return count;
	}

	private ChapterResource getChapter(int position) {
		// single-element array so the recursive walk can share the remaining row count
		int[] pos = new int[]{position};
		return getChapter(m_chapters, pos);
	}
	
	/**
	 * pos[0] drops by one per visited row, and the row that takes it below zero is returned.
	 * Example, position 2 with the first chapter expanded into A and B: the chapter takes 2→1, A
	 * takes 1→0, and B takes 0→-1, so B is returned. A position past the visible rows yields null.
	 */
	private ChapterResource getChapter(ArrayList<ChapterResource> chapters, int[] pos) {
		ChapterResource chapterResource = null;
		for (ChapterResource chapterRes : chapters) {
			if (--pos[0] < 0) {
				chapterResource = chapterRes;
				break;
			}

			if (chapterRes.isExpanded()) {
				chapterResource = getChapter(chapterRes, pos);
			}
			// A non-null result from a subtree ends the walk; a null one means the subtree ran out
			// and pos[0] already counts its rows.
			if (chapterResource != null) {
				break;
			}
		}
		return chapterResource;
	}
}
