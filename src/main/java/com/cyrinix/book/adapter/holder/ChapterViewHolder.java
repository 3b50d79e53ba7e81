/*
 * Renders one row of the chapter tree. It indents the row by nesting level and picks an icon for
 * the row's kind and expansion state. It draws dividers whose strength depends on whether the
 * chapter is nested. Text colour is fixed at construction, while the icon's day or night choice is
 * read again on every setContent.
 */
package com.cyrinix.book.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrinix.book.R;
import com.cyrinix.book.SettingsManager;
import com.cyrinix.book.resource.ChapterResource;

public class ChapterViewHolder extends ItemViewHolder {
    private ChapterResource m_chapter = null;

    private LinearLayout llItem;
    private ImageView ivIcon;
    private TextView tvTitle;
    private View vDividerTop;
    private View vDividerBottom;

    public ChapterViewHolder(View view) {
        super(view);

        llItem = (LinearLayout) view.findViewById(R.id.ll_item);

        ivIcon = (ImageView) view.findViewById(R.id.iv_icon);

        tvTitle = (TextView) view.findViewById(R.id.tv_title);

        vDividerTop = view.findViewById(R.id.v_divider_top);
        vDividerBottom = view.findViewById(R.id.v_divider_bottom);

        tvTitle.setTextColor(getTextColor());
    }

    public ChapterResource getChapter() {
        return m_chapter;
    }

    public void setContent(Context context, int position, ChapterResource chapter) {
        m_chapter = chapter;

        int nestingLevel = m_chapter.getNestingLevel();
        // Truncated to whole pixels; e.g. nesting level 2 with a 16px indent gives 32px left
        // padding, and level 0 gives none.
        int nestingIndent = (int) context.getResources().getDimension(R.dimen.item_chapter_nesting_indent);

        // Only the left padding is replaced, so the layout's top, right and bottom padding survive
        // every rebind.
        llItem.setPadding(
                nestingLevel * nestingIndent,
                llItem.getPaddingTop(),
                llItem.getPaddingRight(),
                llItem.getPaddingBottom());

        // Content entries hide the icon. A chapter with no children keeps a blank but visible icon
        // that still takes space, and only chapters with children show an expanded or collapsed
        // marker.
        if (m_chapter.isContent()) {
            // The blank image also clears a marker left on a recycled row before it is hidden.
            ivIcon.setImageResource(R.drawable.chapter_blank);
            ivIcon.setVisibility(View.GONE);
        } else if (m_chapter.size() == 0) {
            ivIcon.setImageResource(R.drawable.chapter_blank);
            ivIcon.setVisibility(View.VISIBLE);
        } else {
            ivIcon.setVisibility(View.VISIBLE);
            if (SettingsManager.getInstance().isNight()) {
                ivIcon.setImageResource(m_chapter.isExpanded() ?
                        R.drawable.chapter_expanded_night : R.drawable.chapter_collapsed_night);
            } else {
                ivIcon.setImageResource(m_chapter.isExpanded() ?
                        R.drawable.chapter_expanded_day : R.drawable.chapter_collapsed_day);
            }
        }

        tvTitle.setText(m_chapter.m_title);

        // Only the first row draws a top divider; later rows rely on the bottom divider of the row
        // above.
        if (position == 0) {
            vDividerTop.setVisibility(View.VISIBLE);
            setDividerBackground(vDividerTop, nestingLevel);
        } else {
            vDividerTop.setVisibility(View.GONE);
        }

        setDividerBackground(vDividerBottom, nestingLevel);
    }
}
