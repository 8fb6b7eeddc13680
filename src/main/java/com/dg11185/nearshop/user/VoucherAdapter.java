/*
 * Renders Voucher beans as ticket-style rows for a ListView. The constructor resolves the colour
 * palette once. getView reuses rows through the Holder tag, fills the texts from the bean, then
 * restyles the row by status: status 0 gets primary colours and an outlined price badge, any other
 * status grey text and a filled badge. The list is kept by reference, so a caller that mutates
 * that same list must call notifyDataSetChanged, while resetData swaps in a new list.
 */
package com.dg11185.nearshop.user;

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

class VoucherAdapter extends BaseAdapter
{
	private Context context;
	private LayoutInflater inflater;
	private List<Voucher> dataList;
	private int colorTertiary;//券色调浅
	private int colorPrimary;//券色调深
	private int colorSecondary;
	private int colorLightApp;//背景浅色
	private int colorYellow;//淡黄

	public VoucherAdapter(Context context, List<Voucher> dataList)
	{
		this.dataList = dataList;
		this.context = context;
		inflater = LayoutInflater.from(context);

		Resources res = context.getResources();
		colorPrimary = res.getColor(R.color.primary);
		colorTertiary = res.getColor(R.color.tertiary_text_dark);
		colorLightApp = res.getColor(R.color.background_app);
		colorYellow = res.getColor(R.color.primary_yellow);
		colorSecondary = res.getColor(R.color.secondary_text_dark);
	}

	/**
	 * Only the adapter's reference changes; a caller that later appends to its own list must hold
	 * this same object, as VouchersActivity does by reassigning its field before calling here.
	 */
	public void resetData(List<Voucher> dataList)
	{
		this.dataList = dataList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		// dataList must be non-null; passing null to the constructor or resetData makes this
		// throw.
		return dataList.size();
	}

	@Override
	public Voucher getItem(int position)
	{
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are positions, not voucher identities, so they shift when the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Voucher item = getItem(position);
		Holder holder;
		// A null convertView means no recycled row is available; a new row is inflated and its six
		// views are looked up once and cached in the tag.
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.item_voucher, parent, false);
			holder = new Holder();
			holder.tv_price = (TextView) convertView.findViewById(R.id.voucher_price);
			holder.tv_name = (TextView) convertView.findViewById(R.id.voucher_name);
			holder.tv_code = (TextView) convertView.findViewById(R.id.voucher_code);
			holder.tv_rule = (TextView) convertView.findViewById(R.id.voucher_rule);
			holder.tv_state = (TextView) convertView.findViewById(R.id.voucher_state);
			holder.tv_deadline = (TextView) convertView.findViewById(R.id.voucher_deadline);
			convertView.setTag(holder);
		}
		else
		{
			holder = (Holder) convertView.getTag();
		}

		//初始化数据
		SpannableStringBuilder sb = new SpannableStringBuilder("￥" + item.price);
		sb.setSpan(new AbsoluteSizeSpan(16, true), 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		sb.setSpan(new AbsoluteSizeSpan(28, true), 1, sb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		holder.tv_price.setText(sb);
		holder.tv_name.setText(item.name);
		holder.tv_code.setText("券号：" + item.code);
		holder.tv_rule.setText(item.desc);
		holder.tv_state.setText(getStateText(item.status));
		holder.tv_state.setCompoundDrawablesWithIntrinsicBounds(getStateDrawable(item.status), 0, 0, 0);
		// Used vouchers (status 1) show the date they were used from useTime; every other status
		// shows the expiry from endTime.
		if (item.status == 1)
			holder.tv_deadline.setText("使用日期：" + getFormatDate(item.useTime));
		else
			holder.tv_deadline.setText("有效期至：" + getFormatDate(item.endTime));

		//设置券样式
		int dp1 = context.getResources().getDimensionPixelSize(R.dimen.dp1);
		// Both branches set every colour and the badge style because a recycled row still carries
		// the previous voucher's look.
		if (item.status == 0)
		{
			holder.tv_price.setTextColor(colorPrimary);
			// mutate() gives this row its own drawable state; drawables inflated from the same
			// resource share constant state, so without it restyling one badge would restyle the
			// others.
			GradientDrawable drawable = (GradientDrawable) holder.tv_price.getBackground().mutate();
			drawable.setStroke(dp1, colorPrimary);
			drawable.setColor(Color.TRANSPARENT);

			holder.tv_name.setTextColor(colorPrimary);
			holder.tv_code.setTextColor(colorYellow);
			holder.tv_rule.setTextColor(colorSecondary);
			holder.tv_state.setTextColor(colorPrimary);
		}
		else
		{
			holder.tv_price.setTextColor(colorTertiary);
			GradientDrawable drawable = (GradientDrawable) holder.tv_price.getBackground().mutate();
			// A stroke width of 0 removes the outline, and the badge is filled with the light
			// background instead.
			drawable.setStroke(0, colorPrimary);
			drawable.setColor(colorLightApp);

			holder.tv_name.setTextColor(colorTertiary);
			holder.tv_code.setTextColor(colorTertiary);
			holder.tv_rule.setTextColor(colorTertiary);
			holder.tv_state.setTextColor(colorTertiary);
		}

		return convertView;
	}

	/**
	 * Known status codes are 0 unused, 1 used and -1 expired; any other value is shown as invalid.
	 */
	private String getStateText(int state)
	{
		String s;
		switch (state)
		{
			case 0:
				s = "未使用";
				break;
			case 1:
				s = "已使用";
				break;
			case -1:
				s = "已过期";
				break;
			default:
				s = "无效";
		}
		return s;
	}

	/**
	 * Unrecognised statuses reuse the used icon, matching the grey styling getView gives them.
	 */
	private int getStateDrawable(int state)
	{
		int i;
		switch (state)
		{
			case 0:
				i = R.drawable.ic_voucher_unused;
				break;
			case 1:
				i = R.drawable.ic_voucher_used;
				break;
			case -1:
				i = R.drawable.ic_voucher_timeout;
				break;
			default:
				i = R.drawable.ic_voucher_used;
		}
		return i;
	}

	/**
	 * 将20150504082455格式转成2015-05-04
	 */
	private String getFormatDate(String time)
	{
		return time.substring(0, 4) + "-"
				+ time.substring(4, 6) + "-"
				+ time.substring(6, 8);
	}

	static class Holder
	{
		TextView tv_price;
		TextView tv_name;
		TextView tv_code;
		TextView tv_deadline;
		TextView tv_rule;
		TextView tv_state;
	}
}
