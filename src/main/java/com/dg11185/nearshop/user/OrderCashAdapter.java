/*
 * Lists the Cash codes of one order, each row showing the code grouped in fours and a status text.
 * The status comes from getStateText, where the refund state outranks the use state. The
 * order-level isTimeOut flag is the same for every row and decides only between expired and
 * unused.
 */
package com.dg11185.nearshop.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.net.bean.Cash;
import com.dg11185.nearshop.utils.Tools;

import java.util.List;

/**
 * 订单详情中的团购券列表
 */
class OrderCashAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Cash> cashList;
    private boolean isTimeOut;

    public OrderCashAdapter(Context context, List<Cash> cashList, boolean isTimeOut) {
        inflater = LayoutInflater.from(context);
        this.cashList = cashList;
        this.isTimeOut = isTimeOut;
    }

    @Override
    public int getCount() {
        return cashList.size();
    }

    @Override
    public Cash getItem(int position) {
        return cashList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the Cash ids, not positions.
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        Cash cash = getItem(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_order_cash, parent, false);
            holder = new Holder();
            holder.tv_code = (TextView) convertView.findViewById(R.id.order_cash_code);
            holder.tv_state = (TextView) convertView.findViewById(R.id.order_cash_state);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.tv_code.setText(Tools.getFormatCode(cash.code));
        holder.tv_state.setText(getStateText(cash));
        return convertView;
    }

    /**
     * For example, refundState 3 with state 1 gives 已退款, and refundState 0, state 0 with isTimeOut
     * true gives 已过期. Refund states other than 1–4 fall through to the use check.
     */
    private String getStateText(Cash cash) {
        switch (cash.refundState) {// 退款状态优先
            case 1:
                return "退款审核中";
            case 2:
                return "退款中";
            case 3:
                return "已退款";
            case 4:
                return "退款失败";
        }
        // Any non-zero state counts as used, before expiry is considered.
        if (cash.state != 0) {
            return "已使用";
        }
        return isTimeOut ? "已过期" : "未使用";
    }

    static class Holder {
        TextView tv_code, tv_state;
    }
}
