/*
 * Shows a dialog for choosing a color with a custom view that draws a hue ring, a filled center
 * circle showing the current pick, and a horizontal strip below that blends black, the chosen hue
 * and white. A touch on the ring picks a hue and rebuilds the strip around it; a touch on the
 * strip darkens or lightens that hue. All drawing and hit-testing use coordinates relative to the
 * ring center. The OK button passes the view's current center color to the dialog's listener;
 * Cancel does nothing.
 */
package com.cyrinix.book.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class ColorPickerDialog extends AlertDialog {

	public interface IColorChangedListener {
		void onColorChanged(int color);
	}

	private Context context;
	private IColorChangedListener mListener;
	private int mInitialColor;
	private ColorPickerView colorPickView;

	private static class ColorPickerView extends View {
		private Paint mPaint;
		private Paint mCenterPaint;
		/**
		 * The first and last stops are the same color, so the sweep around the ring has no seam
		 * where it wraps from the end back to the start.
		 */
		private final int[] mColors = new int[] { 0xFFFF0000, 0xFFFF00FF,
				0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000 };
		private IColorChangedListener mListener;

		private boolean mHighlightCenter = false;
		private boolean m_ringTracking = false;
		private boolean m_stripTracking = false;

		private int m_width;
		private int m_height;
		private static final float VIEW_WIDTH = 200;
		private static final float VIEW_HEIGHT = 250;

		private int m_ringCenterX;
		private int m_ringCenterY;
		private int m_ringOuterRadius;
		private int m_ringInnerRadius;
		private static final float COLOR_RING_OUTER_RADIUS = 95f;
		private static final float COLOR_RING_INNER_RADIUS = 35f;
		private static final float COLOR_RING_CENTER_GAP = 5f;

		private int m_stripTop;
		private int m_stripBottom;
		private static final float COLOR_STRIP_TOP = 210f;
		private static final float COLOR_STRIP_BOTTOM = 240f;

		private Paint mHSVPaint;
		private int[] mHSVColors;
		private Shader shaderStrip;
		private RectF rectStrip;

		ColorPickerView(Context context, IColorChangedListener l, int color) {
			super(context);

			DisplayMetrics dm = getResources().getDisplayMetrics();
			float density = dm.density;

			// Sizes are given in dp and scaled by density; at density 2 the view is 400 by 500
			// pixels.
			m_width = Math.round(VIEW_WIDTH * density);
			m_height = Math.round(VIEW_HEIGHT * density);

			m_ringCenterX = m_width / 2;
			// The ring center uses half the width for both axes, so the ring sits in the top
			// square of the taller view.
			m_ringCenterY = m_width / 2;

			m_ringOuterRadius = Math
					.round(COLOR_RING_OUTER_RADIUS * density);
			m_ringInnerRadius = Math
					.round(COLOR_RING_INNER_RADIUS * density);

			// The strip edges are stored relative to the ring center; at density 1 they become 110
			// and 140, so the strip lies below the ring's outer edge at 95.
			m_stripTop = Math.round(COLOR_STRIP_TOP * density) - m_ringCenterY;
			m_stripBottom = Math.round(COLOR_STRIP_BOTTOM * density)
					- m_ringCenterY;

			mListener = l;
			Shader s = new SweepGradient(0, 0, mColors, null);

			mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaint.setShader(s);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(m_ringOuterRadius - m_ringInnerRadius);

			mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mCenterPaint.setColor(color);
			mCenterPaint.setStrokeWidth(COLOR_RING_CENTER_GAP * density);

			mHSVColors = new int[] { Color.BLACK, color, Color.WHITE };
			mHSVPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mHSVPaint.setStrokeWidth(m_stripBottom - m_stripTop);

			// The strip spans the full view width, centered on the ring's x, from -width/2 to
			// +width/2.
			rectStrip = new RectF(-m_width / 2, m_stripTop, m_width / 2,
					m_stripBottom);

			shaderStrip = new LinearGradient(rectStrip.left, 0, rectStrip.right,
					0, mHSVColors, null, Shader.TileMode.CLAMP);
		}

		private int ave(int s, int d, float p) {
			// Linear interpolation from s to d: p = 0 gives s, p = 1 gives d, and ave(0, 255, 0.5)
			// gives 128.
			return s + Math.round(p * (d - s));
		}

		private int interpColor(float unit) {
			if (unit <= 0) {
				return mColors[0];
			} else if (unit >= 1) {
				return mColors[mColors.length - 1];
			} else {
				// Scales unit across the six gaps between stops; unit 0.5 gives p = 3.0, so the
				// result is exactly the fourth stop with a zero blend fraction.
				float p = unit * (mColors.length - 1);
				int i = (int) p;
				p -= i;

				int c0 = mColors[i];
				int c1 = mColors[i + 1];
				int a = ave(Color.alpha(c0), Color.alpha(c1), p);
				int r = ave(Color.red(c0), Color.red(c1), p);
				int g = ave(Color.green(c0), Color.green(c1), p);
				int b = ave(Color.blue(c0), Color.blue(c1), p);

				return Color.argb(a, r, g, b);
			}
		}

		public int getColor() {
			return mCenterPaint.getColor();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.translate(m_ringCenterX, m_ringCenterY);

			// The oval is stroked at the midpoint radius with a stroke as wide as the ring, so it
			// fills from the inner radius to the outer radius, 35 to 95 dp.
			float r = (m_ringInnerRadius + m_ringOuterRadius) / 2.0f;
			final RectF oval = new RectF(-r, -r, r, r);
			canvas.drawOval(oval, mPaint);

			// The center paint is filled, so its stroke width only sets the gap between the center
			// circle and the ring, giving a 30 dp radius.
			canvas.drawCircle(0, 0, m_ringInnerRadius
					- mCenterPaint.getStrokeWidth(), mCenterPaint);

			mHSVPaint.setShader(shaderStrip);
			canvas.drawRect(rectStrip, mHSVPaint);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The view always asks for its fixed size and ignores the parent's measure specs.
			setMeasuredDimension(m_width, m_height);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			boolean result = false;

			float x = event.getX() - m_ringCenterX;
			float y = event.getY() - m_ringCenterY;
			boolean inRing = false;
			boolean inStrip = false;
			switch (event.getAction()) {
			// A press starts tracking only between the two ring radii or within the strip's rows,
			// at any x; a press elsewhere changes nothing.
			case MotionEvent.ACTION_DOWN:
				double distance = Math.sqrt(x * x + y * y);
				if (distance > m_ringInnerRadius
						&& distance < m_ringOuterRadius) {
					m_ringTracking = true;
					result = true;
				} else if (y >= rectStrip.top && y < rectStrip.bottom) {
					m_stripTracking = true;
					result = true;
				}
			// The down case falls through to here, so the first press already picks a color. Once
			// tracking has started, moves are followed even when the finger leaves the ring or the
			// strip.
			case MotionEvent.ACTION_MOVE:
				if (isTracking()) {
					inRing = m_ringTracking;
					inStrip = m_stripTracking;

					int color = 0;
					if (inRing) {
						float angle = (float) Math.atan2(y, x);
						// need to turn angle [-PI ... PI] into unit [0....1]
						float unit = (float) (angle / (2 * Math.PI));
						if (unit < 0) {
							unit += 1;
						}
						color = interpColor(unit);
						
						// The picked hue becomes the middle stop of the strip, and the strip
						// shader is rebuilt so the next draw shows the new blend.
						mHSVColors[1] = color;
						shaderStrip = new LinearGradient(rectStrip.left, 0,
								rectStrip.right, 0, mHSVColors, null,
								Shader.TileMode.CLAMP);
						result = true;
					} else if (inStrip) {
						int c0;
						int c1;
						float unit;
						if (x < 0) {
							if (x < rectStrip.left) {
								x = rectStrip.left;
							}
							c0 = mHSVColors[0];
							c1 = mHSVColors[1];
							// The left half blends black into the hue; with a 200 px strip, x =
							// -50 gives (-50 + 100) * 2 / 200 = 0.5, which is halfway. The clamp
							// turns drags past the ends into pure black, or pure white on the
							// right half.
							unit = (x - rectStrip.left) * 2 / rectStrip.width();
						} else {
							if (x > rectStrip.right) {
								x = rectStrip.right;
							}
							c0 = mHSVColors[1];
							c1 = mHSVColors[2];
							unit = x * 2 / rectStrip.width();
						}
						int a = ave(Color.alpha(c0), Color.alpha(c1), unit);
						int r = ave(Color.red(c0), Color.red(c1), unit);
						int g = ave(Color.green(c0), Color.green(c1), unit);
						int b = ave(Color.blue(c0), Color.blue(c1), unit);

						color = Color.argb(a, r, g, b);
						result = true;
					}

					if (result) {
						mCenterPaint.setColor(color);

						if (mListener != null) {
							// The dialog builds this view with a null listener, so from the dialog
							// the color is reported only when OK is pressed.
							mListener.onColorChanged(color);
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				m_ringTracking = false;
				m_stripTracking = false;
				result = true;
				break;
			case MotionEvent.ACTION_CANCEL:
				// Cancel stops tracking but returns false and does not redraw.
				m_ringTracking = false;
				m_stripTracking = false;
				break;
			}

			if (result) {
				invalidate();
			}

			return result;
		}

		private boolean isTracking() {
			return m_ringTracking || m_stripTracking;
		}
	}

	public ColorPickerDialog(Context context, IColorChangedListener listener,
			int initialColor) {
		super(context);

		this.context = context;
		this.mListener = listener;
		this.mInitialColor = initialColor;
	}

	public ColorPickerDialog(Context context, IColorChangedListener listener,
			String initialColor) {
		super(context);
		this.context = context;
		this.mListener = listener;
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a bad
		// string fails while the dialog is being built.
		this.mInitialColor = Color.parseColor(initialColor);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LinearLayout container = new LinearLayout(context);
		container.setPadding(5, 5, 5, 5);
		container.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;

		// The view is created on each onCreate with the initial color, so a new pick starts from
		// that color and not from an earlier one.
		colorPickView = new ColorPickerView(context, null, mInitialColor);
		colorPickView.setLayoutParams(params);
		container.addView(colorPickView);
		setView(container);

		setTitle("Select color:");

		setButton("OK", new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mListener.onColorChanged(colorPickView.getColor());
			}
		});

		setButton2("Cancel", new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// do nothing
			}
		});

		// The view, title and buttons are set before super.onCreate so the alert dialog has them
		// when it installs its content.
		super.onCreate(savedInstanceState);
	}

}
