/*
 * Loads the book's chapter list from the chapters.xml asset into a process-wide singleton and
 * rebuilds it into a tree, where the top level and each ChapterResource hold their children as
 * list elements. The tree is walked depth first, each parent before its children, to look chapters
 * up by id, step to the previous or next content chapter, load chapter text from its asset and sum
 * chapter byte sizes. The navigation walks share a one-element int array across recursion: it
 * holds the target id until that chapter is passed and is then set to -1, so the next content
 * chapter met is the answer. The size walks return a negative value to signal that the target was
 * found while still carrying the sum.
 */
package com.cyrinix.book.resource;

import android.util.Log;

import com.cyrinix.book.LibraryApplication;
import com.cyrinix.book.SettingsManager;
import com.cyrinix.book.security.ByteOutputStream;
import com.cyrinix.book.security.MatterDecoder;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BookResource
	extends ArrayList<ChapterResource>
{
	/**
	 * Id reserved for the cover, which lives outside the tree and is answered directly by
	 * getChapterResource.
	 */
	public static final int					COVER_CHAPTER_ID	= -1;

	private static volatile BookResource	m_instance			= null;

	private final String					FILE_BOOK			= "chapters.xml";

	private final String					NODE_CHAPTER		= "chapter";

	private final String					RC4_KEY				= "YOUR_RC4_KEY";

	private        CoverChapterResource m_cover = null;

	private
	BookResource()
	{
		// The cover is created before loadBook, so lookups by COVER_CHAPTER_ID work even when the
		// XML fails to load.
		m_cover = new CoverChapterResource();

		loadBook();
		Log.d("asd", "ads");
	}

	/**
	 * Double-checked locking; the field is volatile, so no thread sees a partly built instance.
	 */
	public static
	BookResource getInstance()
	{
		if (m_instance == null)
		{
			synchronized (BookResource.class)
			{
				if (m_instance == null)
				{
					m_instance = new BookResource();
				}
			}
		}

		return m_instance;
	}

	static
	InputStream openFile(final String fileName)
	{
		// Returns null when the asset cannot be opened; the error is only printed, so callers must
		// cope with a null stream.
		InputStream stream = null;

		try
		{
			stream = LibraryApplication.getInstance().getApplicationContext().getAssets().open(fileName);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return stream;
	}

	/**
	 * Reads the stream in 200-byte chunks until read returns 0 or -1 and decodes the bytes as
	 * UTF-8; any failure, including a null stream, leaves the empty string.
	 */
	private
	String loadFile(InputStream inputStream)
	{
		String text = "";

		try
		{
			ByteOutputStream stream = new ByteOutputStream();

			byte[] buffer = new byte[200];

			int count = inputStream.read(buffer);
			while (count > 0)
			{
				stream.write(buffer, 0, count);

				count = inputStream.read(buffer);
			}

			text = new String(stream.getBytes(), "UTF-8");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return text;
	}

	private
	void loadBook()
	{
		// A failed parse, including the one thrown when openFile returns null, is only printed,
		// which leaves whatever chapters were added before it.
		clear();

		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		try
		{
			DocumentBuilder db = builderFactory.newDocumentBuilder();

			Document doc = db.parse(openFile(FILE_BOOK));

			Element e = doc.getDocumentElement();
			NodeList chapters = e.getChildNodes();

			// Only element children named chapter, in any letter case, become chapters; text and
			// other nodes between them are skipped.
			for (int cnt = 0; cnt < chapters.getLength(); cnt++)
			{
				Node chapter = chapters.item(cnt);

				if (chapter.getNodeName().equalsIgnoreCase(NODE_CHAPTER) == true)
				{
					ChapterResource res = new ChapterResource(chapter);

					add(res);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Ordering by parent id puts chapters with smaller parent ids first, so roots with parent
		// -1 come ahead of children of chapters 0 and up; the sort is stable, so siblings keep
		// their file order.
		Collections.sort(this, ChapterResource.comparator);

		for (int cnt = 0; cnt < size(); cnt++)
		{
			ChapterResource chapterRes = get(cnt);
			// Chapters with a negative parent id, or a parent id that matches no chapter, stay at
			// the top level.
			if (chapterRes.m_parent >= 0)
			{
				ChapterResource parent = getChapterResource(chapterRes.m_parent);

				if (parent != null)
				{
					// Removing shifts the next chapter into this index, so cnt is stepped back to
					// visit it.
					remove(cnt);
					--cnt;

					parent.add(chapterRes);

					// The nesting level is taken from the parent's level at the moment of the
					// move.
					chapterRes.m_nestingLevel = parent.m_nestingLevel + 1;
				}
			}
		}
	}

	public ChapterResource getChapterResource(int id)
	{
		return id == COVER_CHAPTER_ID ? m_cover : getChapterResource(this, id);
	}

	/**
	 * Pre-order search: each chapter is checked before its subtree and the first match wins; null
	 * if nothing matches.
	 */
	private
	ChapterResource getChapterResource(ArrayList<ChapterResource> resources, int id)
	{
		ChapterResource res = null;

		for (ChapterResource chapterRes : resources)
		{
			if (chapterRes.m_id == id)
			{
				res = chapterRes;
			}
			else
			{
				res = getChapterResource(chapterRes, id);
			}

			if (res != null)
			{
				break;
			}
		}

		return res;
	}

	/**
	 * Returns the first content chapter (a non-empty leaf) in pre-order, or null when there is
	 * none.
	 */
	private
	ChapterResource getFirstContentChapterResource(ArrayList<ChapterResource> resources)
	{
		ChapterResource res = null;

		for (int cnt = 0; cnt < resources.size(); ++cnt)
		{
			ChapterResource chapterRes = resources.get(cnt);
			if (chapterRes.isContent() == true)
			{
				res = chapterRes;

				break;
			}

			res = getFirstContentChapterResource(chapterRes);
			if (res != null)
			{
				break;
			}
		}

		return res;
	}

	public
	ChapterResource getPrevContentChapterResource(int id)
	{
		ChapterResource res = null;

		// Negative ids give null; if no content chapter comes before the target, or the target is
		// not found, the cover is returned.
		if (id >= 0)
		{
			int[] ids = new int[1];
			ids[0] = id;

			res = getPrevContentChapterResource(this, ids);

			if (res == null)
				res = m_cover;
		}

		return res;
	}

	private
	ChapterResource getPrevContentChapterResource(ArrayList<ChapterResource> resources, int[] ids)
	{
		ChapterResource res = null;

		// Walks siblings from last to first. With leaves A(1), B(2), C(3) and target 3, C matches
		// and sets ids[0] to -1, then B is the first content chapter met and is returned.
		for (int cnt = resources.size() - 1; cnt >= 0; --cnt)
		{
			ChapterResource chapterRes = resources.get(cnt);
			if (chapterRes.isContent() == true)
			{
				if (ids[0] < 0)
				{
					res = chapterRes;

					break;
				}

				if (chapterRes.m_id == ids[0])
				{
					ids[0] = -1;
				}
			}

			res = getPrevContentChapterResource(chapterRes, ids);
			if (res != null)
			{
				break;
			}
		}

		return res;
	}

	public
	ChapterResource getNextContentChapterResource(int id)
	{
		ChapterResource res = null;

		if (id >= 0)
		{
			int[] ids = new int[1];
			ids[0] = id;

			res = getNextContentChapterResource(this, ids);
		}
		else
		{
			// A negative id, such as the cover's, yields the first content chapter of the book.
			res = getFirstContentChapterResource(this);
		}

		return res;
	}

	private
	ChapterResource getNextContentChapterResource(ArrayList<ChapterResource> resources, int[] ids)
	{
		ChapterResource res = null;

		// The same walk runs forward: with leaves A(1), B(2), C(3) and target 1, A clears the id
		// and B is returned, while target 3 gives null.
		for (int cnt = 0; cnt < resources.size(); ++cnt)
		{
			ChapterResource chapterRes = resources.get(cnt);
			if (chapterRes.isContent() == true)
			{
				if (ids[0] < 0)
				{
					res = chapterRes;

					break;
				}

				if (chapterRes.m_id == ids[0])
				{
					ids[0] = -1;
				}
			}

			res = getNextContentChapterResource(chapterRes, ids);
			if (res != null)
			{
				break;
			}
		}

		return res;
	}

	public
	String getChapterText(int id)
	{
		return loadChapter(id);
	}

	private
	String loadChapter(int id)
	{
		Log.i(null, "load chapter begin, getPageIndex:" + Integer.toString(id));
		String text = "";

		ChapterResource res = getChapterResource(id);
		if (res != null)
		{
			try (InputStream stream = openFile(res.m_content))
			{
				if (SettingsManager.getInstance().isBookEncrypted())
				{
					text = MatterDecoder.decodeStream(stream, RC4_KEY);
				}
				else
				{
					text = loadFile(stream);
				}

				// Carriage returns are removed and the text is trimmed; an unknown id or a read
				// failure gives the empty string.
				text = text.replaceAll("\r", "").trim();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return text;
	}

	public
	long getBookSize()
	{
		long size = 0;

		// Passing the cover id means the walk stops early only if some chapter carries that id;
		// otherwise it adds up every chapter.
		size = getPreviousChaptersSize(this, COVER_CHAPTER_ID);

		if (size < 0)
		{
			size = -(1 + size);
		}

		return size;
	}

	public
	long getPreviousChaptersSize(int id)
	{
		long size = 0;

		if (id >= 0)
		{
			size = getPreviousChaptersSize(this, id);

			if (size < 0)
			{
				size = -(1 + size);
			}
		}

		return size;
	}

	/**
	 * Sums m_size of all chapters before the target in pre-order, parents included, and returns
	 * -(1 + sum) once the target is found. Example: A(10) with children A1(5) and A2(7), then
	 * B(3), target A2: inside A the result is -(1+5) = -6, the top level turns it into -6 - 10 =
	 * -16, and the public method decodes that to 15.
	 */
	private
	long getPreviousChaptersSize(ArrayList<ChapterResource> resources, int id)
	{
		long size = 0;

		for (int cnt = 0; cnt < resources.size(); cnt++)
		{
			ChapterResource chapterRes = resources.get(cnt);
			if (chapterRes.m_id == id)
			{
				size = -(1 + size);

				break;
			}

			size += chapterRes.m_size;

			long res = getPreviousChaptersSize(chapterRes, id);
			if (res < 0)
			{
				size = res - size;

				break;
			}

			size += res;
		}

		return size;
	}
}
