/*
 * Shows one merchant identified by the SHOP_ID int extra, which reads as 0 when absent. onCreate
 * wires the views and requests the shop. On success shop is set, the page filled and the comment
 * request sent; a failure replaces the spinner with the empty view. Like and favourite share
 * doFavor, which toggles from the current flag and updates the counts locally once the server
 * confirms. Other taps open the album viewer, the map, the dialer, the full comment list or a
 * listed group's detail page.
 */
package com.dg11185.nearshop.shop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.data.ShopData;
import com.dg11185.nearshop.data.UserData;
import com.dg11185.nearshop.map.ShopMapActivity;
import com.dg11185.nearshop.mode.ImageShowListener;
import com.dg11185.nearshop.net.HttpClient;
import com.dg11185.nearshop.net.HttpIn;
import com.dg11185.nearshop.net.support.GainShopHttpIn;
import com.dg11185.nearshop.net.support.GainShopHttpOut;
import com.dg11185.nearshop.net.support.ShopAlbumHttpIn;
import com.dg11185.nearshop.net.support.ShopAlbumHttpOut;
import com.dg11185.nearshop.net.support.ShopCommentHttpIn;
import com.dg11185.nearshop.net.support.ShopCommentHttpOut;
import com.dg11185.nearshop.net.support.ShopFavoriteHttpIn;
import com.dg11185.nearshop.net.support.ShopFavoriteHttpOut;
import com.dg11185.nearshop.user.LoginActivity;
import com.dg11185.nearshop.utils.ImageLoaderConfig;
import com.dg11185.nearshop.utils.Tools;
import com.dg11185.uilib.LinearList;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collections;

import org.json.JSONObject;

/**
 * 商家详情
 */
public class ShopDetailActivity extends Activity implements View.OnClickListener, LinearList.OnItemClickListener {

    /**
     * Used for every request here, including comments and likes, rather than shop's own id.
     */
    private int shopId;
    /**
     * Null until gainShopData succeeds; initShopModule, showBehavior, doFavor and most click
     * branches read it.
     */
    private ShopData.Shop shop;
    /**
     * Set only when the shop has at least one group; onItemClick and the show-all link both go
     * through it.
     */
    private ShopGroupAdapter groupAdapter;

