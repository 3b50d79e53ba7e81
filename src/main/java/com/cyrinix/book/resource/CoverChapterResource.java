package com.cyrinix.book.resource;

/**
 * The book's cover, kept apart from the chapter list; ChapterResource's own constructor gives it
 * the id BookResource.COVER_CHAPTER_ID (-1) and no content.
 */
public class CoverChapterResource
	extends ChapterResource
{
}
