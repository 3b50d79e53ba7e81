/*
 * Checks navigation between content chapters of the sample book and the byte sizes it reports.
 * Next and previous skip the part, treat the cover as the chapter before the first content
 * chapter, and give null past either end. The size before a chapter is the sum of the asset files
 * of the earlier content chapters.
 */
package com.cyrinix.book.resource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;

import static org.junit.Assert.*;

/** The sample book: a part (1) holding chapters 2 and 3, then chapters 4 and 5. */
@RunWith(RobolectricTestRunner.class)
public class BookResourceTest {
    private BookResource book;

    @Before
    public void load() {
        book = BookResource.getInstance();
    }

    /**
     * Counts a chapter's asset file by reading one byte at a time until read returns -1.
     */
    private long bytes(int chapter) throws Exception {
        InputStream in = RuntimeEnvironment.getApplication().getAssets().open(book.getChapterResource(chapter).m_content);
        long n = 0;
        while (in.read() >= 0)
            n++;
        in.close();
        return n;
    }

    @Test
    public void nextAndPreviousContentChaptersSkipThePartAndPutTheCoverFirst() {
        assertEquals(2, book.getNextContentChapterResource(BookResource.COVER_CHAPTER_ID).m_id);
        assertEquals(3, book.getNextContentChapterResource(2).m_id);
        assertEquals(4, book.getNextContentChapterResource(3).m_id);
        assertEquals(5, book.getNextContentChapterResource(4).m_id);
        assertNull(book.getNextContentChapterResource(5));

        assertEquals(4, book.getPrevContentChapterResource(5).m_id);
        assertEquals(3, book.getPrevContentChapterResource(4).m_id);
        assertEquals(2, book.getPrevContentChapterResource(3).m_id);
        ChapterResource cover = book.getPrevContentChapterResource(2);
        assertSame(book.getChapterResource(BookResource.COVER_CHAPTER_ID), cover);
        assertEquals(BookResource.COVER_CHAPTER_ID, cover.m_id);
        assertNull(book.getPrevContentChapterResource(BookResource.COVER_CHAPTER_ID));
        assertFalse(book.getChapterResource(1).isContent());
    }

    @Test
    public void sizesSumTheChapterFilesBytes() throws Exception {
        // The running sum must match each chapter's reported prior size. If chapter 2 has 1000
        // bytes and chapter 3 has 800, chapter 4 reports 1800; after chapter 5 the sum equals the
        // book size.
        long before = 0;
        for (int id = 2; id <= 5; id++) {
            assertEquals("before chapter " + id, before, book.getPreviousChaptersSize(id));
            before += bytes(id);
        }
        assertEquals(before, book.getBookSize());
        // The cover and the part come before any content chapter, so both report 0.
        assertEquals(0, book.getPreviousChaptersSize(BookResource.COVER_CHAPTER_ID));
        assertEquals(0, book.getPreviousChaptersSize(1));
    }
}
