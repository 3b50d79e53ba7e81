/*
 * Renders reading pages into bitmaps for a book widget. It pairs a ChapterCache, which holds
 * laid-out chapters and pages, with the reading position (chapter index and page index) stored in
 * SettingsManager. setArea must run before any layout, measuring or drawing, since all of them
 * read m_rectPage and m_rectText. The drawPage* methods pick a DrawedPage, write the chosen page
 * index back to settings, then draw() clears the bitmap and paints either the cover or the text
 * lines plus a footer. Percent positions divide a page's previous-size count by the book size.
 */
package com.cyrinix.book.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.format.DateFormat;
import android.util.Log;

import com.cyrinix.book.Constants;
import com.cyrinix.book.LibraryApplication;
import com.cyrinix.book.R;
import com.cyrinix.book.SettingsManager;
import com.cyrinix.book.activity.ReadActivity;
import com.cyrinix.book.resource.BookResource;
import com.cyrinix.book.text.Chapter;
import com.cyrinix.book.text.ChapterCache;
import com.cyrinix.book.text.Element;
import com.cyrinix.book.text.PageText;
import com.cyrinix.book.text.Paragraph;
import com.cyrinix.book.text.TextCursor;
import com.cyrinix.book.text.TextLine;
import com.cyrinix.book.widget.BookWidget;

import java.util.Date;

public class PageDrawer
{
    /**
     * Every navigation, layout and percent calculation in this class goes through this cache.
     */
    private ChapterCache m_chapterCache = new ChapterCache();

    public ChapterCache getChapterCache()
    {
        return m_chapterCache;
    }

    private BookWidget m_bookWidget;

    /**
     * Whole page area; the footer is measured up from its bottom edge.
     */
    public Rect m_rectPage;
    /**
     * Area the text lines go into; setArea lowers its bottom edge.
     */
    public Rect m_rectText;

    public PageDrawer(BookWidget bookWidget)
    {
        m_bookWidget = bookWidget;
    }

    /**
     * Both Rects are kept as the given objects, so the bottom shrink below changes the caller's
     * rectText too, and passing the same object again shrinks it again.
     */
    public void setArea(final Rect rectPage, final Rect rectText)
    {

        m_rectPage = rectPage;
        m_rectText = rectText;
        // Leaves room for the footer: with a 30 px line height, the bottom moves up by 60 px.
        m_rectText.bottom -= getTextBottomMargin();
    }

    /**
     * Reads the stored chapter and page and lets the cache decide whether a page exists in that
     * direction.
     */
    public boolean canFlip(final int direction)
    {
        SettingsManager settingsManager = SettingsManager.getInstance();

        int currentChapterId = settingsManager.getChapterIndex();
        int pageIndex = settingsManager.getPageIndex();

        return m_chapterCache.canFlip(currentChapterId, pageIndex, direction);
    }

    /**
     * Lays out pages for every cached chapter, each with a fresh PaintContext measured against the
     * current rects.
     */
    public void fillPages(final Canvas canvas)
    {
        for (Chapter chap : m_chapterCache.getMCache())
            fillPages(canvas, chap);
    }

    private void fillPages(final Canvas canvas, final Chapter chapter)
    {
        PaintContext paintContext = new PaintContext(canvas, m_rectPage, m_rectText);
        if (chapter != null)
            chapter.fillPages(paintContext);
    }

    /**
     * Example: a previous size of 2500 in a 10000 book gives 25. A missing chapter or page counts
     * as position 0, and a book size of 0 gives 100. The product is a long, so multiplying before
     * dividing keeps small fractions from truncating to 0.
     */
    public int getCurrentPositionInPercents()
    {
        SettingsManager settingsManager = SettingsManager.getInstance();
        int currentChapterId = settingsManager.getChapterIndex();
        int pageIndex = settingsManager.getPageIndex();

        long bookSize = BookResource.getInstance().getBookSize();
        long currentPosition = 0;
        Chapter currChapter = m_chapterCache.getChapter(currentChapterId);
        if (currChapter != null)
        {
            PageText pageText = currChapter.getPageText(pageIndex);
            if (pageText != null)
                currentPosition = pageText.getPreviousSize();
        }
        int iPersents = 100;
        if (bookSize != 0)
            iPersents = (int) (100 * currentPosition / bookSize);

        return iPersents;
    }

