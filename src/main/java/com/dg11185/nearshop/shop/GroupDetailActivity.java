/*
 * Shows one group-buy product identified by the productId string extra. onCreate wires the views
 * and requests the product, showing the progress view until the reply arrives; a failure replaces
 * it with the empty view. Only after that request succeeds is group set, the page filled and the
 * shop and comment requests sent, since both use group.id. Favourite and buy first send a user who
 * is not logged in to LoginActivity, then call the server and either update group or open
 * OrderActivity. Taps in the shop and related-group lists open ShopDetailActivity or another
 * instance of this activity.
 */
package com.dg11185.nearshop.shop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.data.ShopData;
import com.dg11185.nearshop.data.UserData;
import com.dg11185.nearshop.mode.ImageShowListener;
import com.dg11185.nearshop.net.HttpClient;
import com.dg11185.nearshop.net.HttpIn;
import com.dg11185.nearshop.net.bean.Group;
import com.dg11185.nearshop.net.bean.ShowImage;
import com.dg11185.nearshop.net.support.AuthenticationHttpIn;
import com.dg11185.nearshop.net.support.AuthenticationHttpOut;
import com.dg11185.nearshop.net.support.GroupCommentHttpIn;
import com.dg11185.nearshop.net.support.GroupCommentHttpOut;
import com.dg11185.nearshop.net.support.GroupDetailHttpIn;
import com.dg11185.nearshop.net.support.GroupDetailHttpOut;
import com.dg11185.nearshop.net.support.GroupFavoriteHttpIn;
import com.dg11185.nearshop.net.support.GroupFavoriteHttpOut;
import com.dg11185.nearshop.net.support.GroupShopHttpIn;
import com.dg11185.nearshop.net.support.GroupShopHttpOut;
import com.dg11185.nearshop.user.LoginActivity;
import com.dg11185.nearshop.utils.ImageLoaderConfig;
import com.dg11185.nearshop.utils.Tools;
import com.dg11185.uilib.LinearList;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 团购详情
 */
public class GroupDetailActivity extends Activity implements View.OnClickListener, LinearList.OnItemClickListener {

    /**
     * Read as a String extra; callers put it with String.valueOf so this lookup finds it.
     */
    private String productId;
    /**
     * Null until the detail request succeeds; every later request and most click handlers read its
     * fields.
     */
    private Group group;
    /**
     * shopList holds the whole first page from the shop request, while shopAdapter wraps only its
     * first element and stays null when that page is empty.
     */
    private List<ShopData.Shop> shopList;
    private GroupShopAdapter shopAdapter;

