/*
 * Lists Suit entries. Each row is either an item line with name, amount plus unit, and price, or a
 * label row that shows only the name, centered in the count field, with name and price hidden.
 */
package com.dg11185.nearshop.shop;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.net.bean.Suit;

import java.util.List;

public class SuitAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Suit> suitList;

    public SuitAdapter(Context context, List<Suit> list) {
        inflater = LayoutInflater.from(context);
        suitList = list;
    }

    @Override
    public int getCount() {
        // suitList must be non-null, since size() is called on it directly.
        return suitList.size();
    }

    @Override
    public Suit getItem(int i) {
        return suitList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return getItem(i).id;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Suit data = getItem(i);
        Holder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_group_suit, viewGroup, false);
            holder = new Holder();
            holder.name = (TextView) view.findViewById(
                    R.id.item_group_suit_name);
            holder.count = (TextView) view.findViewById(
                    R.id.item_group_suit_count);
            holder.price = (TextView) view.findViewById(
                    R.id.item_group_suit_price);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        // Both branches set visibility and gravity because a recycled row may come from the other
        // kind; a label row reused for an item must have name and price made visible again.
        if (data.isItem) {
            holder.name.setVisibility(View.VISIBLE);
            holder.price.setVisibility(View.VISIBLE);
            holder.count.setGravity(Gravity.START);
            holder.name.setText(data.name);
            // Amount and unit are joined with no separator, so amount 2 and unit "份" give "2份".
            holder.count.setText(data.amount + data.unit);
            // The price is followed by the 元 suffix with no space.
            holder.price.setText(data.price + "元");
        } else {
            holder.name.setVisibility(View.GONE);
            holder.price.setVisibility(View.GONE);
            holder.count.setGravity(Gravity.CENTER);
            holder.count.setText(data.name);
        }

        return view;
    }

    static class Holder {
        TextView name;
        TextView count;
        TextView price;
    }
}