    private View view_empty, view_progress, view_content;
    private TextView tv_like, tv_favorite;
    private LinearList ll_group, ll_comment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_detail);

        ((TextView) findViewById(R.id.titlebar_title)).setText(R.string.activity_shop_detail);

        shopId = getIntent().getIntExtra("SHOP_ID", 0);
        // initUI must run before the request so the callbacks find the views and lists already
        // set.
        initUI();
        gainShopData();
    }

    private void initUI() {
        view_empty = findViewById(R.id.empty_view);
        view_progress = findViewById(R.id.progress_bar);
        view_content = findViewById(R.id.shop_detail_content);
        tv_like = (TextView) findViewById(R.id.shop_detail_like);
        tv_favorite = (TextView) findViewById(R.id.shop_detail_favorite);
        ll_group = (LinearList) findViewById(R.id.shop_detail_group_list);
        ll_comment = (LinearList) findViewById(R.id.shop_detail_comment_list);

        findViewById(R.id.titlebar_return).setOnClickListener(this);
        findViewById(R.id.shop_detail_album).setOnClickListener(this);
        findViewById(R.id.shop_detail_address).setOnClickListener(this);
        findViewById(R.id.shop_detail_tel).setOnClickListener(this);
        findViewById(R.id.shop_detail_group_all).setOnClickListener(this);
        findViewById(R.id.shop_detail_comment_all).setOnClickListener(this);
        tv_like.setOnClickListener(this);
        tv_favorite.setOnClickListener(this);
        ll_group.setOnItemClickListener(this);
    }

    private void gainShopData() {
        GainShopHttpIn in = new GainShopHttpIn();
        in.addData("merchantId", shopId, true);
        in.addData("longitude", UserData.getInstance().lng, true);
        in.addData("latitude", UserData.getInstance().lat, true);
        // userId is sent only for a logged-in user; otherwise the request carries the merchant id
        // and location alone.
        if (UserData.isEnable()) {
            in.addData("userId", UserData.getInstance().id, true);
        }
        in.setActionListener(new HttpIn.ActionListener<GainShopHttpOut>() {
            @Override
            public void onSuccess(GainShopHttpOut result) {
                shop = result.getShop();
                // The comment request is sent only once shop is set, and the content view appears
                // only after initShopModule has filled it.
                initShopModule();
                gainCommentData();
                view_progress.setVisibility(View.GONE);
                view_content.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(String errInfo, JSONObject jsonObject) {
                view_progress.setVisibility(View.GONE);
                view_empty.setVisibility(View.VISIBLE);
                Tools.showToast(errInfo);
            }
        });
        HttpClient.post(in);
    }

    private void initShopModule() {
        // Average price is truncated to an int, so 45.8 shows as 人均：45元. The discount text is
        // empty unless mode contains "2"; then prfType 2 shows the discount with 折, so 8.5 gives
        // 8.5折, and any other prfType is looked up in Tools.prefMap.
        ImageLoader.getInstance().displayImage(shop.logoMid, (ImageView) findViewById(R.id.shop_detail_logo),
                ImageLoaderConfig.init(3).getDisplayImageOptions(), new ImageShowListener());
        ((TextView) findViewById(R.id.shop_detail_name)).setText(shop.name);
        ((RatingBar) findViewById(R.id.shop_detail_rating)).setRating(shop.avgRating);
        ((TextView) findViewById(R.id.shop_detail_price)).setText("人均：" + (int) shop.avgPrice + "元");
        ((TextView) findViewById(R.id.shop_detail_discount)).setText(
                !shop.mode.contains("2") ? "" : shop.prfType != 2 ? Tools.prefMap.get(shop.prfType) : shop.discount + "折");
        ((TextView) findViewById(R.id.shop_detail_address)).setText("地址：" + shop.address);
        ((TextView) findViewById(R.id.shop_detail_tel)).setText("电话：" + shop.getTelephone());
        ((TextView) findViewById(R.id.shop_detail_time)).setText("营业时间：" + shop.workTime);
        ((TextView) findViewById(R.id.shop_detail_resume)).setText(shop.getResume());
        // Like and favourite labels are drawn by showBehavior so that doFavor can redraw them
        // after a toggle.
        showBehavior();

        // A null or empty groupList hides the whole group section; with one to three groups the
        // show-all link is hidden as well.
        if (shop.groupList == null || shop.groupList.size() == 0) {
            findViewById(R.id.shop_detail_group).setVisibility(View.GONE);
        } else {
            if (shop.groupList.size() <= 3) {
                findViewById(R.id.shop_detail_group_all).setVisibility(View.GONE);
            }
            groupAdapter = new ShopGroupAdapter(this, shop.groupList);
            ll_group.setAdapter(groupAdapter);
        }
    }

    /**
     * Each label joins state and count: isLike true with numLike 6 gives 已赞 6, and false with 5
     * gives 赞 5.
     */
    private void showBehavior() {
        tv_like.setText((shop.isLike ? "已赞 " : "赞 ") + shop.numLike);
        tv_favorite.setText((shop.isFavorite ? "已收藏 " : "收藏 ") + shop.numFavorite);
    }

    /**
     * 获取前几条评价
     */
    private void gainCommentData() {
        ShopCommentHttpIn in = new ShopCommentHttpIn();
        // Comments use shopId from the intent; only page 1 with ten items is fetched, and the link
        // text carries result.getTotal().
        in.addData("merchantId", shopId, true);
        in.addData("pageNumber", 1, true);
        in.addData("pageSize", 10, true);
        in.setActionListener(new HttpIn.ActionListener<ShopCommentHttpOut>() {
            @Override
            public void onSuccess(ShopCommentHttpOut result) {
                ((TextView) findViewById(R.id.shop_detail_comment_all)).setText("查看全部" + result.getTotal() + "条评价");
                ll_comment.setAdapter(new CommentAdapter(ShopDetailActivity.this, result.getCommentList(), true));
            }

            @Override
            public void onFailure(String errInfo, JSONObject jsonObject) {
                // A failure leaves the comment list without an adapter and only toasts the
                // message.
                Tools.showToast(errInfo);
            }
        });
        HttpClient.post(in);
    }

    /**
     * 赞或收藏，type：1收藏，2赞；已赞或已收藏时取消
     */
    private void doFavor(final int type) {
        if (!UserData.isEnable()) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        // isCancel is taken at tap time from the flag that matches type, so the same request both
        // sets and clears a like or favourite.
        final boolean isCancel = (type == 1) ? shop.isFavorite : shop.isLike;
        ShopFavoriteHttpIn in = new ShopFavoriteHttpIn();
        in.addData("userId", UserData.getInstance().id, true);
        in.addData("merchantId", shopId, true);
        in.addData("type", type, true);
        in.addData("isCancel", isCancel ? 1 : 0, true);
        in.setActionListener(new HttpIn.ActionListener<ShopFavoriteHttpOut>() {
            @Override
            public void onSuccess(ShopFavoriteHttpOut result) {
                // Counts change by one locally rather than being fetched again: liking with
                // numLike 5 sends isCancel 0 and yields isLike true and numLike 6.
                int change = isCancel ? -1 : 1;
                if (type == 1) {
                    shop.isFavorite = !isCancel;
                    shop.numFavorite += change;
                    // 取消收藏后，收藏列表需移除该商家
                    setResult(shop.isFavorite ? RESULT_CANCELED : RESULT_OK);
                } else {
                    shop.isLike = !isCancel;
                    shop.numLike += change;
                }
                showBehavior();
            }

            @Override
            public void onFailure(String errInfo, JSONObject jsonObject) {
                Tools.showToast(errInfo);
            }
        });
        HttpClient.post(in);
    }

    private void showAlbum() {
        ShopAlbumHttpIn in = new ShopAlbumHttpIn();
        in.addData("merchantId", shopId, true);
        in.setActionListener(new HttpIn.ActionListener<ShopAlbumHttpOut>() {
            @Override
            public void onSuccess(ShopAlbumHttpOut result) {
                // An empty album opens nothing and shows a toast; otherwise the images go into
                // ShopData before the viewer opens at index 0.
                if (result.getImageList().size() > 0) {
                    ShopData.resetImageList(result.getImageList());
                    Intent intent = new Intent(ShopDetailActivity.this, ImageShowActivity.class);
                    intent.putExtra("POSITION", 0);
                    startActivity(intent);
                } else {
                    Tools.showToast("未包含图片资源！");
                }
            }

            @Override
            public void onFailure(String errInfo, JSONObject jsonObject) {
                Tools.showToast(errInfo);
            }
        });
        HttpClient.post(in);
    }

    /**
     * 地图展示商家位置
     */
    private void showMap() {
        // The map screen gets a one-element list in ShopData holding this shop, with mode false
        // and the shop name as its title.
        ShopData.resetShakeList(Collections.singletonList(shop));
        Intent intent = new Intent(this, ShopMapActivity.class);
        intent.putExtra("mode", false);
        intent.putExtra("title", shop.name);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shop_detail_like:
                doFavor(2);
                break;
            case R.id.shop_detail_favorite:
                doFavor(1);
                break;
            case R.id.shop_detail_album:
                showAlbum();
                break;
            case R.id.shop_detail_address:
                showMap();
                break;
            case R.id.shop_detail_tel:
                // Dialing uses the raw telephone field while the label uses getTelephone();
                // ACTION_DIAL only opens the dialer with the number filled in and places no call.
                if (shop.telephone != null && shop.telephone.length() > 0) {
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + shop.telephone)));
                } else {
                    Tools.showToast("商家暂未提供号码");
                }
                break;
            case R.id.shop_detail_group_all:
                // After groupAdapter.showAll the list is redrawn with updateView, and the link
                // hides itself.
                groupAdapter.showAll();
                ll_group.updateView();
                v.setVisibility(View.GONE);
                break;
            case R.id.shop_detail_comment_all:
                Intent intent = new Intent(this, CommentActivity.class);
                // ID carries the int shopId with IS_SHOP true; GroupDetailActivity sends its group
                // id with false.
                intent.putExtra("ID", shopId);
                intent.putExtra("IS_SHOP", true);
                startActivity(intent);
                break;
            case R.id.titlebar_return:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(LinearList parent, View view, int position, long id) {
        Intent intent = new Intent(this, GroupDetailActivity.class);
        // The group is looked up with groupAdapter.getItem(position), and its id is sent as a
        // String because GroupDetailActivity reads productId with getStringExtra.
        intent.putExtra("productId", String.valueOf(groupAdapter.getItem(position).id));
        startActivity(intent);
    }
}
