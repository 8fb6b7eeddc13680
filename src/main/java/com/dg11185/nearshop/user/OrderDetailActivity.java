/*
 * Shows one order's details by chaining three requests: the order named by the intent's ORDER_ID,
 * then the product (group) that order belongs to, then the shops offering that product. Each
 * success starts the next step, and the shop request's success or failure swaps the progress view
 * for the content. The order's status and type decide what goes into the operation panel: a pay
 * button, a refund/comment/progress panel, or shipping details. The activity listens to DataModel
 * messages for its whole lifetime; a type-3 message naming the shown order marks it dirty, and
 * onRestart then clears state and reloads from the first request.
 */
package com.dg11185.nearshop.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.data.ShopData;
import com.dg11185.nearshop.data.UserData;
import com.dg11185.nearshop.map.ShopMapActivity;
import com.dg11185.nearshop.mode.DataModel;
import com.dg11185.nearshop.mode.ImageShowListener;
import com.dg11185.nearshop.mode.listener.MessageListener;
import com.dg11185.nearshop.net.HttpClient;
import com.dg11185.nearshop.net.HttpIn;
import com.dg11185.nearshop.net.bean.Group;
import com.dg11185.nearshop.net.bean.Order;
import com.dg11185.nearshop.net.support.GroupDetailHttpIn;
import com.dg11185.nearshop.net.support.GroupDetailHttpOut;
import com.dg11185.nearshop.net.support.GroupShopHttpIn;
import com.dg11185.nearshop.net.support.GroupShopHttpOut;
import com.dg11185.nearshop.net.support.OrderDetailHttpIn;
import com.dg11185.nearshop.net.support.OrderDetailHttpOut;
import com.dg11185.nearshop.shop.GroupDetailActivity;
import com.dg11185.nearshop.shop.GroupShopActivity;
import com.dg11185.nearshop.shop.PayActivity;
import com.dg11185.nearshop.shop.ShopDetailActivity;
import com.dg11185.nearshop.shop.SuitAdapter;
import com.dg11185.nearshop.utils.ImageLoaderConfig;
import com.dg11185.nearshop.utils.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Implements MessageListener so DataModel can flag the shown order for reload, and
 * View.OnClickListener so a single onClick dispatches every button by view id.
 */
public class OrderDetailActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, MessageListener {
    /**
     * Read from the ORDER_ID extra; 0 is treated as missing and closes the screen.
     */
    private int orderId;
    /**
     * Null until the order request succeeds, and reset to null by onRestart; initOrderModule and
     * the click handlers dereference it without checks.
     */
    private Order order;
    /**
     * Set by the group request callback, which then calls initOrderModule; reset to null on
     * reload.
     */
    private Group group;
    /**
     * Chosen by getGroupShop from shopList; stays null when the shop list is empty, in which case
     * the shop views that use it never get click listeners.
     */
    private ShopData.Shop shop;
    private List<ShopData.Shop> shopList;
    /**
     * True when the order's shop is the first entry of shopList; it controls whether the distance
     * tag is shown.
     */
    private boolean isNearest;
    private View view_empty, view_progress, view_content;
    private View view_shop, view_suit;
    private FrameLayout fl_operate;
    /**
     * Set by messageArrived and consumed by onRestart, so a reload waits until the user comes back
     * to this screen.
     */
    private boolean isDirty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is paired with removal in onDestroy; without that removal DataModel would
        // keep calling a destroyed activity.
        DataModel.getInstance().addEventListener(this);
        setContentView(R.layout.activity_order_detail);

