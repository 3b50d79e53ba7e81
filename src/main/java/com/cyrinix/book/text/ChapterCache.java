package com.cyrinix.book.text;

import com.cyrinix.book.resource.BookResource;
import com.cyrinix.book.resource.ChapterResource;
import com.cyrinix.book.util.PaintContext;

import java.util.ArrayList;

/**
 * The current chapter with its previous and next content chapters (the cover comes before the
 * first chapter). The list is replaced, never changed, so it may be iterated on another thread.
 */
public class ChapterCache {

	public static class DrawedPage {

		private Chapter m_chapter;

		private PageText m_page;

		public DrawedPage(Chapter chapter, PageText page) {
			m_chapter = chapter;
			m_page = page;
		}

		public Chapter getChapter() {
			return m_chapter;
		}

		public PageText getPage() {
			return m_page;
		}
	}

	public static class ChapterCursor {

		private int m_chapterId;

		private int m_pageIndex;

		ChapterCursor(int chapterId, int pageIndex) {
			m_chapterId = chapterId;
			m_pageIndex = pageIndex;
		}

		public int getChapterId() {
			return m_chapterId;
		}

		public int getPageIndex() {
			return m_pageIndex;
		}
	}

	private ArrayList<Chapter> m_cache = new ArrayList<Chapter>();

	private Chapter m_currentChapter = null;

	/**
	 * Returns the live list. Callers must not change it, since updates replace the list rather
	 * than editing it.
	 */
	public ArrayList<Chapter> getMCache() {
		return m_cache;
	}

	/**
	 * Makes the chapter current and caches its neighbours, reusing the chapters already cached.
	 */
	public synchronized void setCurrentChapter(int id) {
		BookResource bookResource = BookResource.getInstance();
		ArrayList<Chapter> cache = new ArrayList<Chapter>();

		// loadChapter searches the old m_cache, so chapters already cached keep their page
		// layouts.
		ChapterResource prev = bookResource.getPrevContentChapterResource(id);
		if (prev != null)
			cache.add(loadChapter(prev.m_id));
		Chapter current = loadChapter(id);
		cache.add(current);
		ChapterResource next = bookResource.getNextContentChapterResource(id);
		if (next != null)
			cache.add(loadChapter(next.m_id));

		// Swapped in only once fully built, so a reader of m_cache sees either the old list or the
		// new one.
		m_cache = cache;
		m_currentChapter = current;
	}

	private Chapter loadChapter(int id) {
		Chapter chapter = getChapter(id);
		if (chapter == null)
			chapter = new Chapter(id);
		return chapter;
	}

	public Chapter getCurrentChapter() {
		return m_currentChapter;
	}

	public Chapter getChapter(int id) {
		for (Chapter chapter : m_cache)
			if (chapter.getId() == id)
				return chapter;
		return null;
	}

	public boolean isNull() {
		return m_currentChapter == null;
	}

	/**
	 * Ready to draw only once the current chapter has pages laid out.
	 */
	public boolean completed() {
		return m_currentChapter != null && m_currentChapter.getPageCount() > 0;
	}

	/**
	 * Drops the page layouts; the chapters stay cached.
	 */
	public void clear() {
		for (Chapter chapter : m_cache)
			chapter.clear();
	}

	/**
	 * Nothing is laid out here, so a chapter that has not been laid out counts as having no pages.
	 */
	public boolean canFlip(int chapterId, int pageIndex, int direction) {
		return getNextCursor(null, chapterId, pageIndex, direction) != null;
	}

	/**
	 * The page one step in the direction, or null at the ends of the book. A step into a
	 * neighbour chapter makes it current.
	 */
	public ChapterCursor moveToNextPage(int chapterId, int pageIndex, int direction) {
		ChapterCursor cursor = getNextCursor(null, chapterId, pageIndex, direction);
		// Needs a current chapter whenever a cursor is found, because m_currentChapter is
		// dereferenced here.
		if (cursor != null && cursor.getChapterId() != m_currentChapter.getId())
			setCurrentChapter(cursor.getChapterId());
		return cursor;
	}

	public DrawedPage getNextDrawedPage(PaintContext paintContext, int pageIndex, int direction) {
		Chapter current = m_currentChapter;
		if (current == null)
			return null;
		ChapterCursor cursor = getNextCursor(paintContext, current.getId(), pageIndex, direction);
		if (cursor == null)
			return null;
		Chapter chapter = getChapter(cursor.getChapterId());
		// getNextCursor only returns cached chapters, so chapter is not null here.
		return new DrawedPage(chapter, chapter.getPageText(cursor.getPageIndex()));
	}

	/**
	 * getPreviousSize of the page one step in the direction, or of the page itself when there is
	 * none.
	 */
	public long getNextPagePreviousSize(int chapterId, int pageIndex, int direction) {
		PageText page = null;
		ChapterCursor cursor = getNextCursor(null, chapterId, pageIndex, direction);
		if (cursor != null)
			page = getChapter(cursor.getChapterId()).getPageText(cursor.getPageIndex());
		// Falls back to the given page when there is no next page, for example at the end of the
		// book.
		if (page == null && getChapter(chapterId) != null)
			page = getChapter(chapterId).getPageText(pageIndex);
		return page == null ? 0 : page.getPreviousSize();
	}

	/**
	 * The page one step from the given one: in its chapter, or the first (forward) or last (back)
	 * page of the cached neighbour chapter. With a paint context the chapters are laid out first.
	 */
	private ChapterCursor getNextCursor(PaintContext paintContext, int chapterId, int pageIndex, int direction) {
		Chapter chapter = getChapter(chapterId);
		if (chapter == null)
			return null;
		if (paintContext != null)
			chapter.fillPages(paintContext);

		// Within the chapter direction is added as is, so page 3 with -1 gives page 2. Only its
		// sign picks the neighbour.
		int nextIndex = pageIndex + direction;
		if (nextIndex >= 0 && nextIndex < chapter.getPageCount())
			return new ChapterCursor(chapterId, nextIndex);

		BookResource bookResource = BookResource.getInstance();
		ChapterResource resource = direction > 0 ? bookResource.getNextContentChapterResource(chapterId)
				: bookResource.getPrevContentChapterResource(chapterId);
		// Only a neighbour already in the cache counts, so flipping never goes past the cached
		// chapters.
		Chapter neighbour = resource == null ? null : getChapter(resource.m_id);
		if (neighbour == null)
			return null;
		if (paintContext != null)
			neighbour.fillPages(paintContext);

		// Forward lands on the neighbour's first page, back on its last.
		return new ChapterCursor(neighbour.getId(), direction > 0 ? 0 : neighbour.getPageCount() - 1);
	}
}
