/*
 * Backs the shop list on a group-buy detail page: each row shows a shop's name, address and
 * distance, and a phone icon that opens the dialer. Rows are recycled through a Holder kept in
 * each row view's tag, so getView binds data without repeated view lookups. The adapter itself is
 * the click listener for every phone icon. It finds the right shop from the row position stored in
 * the icon's tag during getView.
 */
package com.dg11185.nearshop.shop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.data.ShopData;
import com.dg11185.nearshop.utils.Tools;

import java.util.List;

/** 团购详情页的门店列表 适配器 */
class GroupShopAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private List<ShopData.Shop> dataList;
    private LayoutInflater inflater;

    /**
     * The list is read directly by getCount and getItem, so it must not be null; resetData can
     * later swap it.
     */
    public GroupShopAdapter(Context context, List<ShopData.Shop> dataList) {
        this.dataList = dataList;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /** 刷新数据 */
    public void resetData(List<ShopData.Shop> dataList) {
        // Replaces the list reference, then notifyDataSetChanged makes the attached list view
        // query getCount and getView again.
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public ShopData.Shop getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The shop's own id becomes the row id instead of the position.
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShopData.Shop shop = getItem(position);
        Holder holder;
        // A new row is inflated only when no recycled view is offered; its Holder is stored in the
        // tag so later reuse skips findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_group_shop, parent, false);
            holder = new Holder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.group_shop_name);
            holder.tv_address = (TextView) convertView.findViewById(R.id.group_shop_address);
            holder.tv_distance = (TextView) convertView.findViewById(R.id.group_shop_distance);
            holder.tv_distance_tag = (TextView) convertView.findViewById(R.id.group_shop_distance_tag);
            holder.iv_tel = (ImageView) convertView.findViewById(R.id.group_shop_tel);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.tv_name.setText(shop.name);
        holder.tv_address.setText(shop.address);
        // Every row shares one listener, so the position is written into the icon on each bind; a
        // recycled row would otherwise keep the position of the shop it showed before.
        holder.iv_tel.setTag(position);
        holder.iv_tel.setOnClickListener(this);
        // Only the first row shows the distance tag. The else branch matters because a recycled
        // view may have been row 0, and INVISIBLE keeps the tag's space so rows stay aligned.
        if (position == 0) {
            holder.tv_distance_tag.setVisibility(View.VISIBLE);
        } else {
            holder.tv_distance_tag.setVisibility(View.INVISIBLE);
        }
        holder.tv_distance.setText(Tools.getDistance(shop.radius));
        return convertView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.group_shop_tel) {
            // Reads back the position set in getView to find the shop for the tapped icon.
            int position = (Integer) v.getTag();
            ShopData.Shop shop = getItem(position);
            // ACTION_DIAL opens the dialer with the number filled in but places no call; a null or
            // empty telephone shows a message instead.
            if (shop.telephone != null && shop.telephone.length() > 0) {
                context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + shop.telephone)));
            } else {
                Tools.showToast("商家暂未提供号码");
            }
        }
    }

    /** viewHolder 减少findViewById调用 */
    static class Holder {
        TextView tv_name;
        TextView tv_address;
        TextView tv_distance;
        TextView tv_distance_tag;
        ImageView iv_tel;
    }
}