        ((TextView)findViewById(R.id.titlebar_title)).setText(R.string.activity_order_detail);
        // finish() inside initData does not return from onCreate, so initUI and combine still run
        // on a bad id; the request started here uses views that initUI assigns on the next line.
        initData();
        initUI();
        combine();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataModel.getInstance().removeEventListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Intent intent = getIntent();
        orderId = intent.getIntExtra("ORDER_ID", 0);
        if(orderId == 0) {
            Tools.showToast("数据错误");
            finish();
            return;
        }
        this.isDirty = false;
        gainOrderData(orderId);
    }

    /**
     * 初始化UI框架
     */
    private void initUI() {
        view_empty = findViewById(R.id.empty_view);
        view_progress = findViewById(R.id.progress_bar);

        view_content = findViewById(R.id.layout_order_detail);
        fl_operate = (FrameLayout)findViewById(R.id.layout_order_operate);
        view_shop = findViewById(R.id.layout_order_shop);
        view_suit = findViewById(R.id.layout_order_suit);
    }

    private void combine() {
        findViewById(R.id.titlebar_return).setOnClickListener(this);
        findViewById(R.id.order_group).setOnClickListener(this);
        // The comment entry starts inert and blank; initOrderModule enables it only for a used,
        // not yet commented voucher order, and onRestart resets it the same way.
        findViewById(R.id.group_comment).setOnClickListener(null);
        ((TextView)findViewById(R.id.group_comment_score)).setText("");
    }

    /**
     * Requires both order and group to be loaded, since it is called only from the group request's
     * success; it ends by requesting the shops, so the content stays hidden until that request
     * finishes.
     */
    private void initOrderModule() {
        ImageView iv_logo = (ImageView) findViewById(R.id.order_group_logo);
        TextView tv_name = (TextView) findViewById(R.id.order_group_name);
        TextView tv_resume = (TextView) findViewById(R.id.order_group_resume);
        TextView tv_price = (TextView) findViewById(R.id.order_group_price);
        TextView tv_price_org = (TextView) findViewById(R.id.order_group_price_org);
        RatingBar rb_rating = (RatingBar) findViewById(R.id.order_group_rating);

        TextView tv_id = (TextView) findViewById(R.id.order_id);
        TextView tv_tel = (TextView) findViewById(R.id.order_tel);
        TextView tv_time = (TextView) findViewById(R.id.order_pay_time);
        TextView tv_order_price = (TextView) findViewById(R.id.order_price);
        TextView tv_count = (TextView) findViewById(R.id.order_count);

        ImageLoader.getInstance().displayImage(group.logo, iv_logo,
                ImageLoaderConfig.init(2).getDisplayImageOptions(),
                new ImageShowListener());
        tv_name.setText(group.name);
        tv_resume.setText(group.resume);
        tv_price.setText(String.valueOf(group.price));
        tv_price_org.setText(String.valueOf(group.orgPrice));
        // setFlags replaces all paint flags with strike-through alone rather than adding it to the
        // existing ones.
        tv_price_org.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        rb_rating.setRating(group.score);

        tv_id.setText("订单号：" + order.serialNum);
        tv_tel.setText("购买手机号：" + UserData.getInstance().telephone);
        // Status 0 (and anything below) counts as unpaid here, so no payment time is shown.
        if(order.status <= 0) {
            tv_time.setVisibility(View.GONE);
        }else {
            tv_time.setVisibility(View.VISIBLE);
            tv_time.setText("付款时间：" + formatTime(order.payTime));
        }
        tv_count.setText("数量：" + order.quantity);
        tv_order_price.setText("总价：" + order.orderPrice +"元");

        // A null or empty suit list hides the whole suit section instead of showing an empty list.
        if(group.suitList != null && group.suitList.size() > 0) {
            TextView tv_suit_name = (TextView) findViewById(R.id.group_suit_name);
            tv_suit_name.setText(group.suitName);
            ListView lv_suit = (ListView) findViewById(R.id.group_suit_list);
            lv_suit.setAdapter(new SuitAdapter(this, group.suitList));
        }else {
            view_suit.setVisibility(View.GONE);
        }

        // Type 2 orders carry a shipping address in order.goods, so that block is shown and the
        // operation panel is hidden whatever the status.
        if(order.type == 2) {
            fl_operate.setVisibility(View.GONE);
            findViewById(R.id.layout_order_chip_info).setVisibility(View.VISIBLE);
            TextView add_user = (TextView) findViewById(R.id.item_address_user);
            add_user.setText(order.goods.userName);
            TextView add_tel = (TextView) findViewById(R.id.item_address_tel);
            add_tel.setText(order.goods.userTel);
            TextView add_detail = (TextView) findViewById(R.id.item_address_name);
            add_detail.setText(order.goods.userAddress);
        }

        TextView tv_status = (TextView) findViewById(R.id.order_status);
        View view_goods = findViewById(R.id.order_goods);
        // Statuses other than 0, 2, 3 and 4 leave the status text and operation panel exactly as
        // the layout defines them.
        switch (order.status) {
            case 0:
                fl_operate.setVisibility(View.VISIBLE);
                Button view_pay = (Button)LayoutInflater.from(this).inflate(R.layout.layout_order_operate_pay, fl_operate, false);
                // An expired order gets a disabled button with no listener, so payOrder can only
                // be reached while payment is still open.
                if(order.payTimeOut) {
                    view_pay.setEnabled(false);
                    view_pay.setText("已过期");
                }else {
                    view_pay.setOnClickListener(this);
                    view_pay.setText(R.string.order_operate_pay);
                }
                fl_operate.addView(view_pay);
                break;
            case 2:
                if(order.type == 2) {
                    fl_operate.setVisibility(View.GONE);
                    tv_status.setText("未发货");
                }
                break;
            case 3: {
                fl_operate.setVisibility(View.GONE);
                tv_status.setText("已发货");
                view_goods.setVisibility(View.VISIBLE);
                TextView tv_company = (TextView) findViewById(R.id.order_goods_company);
                tv_company.setText("物流公司：" + order.goods.postCompany);
                TextView tv_goods_id = (TextView) findViewById(R.id.order_goods_id);
                tv_goods_id.setText("快递单号：" + order.goods.postId);
                break;
            }
            case 4:
                if(order.type == 1) {
                    View view_other = LayoutInflater.from(this).inflate(R.layout.layout_order_operate_other, fl_operate, false);
                    TextView tv_end_time = (TextView) view_other.findViewById(R.id.order_end_time);
                    ListView listView = (ListView) view_other.findViewById(R.id.order_cash_list);
                    listView.setAdapter(new OrderCashAdapter(this, order.cashList, order.isTimeOut));
                    listView.setOnItemClickListener(this);
                    TextView view_operate = (TextView) view_other.findViewById(R.id.order_operate);
                    view_operate.setOnClickListener(this);

                    // This priority (remaining, then refunding, then used and uncommented, then
                    // used and commented) must match the branch order in onClick, because the
                    // label and the action are chosen separately. For example, remain 1 with used
                    // 2 reads "申请退款" and opens the refund screen.
                    if (order.remainQuantity > 0) {
                        view_operate.setText("申请退款");
                    } else if (order.refundQuantity > 0) {
                        view_operate.setText("查看进度");
                    } else if (order.usedQuantity > 0 && !order.isComment) {
                        view_operate.setText("我要评论");
                        findViewById(R.id.group_comment).setOnClickListener(this);
                        ((TextView)findViewById(R.id.group_comment_score)).setText("去评论");
                    } else if (order.usedQuantity > 0 && order.isComment) {
                        view_operate.setText("查看评论");
                    }else {
                        view_operate.setVisibility(View.GONE);
                    }

                    // formatDate keeps only the date part of a 14-character timestamp.
                    tv_end_time.setText("有效期至：" + formatDate(order.endTime));
                    fl_operate.addView(view_other, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT));
                }else if(order.type == 2) {
                    fl_operate.setVisibility(View.GONE);
                    tv_status.setText("已收货");
                    view_goods.setVisibility(View.VISIBLE);
                    TextView tv_company = (TextView) findViewById(R.id.order_goods_company);
                    tv_company.setText(order.goods.postCompany);
                    TextView tv_goods_id = (TextView) findViewById(R.id.order_goods_id);
                    tv_goods_id.setText(order.goods.postId);
                }
                break;
        }
        // Runs for every status, so the shop request is what finally reveals the content.
        gainShopData(group.id);
    }

    private void initShopModule() {
        // A null or empty list hides the shop section and returns before any shop listener is set,
        // which keeps showMap, dialGroupShop and showShopDetail from running without data.
        if(shopList == null || shopList.size() == 0) {
            view_shop.setVisibility(View.GONE);
            return;
        }
        // getGroupShop also sets isNearest as a side effect, which the lines below read.
        shop = getGroupShop(group.shopId);
        TextView tv_shop_name = (TextView)findViewById(R.id.group_shop_name);
        TextView tv_shop_address = (TextView)findViewById(R.id.group_shop_address);
        TextView tv_shop_distance = (TextView)findViewById(R.id.group_shop_distance);
        TextView tv_shop_others = (TextView)findViewById(R.id.group_shop_others);
        if(!isNearest){
            findViewById(R.id.group_shop_distance_tag).setVisibility(View.INVISIBLE);
        }else {
            findViewById(R.id.group_shop_distance_tag).setVisibility(View.VISIBLE);
        }

        tv_shop_name.setText(shop.name);
        tv_shop_address.setText(shop.address);
        tv_shop_distance.setText(Tools.getDistance(shop.radius));
        // The "others" link only makes sense with at least two shops, so with one shop it is
        // hidden and never clickable.
        if(shopList.size() < 2){
            tv_shop_others.setVisibility(View.GONE);
        }else{
            tv_shop_others.setOnClickListener(this);
        }
        findViewById(R.id.group_shop_map).setOnClickListener(this);
        findViewById(R.id.group_shop_tel).setOnClickListener(this);
        findViewById(R.id.group_shop).setOnClickListener(this);
    }

    /**
     * 从后台获取订单数据
     * @param orderId 订单ID
     */
    private void gainOrderData(int orderId) {
        OrderDetailHttpIn in = new OrderDetailHttpIn();
        // Both values are always sent, so this request assumes a logged-in user.
        in.addData("userId", UserData.getInstance().id, true);
        in.addData("orderId", orderId, true);
        in.setActionListener(new HttpIn.ActionListener<OrderDetailHttpOut>() {
            @Override
            public void onSuccess(OrderDetailHttpOut result) {
                order = result.order;
                // The group id comes from the order, so the group request cannot start before this
                // response arrives.
                gainGroupData(order.groupId);
            }

            @Override
            public void onFailure(String errInfo, JSONObject jsonObject) {
                view_progress.setVisibility(View.GONE);
                view_empty.setVisibility(View.VISIBLE);
            }
        });
        HttpClient.post(in);
    }

    private void gainGroupData(int groupId) {
        GroupDetailHttpIn in = new GroupDetailHttpIn();
        in.addData("productId", groupId, true);
        // The user id is attached only when UserData reports a usable user.
        if(UserData.isEnable()) {
            in.addData("userId", UserData.getInstance().id, true);
        }
        in.setActionListener(new HttpIn.ActionListener<GroupDetailHttpOut>() {
            @Override
            public void onSuccess(GroupDetailHttpOut result) {
                group = result.getGroup();
                initOrderModule();
            }

            @Override
            public void onFailure(String errInfo, JSONObject jsonObject) {
                view_progress.setVisibility(View.GONE);
                view_empty.setVisibility(View.VISIBLE);
            }
        });
        HttpClient.post(in);
    }

    /**
     * 请求团购的商家详情数据
     * @param groupId 团购ID
     */
    private void gainShopData(int groupId) {
        GroupShopHttpIn in = new GroupShopHttpIn();
        in.addData("productId", groupId, true);
        // Only the first page of up to 10 shops is requested, along with the user's coordinates
        // for distance.
        in.addData("toPage", 1, true);
        in.addData("pageSize", 10, true);
        in.addData("longitude", UserData.getInstance().lng, true);
        in.addData("latitude", UserData.getInstance().lat, true);
        if(UserData.isEnable()) {
            in.addData("userId", UserData.getInstance().id, true);
        }
        in.setActionListener(new HttpIn.ActionListener<GroupShopHttpOut>() {
            @Override
            public void onSuccess(GroupShopHttpOut result) {
                shopList = result.groupShopList;
                initShopModule();
                view_progress.setVisibility(View.GONE);
                view_empty.setVisibility(View.GONE);
                view_content.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(String errInfo, JSONObject jsonObject) {
                // A failed shop request still shows the content. shopList keeps whatever it held
                // before: null on the first load, which hides the shop section, or the earlier
                // list after a reload, since onRestart does not clear it.
                initShopModule();
                view_progress.setVisibility(View.GONE);
                view_empty.setVisibility(View.GONE);
                view_content.setVisibility(View.VISIBLE);
            }
        });
        HttpClient.post(in);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_shop_tel:
                dialGroupShop();
                break;
            case R.id.group_shop:
                showShopDetail();
                break;
            case R.id.group_shop_map:
                showMap();
                break;
            case R.id.group_shop_others:
                showMoreShop();
                break;
            case R.id.order_group:
                showGroupDetail();
                break;
            case R.id.group_comment:
                doComment();
                break;
            case R.id.order_operate:
                // Mirrors the label choice in initOrderModule; when the label reads "查看评论", none
                // of these branches matches and the click does nothing.
                if (order.remainQuantity > 0) {
                    applyRefund();
                } else if (order.refundQuantity > 0) {
                    doRefundProgress();
                } else if (order.usedQuantity > 0 && !order.isComment) {
                    doComment();
                }
                break;
            case R.id.order_operate_pay:
                payOrder();
                break;
            case R.id.titlebar_return:
                finish();
                break;
        }
    }

    /**
     * Rows of the cash list are registered with this listener but clicks on them are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}

    /**
     * 地图展示商家位置
     */
    private void showMap(){
        // ShopData's shared shake list is emptied and refilled with these shops, each stamped with
        // the group's industry id, before the map screen reads it.
        ShopData.SHAKE_ITEMS.clear();
        for (ShopData.Shop map: shopList) {
            map.industryId = group.industryId;
        }
        ShopData.resetShakeList(shopList);
        Intent intent = new Intent(this, ShopMapActivity.class);
        intent.putExtra("mode", false);
        intent.putExtra("title", group.name);
        startActivity(intent);
    }

    private void showMoreShop() {
        Intent intent = new Intent(this, GroupShopActivity.class);
        intent.putExtra("GROUP_ID", group.id);
        startActivity(intent);
    }

    private void dialGroupShop() {
        // A null or empty number shows a toast instead of opening the dialer with a bare "tel:"
        // URI.
        if(shop.telephone != null && shop.telephone.length() > 0) {
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + shop.telephone)));
        }else {
            Tools.showToast("商家暂未提供号码");
        }
    }

    private void showShopDetail() {
        Intent intent = new Intent(this, ShopDetailActivity.class);
        intent.putExtra("SHOP_ID", shop.id);
        startActivity(intent);
    }

    /**
     * Returns the shop whose id matches, falling back to the first shop. With ids [7, 3]: id 3
     * returns shop 3 with isNearest false; id 9 returns shop 7 with isNearest false. The caller
     * must ensure the list is non-empty.
     */
    private ShopData.Shop getGroupShop(int id) {
        isNearest = (id == shopList.get(0).id);
        for(ShopData.Shop shop : shopList) {
            if(shop.id == id) {
                return shop;
            }
        }
        return shopList.get(0);
    }

    private void payOrder() {
        Intent i = new Intent();
        i.setClass(this, PayActivity.class);
        i.putExtra("name", group.name);
        i.putExtra("order", String.valueOf(order.id));
        // Rounds to two decimals through a US-locale string so the separator is always a dot that
        // parseFloat accepts; for example 9.999 becomes "10.00", then 10.0.
        i.putExtra("price", Float.parseFloat(String.format(Locale.US, "%.2f", order.payPrice)));
        startActivity(i);
    }

    private void applyRefund(){
        // The refund is the amount paid minus the group price for each used unit. For example, pay
        // 100, price 30, used 2 gives 40. When nothing has been redeemed (quantity equals
        // remainQuantity), a zero refund is allowed and only a negative one is refused; otherwise
        // the refund must be strictly positive.
        float refundPrice = order.payPrice - order.groupPrice * order.usedQuantity;
        if(order.quantity == order.remainQuantity) {
            if(refundPrice < 0) {
                Tools.showToast("此订单退款金额小于0元，不能退款");
                return;
            }
        }else if(refundPrice <= 0) {
            Tools.showToast("此订单退款金额小于0元，不能退款");
            return;
        }
        Intent i = new Intent();
        i.setClass(this, ApplyRefundActivity.class);
        //传递退款金额与支付方式
        i.putExtra("PRICE", Float.parseFloat(String.format(Locale.US, "%.2f", refundPrice)));
        i.putExtra("PAYMENT", order.payment);
        i.putExtra("ORDER_ID", order.id);
        startActivity(i);
    }

    /**
     * 点击评论按钮
     */
    private void doComment() {
        Intent i = new Intent(this, GroupEvaluateActivity.class);
        // Every extra except commentItem is sent as a String, and the price uses the device's
        // default locale for formatting.
        i.putExtra("orderId", String.valueOf(order.id));
        i.putExtra("productId", String.valueOf(order.groupId));
        i.putExtra("industryId", String.valueOf(order.industryId));
        i.putExtra("productCover", order.logo);
        i.putExtra("name", order.groupName);
        i.putExtra("price", String.format("%.2f", order.orderPrice));
        i.putExtra("number", String.valueOf(order.quantity));
        i.putExtra("commentItem", order.commentItem);
        startActivity(i);
    }

    private void doRefundProgress() {
        Intent i = new Intent();
        i.setClass(this, RefundProgressActivity.class);
        i.putExtra("ORDER_ID", order.id);
        startActivity(i);
    }

    /**
     * 查看团购详情
     */
    private void showGroupDetail() {
        Intent intent = new Intent(this, GroupDetailActivity.class);
        intent.putExtra("productId", String.valueOf(group.id));
        startActivity(intent);
    }

    /**
     * 订单时间日期格式化
     */
    private String formatDate(String date){
        // A 14-character stamp keeps its first eight digits as year-month-day. For example,
        // "12345678901234" becomes "1234-56-78"; any other length is returned unchanged.
        if(date.length() == 14) {
            return date.substring(0, 4)+"-"+date.substring(4, 6)+"-"+date.substring(6, 8);
        }
        return date;
    }

    /**
     * 订单支付时间格式化
     */
    private String formatTime(String time){
        if(time.length() == 14) {
            // Each insert position counts the separators already added. For example,
            // "12345678901234" becomes "1234-56-78 90:12:34"; other lengths are returned
            // unchanged.
            StringBuilder b = new StringBuilder(time);
            b.insert(4, "-");
            b.insert(7, "-");
            b.insert(10, " ");
            b.insert(13, ":");
            b.insert(16, ":");
            return b.toString();
        }
        return time;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reload only after a matching message. The panel is emptied so the next initOrderModule
        // does not stack a second button or panel. Nulling order makes messageArrived ignore
        // messages until the new order lands, and the comment entry is reset to inert until the
        // new order enables it again.
        if(isDirty){
            view_content.setVisibility(View.GONE);
            view_empty.setVisibility(View.GONE);
            view_progress.setVisibility(View.VISIBLE);
            fl_operate.removeAllViews();
            order =null;
            group = null;
            shop = null;
            gainOrderData(orderId);
            findViewById(R.id.group_comment).setOnClickListener(null);
            ((TextView)findViewById(R.id.group_comment_score)).setText("");
            isDirty = false;
        }
    }

    @Override
    public void messageArrived(int messageType, JSONObject jsonObj) {
        // Only type 3 messages matter. optInt yields 0 when ORDER_ID is absent, and nothing is
        // flagged while order is still null.
        if(messageType == 3) {
            int orderId = jsonObj.optInt("ORDER_ID");
            if(order != null && orderId == order.id) {
                isDirty = true;
            }
        }
    }
}
