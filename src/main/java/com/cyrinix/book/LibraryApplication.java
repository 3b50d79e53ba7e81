/*
 * Keeps process-wide reading state: the singleton Application instance, the active ReadActivity,
 * the BookWidget, and page and side-edge bitmaps in day and night variants. init records the
 * activity and starts ImageLoader, which loads the four drawables one after another through
 * Picasso, scaled to the screen size. Each success stores a bitmap and requests the next, and the
 * last one ends loading and refreshes the widget. Callers get the day or night bitmap according to
 * SettingsManager.isNight, and isReady reports that no load is in progress.
 */
package com.cyrinix.book;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;

import com.cyrinix.book.activity.ReadActivity;
import com.cyrinix.book.widget.BookWidget;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public abstract class LibraryApplication extends Application {
    /**
     * Set by the constructor, so getInstance returns null only before Android has created the
     * application object.
     */
    private static LibraryApplication m_instance = null;

    public static final int BOOK_EDGE_STEP_COUNT = 4;

    public ReadActivity mainActivity = null;

    private BookWidget bookWidget = null;
    private Bitmap m_bitmapPageDay = null;
    private Bitmap m_bitmapPageNight = null;
    private Bitmap m_bitmapSideEdgeDay = null;
    private Bitmap m_bitmapSideEdgeNight = null;

    private ImageLoader m_imageLoader = null;

    public static LibraryApplication getInstance() {
        return m_instance;
    }

    protected LibraryApplication() {
        m_instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public BookWidget getBookWidget() {
        return bookWidget;
    }

    /**
     * When no load is running (before init, or after endLoad cleared the loader), the new widget
     * gets a full update three seconds after posting; while a load runs, endLoad does that update
     * instead. Exceptions from the delayed update are logged, not thrown.
     */
    public void setBookWidget(BookWidget bw) {
        bookWidget = bw;
        if (this.m_imageLoader == null && bookWidget != null) {
            bookWidget.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        bookWidget.update(true);
                    } catch (Exception ex) {
                        Log.e(ex.getMessage(), ex.getMessage(), ex);
                    }
                }
            }, 3000);
        }
    }

    public void clearActivity() {
        mainActivity = null;
    }

    /**
     * The loader is sized to the display's pixel width and height, so on a 1080x1920 screen each
     * bitmap is scaled to fit inside 1080x1920.
     */
    public void init(ReadActivity activity) {
        mainActivity = activity;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        m_imageLoader = new ImageLoader(this, displayMetrics.widthPixels, displayMetrics.heightPixels);
        m_imageLoader.startLoad();
    }

    public int getPageBackColor() {
        return getResources().getColor(SettingsManager.getInstance().isNight() ? R.color.page_back_night : R.color.page_back_day);
    }

    /**
     * Uses the day side-edge width for both modes; 0 until that image has loaded.
     */
    public int getSideEdgeWidth() {
        return m_bitmapSideEdgeDay != null ? m_bitmapSideEdgeDay.getWidth() : 0;
    }

    /**
     * True whenever no ImageLoader is held, which is the case both before init and after all four
     * images have loaded.
     */
    public boolean isReady() {
        return m_imageLoader == null;
    }

    public Bitmap getPageBitmap() {
        return (SettingsManager.getInstance().isNight() ? m_bitmapPageNight : m_bitmapPageDay);
    }

    public Bitmap getSideEdgeBitmap() {
        return (SettingsManager.getInstance().isNight() ? m_bitmapSideEdgeNight : m_bitmapSideEdgeDay);
    }

    /**
     * Flips horizontally: scale -1 maps x to -x, then the shift by the width maps it to width - x,
     * so for a 100px wide image column 0 lands at 100 and column 100 at 0.
     */
    private Bitmap mirrorImage(Bitmap image) {
        Bitmap result = Bitmap.createBitmap(image.getWidth(), image.getHeight(),
                image.getConfig());
        Canvas canvas = new Canvas(result);
        Matrix matrix = new Matrix();
        matrix.reset();
        matrix.setScale(-1, 1);
        matrix.postTranslate(image.getWidth(), 0);

        Paint paint = new Paint();
        canvas.drawBitmap(image, matrix, paint);
        return result;
    }

    /**
     * Loads the images strictly in the order page day, page night, side edge day, side edge night;
     * m_id records which one is in flight so the shared target knows where to store the result.
     */
    class ImageLoader {
        static final int ID_PAGE_DAY = 0;
        static final int ID_PAGE_NIGHT = 1;
        static final int ID_SIDE_EDGE_DAY = 2;
        static final int ID_SIDE_EDGE_NIGHT = 3;

        int m_id, m_width, m_height;
        Context context;

        ImageLoader(Context context, int width, int height) {
            this.context = context;
            this.m_width = width;
            this.m_height = height;
        }

        void startLoad() {
            load(ID_PAGE_DAY);
        }

        /**
         * Clearing m_imageLoader is what makes isReady return true; the widget is then refreshed
         * so it draws with the new bitmaps.
         */
        void endLoad() {
            m_imageLoader = null;
            if (bookWidget != null) {
                bookWidget.update(true);
            }
        }

        private void load(int id) {
            m_id = id;

            int resId = 0;
            switch (m_id) {
                case ID_PAGE_DAY:
                    resId = R.drawable.page_left_day;
                    break;
                case ID_PAGE_NIGHT:
                    resId = R.drawable.page_left_night;
                    break;
                case ID_SIDE_EDGE_DAY:
                    resId = R.drawable.side_edge_right_day;
                    break;
                case ID_SIDE_EDGE_NIGHT:
                    resId = R.drawable.side_edge_right_night;
                    break;
                default:
                    break;
            }
            Picasso.with(context).load(resId).resize(m_width, m_height).centerInside().into(m_target);
        }

        Target m_target = new Target() {
            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                switch (m_id) {
                    case ID_PAGE_DAY:
                        m_bitmapPageDay = bitmap;
                        load(ID_PAGE_NIGHT);
                        break;
                    case ID_PAGE_NIGHT:
                        m_bitmapPageNight = bitmap;
                        load(ID_SIDE_EDGE_DAY);
                        break;
                    case ID_SIDE_EDGE_DAY:
                        m_bitmapSideEdgeDay = bitmap;
                        load(ID_SIDE_EDGE_NIGHT);
                        break;
                    case ID_SIDE_EDGE_NIGHT:
                        m_bitmapSideEdgeNight = bitmap;
                        endLoad();
                        break;
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                // A failure requests the same image again with the same id, so the chain advances
                // only on success.
                load(m_id);
            }
        };
    }
}
