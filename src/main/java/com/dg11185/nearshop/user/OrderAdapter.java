/*
 * Adapts a list of Order beans to rows showing logo, name, expiry date and remaining count. Each
 * row's view lookups are cached in a Holder stored as the view tag. Item ids are simply positions.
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
import com.dg11185.nearshop.net.bean.Order;
import com.dg11185.nearshop.utils.ImageLoaderConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 我的团购券：每个未使用完的订单一行
 */
class OrderAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Order> orderList;

    public OrderAdapter(Context context, List<Order> orderList) {
        inflater = LayoutInflater.from(context);
        this.orderList = orderList;
    }

    @Override
    public int getCount() {
        return orderList.size();
    }

    @Override
    public Order getItem(int position) {
        return orderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        Order order = getItem(position);
        // Views are looked up only when a row is first inflated. Recycled rows reuse their Holder,
        // so every field below must be set on each call to replace the previous order's data.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_cash_order, parent, false);
            holder = new Holder();
            holder.iv_logo = (ImageView) convertView.findViewById(R.id.order_group_logo);
            holder.tv_name = (TextView) convertView.findViewById(R.id.order_group_name);
            holder.tv_time = (TextView) convertView.findViewById(R.id.order_end_time);
            holder.tv_count = (TextView) convertView.findViewById(R.id.order_count);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        ImageLoader.getInstance().displayImage(order.logo, holder.iv_logo,
                ImageLoaderConfig.init(2).getDisplayImageOptions(), new ImageShowListener());
        holder.tv_name.setText(order.groupName);
        // Date formatting is delegated to CashAdapter.getDate.
        holder.tv_time.setText("有效期至：" + CashAdapter.getDate(order.endTime));
        // Shows remaining over total; for example, remainQuantity 2 and quantity 5 give 可用 2/5 张.
        holder.tv_count.setText("可用 " + order.remainQuantity + "/" + order.quantity + " 张");
        return convertView;
    }

    static class Holder {
        ImageView iv_logo;
        TextView tv_name, tv_time, tv_count;
    }
}
