/*
 * Feeds Group items to a list view, showing at most three rows until showAll() is called and the
 * whole list after that. Each row caches its views in a Holder kept in the view tag and loads the
 * logo through the universal image loader. It shows the price with a smaller currency sign, a
 * struck-through original price and a sales count.
 */
package com.dg11185.nearshop.shop;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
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

class ShopGroupAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Group> groupList;
    /**
     * False after construction; once showAll() sets it, nothing in the adapter turns it back off.
     */
    private boolean showAll;

    /**
     * 默认至多只显示三条团购数据，调用showAll()后显示全部
     */
    public ShopGroupAdapter(Context context, List<Group> list) {
        inflater = LayoutInflater.from(context);
        groupList = list;
        showAll = false;
    }

    public void showAll() {
        showAll = true;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows.
        if (groupList == null) {
            return 0;
        }
        if (showAll) {
            return groupList.size();
        }
        // Caps the row count at three: a list of 5 gives 3 rows, a list of 2 gives 2.
        return (groupList.size() > 3) ? 3 : groupList.size();
    }

    @Override
    public Group getItem(int i) {
        return groupList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Uses the group's own id rather than the row position.
        return getItem(i).id;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Group data = getItem(i);
        Holder holder;
        if (view != null) {
            holder = (Holder) view.getTag();
        } else {
            view = inflater.inflate(R.layout.item_shop_group, viewGroup, false);
            holder = new Holder();
            holder.iv_logo = (ImageView) view.findViewById(R.id.group_logo);
            holder.tv_name = (TextView) view.findViewById(R.id.group_resume);
            holder.tv_price = (TextView) view.findViewById(R.id.group_price);
            holder.tv_org_price = (TextView) view.findViewById(R.id.group_price_original);
            // The strike-through is set once when the row is inflated; recycled rows keep it on
            // their Paint.
            holder.tv_org_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            holder.tv_sales = (TextView) view.findViewById(R.id.group_sales);
            view.setTag(holder);
        }
        // 图片加载
        ImageLoader.getInstance().displayImage(data.logoMid,
                holder.iv_logo,
                ImageLoaderConfig.init(4).getDisplayImageOptions(),
                new ImageShowListener());
        // 信息显示
        holder.tv_name.setText(data.resume);
        // For price 9.9 the text is "￥9.9": index 0 (the sign) gets 16dip and indexes 1 to the end
        // get 20dip; the true argument makes the sizes dip instead of pixels.
        SpannableStringBuilder spans = new SpannableStringBuilder("￥" + data.price);
        spans.setSpan(new AbsoluteSizeSpan(16, true), 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spans.setSpan(new AbsoluteSizeSpan(20, true), 1, spans.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        holder.tv_price.setText(spans);
        holder.tv_org_price.setText(String.valueOf(data.orgPrice));
        holder.tv_sales.setText("已售" + data.saleNum + "份");
        return view;
    }

    static class Holder {
        TextView tv_name;
        TextView tv_price;
        TextView tv_org_price;
        ImageView iv_logo;
        TextView tv_sales;
    }
}
