/*
 * A paged book-reading view that keeps the current page in a bitmap and draws a page-turn
 * animation over it. When a drag starts, the neighbouring page and a mirrored, dimmed backside of
 * the turning page are rendered into bitmaps, and FlipMath combines all three each frame. Touch
 * input goes to the gesture listener first; a press on the left or right half starts a backward or
 * forward flip, moves track it, and release starts a background thread that animates the flip
 * point and commits the page change. onDraw, the animation thread and endFlip share bitmaps and
 * state under a lock on the class object. m_rect and m_flipMath are only built in onSizeChanged,
 * so drawing and flipping rely on it having run.
 */
package com.cyrinix.book.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.cyrinix.book.LibraryApplication;
import com.cyrinix.book.R;
import com.cyrinix.book.SettingsManager;
import com.cyrinix.book.ad.BookWidgetAdListener;
import com.cyrinix.book.listener.EndLoadingObservable;
import com.cyrinix.book.math.FlipMath;
import com.cyrinix.book.math.FlipMath.FlippingPage;
import com.cyrinix.book.math.Point;
import com.cyrinix.book.text.Chapter;
import com.cyrinix.book.text.TextCursor;
import com.cyrinix.book.util.DrawState;
import com.cyrinix.book.util.DrawUtil;
import com.cyrinix.book.util.GestureListener;
import com.cyrinix.book.util.PageDrawer;
import com.cyrinix.book.util.PaintContext;

public class BookWidget extends RelativeLayout implements GestureListener.IGestureListener {
	private static final int AUTO_FLIP_STEP_COUNT = 10;
	private DrawState m_drawState = DrawState.Static;

	/**
	 * Direction of the flip in progress, -1 for the previous page and 1 for the next; set by
	 * beginFlip and reused when the animation commits the move.
	 */
	private int m_pageStep;
	/**
	 * Null means the page must be re-rendered on the next static draw, which is how redraw,
	 * refresh and moveToPage force a repaint.
	 */
	private Bitmap m_bitmapCurrent = null; // current page
	private Bitmap m_bitmapNext = null; // next page
	private Bitmap m_bitmapFlipBack = null; // backside of flipping page

	private PageDrawer m_pageDrawer;
	private FlippingPage m_flippingPage = FlippingPage.None;
	private FlipMath m_flipMath;
	
	private Paint m_paint = new Paint();
	private Rect m_rect;

	private TextCursor m_currentCursor;
	GestureListener m_gestureListener;

	private boolean m_autoFlipStop;
	private BookWidgetAdListener bookWidgetAdListener;

    private Rect m_rectAd;
    
    private boolean firstLoading = true;
    private boolean updateByAd = false;