    /**
     * Same percent formula as getCurrentPositionInPercents, but for the page the cache would show
     * next in the given direction.
     */
    public int getNextPositionInPercents(int direction)
    {
        SettingsManager settingsManager = SettingsManager.getInstance();
        int currentChapterId = settingsManager.getChapterIndex();
        int pageIndex = settingsManager.getPageIndex();

        long bookSize = BookResource.getInstance().getBookSize();
        long currentPosition = 0;
        Chapter currChapter = m_chapterCache.getChapter(currentChapterId);
        if (currChapter != null)
            currentPosition = m_chapterCache.getNextPagePreviousSize(currentChapterId, pageIndex, direction);
        int iPersents = 100;
        if (bookSize != 0)
            iPersents = (int) (100 * currentPosition / bookSize);

        return iPersents;
    }

    public void clear()
    {
        m_chapterCache.clear();
    }

    public void drawLine(PaintContext paintContext, ChapterCache.DrawedPage drawedPage, final TextLine textLine, final int x, final int y)
    {
        paintContext.drawText(x, y, getLineText(drawedPage, textLine));
    }

    /**
     * Concatenates the text of the line's paragraph elements from the begin index up to, but not
     * including, the end index. Null elements are skipped, and an element that throws is printed
     * and skipped, so the line is drawn without it.
     */
    public static char[] getLineText(ChapterCache.DrawedPage drawedPage, final TextLine textLine)
    {
        StringBuffer buffer = new StringBuffer();

        Chapter chapter = drawedPage.getChapter();
        int beg = textLine.getBeginElement();
        int end = textLine.getEndElement();

        Paragraph paragraph = chapter.getParagraph(textLine.getParagraph());
        for (int i = beg; i < end; ++i)
        {
            Element element;
            try
            {
                element = paragraph.getElement(i);
                if (element != null)
                    buffer.append(element.getText());
            } catch (Exception e)
            {
                e.printStackTrace();
            }

        }

        char[] chars = new char[buffer.length()];
        buffer.getChars(0, buffer.length(), chars, 0);

        return chars;
    }

    /**
     * Returns null when the cache has no current chapter.
     */
    public TextCursor getCurrentCursor()
    {
        TextCursor result = null;
        if (m_chapterCache.getCurrentChapter() != null)
            result = m_chapterCache.getCurrentChapter().getCurrentCursor();

        return result;
    }

    /**
     * Uses the device's 12- or 24-hour time format preference.
     */
    public String getCurrentTimeString()
    {
        return DateFormat.getTimeFormat(LibraryApplication.getInstance().getApplicationContext()).format(new Date());
    }

    public boolean hasText()
    {
        return !m_chapterCache.isNull();
    }

    /**
     * If the cache returns no cursor, the stored position is left unchanged; otherwise the chapter
     * and page are stored together before the first-line position is updated from them.
     */
    public void moveToNextPage(final int direction)
    {
        SettingsManager settingsManager = SettingsManager.getInstance();

        int chapterIndex = settingsManager.getChapterIndex();
        int pageIndex = settingsManager.getPageIndex();

        ChapterCache.ChapterCursor newCursor = m_chapterCache.moveToNextPage(chapterIndex, pageIndex, direction);
        if (newCursor != null)
        {
            settingsManager.setChapterIndex(newCursor.getChapterId());
            settingsManager.setPageIndex(newCursor.getPageIndex());
            settingsManager.updateFirstLinePosition();
        }
    }

    /**
     * Clearing first paints the background over earlier content. A null chapter leaves only the
     * background, and a text chapter with no page draws nothing more.
     */
    private void draw(PaintContext paintContext, ChapterCache.DrawedPage dp)
    {
        paintContext.clear();

        if (dp.getChapter() != null)
            if (dp.getChapter().getId() == BookResource.COVER_CHAPTER_ID)
                drawCoverPage(paintContext);
            else if (dp.getPage() != null)
            {
                drawText(paintContext, dp);

                drawFooter(paintContext, dp);
            }

    }

    private void drawCoverPage(PaintContext paintContext)
    {
        drawCover(paintContext);
        DrawUtil.drawLoadingText(paintContext, m_rectPage.width(), m_rectPage.height());
    }

    /**
     * The scaled bitmap is the page size, so x and y work out to 0. Any exception is logged and
     * the page keeps its cleared background.
     */
    private void drawCover(PaintContext paintContext)
    {
        try
        {
            ReadActivity readActivity = LibraryApplication.getInstance().mainActivity;
            Bitmap srcBmp = BitmapFactory.decodeResource(readActivity.getResources(), Constants.COVER_RES_ID);
            int rectWidth = m_rectPage.width();
            int rectHeight = m_rectPage.height();
            // the cover is stretched to fill the whole page
            int bmpWidth = rectWidth;
            int bmpHeight = rectHeight;
            Bitmap bmp = Bitmap.createScaledBitmap(srcBmp, bmpWidth, bmpHeight, false);
            int x = (rectWidth - bmpWidth) / 2;
            int y = (rectHeight - bmpHeight) / 2;
            paintContext.drawBitmap(bmp, new Rect(0, 0, bmpWidth, bmpHeight), new Rect(x, y, x + bmpWidth, y + bmpHeight));
        } catch (Exception err)
        {
            Log.e(err.getMessage(), err.getMessage(), err);
        }
    }

