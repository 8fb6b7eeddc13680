/*
 * Shows a user's orders as list rows and turns each row's single action button into the matching
 * next step for that order. For every row, getView picks a status label and an action label from
 * the order's status, type, refund status and used quantity, and the adapter's current tab
 * (orderType). onClick runs the same decision tree again and calls one of the do* helpers, which
 * start another screen, open the dialer, or send a refund-cancel request. Because getView and
 * onClick branch the same way, a change to one tree must be copied into the other, or buttons will
 * do something other than what their label says.
 */
package com.dg11185.nearshop.user.Adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.data.UserData;
import com.dg11185.nearshop.mode.ImageShowListener;
import com.dg11185.nearshop.net.HttpClient;
import com.dg11185.nearshop.net.HttpIn;
import com.dg11185.nearshop.net.bean.Order;
import com.dg11185.nearshop.net.support.RefundCancelHttpIn;
import com.dg11185.nearshop.net.support.RefundCancelHttpOut;
import com.dg11185.nearshop.shop.PayActivity;
import com.dg11185.nearshop.user.ApplyRefundActivity;
import com.dg11185.nearshop.user.GroupEvaluateActivity;
import com.dg11185.nearshop.user.OrderDetailActivity;
import com.dg11185.nearshop.user.RefundProgressActivity;
import com.dg11185.nearshop.utils.ImageLoaderConfig;
import com.dg11185.nearshop.utils.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * One adapter instance serves as the click listener for every row's action button, so each click
 * must find its order through the position stored in the button's tag.
 */
