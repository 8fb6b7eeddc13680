/*
 * Shows one check record fetched from the server. initData reads the record id, shop id, comment
 * flag and score class from the Intent, initUI finds the views, and combine wires four click
 * targets and starts gainNetData. gainNetData hides the content behind a progress view and posts
 * the user's phone together with the shop and record ids. On success it stores the returned Check,
 * copies the Intent's comment flag and score class onto it, and fills the views through
 * initNetData. The stored check and shopTel are then read by the dial, comment and shop-header
 * clicks.
 */
package com.dg11185.nearshop.user;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.data.UserData;
import com.dg11185.nearshop.mode.ImageShowListener;
import com.dg11185.nearshop.net.HttpClient;
import com.dg11185.nearshop.net.HttpIn;
import com.dg11185.nearshop.net.bean.Check;
import com.dg11185.nearshop.net.support.CheckRecordDetailHttpIn;
import com.dg11185.nearshop.net.support.CheckRecordDetailHttpOut;
import com.dg11185.nearshop.shop.ShopDetailActivity;
import com.dg11185.nearshop.utils.ImageLoaderConfig;
import com.dg11185.nearshop.utils.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

/**
 * Display check detail page.
 */
public class CheckDetailActivity extends Activity implements View.OnClickListener {

    private View view_progress, view_content;

    private ImageView iv_logo;
    private TextView tv_name, tv_address, tv_preferential, tv_score;
    private TextView tv_shop_name, tv_shop_address, tv_distance;
    private TextView tv_preferential_code, tv_preferential_tel;
    private TextView tv_check_time, tv_check_count;