    /**
     * Canvas text is drawn at its baseline, so the first line sits one text height below the top
     * of the text area, and each later line is one line height lower.
     */
    private void drawText(PaintContext paintContext, ChapterCache.DrawedPage dp)
    {
        int x = m_rectText.left;
        int y = m_rectText.top + paintContext.getTextHeight();

        int lineHeight = paintContext.getLineHeight();

        PageText page = dp.getPage();
        int lineCount = page.getLineCount();
        for (int i = 0; i < lineCount; ++i)
        {
            // a first line holding a single element is skipped
            boolean emptyFirstLine = page.getLine(0).getBeginElement() == page.getLine(0).getEndElement() - 1;
            if (!emptyFirstLine || i != 0)
            {
                drawLine(paintContext, dp, page.getLine(i), x, y);
                y += lineHeight;
            }
        }
    }

    /**
     * Draws a gradient divider at the top of the footer band, the percent on the left, the clock
     * on the right, and the chapter title in italics after the percent, all at 80% of the text
     * size.
     */
    private void drawFooter(PaintContext paintContext, ChapterCache.DrawedPage drawedPage)
    {
        StringBuilder pageString = new StringBuilder();
        long bookSize = BookResource.getInstance().getBookSize();
        int persentPosition = bookSize == 0 ? 100 : (int) (100 * drawedPage.getPage().getPreviousSize() / bookSize);
        pageString.append(persentPosition).append('%');
        String bookpagePos = pageString.toString();

        String sTime = getCurrentTimeString();

        Context context = m_bookWidget.getContext();
        int padding = m_bookWidget.getPaddingBottom();
        // Indents by the page margin a second time: page left 0 and text left 20 give 40; the
        // right border mirrors this.
        int leftBorder = m_rectText.left + (m_rectText.left - m_rectPage.left);
        int rightBorder = m_rectText.right - (m_rectPage.right - m_rectText.right);
        int botBorder = m_rectPage.bottom - padding;
        PaintContext pC = new PaintContext(paintContext, 0.8f, Typeface.NORMAL);

        Resources res = context.getResources();
        int linePaddingHeight = res.getDimensionPixelSize(R.dimen.item_divider);

        int colorBegin;
        if (SettingsManager.getInstance().isNight())
            colorBegin = ContextCompat.getColor(context, R.color.list_divider_night);
        else
            colorBegin = ContextCompat.getColor(context, R.color.list_divider_day) & 0x7FFFFFFF;
        // Same colour with alpha 0, so the divider fades out from left to right.
        int colorEnd = colorBegin & 0x00FFFFFF;

        // The divider sits at the top edge of the footer band that getFooterHeight measures up
        // from the page bottom.
        int lineStartY = m_rectPage.bottom - getFooterHeight();
        RectF rect = new RectF(m_rectText.left, lineStartY, m_rectText.right, lineStartY + linePaddingHeight);
        Shader shader = new LinearGradient(rect.left, rect.top, rect.right, rect.bottom, colorBegin, colorEnd, Shader.TileMode.CLAMP);
        Paint paint = new Paint();

        paint.setShader(shader);
        paintContext.m_canvas.drawRect(rect, paint);

        int timePadding = 20;
        int timeWidth = pC.getTextWidth(sTime) + timePadding;
        int bookpagePosWidth = pC.getTextWidth(bookpagePos + "   ");

        // An x coordinate rather than a width: drawTextOnLeft subtracts its start x, so left text
        // stops before the clock and its 20 px gap.
        int maxTextWidth = rightBorder - timeWidth;

        pC.drawTextOnLeft(leftBorder, botBorder, maxTextWidth, bookpagePos);

        // The title starts after the percent text plus the width of three spaces.
        leftBorder += bookpagePosWidth;
        pC.drawTextOnRight(rightBorder, botBorder, sTime);

        Chapter chapter = drawedPage.getChapter();
        PaintContext pC2 = new PaintContext(paintContext, 0.8f, Typeface.ITALIC);

        pC2.drawTextOnLeft(leftBorder, botBorder, maxTextWidth, chapter.getTitle());
    }