    private View view_empty, view_progress, view_content;
    private TextView tv_favorite;
    /**
     * ll_shop and ll_other share onItemClick, which tells them apart by its parent argument;
     * ll_comment gets no item listener.
     */
    private LinearList ll_shop, ll_comment, ll_other;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail);

        ((TextView) findViewById(R.id.titlebar_title)).setText(R.string.activity_group_detail);

        productId = getIntent().getStringExtra("productId");
        // Views must be looked up before the request, because its callbacks write to
        // view_progress, view_content and the list fields.
        initUI();
        gainGroupData();
    }

    private void initUI() {
        view_empty = findViewById(R.id.empty_view);
        view_progress = findViewById(R.id.progress_bar);
        view_content = findViewById(R.id.group_detail_content);
        tv_favorite = (TextView) findViewById(R.id.titlebar_action);
        ll_shop = (LinearList) findViewById(R.id.group_detail_shop_list);
        ll_comment = (LinearList) findViewById(R.id.group_detail_comment_list);
        ll_other = (LinearList) findViewById(R.id.group_detail_other_list);

        findViewById(R.id.titlebar_return).setOnClickListener(this);
        findViewById(R.id.group_detail_logo).setOnClickListener(this);
        findViewById(R.id.group_detail_buy).setOnClickListener(this);
        findViewById(R.id.group_detail_shop_all).setOnClickListener(this);
        findViewById(R.id.group_detail_comment_all).setOnClickListener(this);
        tv_favorite.setOnClickListener(this);
        ll_shop.setOnItemClickListener(this);
        ll_other.setOnItemClickListener(this);
    }

    private void gainGroupData() {
        GroupDetailHttpIn in = new GroupDetailHttpIn();
        in.addData("productId", productId, true);
        // userId is added only for a logged-in user, so an anonymous request carries productId
        // alone.
        if (UserData.isEnable()) {
            in.addData("userId", UserData.getInstance().id, true);
        }
        in.setActionListener(new HttpIn.ActionListener<GroupDetailHttpOut>() {
            @Override
            public void onSuccess(GroupDetailHttpOut result) {
                group = result.getGroup();
                // The page is filled before the content view is made visible, so it appears
                // complete; the two follow-up requests fill their sections later.
                initGroupModule();
                gainShopData();
                gainCommentData();
                view_progress.setVisibility(View.GONE);
                view_content.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(String errInfo, JSONObject jsonObject) {
                // On failure nothing is filled and group stays null; the empty view replaces the
                // spinner and the server message is toasted.
                view_progress.setVisibility(View.GONE);
                view_empty.setVisibility(View.VISIBLE);
                Tools.showToast(errInfo);
            }
        });
        HttpClient.post(in);
    }

    private void initGroupModule() {
        ImageLoader.getInstance().displayImage(group.logo, (ImageView) findViewById(R.id.group_detail_logo),
                ImageLoaderConfig.init(2).getDisplayImageOptions(), new ImageShowListener());
        ((TextView) findViewById(R.id.group_detail_name)).setText(group.name);
        ((TextView) findViewById(R.id.group_detail_resume)).setText(group.resume);
        ((TextView) findViewById(R.id.group_detail_price)).setText("￥" + group.price);
        // The original price is drawn struck through beside the current price and, unlike it, gets
        // no currency sign.
        TextView tv_price_org = (TextView) findViewById(R.id.group_detail_price_org);
        tv_price_org.setText(String.valueOf(group.orgPrice));
        tv_price_org.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        ((TextView) findViewById(R.id.group_detail_sales)).setText("已售" + group.saleNum + "份");
        // The favourite action is made visible only here, once group exists, and its label follows
        // group.isFavorites.
        tv_favorite.setVisibility(View.VISIBLE);
        tv_favorite.setText(group.isFavorites ? "已收藏" : "收藏");

        // The suit section is hidden when suitList is null or empty; otherwise its title and rows
        // come from the group.
        if (group.suitList != null && group.suitList.size() > 0) {
            ((TextView) findViewById(R.id.group_detail_suit_name)).setText(group.suitName);
            LinearList ll_suit = (LinearList) findViewById(R.id.group_detail_suit_list);
            ll_suit.setAdapter(new SuitAdapter(this, group.suitList));
        } else {
            findViewById(R.id.group_detail_suit).setVisibility(View.GONE);
        }

        ((TextView) findViewById(R.id.group_detail_rule)).setText(group.useRule == null ? "暂无" :
                "有效期：" + group.useRule.getValidDate() + "\n使用时间：" + group.useRule.getValidTime()
                        + "\n" + group.useRule.getUseRule());

        // Related groups become "name  ￥price" strings in the same order as otherGroups, so a row
        // position indexes otherGroups directly in onItemClick; only a null list hides the
        // section, while an empty one leaves it shown with no rows.
        if (group.otherGroups != null) {
            List<String> names = new ArrayList<>();
            for (Group item : group.otherGroups) {
                names.add(item.name + "  ￥" + item.price);
            }
            ll_other.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        } else {
            findViewById(R.id.group_detail_other).setVisibility(View.GONE);
        }
    }

    /**
     * 请求团购的适用门店，显示最近一家
     */
    private void gainShopData() {
        // The shop request is fixed at page 1 with ten items and sends the user's stored longitude
        // and latitude.
        GroupShopHttpIn in = new GroupShopHttpIn();
        in.addData("productId", group.id, true);
        in.addData("toPage", 1, true);
        in.addData("pageSize", 10, true);
        in.addData("longitude", UserData.getInstance().lng, true);
        in.addData("latitude", UserData.getInstance().lat, true);
        if (UserData.isEnable()) {
            in.addData("userId", UserData.getInstance().id, true);
        }
        in.setActionListener(new HttpIn.ActionListener<GroupShopHttpOut>() {
            @Override
            public void onSuccess(GroupShopHttpOut result) {
                shopList = result.groupShopList;
                // The empty check must come first, because subList(0, 1) on an empty list throws
                // IndexOutOfBoundsException.
                if (shopList.size() == 0) {
                    findViewById(R.id.group_detail_shop).setVisibility(View.GONE);
                    return;
                }
                // Only index 0 is shown, so position 0 in ll_shop maps to shopList.get(0) in
                // onItemClick.
                shopAdapter = new GroupShopAdapter(GroupDetailActivity.this, shopList.subList(0, 1));
                ll_shop.setAdapter(shopAdapter);
                TextView tv_all = (TextView) findViewById(R.id.group_detail_shop_all);
                // The label uses the server's total, not the page size; with totalItem 1 the only
                // shop is already shown, so the link is hidden.
                tv_all.setText("查看全部" + result.totalItem + "家适用门店");
                if (result.totalItem < 2) {
                    tv_all.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String errInfo, JSONObject jsonObject) {
                // A failed shop request only hides the shop section and leaves the rest of the
                // page as it is.
                findViewById(R.id.group_detail_shop).setVisibility(View.GONE);
            }
        });
        HttpClient.post(in);
    }

    /**
     * 获取前几条评价
     */
    private void gainCommentData() {
        GroupCommentHttpIn in = new GroupCommentHttpIn();
        // Fetches page 1 with ten items; the link's text carries the full total from
        // result.getPage() and opens the complete list.
        in.addData("productId", group.id, true);
        in.addData("page", 1, true);
        in.addData("pageSize", 10, true);
        in.setActionListener(new HttpIn.ActionListener<GroupCommentHttpOut>() {
            @Override
            public void onSuccess(GroupCommentHttpOut result) {
                ((TextView) findViewById(R.id.group_detail_comment_all)).setText(
                        "查看全部" + result.getPage().totalItem + "条评价");
                ll_comment.setAdapter(new CommentAdapter(GroupDetailActivity.this, result.getCommentList(), true));
            }

            @Override
            public void onFailure(String errInfo, JSONObject jsonObject) {
                // A failed comment request leaves the list without an adapter and only toasts the
                // message.
                Tools.showToast(errInfo);
            }
        });
        HttpClient.post(in);
    }

    /**
     * 收藏或取消收藏
     */
    private void doFavorite() {
        // Without a logged-in user the login screen opens and nothing is sent.
        if (!UserData.isEnable()) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        // isCancel captures the state at tap time: a favourited group sends isCancel 1 and ends
        // unfavourited on success, and an unfavourited one sends 0 and ends favourited.
        final boolean isCancel = group.isFavorites;
        GroupFavoriteHttpIn in = new GroupFavoriteHttpIn();
        in.addData("userId", UserData.getInstance().id, true);
        in.addData("productId", group.id, true);
        in.addData("isCancel", isCancel ? 1 : 0, true);
        in.setActionListener(new HttpIn.ActionListener<GroupFavoriteHttpOut>() {
            @Override
            public void onSuccess(GroupFavoriteHttpOut result) {
                // group and the label change only after the server confirms, so a failed request
                // leaves both as they were.
                group.isFavorites = !isCancel;
                tv_favorite.setText(group.isFavorites ? "已收藏" : "收藏");
                // 取消收藏后，收藏列表需移除该团购
                setResult(group.isFavorites ? RESULT_CANCELED : RESULT_OK);
            }

            @Override
            public void onFailure(String errInfo, JSONObject jsonObject) {
                Tools.showToast(errInfo);
            }
        });
        HttpClient.post(in);
    }

    /**
     * 查询可购买数量后进入下单
     */
    private void doBuy() {
        if (!UserData.isEnable()) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        // This request's reply supplies limit_num; every other extra passed to OrderActivity comes
        // from group.
        AuthenticationHttpIn in = new AuthenticationHttpIn();
        in.addData("userId", UserData.getInstance().id, true);
        in.addData("productId", group.id, true);
        in.setActionListener(new HttpIn.ActionListener<AuthenticationHttpOut>() {
            @Override
            public void onSuccess(AuthenticationHttpOut result) {
                Intent intent = new Intent(GroupDetailActivity.this, OrderActivity.class);
                intent.putExtra("group_id", group.id);
                intent.putExtra("group_name", group.name);
                intent.putExtra("industry_id", group.industryId);
                intent.putExtra("price", group.price);
                intent.putExtra("limit_num", result.getLimitNum());
                intent.putExtra("area_num", group.areaNum);
                intent.putExtra("group_type", group.type);
                intent.putExtra("support_area", group.dispatchAreaNum);
                startActivity(intent);
            }

            @Override
            public void onFailure(String errInfo, JSONObject jsonObject) {
                Tools.showToast(errInfo);
            }
        });
        HttpClient.post(in);
    }

    /**
     * 图文详情，无详情图片时显示封面
     */
    private void showImages() {
        // The list must be placed in ShopData before ImageShowActivity starts; with no imageList,
        // a one-item list built from group.logoMax and group.name is used instead.
        ShopData.resetImageList(group.imageList != null ? group.imageList
                : Collections.singletonList(new ShowImage(group.logoMax, group.name)));
        Intent intent = new Intent(this, ImageShowActivity.class);
        intent.putExtra("POSITION", 0);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_detail_logo:
                showImages();
                break;
            case R.id.group_detail_buy:
                doBuy();
                break;
            case R.id.titlebar_action:
                doFavorite();
                break;
            case R.id.group_detail_shop_all:
                Intent shopIntent = new Intent(this, GroupShopActivity.class);
                shopIntent.putExtra("GROUP_ID", group.id);
                startActivity(shopIntent);
                break;
            case R.id.group_detail_comment_all:
                Intent intent = new Intent(this, CommentActivity.class);
                intent.putExtra("ID", group.id);
                // IS_SHOP false marks ID as a group id; ShopDetailActivity sends true with its
                // shop id to the same CommentActivity.
                intent.putExtra("IS_SHOP", false);
                startActivity(intent);
                break;
            case R.id.titlebar_return:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(LinearList parent, View view, int position, long id) {
        // A tap whose id equals the phone button's id goes to shopAdapter, which exists only after
        // a non-empty shop reply; otherwise the parent list decides between opening the shop and
        // opening a related group.
        if (id == R.id.group_shop_tel) {
            // 行内的电话按钮
            shopAdapter.onClick(view);
        } else if (parent == ll_shop) {
            Intent intent = new Intent(this, ShopDetailActivity.class);
            intent.putExtra("SHOP_ID", shopList.get(position).id);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, GroupDetailActivity.class);
            // productId is put as a String because onCreate reads it with getStringExtra, which
            // returns null for an int extra.
            intent.putExtra("productId", String.valueOf(group.otherGroups.get(position).id));
            startActivity(intent);
        }
    }
}
