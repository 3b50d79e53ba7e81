/*
 * Static drawing helpers for the loading screen. Sizes in sp are turned into pixels using the
 * system display metrics. Each loading line is measured with its own Paint, centered horizontally,
 * raised above the vertical center by an offset, and handed to PaintContext.drawText. When a title
 * is shown, the offset for the subtitle grows so the two lines do not overlap.
 */
package com.cyrinix.book.util;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.cyrinix.book.Constants;

/* 
 * 绘制工具类
 */
public class DrawUtil {

	private DrawUtil() {

	}

	public static int getPixels(int unit, float size) {
		DisplayMetrics metrics = Resources.getSystem()
				.getDisplayMetrics();

		// Uses the system resources rather than an app context, and the cast truncates; 16 sp at a
		// scaled density of 2 gives 32 px.
		return (int) TypedValue.applyDimension(unit, size, metrics);
	}

	// 加载时的显示文字
	public static void drawLoadingText(PaintContext paintContext,
			int screenWidth, int screenHeight) {
		int fontSize = 0;
		int topDis = 100;
		
		String fontColor = Constants.LOADING_TEXT_COLOR;


		// LOADING_TITLE is empty for this book, so only the second call runs.
		if (!Constants.LOADING_TITLE.isEmpty()) {
			fontSize = getPixels(TypedValue.COMPLEX_UNIT_SP, Constants.LOADING_TITLE_TEXT_SIZE);
			drawLoadingText(paintContext, Constants.LOADING_TITLE, fontSize, fontColor, topDis,
					screenWidth, screenHeight);
			// The offset grows by the title's pixel height plus 20 px, so the subtitle's baseline
			// moves that far from the title's.
			topDis += (fontSize + 20);
		}

		fontSize = getPixels(TypedValue.COMPLEX_UNIT_SP, Constants.LOADING_SUBTITLE_TEXT_SIZE);
		drawLoadingText(paintContext, Constants.LOADING_SUBTITLE,

		fontSize, fontColor, topDis, screenWidth, screenHeight);
	}

	public static void drawLoadingText(PaintContext paintContext, String text,
			int fontSize, String fontColor, int topDis, int screenWidth,
			int screenHeight) {
		Paint paintText = new Paint();
		paintText.setLinearText(false);
		paintText.setAntiAlias(true);
		paintText.setSubpixelText(false);
		paintText.setTypeface(Typeface.create(Typeface.SERIF, -1));
		paintText.setTextSize(fontSize);

		int color = Color.parseColor(fontColor);
		// Width and height are rounded to the nearest pixel before centering; the height is the
		// text size, not the measured glyph bounds.
		int height = (int) (paintText.getTextSize() + 0.5f);
		int width = (int) (paintText.measureText(text) + 0.5f);
		int x = (screenWidth - width) / 2;
		// On a 1080 by 1920 screen with text 300 px wide and 48 px tall, x is 390 and y is 936,
		// and the text is drawn at y - topDis.
		int y = (screenHeight - height) / 2;

		paintContext.drawText(x, y - topDis, text, color, fontSize);
	}
}
