/*
 * Renders Voucher rows styled by each voucher's available flag. Available vouchers get an outlined
 * price badge and primary-colored text; unavailable ones get a filled badge and tertiary-colored
 * text. Colors are resolved once in the constructor and reused for every row. The deadline line
 * shows the use date when status is 1 and the end date otherwise, both turned from an
 * eight-character string into yyyy-MM-dd.
 */
package com.dg11185.nearshop.shop;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.net.bean.Voucher;

import java.util.List;

class VoucherAdapter extends BaseAdapter {

    /**
     * Holds the caller's list reference, so notifyDataSetChanged shows changes the caller makes to
     * that same list.
     */
    private List<Voucher> dataList; // 数据集
    private Context context; // 环境
    private LayoutInflater inflater;

    private int colorPrimary;  // 主色
    private int colorYellow;   // 黄色
    private int colorLightApp; // 应用背景色

    private int colorTertiary;
    private int colorSecondary;

    public VoucherAdapter(Context context, List<Voucher> list) {
        dataList = list;
        this.context = context;
        inflater = LayoutInflater.from(context);

        Resources res = context.getResources();
        // Resolved once here, so getView makes no color lookups per row.
        colorPrimary = res.getColor(R.color.primary);
        colorTertiary = res.getColor(R.color.tertiary_text_dark);
        colorLightApp = res.getColor(R.color.background_app);
        colorYellow = res.getColor(R.color.primary_yellow);
        colorSecondary = res.getColor(R.color.secondary_text_dark);
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Voucher getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Voucher data = getItem(i);
        Holder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_voucher, viewGroup, false);
            holder = new Holder();
            holder.tv_price = (TextView) view.findViewById(R.id.voucher_price);
            holder.tv_name = (TextView) view.findViewById(R.id.voucher_name);
            holder.tv_code = (TextView) view.findViewById(R.id.voucher_code);
            holder.tv_rule = (TextView) view.findViewById(R.id.voucher_rule);
            holder.tv_state = (TextView) view.findViewById(R.id.voucher_state);
            holder.tv_deadline = (TextView) view.findViewById(R.id.voucher_deadline);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        // Same split as the group price but with a larger amount: for price 50 the text "￥50" gets
        // 16dip on [0,1) and 28dip on [1,3).
        SpannableStringBuilder spans = new SpannableStringBuilder("￥" + data.price);
        spans.setSpan(new AbsoluteSizeSpan(16, true), 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spans.setSpan(new AbsoluteSizeSpan(28, true), 1, spans.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        holder.tv_price.setText(spans);
        holder.tv_name.setText(data.name);
        holder.tv_code.setText("券号：" + data.code);
        holder.tv_rule.setText(data.desc);
        holder.tv_state.setText(getStateText(data.available));
        // The left drawable is the state icon; the zeros leave the top, right and bottom sides
        // without a drawable.
        holder.tv_state.setCompoundDrawablesWithIntrinsicBounds(getStateDrawable(data.available), 0, 0, 0);

        // Status 1 shows useTime and any other status shows endTime; whichever is used must be a
        // string of at least eight characters for getFormatDate.
        if (data.status == 1) {
            holder.tv_deadline.setText("使用日期：" + getFormatDate(data.useTime));
        } else {
            holder.tv_deadline.setText("有效期至：" + getFormatDate(data.endTime));
        }

        int strokeWidth = context.getResources().getDimensionPixelSize(R.dimen.dp1);
        if (data.available) {
            holder.tv_price.setTextColor(colorPrimary);
            // mutate() gives this row's background its own state, so changing stroke and fill does
            // not change other rows that share the same background resource.
            GradientDrawable drawable = (GradientDrawable) holder.tv_price.getBackground().mutate();
            drawable.setStroke(strokeWidth, colorPrimary);
            drawable.setColor(Color.TRANSPARENT);

            holder.tv_name.setTextColor(colorPrimary);
            holder.tv_code.setTextColor(colorYellow);
            holder.tv_rule.setTextColor(colorSecondary);
            holder.tv_state.setTextColor(colorPrimary);
        } else {
            // Every color and the badge style are set in both branches because rows are recycled
            // between available and unavailable vouchers.
            holder.tv_price.setTextColor(colorTertiary);
            GradientDrawable drawable = (GradientDrawable) holder.tv_price.getBackground().mutate();
            // A stroke width of 0 removes the outline; the badge is filled with the app background
            // color instead.
            drawable.setStroke(0, colorPrimary);
            drawable.setColor(colorLightApp);

            holder.tv_name.setTextColor(colorTertiary);
            holder.tv_code.setTextColor(colorTertiary);
            holder.tv_rule.setTextColor(colorTertiary);
            holder.tv_state.setTextColor(colorTertiary);
        }

        return view;
    }

    /**
     * 返回券的状态文字描述
     *
     * @param isAvailable 是否可用
     * @return 文字描述
     */
    private String getStateText(boolean isAvailable) {
        return isAvailable ? "可使用" : "不可用";
    }

    /**
     * 返回券的状态Drawable
     *
     * @param isAvailable 是否可用
     * @return 状态Drawable
     */
    private int getStateDrawable(boolean isAvailable) {
        return isAvailable ? R.drawable.ic_voucher_unused : R.drawable.ic_voucher_used;
    }

    /**
     * 格式化日期
     *
     * @param date 日期
     * @return 格式化后的日期 yyyy-MM-dd
     */
    private String getFormatDate(String date) {
        // Takes characters 0-3, 4-5 and 6-7, so "YYYYMMDD" becomes "YYYY-MM-DD"; anything after
        // the eighth character is dropped, a shorter string throws StringIndexOutOfBoundsException
        // and null throws NullPointerException.
        return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
    }

    static class Holder {
        TextView tv_price;
        TextView tv_name;
        TextView tv_code;
        TextView tv_deadline;
        TextView tv_rule;
        TextView tv_state;
    }
}