    /**
     * Finds the page of the current chapter that contains the cursor and stores its index. If none
     * does, the chapter is laid out again and its last page is used. A current chapter must be set
     * in the cache.
     */
    public void drawPageByCursor(Bitmap bitmap, TextCursor cursor)
    {
        SettingsManager settingsManager = SettingsManager.getInstance();
        PageText pageText = null;
        for (int i = 0; i < m_chapterCache.getCurrentChapter().getPageCount(); ++i)
        {
            PageText cur = m_chapterCache.getCurrentChapter().getPageText(i);
            if (cur.isContains(cursor))
            {
                pageText = cur;
                settingsManager.setPageIndex(i);
                break;
            }
        }

        if (pageText == null)
        {
            fillPages(new Canvas(bitmap), m_chapterCache.getCurrentChapter());
            pageText = m_chapterCache.getCurrentChapter().getPageText(m_chapterCache.getCurrentChapter().getPageCount() - 1);
            settingsManager.setPageIndex(pageText.getIndex());

        }

        PaintContext paintContext = createPaintContext(bitmap);

        ChapterCache.DrawedPage dp = new ChapterCache.DrawedPage(m_chapterCache.getCurrentChapter(), pageText);
        draw(paintContext, dp);

    }

    /**
     * Lays out first so the page count is current, then clamps the index: with 5 pages, 7 becomes
     * 4 and -2 becomes 0.
     */
    public void drawPageByIndex(Bitmap bitmap, int index)
    {
        fillPages(new Canvas(bitmap), m_chapterCache.getCurrentChapter());
        if (index < 0)
            index = 0;
        else if (index >= m_chapterCache.getCurrentChapter().getPageCount())
        {
            index = m_chapterCache.getCurrentChapter().getPageCount() - 1;
        }

        SettingsManager.getInstance().setPageIndex(index);
        PaintContext paintContext = createPaintContext(bitmap);

        ChapterCache.DrawedPage dp = new ChapterCache.DrawedPage(m_chapterCache.getCurrentChapter(), m_chapterCache.getCurrentChapter().getPageText(index));
        draw(paintContext, dp);

    }

    /**
     * The cache picks the page next to the stored page index in the given direction; the stored
     * position is not changed here. If the cache returns null, the bitmap is left as it was.
     */
    public void drawPageNext(Bitmap bitmap, int direction)
    {
        int pageIndex = SettingsManager.getInstance().getPageIndex();
        PaintContext paintContext = new PaintContext(new Canvas(bitmap), m_rectPage, m_rectText);
        ChapterCache.DrawedPage dp = m_chapterCache.getNextDrawedPage(paintContext, pageIndex, direction);
        if (dp != null)
        {
            paintContext = createPaintContext(bitmap);
            draw(paintContext, dp);
        }

    }

    /**
     * With a scaled text height of 20, the text line takes 30 px, and the widget's bottom padding
     * and the divider height are added to it. The canvas is null because this context only
     * measures.
     */
    public int getFooterHeight()
    {
        PaintContext pC = new PaintContext(null, m_rectPage, m_rectText, 0.8f);
        int lineHeight = pC.getTextHeight() * 3 / 2;
        int padding = m_bookWidget.getPaddingBottom();
        int result = lineHeight + padding;

        Resources res = m_bookWidget.getContext().getResources();
        int linePaddingHeight = res.getDimensionPixelSize(R.dimen.item_divider);
        result = result + linePaddingHeight;
        return result;
    }

    /**
     * Two line heights, which setArea subtracts from the bottom of the text area.
     */
    public int getTextBottomMargin()
    {
        // A font size of -1 means the user's font size is used, with a line interval of 0; this
        // context is only for measurement.
        PaintContext paintContext = new PaintContext(null, m_rectPage, m_rectText, -1, -1, 0);

        return paintContext.getLineHeight() * 2;
    }

    public boolean isReady()
    {
        return m_chapterCache.completed();
    }

    /**
     * drawPageByCursor and drawPageByIndex work on the cache's current chapter, which this sets
     * from the chapter index in settings.
     */
    public void updateChapter()
    {
        int currentChapterId = SettingsManager.getInstance().getChapterIndex();
        m_chapterCache.setCurrentChapter(currentChapterId);
    }

    /**
     * Copies the page rect and narrows it to the bitmap's width, e.g. left 0 and right 1080 with a
     * 540 px bitmap gives right 540, so clear() fills only the bitmap. The text rect is shared
     * unchanged.
     */
    private PaintContext createPaintContext(Bitmap bitmap)
    {
        Rect newRect = new Rect(m_rectPage);
        newRect.right = newRect.left + bitmap.getWidth();
        return new PaintContext(new Canvas(bitmap), newRect, m_rectText);

    }
}
