/*
 * Binds ShopData.Shop rows into item_shop views for a ListView, caching the child views of each
 * recycled row in a ViewHolder. getView loads the logo through ImageLoader and fills in name,
 * rating, address and distance. It shows the favorable and group badges according to characters in
 * shop.mode, picks a discount text, then narrows the name to leave room for the badges that are
 * visible. A null list counts as empty.
 */
package com.dg11185.nearshop.home;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.data.ShopData;
import com.dg11185.nearshop.mode.ImageShowListener;
import com.dg11185.nearshop.utils.ImageLoaderConfig;
import com.dg11185.nearshop.utils.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * ListView大图显示
 */
public class ShopAdapter extends BaseAdapter {

    /**
     * Stored as the row's tag so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        ImageView iv_logo;
        TextView tv_name;
        TextView tv_favorable;
        TextView tv_group;
        RatingBar rb_score;
        TextView tv_discount;
        TextView tv_address;
        TextView tv_distance;
    }

    private LayoutInflater mInflater;
    /**
     * Its screen width and density are used to work out the name's maximum width in pixels.
     */
    private DisplayMetrics metrics;

    private List<ShopData.Shop> dataList;

    public ShopAdapter(Context context, List<ShopData.Shop> dataList) {
        this.mInflater = LayoutInflater.from(context);
        metrics = context.getResources().getDisplayMetrics();
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // A null list yields 0 rows, so the ListView never calls getItem on it.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public ShopData.Shop getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        ShopData.Shop shop = getItem(position);
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated against the parent for layout params but not attached; the ListView
            // attaches it.
            convertView = this.mInflater.inflate(R.layout.item_shop, parent, false);
            holder.iv_logo = (ImageView) convertView.findViewById(R.id.shop_logo);
            holder.tv_name = (TextView) convertView.findViewById(R.id.shop_name);
            holder.tv_favorable = (TextView)convertView.findViewById(R.id.shop_sell_favorable);
            holder.tv_group = (TextView)convertView.findViewById(R.id.shop_sell_group);
            holder.rb_score = (RatingBar) convertView.findViewById(R.id.shop_rating_score);
            holder.tv_discount = (TextView) convertView.findViewById(R.id.shop_favorable);
            holder.tv_address = (TextView) convertView.findViewById(R.id.shop_address);
            holder.tv_distance = (TextView) convertView.findViewById(R.id.shop_distance);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 显示数据
        ImageLoader.getInstance().displayImage(
                getItem(position).logoMid, holder.iv_logo,
                ImageLoaderConfig.init(3).getDisplayImageOptions(), // 默认显示的图片
                new ImageShowListener());
        holder.tv_name.setText(getItem(position).name);

        holder.rb_score.setRating(shop.avgRating);

        // 优惠与打折
        int count = 0;
        // Reset first because a recycled row would otherwise keep the previous shop's discount
        // text.
        holder.tv_discount.setText("");
        // mode is searched as text, so "1,2" matches both this check and the group check below and
        // shows both badges.
        if (shop.mode.contains("2")) { // 支持优惠
            count ++;
            holder.tv_favorable.setVisibility(View.VISIBLE);
            // prfType 2 shows the numeric discount, e.g. 8 gives "8折起". Any other type shows its
            // text from Tools.prefMap.
            if (shop.prfType != 2) {
                holder.tv_discount.setText(Tools.prefMap.get(shop.prfType));
            } else {
                holder.tv_discount.setText(shop.discount + "折起");
            }
        } else {
            holder.tv_favorable.setVisibility(View.GONE);
        }
        if (shop.mode.contains("1")) { // 支持团购
            count ++;
            holder.tv_group.setVisibility(View.VISIBLE);
            // Runs after the favorable branch, so when both modes are set and minDiscount is
            // non-empty, the group's minimum discount replaces the favorable text.
            if(shop.minDiscount != null && shop.minDiscount.length() > 0){
                holder.tv_discount.setText(shop.minDiscount + "折起");
            }
        } else {
            holder.tv_group.setVisibility(View.GONE);
        }

        // Leaves 124dp plus 28dp per visible badge, converted with the density. For example,
        // 1080px wide at density 3 with both badges gives 1080 − (124 + 56) × 3 = 540px.
        holder.tv_name.setMaxWidth((int) (metrics.widthPixels - (124 + count * 28) * metrics.density));

        holder.tv_address.setText(shop.address);
        // The shop's radius value is formatted for display by Tools.getDistance.
        holder.tv_distance.setText(Tools.getDistance(shop.radius));

        return convertView;
    }

}
