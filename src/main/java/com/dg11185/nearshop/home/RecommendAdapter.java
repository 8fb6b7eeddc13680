/*
 * Adapter showing recommended search keywords in two-line rows: the keyword, and how many times it
 * was searched. setData swaps in a new list and refreshes the view, and a null list is shown as
 * empty.
 */
package com.dg11185.nearshop.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dg11185.nearshop.net.bean.Recommend;

import java.util.List;

/**
 * 搜索推荐关键字
 */
class RecommendAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Recommend> recommendList;

    public RecommendAdapter(Context context, List<Recommend> list) {
        inflater = LayoutInflater.from(context);
        recommendList = list;
    }

    public void setData(List<Recommend> list) {
        // Keeps the caller's list reference; later changes to that list show only after another
        // notifyDataSetChanged.
        recommendList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getItem is never called on null through the list
        // view.
        return recommendList == null ? 0 : recommendList.size();
    }

    @Override
    public Recommend getItem(int position) {
        return recommendList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Built-in two-line layout: text1 holds the keyword, and text2 holds the count
            // prefixed and suffixed by a label.
            convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        Recommend recommend = getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(recommend.keyword);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText("搜索" + recommend.count + "次");
        return convertView;
    }
}
