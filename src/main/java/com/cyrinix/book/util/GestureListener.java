/*
 * Acts as a view's touch listener and feeds each event to a GestureDetectorCompat that calls back
 * into this object. Confirmed single taps and long presses are passed on to an optional
 * IGestureListener.
 */
package com.cyrinix.book.util;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class GestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
	private final GestureDetectorCompat gestureDetector;
	
	// 消息接收
	private IGestureListener m_listener;
	
    public GestureListener(Context context,IGestureListener listener) {
		gestureDetector = new GestureDetectorCompat(context, this);
		m_listener = listener;
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}
	
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		if (m_listener != null)
			m_listener.onSingleTap();
		
		// The value returned by the listener's onSingleTap is ignored; the base class's result is
		// returned instead.
		return super.onSingleTapConfirmed(e);
	}
	
	@Override
	public void onLongPress(MotionEvent e) {
		if (m_listener != null)
			m_listener.onLongPress();
		
		super.onLongPress(e);
	}
	
	// 接口
	public interface IGestureListener {
		boolean onSingleTap();
		
		void onLongPress();
	}
}
