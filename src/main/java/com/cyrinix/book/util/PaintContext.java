/*
 * Bundles a Canvas with text and background Paints and the page and text rectangles, and offers
 * the measurements (text height, line height, widths) and drawing helpers used for layout and
 * rendering. In the main constructor a negative font size or line interval means the value is
 * taken from SettingsManager and scaled by the display's scaledDensity. A null canvas works for
 * contexts that only measure, since only the drawing methods touch it. The copy constructor
 * derives a variant with another typeface style and a scaled text size, sharing the canvas and
 * rects.
 */
package com.cyrinix.book.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.cyrinix.book.LibraryApplication;
import com.cyrinix.book.SettingsManager;

public class PaintContext
{
	private final Paint m_paintText;
	private final Paint m_paintBack;

	Canvas m_canvas;
	private Rect m_rectPage;
	private Rect m_rectText;
	/**
	 * Extra pixels between lines; getLineHeight adds it to the text height.
	 */
	private int m_lineSpace = 0;

	/**
	 * Negative values are replaced before the checks below, so a setting of 18 with scaledDensity
	 * 2 and scale 0.8 gives a text size of 28.8. A resulting font size of 0 leaves the Paint's
	 * default size and ignores the scale.
	 */
	public PaintContext(final Canvas canvas, final Rect rectPage, final Rect rectText, float fontSize,
			int textFontStyle, int lineInterval, float fontSizeScale)
	{
		m_canvas = canvas;

		m_rectPage = rectPage;
		m_rectText = rectText;

		m_paintBack = new Paint();

		m_paintText = new Paint();
		m_paintText.setLinearText(false);
		m_paintText.setAntiAlias(true);
		m_paintText.setSubpixelText(false);

		Typeface commonFont = Typeface.create(Typeface.SERIF, textFontStyle);
		m_paintText.setTypeface(commonFont);

		SettingsManager settingsManager = SettingsManager.getInstance();
		float scaledDensity = Resources.getSystem().getDisplayMetrics().scaledDensity;

		if (fontSize < 0)
			fontSize = settingsManager.getFontSize() * scaledDensity;
		if (lineInterval < 0)
			lineInterval = Math.round(settingsManager.getLineSpace() * scaledDensity);

		if (settingsManager.isNight())
			m_paintText.setColor(settingsManager.getFontColorNight());
		else
			m_paintText.setColor(settingsManager.getFontColorDay());

		if (fontSize > 0)
			m_paintText.setTextSize(fontSize * fontSizeScale);

		if (lineInterval >= 0)
			m_lineSpace = lineInterval;
	}

	public PaintContext(final PaintContext parent, final float fontSizeScale, int textFontStyle)
	{
		m_canvas = parent.m_canvas;

		// Copies of the parent's Paints, so style and size changes here leave the parent
		// untouched.
		m_paintBack = new Paint(parent.m_paintBack);
		m_paintText = new Paint(parent.m_paintText);

		m_rectPage = parent.m_rectPage;
		m_rectText = parent.m_rectText;
		m_lineSpace = parent.m_lineSpace;

		Typeface commonFont = Typeface.create(Typeface.SERIF, textFontStyle);
		m_paintText.setTypeface(commonFont);

		// Scales the parent's current size, so nested copies compound: 0.8 of 0.8 gives 0.64.
		m_paintText.setTextSize(m_paintText.getTextSize() * fontSizeScale);
	}

	public PaintContext(final Canvas canvas, final Rect rectPage, final Rect rectText)
	{
		this(canvas, rectPage, rectText, -1.f, Typeface.NORMAL, -1, 1.0f);
	}

	public PaintContext(final Canvas canvas, final Rect rectPage, final Rect rectText, final float fontSizeScale)
	{
		this(canvas, rectPage, rectText, -1, Typeface.NORMAL, -1, fontSizeScale);
	}

	public PaintContext(final Canvas canvas, final Rect rectPage, final Rect rectText, float fontSize, int textFontStyle, int lineInterval)
	{
		this(canvas, rectPage, rectText, fontSize, textFontStyle, lineInterval, 1.0f);
	}

	/**
	 * Stretches the application's page bitmap over the page rect, or fills the rect with the
	 * default Paint, which is opaque black, when there is none.
	 */
	public void clear()
	{
		Bitmap bitmap = LibraryApplication.getInstance().getPageBitmap();
		if (bitmap != null)
		{
			Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			m_canvas.drawBitmap(bitmap, srcRect, m_rectPage, m_paintBack);
		} else
			m_canvas.drawRect(m_rectPage, m_paintBack);
	}

	public void drawBitmap(Bitmap bitmap, Rect src, Rect dst)
	{
		m_canvas.drawBitmap(bitmap, src, dst, m_paintText);
	}

	public void drawText(final int x, final int y, final char[] charArray)
	{
		m_canvas.drawText(charArray, 0, charArray.length, x, y, m_paintText);
	}

	/**
	 * Color and size stay set on the text Paint for all later drawing with this context.
	 */
	public void drawText(final int x, final int y, final String text, int color, int size)
	{
		m_paintText.setColor(color);
		m_paintText.setTextSize(size);
		m_canvas.drawText(text, x, y, m_paintText);
	}

	/**
	 * maxWidth is the right x limit. Text is cut from the end with "..." in place of its last
	 * character: "abcdef" that is too wide becomes "abcde..." and then "abcd...". The two spare
	 * array slots hold the ellipsis's overflow. Nothing is drawn if every character is removed.
	 */
	public void drawTextOnLeft(final int x, final int y, final int maxWidth, final String text)
	{
		int availableWidth = maxWidth - x;
		int len = text.length();
		final char[] textArray = new char[len + 2];
		System.arraycopy(text.toCharArray(), 0, textArray, 0, len);

		final char[] ellipsis = new char[] { '.', '.', '.' };
		int ellipsisLength = 0;
		while (len > 0 && getTextWidth(textArray, 0, len + ellipsisLength) > availableWidth)
		{
			ellipsisLength = ellipsis.length;
			System.arraycopy(ellipsis, 0, textArray, len - 1, ellipsisLength);
			--len;
		}
		if (len > 0)
			m_canvas.drawText(textArray, 0, len + ellipsisLength, x, y, m_paintText);
	}

	/**
	 * x is the right edge; the text ends there.
	 */
	public void drawTextOnRight(final int x, final int y, final String text)
	{
		int textW = getTextWidth(text);
		m_canvas.drawText(text, 0, text.length(), x - textW, y, m_paintText);
	}

	public int getTextRectHeight()
	{
		return m_rectText.height();
	}

	public int getLineWidth()
	{
		return m_rectText.width();
	}

	public int getLineHeight()
	{
		int textHeight = getTextHeight();
		// Example: a line space of 10 and a text size of 30.4 give a text height of 30, so 10 * 30
		// / 30.4 rounds to 10 and the line height is 40.
		return textHeight + (int) (m_lineSpace * textHeight / m_paintText.getTextSize() + 0.5f);
	}

	public int getTextHeight()
	{
		// Rounds the Paint's text size to whole pixels.
		return (int) (m_paintText.getTextSize() + 0.5f);
	}

	public int getTextWidth(final String text)
	{
		return (int) (m_paintText.measureText(text) + 0.5f);
	}

	public int getTextWidth(char[] chars, int index, int count)
	{
		return (int) (m_paintText.measureText(chars, index, count) + 0.5f);
	}
}
