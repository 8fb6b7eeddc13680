/*
 * Fixed two-cell home grid adapter whose cells show only a label from a constant array in an
 * item_home_grid TextView.
 */
package com.dg11185.nearshop.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.nearshop.R;

/**
 * 首页推广：活动、积分
 */
class PromoteAdapter extends BaseAdapter {
    private static final String[] names = {"活动", "积分"};

    private LayoutInflater inflater;

    public PromoteAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public String getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, since the items are a fixed array.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Shares item_home_grid with ClassifyAdapter, so its root is cast to TextView in the
            // same way.
            convertView = inflater.inflate(R.layout.item_home_grid, parent, false);
        }
        ((TextView) convertView).setText(names[position]);
        return convertView;
    }
}
