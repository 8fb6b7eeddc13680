/*
 * Binds the shared favorites list to group-deal rows, reusing inflated rows through a tag-stored
 * Holder so each row view looks up its children only once. Each bind fills the logo, name, summary
 * and deal price, then shows either a member-level tip or the struck-through original price, never
 * both.
 */
package com.dg11185.nearshop.user.fragment;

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
import com.dg11185.nearshop.net.bean.Favorite;
import com.dg11185.nearshop.utils.ImageLoaderConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

class GroupFavoriteAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Favorite> favoriteList;

    public GroupFavoriteAdapter(Context context, List<Favorite> list) {
        inflater = LayoutInflater.from(context);
        // Keeps the caller's list reference rather than a copy, so the owning fragment's adds,
        // clears and removals appear after notifyDataSetChanged.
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
        // Uses the favorite's own id as the row id.
        return favoriteList.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        Favorite favorite = getItem(position);

        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.item_favorite_group, parent, false);
            holder.iv_logo = (ImageView) convertView.findViewById(R.id.group_logo);
            holder.tv_name = (TextView) convertView.findViewById(R.id.group_name);
            holder.tv_resume = (TextView) convertView.findViewById(R.id.group_resume);
            holder.tv_price = (TextView) convertView.findViewById(R.id.group_price);
            holder.tv_price_org = (TextView) convertView.findViewById(R.id.group_price_original);
            // Set once at inflation; recycled rows keep the strike-through because the paint flag
            // stays with the TextView.
            holder.tv_price_org.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            holder.tv_tip = (TextView) convertView.findViewById(R.id.group_tip);
            holder.tv_num_comment = (TextView) convertView.findViewById(R.id.group_comment_num);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        ImageLoader.getInstance().displayImage(favorite.logo, holder.iv_logo,
                ImageLoaderConfig.init(2).getDisplayImageOptions(), new ImageShowListener());
        holder.tv_name.setText(favorite.name);
        holder.tv_resume.setText(favorite.resume);
        holder.tv_price.setText("￥" + favorite.groupPrice);
        // A non-blank member level hides the original price and shows the tip; a blank one does
        // the reverse. Visibility changes only when the recycled row is in the other state, since
        // a row may come back from either branch.
        if (!favorite.memLevelName.trim().equals("")) {
            if (holder.tv_price_org.getVisibility() == View.VISIBLE) {
                holder.tv_price_org.setVisibility(View.GONE);
                holder.tv_tip.setVisibility(View.VISIBLE);
            }
            holder.tv_tip.setText(favorite.memLevelName.trim());
        } else {
            if (holder.tv_tip.getVisibility() == View.VISIBLE) {
                holder.tv_price_org.setVisibility(View.VISIBLE);
                holder.tv_tip.setVisibility(View.GONE);
            }
            holder.tv_price_org.setText(String.valueOf(favorite.orgPrice));
        }
        // Cleared on every bind so a recycled row never shows text left over from an earlier item.
        holder.tv_num_comment.setText("");

        return convertView;
    }

    class Holder {
        ImageView iv_logo;
        TextView tv_name, tv_resume, tv_price, tv_price_org, tv_tip, tv_num_comment;
    }
}
