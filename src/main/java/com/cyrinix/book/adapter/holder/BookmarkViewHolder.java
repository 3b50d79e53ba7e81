/*
 * Binds one bookmark row: it shows the bookmark text and a delete icon, themed day or night from
 * SettingsManager when the holder is built. The delete icon reports whichever bookmark setContent
 * last stored, through the listener set by setBookmarkListener, and a tap with no listener is
 * ignored. Theming happens only in the constructor, so a theme change appears only on rows
 * inflated afterwards.
 */
package com.cyrinix.book.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrinix.book.R;
import com.cyrinix.book.SettingsManager;
import com.cyrinix.book.util.BookmarkAnalyzer;

public class BookmarkViewHolder extends ItemViewHolder {
    public interface IBookmarkListener {
        void onClickDelete(BookmarkAnalyzer.BookmarkInfo bookmarkInfo);
    }

    private BookmarkAnalyzer.BookmarkInfo m_bookmark = null;
    private TextView tvTitle;
    private IBookmarkListener m_listener = null;

    public BookmarkViewHolder(final View view) {
        super(view);

        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        ImageView ivDelete = (ImageView) view.findViewById(R.id.iv_delete);

        SettingsManager settingsManager = SettingsManager.getInstance();
        if (settingsManager.isNight()) {
            tvTitle.setTextColor(settingsManager.getFontColorNight());
            // Puts the bookmark icon on the left of the title; the zeros leave the other three
            // sides without a drawable.
            tvTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bookmark_night, 0, 0, 0);
            ivDelete.setImageResource(R.drawable.recycle_bin_night);
        } else {
            tvTitle.setTextColor(settingsManager.getFontColorDay());
            tvTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bookmark_day, 0, 0, 0);
            ivDelete.setImageResource(R.drawable.recycle_bin_day);
        }

        // Reads m_bookmark at click time, so a recycled row reports its current bookmark; before
        // any setContent it reports null.
        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_listener != null) {
                    m_listener.onClickDelete(m_bookmark);
                }
            }
        });

        View vDivider = view.findViewById(R.id.v_divider);
        // Level 0 selects the full-strength divider gradient.
        setDividerBackground(vDivider, 0);
    }

    public void setBookmarkListener(IBookmarkListener listener) {
        m_listener = listener;
    }
    
    public BookmarkAnalyzer.BookmarkInfo getBookmark() {
    	return m_bookmark;
    }

    public void setContent(Context context, BookmarkAnalyzer.BookmarkInfo bookmarkInfo) {
        m_bookmark = bookmarkInfo;
        // bookmarkInfo must not be null, since getText is called on it.
        tvTitle.setText(m_bookmark.getText());
    }
}