    private RatingBar rb_rating;
    /**
     * Stays null until the request succeeds; the comment and header clicks read it.
     */
    private Check check;
    /**
     * shopTel is set from the fetched check and dialed by the phone button. scoreClass comes from
     * the Intent and is passed on to the evaluation page.
     */
    private String shopTel, scoreClass;
    /**
     * Read from the Intent only. When true, the comment button shows a toast instead of opening
     * the evaluation page.
     */
    private boolean isComment;
    private int recordId, shopId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_detail);
        ((TextView) findViewById(R.id.titlebar_title)).setText(R.string.activity_check_detail);
        initData();
        initUI();
        combine();
    }

    private void initData() {
        recordId = getIntent().getIntExtra("recordId", 0);
        shopId = getIntent().getIntExtra("shopId", 0);
        isComment = getIntent().getBooleanExtra("isComment", false);
        scoreClass = getIntent().getStringExtra("scoreClass");
    }

    private void initUI() {
        view_progress = findViewById(R.id.progress_bar);
        view_content = findViewById(R.id.check_content);

        iv_logo = (ImageView) findViewById(R.id.check_logo);
        tv_name = (TextView) findViewById(R.id.check_name);
        tv_address = (TextView) findViewById(R.id.check_address);
        tv_preferential = (TextView) findViewById(R.id.check_preferential);
        tv_score = (TextView) findViewById(R.id.check_score);

        tv_shop_name = (TextView) findViewById(R.id.check_shop_name);
        tv_shop_address = (TextView) findViewById(R.id.check_shop_address);
        tv_distance = (TextView) findViewById(R.id.check_shop_distance);

        tv_preferential_code = (TextView) findViewById(R.id.check_preferential_code);
        tv_preferential_tel = (TextView) findViewById(R.id.check_user_tel);
        tv_check_time = (TextView) findViewById(R.id.check_time);
        tv_check_count = (TextView) findViewById(R.id.check_total_count);

        rb_rating = (RatingBar) findViewById(R.id.check_rating);
    }

    private void combine() {
        findViewById(R.id.titlebar_return).setOnClickListener(this);
        findViewById(R.id.check_go_comment).setOnClickListener(this);
        findViewById(R.id.check_shop_tel).setOnClickListener(this);
        findViewById(R.id.check_head).setOnClickListener(this);
        gainNetData();
    }

    private void initNetData(Check check) {
        ImageLoader.getInstance().displayImage(check.logo, iv_logo, ImageLoaderConfig.init(2).getDisplayImageOptions(),
                new ImageShowListener());

        tv_name.setText(check.name);
        tv_shop_name.setText(check.name);

        tv_address.setText(check.address);
        tv_shop_address.setText(check.address);

        // Looks up the label for the preferential type. For type 2 that label is then overwritten
        // with the discount followed by the discount character, so a discount of 8.5 shows as
        // "8.5折".
        tv_preferential.setText(Tools.prefMap.get(check.preferential));
        if(check.preferential == 2) {
            tv_preferential.setText(String.format("%s折", check.discount));
        }

        // The score text and the star bar both take rating, so a rating of 4 shows "4分" and sets
        // the bar to 4.
        tv_score.setText(String.format("%d分", check.rating));
        rb_rating.setRating(check.rating);
        // No distance is computed here; this field always gets the same fixed text.
        tv_distance.setText("无效距离");

        tv_preferential_code.setText(check.preferentialCode);
        tv_preferential_tel.setText(check.userTel);
        tv_check_time.setText(check.time);
        // The count gets a unit character appended, so a count of 3 shows "3次".
        tv_check_count.setText(String.format("%d次", check.count));

        // Kept so the phone button can dial it later.
        shopTel = check.tel;
    }

    private void gainNetData() {
        view_progress.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the content's layout space while the request runs.
        view_content.setVisibility(View.INVISIBLE);

        CheckRecordDetailHttpIn in = new CheckRecordDetailHttpIn();
        in.addData("mobilePhone", UserData.getInstance().telephone, true);
        in.addData("merchantId", shopId, true);
        in.addData("consumeLogId", recordId, true);
        in.setActionListener(new HttpIn.ActionListener<CheckRecordDetailHttpOut>() {
            @Override
            public void onSuccess(CheckRecordDetailHttpOut result) {
                view_progress.setVisibility(View.GONE);
                view_content.setVisibility(View.VISIBLE);

                check = result.getCheck();
                // The server's check is given the Intent's comment flag and score class, which the
                // comment click forwards to the evaluation page.
                check.isComment = isComment;
                check.scoreClass = scoreClass;

                initNetData(check);
            }

            @Override
            public void onFailure(String errInfo, JSONObject jsonObject) {
                // The content is never made visible on failure, so none of the record's fields are
                // shown.
                view_progress.setVisibility(View.GONE);
                Tools.showToast(errInfo);
            }
        });
        HttpClient.post(in);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_return:
                finish();
                break;
            case R.id.check_shop_tel:
                // ACTION_DIAL opens the dialer with the number filled in; it does not place the
                // call.
                Uri uri = Uri.parse("tel:" + shopTel);
                startActivity(new Intent(Intent.ACTION_DIAL, uri));
                break;
            case R.id.check_go_comment:
                // Tests the Intent's flag, the same value that was copied onto check.isComment.
                if(isComment) {
                    Tools.showToast("已经评论过.");
                    return;
                }
                Intent intent = new Intent(this, ShopEvaluateActivity.class);
                intent.putExtra("shopId", check.id);
                intent.putExtra("shopName", check.name);
                intent.putExtra("shopLogo", check.logo);
                intent.putExtra("shopAddress", check.address);
                intent.putExtra("checkCode", check.preferentialCode);
                intent.putExtra("checkTime", check.time);
                intent.putExtra("isComment", check.isComment);
                intent.putExtra("scoreClass", check.scoreClass);
                startActivity(intent);
                break;
            case R.id.check_head:
                Intent i = new Intent(this, ShopDetailActivity.class);
                // The shop page receives shopId from the fetched record, not the shopId read from
                // the Intent.
                i.putExtra("SHOP_ID", check.shopId);
                startActivity(i);
                break;
        }
    }
}
