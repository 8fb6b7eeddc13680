/*
 * Binds each Address in the given list to an item_user_address row showing name, phone, full
 * address and post code. The list is kept by reference, not copied, so changes made to it
 * elsewhere appear after notifyDataSetChanged. Row ids are the addresses' own ids, and item clicks
 * pass those ids on.
 */
package com.dg11185.nearshop.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.net.bean.Address;

import java.util.List;

/**
 * 地址适配器
 */
class AddressAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<Address> mDataList;

    public AddressAdapter(Context context, List<Address> addressList) {
        this.mInflater = LayoutInflater.from(context);
        this.mDataList = addressList;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Address getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returning the address id lets onItemClick hand it straight to the editor instead of a
        // list index.
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Address address = getItem(position);
        Holder holder;
        // Recycled rows keep their looked-up TextViews in a Holder tag, so findViewById runs only
        // once per inflated row.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_user_address, parent, false);
            holder = new Holder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.item_address_name);
            holder.tv_tel = (TextView) convertView.findViewById(R.id.item_address_tel);
            holder.tv_address = (TextView) convertView.findViewById(R.id.item_address_detail);
            holder.tv_code = (TextView) convertView.findViewById(R.id.item_address_code);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.tv_name.setText(address.userName);
        holder.tv_tel.setText(address.userTel);
        // The address parts are joined with no separator, in the order province, city, county,
        // detail.
        holder.tv_address.setText(address.province + address.city + address.county + address.detail);
        holder.tv_code.setText(address.postCode);

        return convertView;
    }

    /**
     * Caches one row's four TextViews.
     */
    static class Holder {
        TextView tv_name;
        TextView tv_tel;
        TextView tv_address;
        TextView tv_code;
    }
}
