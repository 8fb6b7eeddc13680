/*
 * Turns the list of verification records into rows showing logo, name, address and check time, and
 * reuses row views through a tag holder. It keeps a reference to the caller's list rather than a
 * copy, so changes to that list appear after notifyDataSetChanged(). resetData() swaps in a
 * different list.
 */
package com.dg11185.nearshop.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.mode.ImageShowListener;
import com.dg11185.nearshop.net.bean.Check;
import com.dg11185.nearshop.utils.ImageLoaderConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

class CheckRecordAdapter extends BaseAdapter {
    private List<Check> mCheckList;
    private LayoutInflater inflater;

    public CheckRecordAdapter(Context context, List<Check> checkList) {
        mCheckList = checkList;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Points the adapter at a new list and redraws; the caller must keep using this same list for
     * later appends.
     */
    public void resetData(List<Check> checkList) {
        mCheckList = checkList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCheckList.size();
    }

    @Override
    public Check getItem(int position) {
        return mCheckList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The record's own id serves as the row id.
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Check check = getItem(position);
        Holder holder;
        // A row is inflated only when no recycled view is supplied. Its child views are looked up
        // once and kept in a Holder on the row's tag.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_check_record, parent, false);
            holder = new Holder();
            holder.iv_logo = (ImageView) convertView.findViewById(R.id.check_logo);
            holder.tv_name = (TextView) convertView.findViewById(R.id.check_name);
            holder.tv_address = (TextView) convertView.findViewById(R.id.check_address);
            holder.tv_time = (TextView) convertView.findViewById(R.id.check_time);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // The logo is loaded asynchronously into the reused ImageView on every bind, so a recycled
        // row gets the current record's logo.
        ImageLoader.getInstance().displayImage(check.logo, holder.iv_logo, ImageLoaderConfig.init(2).getDisplayImageOptions(),
                new ImageShowListener());
        holder.tv_name.setText(check.name);
        holder.tv_address.setText(check.address);
        holder.tv_time.setText("验证时间：" + check.time);
        return convertView;
    }

    static class Holder {
        ImageView iv_logo;
        TextView tv_name;
        TextView tv_address;
        TextView tv_time;
    }
}
