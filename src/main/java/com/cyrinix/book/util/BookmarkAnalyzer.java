/*
 * Keeps an in-memory list of bookmarks that mirrors the rows of BookmarkDB, shared through a
 * lazily created singleton. The constructor loads every row at once. Adding writes to the database
 * and then reloads the whole list. Deleting edits the list and the database directly without
 * reloading. Lookups scan the list for a matching chapter and page pair.
 */
package com.cyrinix.book.util;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.cyrinix.book.db.BookmarkDB;

import java.util.ArrayList;

// 书签分析器
public class BookmarkAnalyzer {

	private static BookmarkAnalyzer m_instance = null;

	// 数据库
	private BookmarkDB m_database;

	// 所有的书签
	public ArrayList<BookmarkInfo> __bookmarkInfos = new ArrayList<BookmarkInfo>();

	// 用于遍历所有的书签
	public Cursor __bookmarkCv;

	// 获取实例
	public static BookmarkAnalyzer getInstance(Context context) {
		// The second null check inside the lock stops two threads that both passed the first check
		// from each building an instance; the context of the first caller is kept and later
		// contexts are ignored.
		if (m_instance == null) {
			synchronized (BookmarkAnalyzer.class) {
				if (m_instance == null) {
					m_instance = new BookmarkAnalyzer(context);
				}
			}
		}

		return m_instance;
	}

	// 构造函数
	public BookmarkAnalyzer(Context context) {
		m_database = new BookmarkDB(context);
		loadBookmarks();
	}

	public ArrayList<BookmarkInfo> getBookmarks() {
		return __bookmarkInfos;
	}

	// 判断当前页面是否有书签标记
	public boolean isBookmark(int chapterId, int pageIndex) {
		for (int i = 0; i < __bookmarkInfos.size(); i++) {
			BookmarkInfo bookmarkInfo = __bookmarkInfos.get(i);
			// 查找到书签
			if (bookmarkInfo.getChapterId() == chapterId) {
				if (bookmarkInfo.getPageIndex() == pageIndex)
					return true;
			}
		}
		return false;
	}

	public void addBookmark(String name, int chapterId, int pageIndex) {
		// The key joins chapter and page with a space, so chapter 3, page 12 gives "3 12".
		String bookmark = String.format("%d %d", chapterId, pageIndex);
		boolean inserted = m_database.insert(bookmark, name, chapterId, pageIndex);
		// The list is rebuilt whether or not the insert succeeded, so it always reflects what the
		// database holds.
		loadBookmarks();
		Log.i(null, "b" + Boolean.toString(inserted));
	}

	// 删除书签
	public void deleteBookmark(int chapterId, int pageIndex) {
		// Only the first matching bookmark is removed; the break also stops the loop from reading
		// an index that shifted after the removal.
		for (int i = 0; i < __bookmarkInfos.size(); i++) {
			BookmarkInfo bookmarkInfo = __bookmarkInfos.get(i);
			// 查找到书签
			if (bookmarkInfo.getChapterId() == chapterId) {
				if (bookmarkInfo.getPageIndex() == pageIndex) {
					// 删除内存
					__bookmarkInfos.remove(i);

					// 删除数据库
					m_database.delete(chapterId, pageIndex);
					break;
				}
			}
		}
	}

	// 从数据库重新读取加载所有书签
	public void loadBookmarks() {
		__bookmarkInfos.clear();

		// The previous cursor is closed before it is replaced, so each reload leaves at most one
		// cursor open.
		if (__bookmarkCv != null)
			__bookmarkCv.close();
		__bookmarkCv = m_database.loadAll();

		if (__bookmarkCv == null)
			return;

		// An empty query result leaves the list empty, because it was cleared above.
		if (!__bookmarkCv.moveToFirst())
			return;

		// The content, chapter and index columns are read as name, chapter and page; the row count
		// comes from the cursor, so no other query closes the database under it.
		for (int i = 0; i < __bookmarkCv.getCount(); i++) {
			__bookmarkCv.moveToPosition(i);
			BookmarkInfo bookMarkInfo = new BookmarkInfo(
					__bookmarkCv.getString(BookmarkDB.BOOKMARK_CONTENT), __bookmarkCv.getInt(BookmarkDB.BOOKMARK_CHAPTER),
					__bookmarkCv.getInt(BookmarkDB.BOOKMARK_INDEX));
			__bookmarkInfos.add(bookMarkInfo);
		}
	}

	// 书签信息
	public class BookmarkInfo {

		private int __chapter;

		private int __pageIndex;

		private String __name;

		public BookmarkInfo(String name, int chapterId, int pageIndex) {
			__name = name;
			__chapter = chapterId;
			__pageIndex = pageIndex;
		}

		public String getText() {
			return __name;
		}

		public int getChapterId() {
			return __chapter;
		}

		public int getPageIndex() {
			return __pageIndex;
		}

	}

}
