/*
 * Adapts a list of favourite shops to rows with logo, name, address, offer type and offer details,
 * caching view lookups in a Holder tagged on each row. Item ids come from each Favorite's id. The
 * offer type number is turned into a label through Tools.prefMap.
 */
package com.dg11185.nearshop.user.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.mode.ImageShowListener;
import com.dg11185.nearshop.net.bean.Favorite;
import com.dg11185.nearshop.utils.ImageLoaderConfig;
import com.dg11185.nearshop.utils.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

class ShopFavoriteAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Favorite> favoriteList;

    public ShopFavoriteAdapter(Context context, List<Favorite> list) {
        inflater = LayoutInflater.from(context);
        favoriteList = list;
    }

    @Override
    public int getCount() {
        return favoriteList.size();
    }

    @Override
    public Favorite getItem(int position) {
        return favoriteList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the favourite's id, so item ids follow the data rather than list positions.
        return favoriteList.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        Favorite favorite = getItem(position);

        // Lookups happen only on first inflation; recycled rows take the Holder from the tag, and
        // every field is rewritten below.
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.item_favorite_shop, parent, false);
            holder.iv_logo = (ImageView) convertView.findViewById(R.id.shop_logo);
            holder.tv_name = (TextView) convertView.findViewById(R.id.shop_name);
            holder.tv_address = (TextView) convertView.findViewById(R.id.shop_address);
            holder.tv_type = (TextView) convertView.findViewById(R.id.favorite_pref_type);
            holder.tv_info = (TextView) convertView.findViewById(R.id.favorite_pref_info);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        ImageLoader.getInstance().displayImage(favorite.logo, holder.iv_logo,
                ImageLoaderConfig.init(3).getDisplayImageOptions(), new ImageShowListener());
        holder.tv_name.setText(favorite.name);
        holder.tv_address.setText(favorite.address);
        // prefMap maps 0–5 to labels, so prefType 2 gives 折扣; any other value gets null from the
        // SparseArray.
        holder.tv_type.setText(Tools.prefMap.get(favorite.prefType));
        holder.tv_info.setText(favorite.prefInfo);

        return convertView;
    }

    class Holder {
        ImageView iv_logo;
        TextView tv_name, tv_address, tv_type, tv_info;
    }
}
