/*
 * Draws points, lines, crosses, rectangles, paths and text onto one Canvas for debugging,
 * resolving colour resource ids through the Context. A single Paint with stroke width 10 is
 * shared, so a style or text size set by one call carries over into later calls. Drawing between
 * enterPageView and exitPageView happens in a shrunk, shifted view, and the two calls must be
 * paired.
 */
package com.cyrinix.book.math;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.annotation.ColorRes;

public class MathPainter {
	private Canvas m_canvas = null;
	private Paint m_paint = null;
	private Context m_context;
	
	public MathPainter(Context context, Canvas canvas){
		m_context= context;
		m_canvas = canvas;
	
		m_paint = new Paint();
		m_paint.setStrokeWidth(10);
	}
	
	public void setColor(int color){
		m_paint.setColor(color);
	}
	
	public void enterPageView(Rect rectPage){	
		// save pairs with the restore in exitPageView. The scale comes first, so the translation
		// is in scaled units: on a 1000-wide canvas, x = 0 lands at 0.7 * 250 = 175.
		m_canvas.save();		
		m_canvas.scale(0.7f, 0.7f);	
		m_canvas.translate(m_canvas.getWidth()/4, m_canvas.getHeight()/4);	
	}
	
	public void exitPageView(){
		m_canvas.restore();
	}

	public void drawRect(float left, float top, float right, float bottom, int colorId){
		// Lists four segments as start and end pairs for drawLines, covering the top, right,
		// bottom and left edges.
		float pts[] = {left, top, right, top, right, top, right, bottom, right, bottom, left, bottom, left, bottom, left, top};
		
		m_paint.setColor(m_context.getResources().getColor(colorId));
		m_canvas.drawLines(pts, m_paint);
	}
	
	public void drawPoint(Point point, @ColorRes int colorId){
		if(point == null) return;
		m_paint.setColor(m_context.getResources().getColor(colorId));
		m_canvas.drawCircle(point.getX(), point.getY(), 20, m_paint);
	}
	
	public void drawLine(Line line, @ColorRes int colorId){
		if(line == null) return;
		
		// Runs from one canvas width left of the origin to two widths right, so the segment
		// reaches past every edge. A vertical line gives NaN y values here.
		float startX = -m_canvas.getWidth();
		float startY = line.getYbyX(startX);
		float endX   = m_canvas.getWidth()*2;
		float endY   = line.getYbyX(endX);
		
		m_paint.setColor(m_context.getResources().getColor(colorId));
		m_canvas.drawLine(startX, startY, endX, endY, m_paint);
	}
	
	public void drawCircle(Point center, float radiusStroke, float radiusInside, @ColorRes int colorIdStroke, int colorIdInside){
		if(center == null) return;
		
		m_paint.setColor(m_context.getResources().getColor(colorIdStroke));
		m_canvas.drawCircle(center.getX(), center.getY(), radiusStroke, m_paint);
		// The inner circle is painted over the outer one, leaving a ring in the stroke colour.
		m_paint.setColor(m_context.getResources().getColor(colorIdInside));
		m_canvas.drawCircle(center.getX(), center.getY(), radiusInside, m_paint);
	}
	
	public void drawCross(Point point, float size, @ColorRes int colorId){
		float x = point.getX();
		float y = point.getY();
		
		m_paint.setColor(m_context.getResources().getColor(colorId));
		m_canvas.drawLine(x - size, y, x + size, y, m_paint);
		m_canvas.drawLine(x, y - size, x, y + size, m_paint);
	}
	
	public void drawPath(Path path, @ColorRes int colorId){
		if(path == null) return;
		
		// FILL stays set on the shared paint after this call.
		m_paint.setStyle(Paint.Style.FILL);
		m_paint.setColor(m_context.getResources().getColor(colorId));
		m_canvas.drawPath(path, m_paint);		
	}
	
	public void drawText(float x, float y, String drawText, @ColorRes int colorId){
		m_paint.setColor(m_context.getResources().getColor(colorId));
		m_paint.setTextSize(100);
		m_canvas.drawText(drawText, x, y, m_paint);
	}
}
