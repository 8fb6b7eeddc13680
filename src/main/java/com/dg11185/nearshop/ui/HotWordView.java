/*
 * Lays out word labels in a grid of four equal columns, each label spanning as many columns as its
 * Keyword tag's count. initHotWord rebuilds the children. onMeasure and onLayout both call
 * arrange: the first to measure each child and add up the row heights, the second to place the
 * children at the sizes found by that measuring pass.
 */
package com.dg11185.nearshop.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 热门搜索词，按列排成多行，长词占两列
 */
public class HotWordView extends ViewGroup implements View.OnClickListener {
    private static final int COLUMNS = 4;

    private OnItemClickListener onItemClickListener;

    public HotWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void initHotWord(String[] words) {
        removeAllViews();
        // 8 dp of padding is converted to pixels, so at density 2.0 each side gets 16 px.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        for (String word : words) {
            Keyword keyword = new Keyword(word);
            TextView tv_word = new TextView(getContext());
            tv_word.setText(keyword.content);
            tv_word.setTextColor(getResources().getColor(keyword.color));
            tv_word.setGravity(Gravity.CENTER);
            tv_word.setSingleLine();
            tv_word.setPadding(padding, padding, padding, padding);
            tv_word.setTag(keyword);
            // Only clickable keywords get the listener; the others are shown but ignore taps.
            if (keyword.isClickable) {
                tv_word.setOnClickListener(this);
            }
            addView(tv_word);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(arrange(width, false), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        arrange(r - l, true);
    }

    /**
     * 逐个测量或摆放关键字，一行放不下时换行，返回总高度
     */
    private int arrange(int width, boolean layout) {
        // Integer division drops the remainder, so width 403 gives 100 px cells with 3 px unused
        // on the right. Spans 1, 2, 2 put the first word at column 0 and the second at columns 1
        // to 2; the third would end at column 5, so it starts a new row at column 0, moved down by
        // the first row's tallest child.
        int cell = width / COLUMNS;
        int col = 0, top = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int span = ((Keyword) child.getTag()).count;
            if (col + span > COLUMNS) {
                col = 0;
                top += rowHeight;
                rowHeight = 0;
            }
            if (layout) {
                // Layout reuses the measured sizes, so it relies on the measuring pass having run
                // with the same width.
                child.layout(col * cell, top, col * cell + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            } else {
                child.measure(MeasureSpec.makeMeasureSpec(span * cell, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            col += span;
        }
        return top + rowHeight;
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(((Keyword) v.getTag()).content);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(String keyword);
    }
}
