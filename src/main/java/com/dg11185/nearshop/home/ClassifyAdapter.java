/*
 * Fixed grid of six home-page category cells built from two parallel arrays. Each cell is a
 * TextView whose text comes from names and whose top icon comes from icons at the same index.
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
 * 首页行业分类，与HomeFragment.industryIds一一对应
 */
class ClassifyAdapter extends BaseAdapter {
    /**
     * names and icons must keep the same length and order, because getCount uses names alone and
     * getView indexes both with one position.
     */
    private static final String[] names = {"美食", "电影", "美容美发", "KTV", "购物", "其他"};
    private static final int[] icons = {R.drawable.map_category_food, R.drawable.map_category_play, R.drawable.map_category_hair,
            R.drawable.map_category_play, R.drawable.map_category_shop, R.drawable.map_category_other};

    private LayoutInflater inflater;

    public ClassifyAdapter(Context context) {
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
            convertView = inflater.inflate(R.layout.item_home_grid, parent, false);
        }
        // The item_home_grid root must be a TextView, or this cast fails.
        TextView tv_name = (TextView) convertView;
        tv_name.setText(names[position]);
        // Zero for the other three slots means no drawable, so the icon appears only above the
        // text.
        tv_name.setCompoundDrawablesWithIntrinsicBounds(0, icons[position], 0, 0);
        return convertView;
    }
}
