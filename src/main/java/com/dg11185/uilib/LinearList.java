/*
 * Shows every row of a ListAdapter inside a LinearLayout, with no scrolling or view reuse, and
 * reports taps on a row or on a clickable view inside it as item clicks. updateView rebuilds all
 * rows. listenClick points each row and its clickable descendants at this view's onClick, which
 * walks up to the row to find its position.
 */
package com.dg11185.uilib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 不滚动的列表：把ListAdapter的每一行直接加到LinearLayout里
 */
public class LinearList extends LinearLayout implements View.OnClickListener {
    private ListAdapter adapter;
    private OnItemClickListener onItemClickListener;

    public LinearList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        updateView();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /**
     * 按adapter重新生成各行
     */
    public void updateView() {
        removeAllViews();
        // The adapter must be set before this runs. getView is always passed null as convertView,
        // so no old row is reused.
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, this);
            listenClick(row, true);
            addView(row);
        }
    }

    // 行本身及其中可点击的子view都响应点击
    private void listenClick(View view, boolean isRow) {
        // Every row gets the listener. Nested views get it only when already clickable, so plain
        // views inside a row leave the tap to the row.
        if (isRow || view.isClickable()) {
            view.setOnClickListener(this);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                listenClick(group.getChildAt(i), false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        View row = v;
        // Climbs from the tapped view to the direct child of this list, and that child's index is
        // the position reported. The view and id are still the tapped view's, so a button in row 2
        // gives position 2 with the button's id.
        while (row.getParent() != this) {
            row = (View) row.getParent();
        }
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(this, v, indexOfChild(row), v.getId());
        }
    }

    public interface OnItemClickListener {
        void onItemClick(LinearList parent, View view, int position, long id);
    }
}