	public BookWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        init(context);
	}

	public BookWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
        init(context);
	}

	public BookWidget(Context context) {
		super(context);
        init(context);
	}

	public PageDrawer getPageDrawer() {
		return m_pageDrawer;
	}

	
	@Override
	public boolean onSingleTap() {
		if (m_drawState == DrawState.Static) {
			if(LibraryApplication.getInstance().mainActivity != null) {
				LibraryApplication.getInstance().mainActivity.onMenu();
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void onLongPress() {
		if (m_drawState == DrawState.Static) {
			if(LibraryApplication.getInstance().mainActivity != null) {
				LibraryApplication.getInstance().mainActivity.onMenu();
			}
		}
	}
	
	private void drawCurrentBitmap() {
		int pageWidth = getCurrentPageWidth();
		// The bitmap is reused unless it is missing or its size no longer matches, since the page
		// width shrinks as the side edge narrows.
		if ((m_bitmapCurrent == null)
				|| (m_bitmapCurrent.getWidth() != pageWidth)
				|| (m_bitmapCurrent.getHeight() != m_pageDrawer.m_rectPage.height())) {
			m_bitmapCurrent = Bitmap.createBitmap(pageWidth,
					m_pageDrawer.m_rectPage.height(), Bitmap.Config.RGB_565);
		}
		
		if (m_pageDrawer.hasText()) {
			// A saved cursor is used once, after a resize re-paginates the text, so the same text
			// position stays on screen; it is then cleared so later draws go by the stored page
			// index.
			if (m_currentCursor == null) {
				int pageIndex = SettingsManager.getInstance().getPageIndex();
				m_pageDrawer.drawPageByIndex(m_bitmapCurrent, pageIndex);
			} else{
				m_pageDrawer.drawPageByCursor(m_bitmapCurrent, m_currentCursor);
				m_currentCursor = null;
			}
		}
	}
	
	private void drawFlipBackBitmap() {
		Bitmap bitmapPage;
		// The backside is taken from whichever bitmap is turning: the current page when flipping
		// forward, the next page otherwise.
		if(m_flippingPage == FlippingPage.Current) {
			bitmapPage = m_bitmapCurrent;
		} else {
			bitmapPage = m_bitmapNext;
		}
		if(bitmapPage != null) {
			if ((m_bitmapFlipBack == null)  
					|| (m_bitmapFlipBack.getWidth() != bitmapPage.getWidth()) 
					|| (m_bitmapFlipBack.getHeight() != bitmapPage.getHeight())) {
				m_bitmapFlipBack = Bitmap.createBitmap(bitmapPage.getWidth(), 
						bitmapPage.getHeight(), Bitmap.Config.RGB_565);				
			}
			ColorMatrix cm  = new ColorMatrix();
			// Each colour channel is scaled by 0.55 and raised by 80, and alpha is scaled by 0.2,
			// so white 255 becomes about 220 and the mirrored text shows faintly over the page
			// background.
			cm.set(new float[] {
					0.55f, 0, 0, 0, 80,
					0, 0.55f, 0, 0, 80,
					0, 0, 0.55f, 0, 80,
					0, 0, 0, 0.2f, 0 } );			
			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);

			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setColorFilter(filter);

			Matrix matrix = new Matrix();
			matrix.reset();
			// Scaling x by -1 mirrors the page about x = 0; the translation by the width moves it
			// back into the 0..width range of the bitmap.
			matrix.setScale(-1, 1);
			matrix.postTranslate(bitmapPage.getWidth(),0);
			
			Canvas canvas = new Canvas(m_bitmapFlipBack);
			canvas.drawColor(LibraryApplication.getInstance().getPageBackColor());
			canvas.drawBitmap(bitmapPage, matrix, paint);
		}
	}
	
	private void drawNextBitmap(int step) {
		// The next page gets its own width because its reading position, and so its side edge
		// width, may differ from the current page.
		int pageWidth = getNextPageWidth(step);
		
		if ((m_bitmapNext == null) 
				|| (m_bitmapNext.getWidth() != pageWidth)
				|| (m_bitmapNext.getHeight() != m_pageDrawer.m_rectPage.height())) {
			m_bitmapNext = Bitmap.createBitmap(pageWidth, m_pageDrawer.m_rectPage.height(),
					Bitmap.Config.RGB_565);
		}
		m_pageDrawer.drawPageNext(m_bitmapNext, step);
	}
	
	private void drawLoading(Context context, Canvas canvas) {
		
		int fontSize = DrawUtil.getPixels(TypedValue.COMPLEX_UNIT_SP, 35);
		// The loading screen fills the whole view, cover first and loading text on top.
		PaintContext paintContext = new PaintContext(canvas, m_rect, m_rect, fontSize, -1, 2);
		paintContext.clear();
		drawCover(context, paintContext);
		
		DrawUtil.drawLoadingText(paintContext, m_rect.width(), m_rect.height());
	}
	
	private void drawCover(Context context, PaintContext paintContext) {
		try {
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.cover);
			
			Rect rectPage = new Rect(0, 0, m_rect.width(), m_rect.height());
			int width = rectPage.width();
			int height = rectPage.height();
			// The cover resource is stretched to the full view size without keeping its aspect
			// ratio; any decode or scale failure is only logged.
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
			
			Rect rectSource = new Rect(0, 0, width, height);
			
			Rect rectDest = new Rect(0, 0, width, height);
			
			paintContext.drawBitmap(bitmap, rectSource, rectDest);
		} catch (Exception e) {
			Log.e(e.getMessage(), e.getMessage(), e);
		}
	}

	/**
	 * Finds the page holding the saved line by summing line counts page by page; with 30-line
	 * pages and a saved line of 70 the sums are 30, 60, 90, so page 2 is chosen. If the line is
	 * never reached or falls on page 0, the page index is left as it was.
	 */
	private void updateByLoadingAd(){
		int index = 0;
		int currentCount = 0;
		int lastPageLineIndex = SettingsManager.getInstance().getLastPageLineIndex();
		try {
			Chapter chapter = getPageDrawer().getChapterCache().getCurrentChapter();
			for (int i = 0; i < chapter.getPageCount(); i++) {
				int lineCount = chapter.getPageText(i).getLineCount();

				currentCount += lineCount;
				
				if (currentCount >= lastPageLineIndex) {
					index = i;
					break;
				}				
			}
			if (index > 0){
				SettingsManager.getInstance().setPageIndex(index);
			}
		} catch (Exception e) {
			Log.e(e.getMessage(), e.getMessage(), e);
		}
	}

	private void drawStatic(Canvas canvas){
		// Renders lazily here because callers only null the bitmap and post an invalidate.
		if (m_bitmapCurrent == null) {
			drawCurrentBitmap();
		}
		try {
			drawSideEdge(canvas);	
	
			canvas.drawBitmap(m_bitmapCurrent, 0, 0, m_paint);
		} catch (Exception e) {
			Log.e(e.getMessage(), e.getMessage(), e);
		}
	}
	
	/**
	 * The side edge is drawn under the flip so it stays visible beside the narrower page bitmaps.
	 */
	private void drawFlipping(Canvas canvas){
		drawSideEdge(canvas);
		if (m_flippingPage == FlippingPage.Current) {
			m_flipMath.draw(getContext(), canvas, m_paint, m_bitmapCurrent, m_bitmapFlipBack, m_bitmapNext);
		} else {
			m_flipMath.draw(getContext(), canvas, m_paint, m_bitmapNext, m_bitmapFlipBack, m_bitmapCurrent);
		}		
	}
	
	private void drawSideEdge(Canvas canvas){
		Paint paint = new Paint();
		int width = getCurrentSideEdgeWidth();
		int widthStepCount = getCurrentSideEdgeStepCount();
		
		LibraryApplication libraryApplication = LibraryApplication.getInstance();
		Bitmap bitmapSideEdge = libraryApplication.getSideEdgeBitmap();
		if(bitmapSideEdge != null){
			float bitmapWidthStep = bitmapSideEdge.getWidth() / (float) LibraryApplication.BOOK_EDGE_STEP_COUNT;

			Rect rectBitmap;
			Rect rectDisplay;
			// With the edge on the right, the leftmost widthStepCount steps of the edge bitmap are
			// drawn at the right border; otherwise the rightmost steps are drawn at the left
			// border, so the visible strip always grows from the page side.
			if((Boolean)SettingsManager.getInstance().get(SettingsManager.SETTINGS_NAME_BOOK_EDGE_RIGHT)) {
				rectBitmap = new Rect(0, 0, (int)(widthStepCount * bitmapWidthStep), bitmapSideEdge.getHeight());
				rectDisplay = new Rect(m_rect.right - width, 0, m_rect.right, m_rect.bottom);
			} else {
				rectBitmap = new Rect((int) ((LibraryApplication.BOOK_EDGE_STEP_COUNT - widthStepCount) * bitmapWidthStep), 0, bitmapSideEdge.getWidth(),
						bitmapSideEdge.getHeight());
				rectDisplay = new Rect(0, 0, width, m_rect.bottom);
			}
			canvas.drawBitmap(bitmapSideEdge, rectBitmap, rectDisplay, paint);
		}
	}
	
	private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.widget_text_page, this);
        // A layout draws nothing by default; this makes onDraw run.
        setWillNotDraw(false);

        m_pageDrawer = new PageDrawer(this);

        m_paint.setLinearText(false);
        m_paint.setAntiAlias(true);
        m_paint.setSubpixelText(false);

        m_gestureListener = new GestureListener(context, this);
	}

	public void autoFlip() {
		m_drawState = DrawState.AutoFlip;
		m_autoFlipStop = false;
		Thread thread = new Thread() {
			@Override
			public void run() {
				BookWidget widget = BookWidget.this;
				// The flip point is moved in AUTO_FLIP_STEP_COUNT equal steps toward the end
				// point, 50 ms apart, so a full run takes about half a second; each step only
				// posts an invalidate because this thread must not draw.
				Point pointFlip = m_flipMath.getFlipPoint();
				Point pointFlipEnd = m_flipMath.getFlipEndPoint();
				if (pointFlip != null) {
					final float xS = pointFlip.getX();
					final float yS = pointFlip.getY();
					double dX = (pointFlipEnd.getX() - pointFlip.getX())
							/ AUTO_FLIP_STEP_COUNT;
					double dY = (pointFlipEnd.getY() - pointFlip.getY())
							/ AUTO_FLIP_STEP_COUNT;
					try {
						for (int i = 1; i <= AUTO_FLIP_STEP_COUNT; i++) {
							if (m_autoFlipStop == true) {
								break;
							}
							Thread.sleep(50);
							m_flipMath.setFlipPoint(
									(float) (xS + dX * i),
									(float) (yS + dY * i));
							widget.postInvalidate();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (m_autoFlipStop == false) {
						synchronized (BookWidget.class) {
							// Only a flip that FlipMath judges as completed moves the page; the
							// already rendered next bitmap becomes the current one, so no
							// re-render is needed.
							if(m_flipMath.isFlip()) {
								m_pageDrawer.moveToNextPage(m_pageStep);
								m_bitmapCurrent = m_bitmapNext;
							}
						}
						widget.postInvalidate();
					}

				}
				// Runs whether the flip completed, was stopped or had no flip point, so the view
				// always returns to the static state.
				endFlip();
			}
		};
		thread.start();
	}
	
	/********************** DrawControl ***********************/
	public void clear() {
		m_pageDrawer.clear();
	}

	public boolean hasText() {
		return m_pageDrawer.hasText();
	}
	
	private void recalculate(int width, int height) {
        m_rect = new Rect(0, 0, width, height);
        initPageDrawer();

        // FlipMath is rebuilt for the new size, which also discards any flip geometry from before
        // the resize.
        m_flipMath = FlipMath.create(getContext(), 0, 0, m_rect.width(), m_rect.height());
	}
	
	private void initPageDrawer(){
        // The page area leaves room for the widest side edge, and the text area is further inset
        // by the view padding and stops above the footer.
        Rect rectPage = new Rect(0, 0, m_rect.width() - getSideEdgeWidthFull(), m_rect.height());
        
        int textHeight = rectPage.bottom - m_pageDrawer.getFooterHeight();
        Rect rectText = new Rect(rectPage.left + getPaddingLeft(),
                                rectPage.top + getPaddingTop(),
                                rectPage.right - getPaddingRight(),
                                textHeight);
        
        m_pageDrawer.setArea(rectPage, rectText);
	}

	public void updateCursor() {
		m_currentCursor = m_pageDrawer.getCurrentCursor();
	}

	public void moveToPage(int index) {
		SettingsManager.getInstance().setPageIndex(index);
		m_drawState = DrawState.Static;
		m_flippingPage = FlippingPage.None;
		m_bitmapCurrent = null;
		m_bitmapNext = null;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!isInEditMode()) {
			synchronized (BookWidget.class) {
				m_pageDrawer.fillPages(canvas);
				
				// Runs once, on the first draw after setUpdateByAd(true): the chapter is loaded if
				// missing and paginated so updateByLoadingAd can map the saved line index to a
				// page.
				if(firstLoading && updateByAd){
					if(getPageDrawer().getChapterCache().getCurrentChapter() == null){
						m_pageDrawer.updateChapter();
					}
					m_pageDrawer.fillPages(canvas);
					updateByLoadingAd();
					firstLoading = false;
				}
				
				// The end-of-loading notice is sent on every static draw once ready, not only the
				// first.
				if (m_drawState == DrawState.Static) {
			        if(isReady()){
			        	EndLoadingObservable.getInstance().onEndLoading();
			        	drawStatic(canvas);
			        } else {
			        	drawLoading(getContext(), canvas);
			        }
				} else {
					drawFlipping(canvas);
				}
			}
		}

	}
	
	public void setUpdateByAd(boolean updateByAd) {
		this.updateByAd = updateByAd;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if(!isInEditMode()) {
			Log.i("TextPageWidget", "onSizeChanged : " + String.valueOf(w) + "x"
					+ String.valueOf(h));
			// The cursor is captured before clear() drops the old pagination, so drawCurrentBitmap
			// can restore the same text position.
			recalculate(w, h);
			updateCursor();
			clear();
			refresh();
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/********************** TouchEvent ***********************/
	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		
		// The gesture listener sees every event, even when flip handling below is skipped for an
		// open menu, a running auto flip or a view that is not ready.
		boolean result = m_gestureListener.onTouch(this, motionEvent);
		
		if(LibraryApplication.getInstance().mainActivity == null
				|| LibraryApplication.getInstance().mainActivity.isMenuOpened()){
			return result;
		}
		if (m_drawState == DrawState.AutoFlip) {
			return result;
		}
		if(!isReady()) return result;
		
		float x = motionEvent.getX();
		float y = motionEvent.getY();

		switch (motionEvent.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				checkFlip(x, y);
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				if (m_flippingPage != FlippingPage.None) {
					// The state becomes Flip only once FlipMath accepts the drag, so a plain press
					// and release never starts the animation.
					if (m_flipMath.trackFlip(x, y)) {
						m_drawState = DrawState.Flip;
						postInvalidate();
					}
				}
				break;
			}
			case MotionEvent.ACTION_UP: {
				if (m_drawState == DrawState.Flip) {
					autoFlip();
				}
				break;
			}
		}
		return result;
	}

	private boolean checkFlip(float x, float y) {
		int xCenter = m_rect.width() / 2;
		// The left half of the view turns back one page and the right half forward, each only if
		// the page drawer allows it.
		if (x <= xCenter) {
			if (m_pageDrawer.canFlip(-1)) {
				m_flippingPage = m_flipMath.startFlip(x, y, getCurrentPageWidth(), m_rect.height()); 
				beginFlip(-1);
				return true;
			}			
		} else {
			if (m_pageDrawer.canFlip(1)) {
				m_flippingPage = m_flipMath.startFlip(x, y, getCurrentPageWidth(), m_rect.height()); 
				beginFlip(1);
				return true;
			}
		}		
		return false;
	}

	private void beginFlip(int step) {
		m_pageStep = step; 
		drawNextBitmap(step);
		drawFlipBackBitmap();
	}

	private void endFlip() {
		synchronized (BookWidget.class) {
			m_drawState = DrawState.Static;
			m_flippingPage = FlippingPage.None;
			// The neighbour and backside bitmaps are dropped so the next flip renders fresh ones.
			m_bitmapNext = null;
			m_bitmapFlipBack = null;
		}
	}

	/********************** Page processing ***********************/
	public void redraw() {
		// Ignored during a flip so the bitmaps in use by the animation are not discarded.
		if (m_drawState == DrawState.Static) {
			m_bitmapCurrent = null;
			postInvalidate();
		}
	}

	public void refresh() {
		m_bitmapCurrent = null;
		if(bookWidgetAdListener != null){
			bookWidgetAdListener.onRefresh();
		}
		postInvalidate();
	}

	public void setBookWidgetAdListener(BookWidgetAdListener bookWidgetAdListener) {
		this.bookWidgetAdListener = bookWidgetAdListener;
	}
	
	public void update(boolean initPageDrawer) {
		if(initPageDrawer){
			 // A failure while resizing the page areas is only logged; the chapter is still
			 // reloaded and the view reset to a static page.
			 try {
				initPageDrawer();
			} catch (Exception e) {
				Log.e(e.getMessage(), e.getMessage(), e);
			}
		}
		m_pageDrawer.updateChapter();
		clear();
        m_drawState = DrawState.Static;
        m_flippingPage = FlippingPage.None;
        refresh();

	}
	
	private boolean isReady() {
		return LibraryApplication.getInstance().isReady() && m_pageDrawer.isReady();
	}
	
	private int getCurrentPageWidth(){
		return m_rect.width() - getSideEdgeWidth(m_pageDrawer.getCurrentPositionInPercents());
	}

	private int getNextPageWidth(int step){
		return m_rect.width() - getSideEdgeWidth(m_pageDrawer.getNextPositionInPercents(step));
	}
	
	public int getCurrentSideEdgeWidth(){
		return  getSideEdgeWidth(m_pageDrawer.getCurrentPositionInPercents());
	}

	public int getCurrentSideEdgeStepCount(){
		return  getSideEdgeStepCount(m_pageDrawer.getCurrentPositionInPercents());
	}

	
	/**
	 * Edge steps shrink as reading advances and are rounded up; if the step count were 10,
	 * position 37 gives 63 * 10 / 100 = 6.3, so 7 steps.
	 */
	private int getSideEdgeStepCount(int percents){
		double rawValue = 100 - percents;
		return (int) Math.round(Math.ceil((rawValue * LibraryApplication.BOOK_EDGE_STEP_COUNT) / 100.0));
	}
	
	private int getSideEdgeWidth(int percents){
		int stepCount = getSideEdgeStepCount(percents);
		
		// Width is the same fraction of the full edge width; a full width of 40 with 7 of 10 steps
		// gives 28 pixels.
		return (int) (getSideEdgeWidthFull() * (float)stepCount / LibraryApplication.BOOK_EDGE_STEP_COUNT);
	}

	public int getSideEdgeWidthFull(){
		return LibraryApplication.getInstance().getSideEdgeWidth();
	}
	
}
