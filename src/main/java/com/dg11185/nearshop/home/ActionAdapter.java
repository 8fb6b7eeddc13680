/*
 * Adapter that fills item_action rows from a list of Action objects. Each row shows the logo
 * loaded through the image loader, plus the name, description and formatted end time. It keeps the
 * caller's list reference, so it reads that list's current contents whenever the list view calls
 * it.
 */
package com.dg11185.nearshop.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.mode.ImageShowListener;
import com.dg11185.nearshop.net.bean.Action;
import com.dg11185.nearshop.utils.ImageLoaderConfig;
import com.dg11185.nearshop.utils.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 活动列表的行（首页活动列表、我的活动）
 */
public class ActionAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Action> actionList;

    public ActionAdapter(Context context, List<Action> actionList) {
        inflater = LayoutInflater.from(context);
        this.actionList = actionList;
    }

    @Override
    public int getCount() {
        return actionList.size();
    }

    @Override
    public Action getItem(int position) {
        return actionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the action's own id, so row ids follow the data rather than the position.
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and every field is overwritten below, so no stale
        // values remain.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_action, parent, false);
        }
        Action action = getItem(position);
        // Loads midLogo into the row's image view with the options from ImageLoaderConfig.init(2)
        // and a listener passed for load callbacks.
        ImageLoader.getInstance().displayImage(action.midLogo, (ImageView) convertView.findViewById(R.id.action_logo),
                ImageLoaderConfig.init(2).getDisplayImageOptions(), new ImageShowListener());
        ((TextView) convertView.findViewById(R.id.action_name)).setText(action.name);
        ((TextView) convertView.findViewById(R.id.action_describe)).setText(action.describe);
        ((TextView) convertView.findViewById(R.id.action_end_time)).setText("截止日期：" + Tools.formatTime(action.endTime));
        return convertView;
    }
}