public class GroupOrderAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference, not copied: doCancelRefund changes Order objects in this list in place.
     * Only getCount tolerates a null list; getItem assumes a list exists.
     */
    private List<Order> orderList;
    /**
     * Chooses the branch in both getView and onClick. 0 runs the full status-based decision tree.
     * 1 to 6 show fixed labels, except 4, which still switches on refundStatus.
     */
    private int orderType;
    /**
     * Caches a row's child views in the row's tag, so a recycled row skips the findViewById calls.
     */
    static class Holder {
        ImageView iv_logo;
        TextView tv_name;
        TextView tv_price;
        TextView tv_count;
        TextView tv_state;
        TextView tv_action;
    }

    public GroupOrderAdapter(Context context, List<Order> orderList, int orderType) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.orderList = orderList;
        this.orderType = orderType;
    }

    @Override
    public int getCount() {
        // A null list gives an empty list view instead of an exception.
        return orderList != null ? orderList.size() : 0;
    }

    @Override
    public Order getItem(int position) {
        return orderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position is the id, not the order's own id.
        return position;
    }

    public boolean canItemDelete(int position) {
        // Reads a per-order flag directly, so the position must be valid for the current list.
        return getItem(position).canDelete;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        Order order = getItem(position);
        // A new row is inflated and wired only when the list has no recycled view to reuse.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.item_order, parent, false);
            holder = new Holder();
            holder.iv_logo = (ImageView)convertView.findViewById(R.id.group_order_logo);
            holder.tv_name = (TextView)convertView.findViewById(R.id.group_order_name);
            holder.tv_price = (TextView)convertView.findViewById(R.id.group_order_price);
            holder.tv_count = (TextView)convertView.findViewById(R.id.group_order_count);
            holder.tv_state = (TextView)convertView.findViewById(R.id.group_order_state);
            holder.tv_action = (TextView)convertView.findViewById(R.id.group_order_action);
            // The listener is attached once per inflated row; the order it acts on is resolved
            // later from the tag, not captured here.
            holder.tv_action.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (Holder)convertView.getTag();
        }
        // Must be reset on every bind, because a recycled row still carries the position it showed
        // before.
        holder.tv_action.setTag(position);
        ImageLoader.getInstance().displayImage(order.logo, holder.iv_logo, ImageLoaderConfig.init(2).getDisplayImageOptions(), new ImageShowListener());
        holder.tv_name.setText(order.groupName);
        holder.tv_price.setText("总价：" + order.orderPrice + "元");
        holder.tv_count.setText("数量：" + order.quantity);
        // Only the labels change per tab; the price, count, name and logo above are filled the
        // same way for every tab.
        switch (orderType) {
            case 0://全部
                // A type 2 order with a positive status and any refund in progress shows its
                // refund state first. The break after the inner switch leaves the whole orderType
                // switch, so the status switch below is skipped. Example: type 2, status 1,
                // refundStatus 3 gives the refund-success label with the view action.
                if(order.type == 2 && order.status > 0 && order.refundStatus > 0) {//全额退款的情况
                    switch (order.refundStatus) {
                        case 1:
                            holder.tv_state.setText("退款审核中");
                            holder.tv_action.setText("取消");
                            break;
                        case 2:
                            holder.tv_state.setText("退款中");
                            holder.tv_action.setText("取消");
                            break;
                        case 3:
                            holder.tv_state.setText("退款成功");
                            holder.tv_action.setText("查看");
                            break;
                        case 4:
                            holder.tv_state.setText("退款失败");
                            holder.tv_action.setText("客服");
                            break;
                        // Covers refundStatus values above 4. The action label here leads onClick
                        // to doApplyRefund.
                        default:
                            holder.tv_state.setText("处理中");
                            holder.tv_action.setText("退货");
                            break;
                    }
                    break;
                }
                // Reached for tab 0 when the refund branch above did not apply, including every
                // type 1 order and type 2 orders whose refundStatus is 0 or less.
                switch (order.status) {
                    case -9:
                        holder.tv_state.setText("无效订单");
                        holder.tv_action.setText("查看");
                        break;
                    case 0://待付款
                        // An unpaid order past its payment deadline offers only the detail view
                        // instead of payment.
                        if (order.payTimeOut) {
                            holder.tv_state.setText("已过期");
                            holder.tv_action.setText("查看");
                        } else {
                            holder.tv_state.setText("未付款");
                            holder.tv_action.setText("付款");
                        }
                        break;
                    case 2://待发货
                        holder.tv_state.setText("待发货");
                        holder.tv_action.setText("退款");
                        break;
                    case 3://已发货
                        holder.tv_state.setText("已发货");
                        holder.tv_action.setText("退货");
                        break;
                    case -1://出货异常，服务端发生异常无法发货
                        holder.tv_state.setText("出货异常");
                        holder.tv_action.setText("客服");
                        break;
                    case 9://交易已关闭
                        holder.tv_state.setText("已关闭");
                        holder.tv_action.setText("查看");
                        break;
                    // Statuses 1 and 4 share one branch, which then splits on order type and, for
                    // type 1, on used and refunded quantities.
                    case 1:
                    case 4:
                        if (order.type == 1) {//团购
                            if (order.usedQuantity < order.quantity) {//部分使用或全部未使用
                                // A type 1 order with nothing used and some quantity refunded
                                // shows its refund state. The break after the inner switch leaves
                                // the status switch at once.
                                if(order.usedQuantity == 0 && order.refundQuantity > 0) {//退款的情况
                                    switch (order.refundStatus) {
                                        case 1:
                                            holder.tv_state.setText("退款审核中");
                                            holder.tv_action.setText("取消");
                                            break;
                                        case 2:
                                            holder.tv_state.setText("退款中");
                                            holder.tv_action.setText("取消");
                                            break;
                                        case 3:
                                            holder.tv_state.setText("退款成功");
                                            holder.tv_action.setText("查看");
                                            break;
                                        case 4:
                                            holder.tv_state.setText("退款失败");
                                            holder.tv_action.setText("客服");
                                            break;
                                    }
                                    break;
                                }
                                // Nothing used and nothing refunded means the order can still be
                                // refunded, even when it has expired. Any other split under the
                                // total, such as 2 used of 5, is shown as partly used with only a
                                // detail view.
                                if (order.usedQuantity == 0 && order.refundQuantity == 0) {//全部未使用
                                    if (order.isTimeOut) {
                                        holder.tv_state.setText("已过期");
                                    } else {
                                        holder.tv_state.setText("未消费");
                                    }
                                    holder.tv_action.setText("退款");
                                } else {//部分使用
                                    holder.tv_state.setText("部分使用");
                                    holder.tv_action.setText("查看");
                                }
                            } else if (order.usedQuantity == order.quantity) {//全部使用
                                if (order.isComment) {//已评价
                                    holder.tv_state.setText("已评价");
                                    holder.tv_action.setText("查看");
                                } else {//已消费
                                    holder.tv_state.setText("已消费");
                                    holder.tv_action.setText("评价");
                                }
                            }
                        } else {//商超
                            // Non-type-1 orders get labels only when their type is 2. Status 1
                            // offers a refund, and status 4 offers a comment until one exists.
                            if (order.status == 1 && order.type == 2) {
                                holder.tv_state.setText("已付款");
                                holder.tv_action.setText("退款");
                            } else if (order.status == 4 && order.type == 2) {
                                holder.tv_state.setText("已收货");
                                if (order.isComment) {
                                    holder.tv_action.setText("查看");
                                } else {
                                    holder.tv_action.setText("评论");
                                }
                            }
                        }
                        break;
                }
                break;
            // For the filtered tabs the labels do not depend on the order's own fields, so the
            // list given with that tab is expected to hold only matching orders.
            case 1://待付款
                holder.tv_state.setText("未付款");
                holder.tv_action.setText("付款");
                break;
            case 2://待使用
                holder.tv_state.setText("未消费");
                holder.tv_action.setText("退款");
                break;
            case 3://待评价
                holder.tv_state.setText("未评价");
                holder.tv_action.setText("评论");
                break;
            case 4://退款
                switch (order.refundStatus) {
                    case 1:
                        holder.tv_state.setText("退款审核中");
                        holder.tv_action.setText("取消");
                        break;
                    case 2:
                        holder.tv_state.setText("退款中");
                        holder.tv_action.setText("取消");
                        break;
                    case 3:
                        holder.tv_state.setText("退款成功");
                        holder.tv_action.setText("查看");
                        break;
                    case 4:
                        holder.tv_state.setText("退款失败");
                        holder.tv_action.setText("客服");
                        break;
                    // Here refundStatus 0 lands in the default. This is how a row looks right
                    // after doCancelRefund clears the field.
                    default:
                        holder.tv_state.setText("退款中");
                        holder.tv_action.setText("查看");
                        break;
                }
                break;
            case 5://待发货
                holder.tv_state.setText("待发货");
                holder.tv_action.setText("客服");
                break;
            case 6://待收货
                holder.tv_state.setText("已发货");
                holder.tv_action.setText("查看");
                break;
        }

        return convertView;
    }

    /**
     * Each label from getView maps to one helper. Cancel goes to doCancelRefund, service to
     * doCallService, pay to doPay, and refund or return to doApplyRefund. The evaluate and comment
     * labels go to doComment. The view label goes to doRefundProgress after a successful refund or
     * in the refund tab's default case, and to doDetail everywhere else.
     */
    @Override
    public void onClick(View v) {
        // Unboxes the Integer position stored in getView, so the tag must always be set before the
        // row can be clicked.
        int position = (int)v.getTag();
        Order order = getItem(position);
        switch (orderType) {
            case 0://全部
                // Must stay identical to the condition in getView, or the refund label and the
                // refund action will disagree.
                if(order.type == 2 && order.status > 0 && order.refundStatus > 0) {//全额退款的情况
                    switch (order.refundStatus) {
                        case 1:
                            doCancelRefund(order);
                            break;
                        case 2:
                            doCancelRefund(order);
                            break;
                        case 3:
                            doRefundProgress(order);
                            break;
                        case 4:
                            doCallService(order);
                            break;
                        default:
                            doApplyRefund(order);
                            break;
                    }
                    break;
                }
                switch (order.status) {
                    case -9:
                        doDetail(order);
                        break;
                    case 0://待付款
                        if (order.payTimeOut) {
                            doDetail(order);
                        } else {
                            doPay(order);
                        }
                        break;
                    case 2://待发货
                        doApplyRefund(order);
                        break;
                    case 3://已发货
                        doApplyRefund(order);//退货
                        break;
                    case -1://出货异常，服务端发生异常无法发货
                        doCallService(order);
                        break;
                    case 9://交易已关闭
                        doDetail(order);
                        break;
                    case 1:
                    case 4:
                        if (order.type == 1) {//团购
                            if (order.usedQuantity < order.quantity) {//部分使用或全部未使用
                                // Mirrors the refund-state switch in getView. The break that
                                // follows leaves the status switch in the same way.
                                if(order.usedQuantity == 0 && order.refundQuantity > 0) {//退款的情况
                                    switch (order.refundStatus) {
                                        case 1:
                                            doCancelRefund(order);
                                            break;
                                        case 2:
                                            doCancelRefund(order);
                                            break;
                                        case 3:
                                            doRefundProgress(order);
                                            break;
                                        case 4:
                                            doCallService(order);
                                            break;
                                    }
                                    break;
                                }
                                if (order.usedQuantity == 0 && order.refundQuantity == 0) {//全部未使用
                                    doApplyRefund(order);
                                } else {//部分使用
                                    doDetail(order);
                                }
                            } else if (order.usedQuantity == order.quantity) {//全部使用
                                if (order.isComment) {//已评价
                                    doDetail(order);
                                } else {//已消费
                                    doComment(order);
                                }
                            }
                        } else {//商超
                            if (order.status == 1 && order.type == 2) {
                                doApplyRefund(order);
                            } else if (order.status == 4 && order.type == 2) {
                                if (order.isComment) {
                                    doDetail(order);
                                } else {
                                    doComment(order);
                                }
                            }
                        }
                        break;
                }
                break;
            case 1://待付款
                doPay(order);
                break;
            case 2://待使用
                doApplyRefund(order);
                break;
            case 3://待评价
                doComment(order);
                break;
            case 4://退款
                switch (order.refundStatus) {
                    case 1:
                        doCancelRefund(order);
                        break;
                    case 2:
                        doCancelRefund(order);
                        break;
                    case 3:
                        doRefundProgress(order);
                        break;
                    case 4:
                        doCallService(order);
                        break;
                    default:
                        doRefundProgress(order);
                        break;
                }
                break;
            case 5://待发货
                doCallService(order);
                break;
            case 6://待收货
                doDetail(order);
                break;
        }
    }

    /**
     * The price is rounded to two decimals by formatting with Locale.US, which guarantees a '.'
     * decimal point that Float.parseFloat accepts. Example: a payPrice of 9.999 becomes "10.00",
     * then 10.0f. The order id is sent as a String under "order".
     */
    private void doPay(Order order) {
        Intent intent = new Intent();
        intent.setClass(context, PayActivity.class);
        intent.putExtra("name", order.groupName);
        intent.putExtra("order", String.valueOf(order.id));
        intent.putExtra("price", Float.parseFloat(String.format(Locale.US, "%.2f", order.payPrice)));
        context.startActivity(intent);
    }

    /**
     * Passes the id unconverted under ORDER_ID, unlike doComment and doPay, which pass it as text.
     */
    private void doDetail(Order order) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("ORDER_ID", order.id);
        context.startActivity(intent);
    }

    /**
     * Every value goes to the evaluation screen as a String, including the price formatted to two
     * decimals, except commentItem, which is passed as it is.
     */
    private void doComment(Order order) {
        Intent intent = new Intent(context, GroupEvaluateActivity.class);
        intent.putExtra("orderId", String.valueOf(order.id));
        intent.putExtra("productId", String.valueOf(order.groupId));
        intent.putExtra("industryId", String.valueOf(order.industryId));
        intent.putExtra("productCover", order.logo);
        intent.putExtra("name", order.groupName);
        intent.putExtra("price", String.format("%.2f", order.orderPrice));
        intent.putExtra("number", String.valueOf(order.quantity));
        intent.putExtra("commentItem", order.commentItem);
        context.startActivity(intent);
    }

    private void doRefundProgress(Order order) {
        Intent intent = new Intent();
        intent.setClass(context, RefundProgressActivity.class);
        intent.putExtra("ORDER_ID", order.id);
        context.startActivity(intent);
    }

    /**
     * Works out the refundable amount from the order type before opening the refund form. For type
     * 1 it is the amount paid minus the value of the units already used. Example: payPrice 30,
     * groupPrice 10 and usedQuantity 1 give 20. For any type other than 1 or 2, refundPrice stays
     * 0 and no check is made.
     */
    private void doApplyRefund(Order order) {
        float refundPrice = 0f;
        if(order.type == 1) {
            refundPrice = order.payPrice - order.groupPrice * order.usedQuantity;
            // When the whole quantity remains, a refund of exactly 0 is still allowed. Otherwise
            // only a positive amount passes. Example: quantity 3 with remainQuantity 2 and a
            // computed 0 shows the toast and returns without opening the form.
            if(order.quantity == order.remainQuantity) {
                if(refundPrice < 0) {
                    Tools.showToast("此订单退款金额小于0元，不能退款");
                    return;
                }
            } else {
                if(refundPrice <= 0) {
                    Tools.showToast("此订单退款金额小于0元，不能退款");
                    return;
                }
            }
        } else if(order.type == 2) {
            // Type 2 orders refund the full amount paid.
            refundPrice = order.payPrice;
        }
        Intent intent = new Intent();
        intent.setClass(context, ApplyRefundActivity.class);
        // The same Locale.US two-decimal rounding as doPay is applied before the value is sent as
        // a float.
        intent.putExtra("PRICE", Float.parseFloat(String.format(Locale.US, "%.2f", refundPrice)));
        intent.putExtra("PAYMENT", order.payment);
        intent.putExtra("ORDER_ID", order.id);
        context.startActivity(intent);
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in. The number is looked up from
     * the order's area number.
     */
    private void doCallService(Order order) {
        Uri uri = Uri.parse("tel:" + Tools.getServiceTel(order.areaNum));
        context.startActivity(new Intent(Intent.ACTION_DIAL, uri));
    }

    /**
     * Updates the list before the request completes: the order's refund fields are zeroed and the
     * list is redrawn at once, then put back if the server reports failure. After zeroing, tab 0
     * redraws a type 1 order with nothing used as an unused, refundable order. Tab 4 redraws the
     * row through its default refund case.
     */
    private void doCancelRefund(final Order order) {
        // The old values must be copied into finals before the fields are cleared, because the
        // failure callback needs them and the fields themselves are overwritten.
        final int refundStatus = order.refundStatus;
        final int refundQuantity = order.refundQuantity;
        order.refundStatus = 0;
        order.refundQuantity = 0;
        notifyDataSetChanged();
        RefundCancelHttpIn refundIn = new RefundCancelHttpIn();
        refundIn.addData("userId", UserData.getInstance().id, true);
        refundIn.addData("orderId", order.id, true);
        refundIn.setActionListener(new HttpIn.ActionListener<RefundCancelHttpOut>() {

            // On success the zeroed fields are kept as the order's new state, so nothing needs to
            // be redrawn.
            @Override
            public void onSuccess(RefundCancelHttpOut result) {
            }

            @Override
            public void onFailure(String errInfo, JSONObject jsonObject) {
                Tools.showToast(errInfo);
                order.refundStatus = refundStatus;
                order.refundQuantity = refundQuantity;
                notifyDataSetChanged();
            }
        });
        // Sent only after the listener is attached, so its result is always delivered to the
        // callbacks above.
        HttpClient.post(refundIn);
    }
}
