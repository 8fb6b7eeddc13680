/*
 * Binds a list of group-buy offers to ListView rows, using a view holder so recycled rows skip
 * findViewById. Each row shows the medium-size logo through Universal Image Loader, with a fade-in
 * the first time it is shown. It also shows the name, the summary, the price with a ￥ prefix, the
 * struck-through original price and the sales count. The list is kept by reference, so the caller
 * changes it and then calls notifyDataSetChanged.
 */
package com.dg11185.nearshop.home;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.mode.ImageShowListener;
import com.dg11185.nearshop.net.bean.Group;
import com.dg11185.nearshop.utils.ImageLoaderConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 团购列表
 */
public class GroupAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Group> groupList;

    public GroupAdapter(Context context, List<Group> list) {
        inflater = LayoutInflater.from(context);
        groupList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return groupList == null ? 0 : groupList.size();
    }

    @Override
    public Group getItem(int position) {
        return groupList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the group's own id.
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        Group group = getItem(position);
        // A row is inflated only when there is no recycled view; its holder is stored as the
        // view's tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.item_group, parent, false);
            holder.iv_logo = (ImageView) convertView.findViewById(R.id.group_logo);
            holder.tv_name = (TextView) convertView.findViewById(R.id.group_name);
            holder.tv_resume = (TextView) convertView.findViewById(R.id.group_resume);
            holder.tv_price = (TextView) convertView.findViewById(R.id.group_price);
            holder.tv_price_org = (TextView) convertView.findViewById(R.id.group_price_original);
            // Adds the strike-through flag to the existing paint flags once, at inflation;
            // recycled rows keep it.
            holder.tv_price_org.getPaint().setFlags(holder.tv_price_org.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.tv_sales = (TextView) convertView.findViewById(R.id.group_sales);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Runs on every bind so that a recycled row gets this position's logo.
        ImageLoader.getInstance().displayImage(group.logoMid, holder.iv_logo,
                ImageLoaderConfig.init(4).getDisplayImageOptions(), new ImageShowListener());
        holder.tv_name.setText(group.name);
        holder.tv_resume.setText(group.resume);
        holder.tv_price.setText("￥" + group.price);
        holder.tv_price_org.setText(String.valueOf(group.orgPrice));
        // For example, a saleNum of 12 shows as 已售12份.
        holder.tv_sales.setText("已售" + group.saleNum + "份");
        return convertView;
    }

    static class Holder {
        ImageView iv_logo;
        TextView tv_name, tv_resume, tv_price, tv_price_org, tv_sales;
    }
}
