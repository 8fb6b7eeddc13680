/*
 * Collects a customer's star ratings and written review for one verified shop visit and posts them
 * to the server. The shop details, the verification code and the comma-separated score category
 * names all arrive as intent extras. initData reads them, initUi finds the views and combine fills
 * them, so the three calls must run in that order. The total rating bar drives the summary label
 * through onRatingChanged. submit checks every visible bar and the text, sends one request and, on
 * success, locks the rating bars and the text box.
 */
package com.dg11185.nearshop.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.data.UserData;
import com.dg11185.nearshop.mode.ImageShowListener;
import com.dg11185.nearshop.net.HttpClient;
import com.dg11185.nearshop.net.HttpIn;
import com.dg11185.nearshop.net.support.CommentShopHttpIn;
import com.dg11185.nearshop.net.support.CommentShopHttpOut;
import com.dg11185.nearshop.utils.ImageLoaderConfig;
import com.dg11185.nearshop.utils.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

/**
 * 录入商户点评信息界面
 */
public class ShopEvaluateActivity extends Activity implements View.OnClickListener,RatingBar.OnRatingBarChangeListener{
    private RatingBar rb_total,rb_taste,rb_environment,rb_service;
    private EditText et_evaluate;
    private Button btn_submit;
    private TextView tv_resume,tv_name,tv_address,tv_time,tv_score1,tv_score2,tv_score3;
    private CheckBox cb_anonymous;
    private ImageView iv_logo;
    /**
     * ratingTitle holds summary labels indexed by the rounded total rating. scoreClasses holds the
     * score category names, and its length decides whether the third score row is shown, required
     * and sent.
     */
    private String[] ratingTitle,scoreClasses;

    private int id;
    /**
     * Sent as preferentialNo so the review is tied to the verified visit.
     */
    private String checkCode;           //验证码
    private String logo;
    private String name;
    private String address;
    private String time;
    private boolean isComment;

    /**
     * Title text is set before the init steps so the screen has its heading even while data
     * loading runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_evaluate);
        ((TextView) findViewById(R.id.titlebar_title)).setText(R.string.activity_shop_evaluate);

        initData();
        initUi();
        combine();
    }

    private void initData(){
        id = getIntent().getIntExtra("shopId", 0);
        logo = getIntent().getStringExtra("shopLogo");
        name = getIntent().getStringExtra("shopName");
        address = getIntent().getStringExtra("shopAddress");
        time = getIntent().getStringExtra("checkTime");
        checkCode = getIntent().getStringExtra("checkCode");

        isComment = getIntent().getBooleanExtra("isComment",false);
        String scoreClass = getIntent().getStringExtra("scoreClass");
        if(scoreClass != null){
            // For example, an extra of "a,b,c" splits into three names, which turns on the third
            // score row; "a,b" gives two names and hides it.
            scoreClasses = scoreClass.split(",");
        }

        ratingTitle = getResources().getStringArray(R.array.rating_title);
    }

    private void initUi(){
        iv_logo = (ImageView)findViewById(R.id.shop_logo);
        tv_name = (TextView)findViewById(R.id.shop_name);
        tv_address = (TextView)findViewById(R.id.shop_address);
        tv_time = (TextView)findViewById(R.id.check_time);
        tv_resume = (TextView)findViewById(R.id.shop_evaluate_resume);
        tv_score1 = (TextView)findViewById(R.id.shop_score1_name);
        tv_score2 = (TextView)findViewById(R.id.shop_score2_name);
        tv_score3 = (TextView)findViewById(R.id.shop_score3_name);
        rb_total = (RatingBar)findViewById(R.id.shop_evaluate_score);
        rb_taste = (RatingBar)findViewById(R.id.shop_taste_score);
        rb_environment = (RatingBar)findViewById(R.id.shop_environment_score);
        rb_service = (RatingBar)findViewById(R.id.shop_service_score);
        btn_submit = (Button)findViewById(R.id.submit);
        et_evaluate = (EditText)findViewById(R.id.shop_evaluate_content);
        cb_anonymous = (CheckBox)findViewById(R.id.shop_evaluate_anonymous);
    }

    private void combine(){
        ImageLoader.getInstance().displayImage(logo, iv_logo, ImageLoaderConfig.init(2)
                .getDisplayImageOptions(), new ImageShowListener());
        tv_name.setText(name);
        tv_address.setText(address);
        tv_time.setText(time + " 已验证");
        // The first two category labels are always filled. The whole third score row is hidden
        // when fewer than three names arrived.
        tv_score1.setText(scoreClasses[0]);
        tv_score2.setText(scoreClasses[1]);
        if(scoreClasses.length > 2){
            tv_score3.setText(scoreClasses[2]);
        }
        else{
            findViewById(R.id.shop_score3).setVisibility(View.GONE);
        }

        btn_submit.setOnClickListener(this);
        // The listener is registered before the reset to zero, and the summary label starts at
        // ratingTitle[0], the entry used for an unrated total.
        rb_total.setOnRatingBarChangeListener(this);
        rb_total.setRating(0f);
        tv_resume.setText(ratingTitle[0]);

        findViewById(R.id.titlebar_return).setOnClickListener(this);
    }

    /**
     * Validates in a fixed order (total, first, second, optional third score, then text) and stops
     * at the first failure with a toast. Only then does it build and post the request.
     */
    private void submit(){
        float totalScore = rb_total.getRating();
        // A zero rating means the bar was never touched, so each required bar blocks submission
        // with the same message.
        if(totalScore == 0){
            Tools.showToast("您未完成评分");
            return;
        }

        float tasteScore = rb_taste.getRating();
        if(tasteScore == 0){
            Tools.showToast("您未完成评分");
            return;
        }

        float environmentScore = rb_environment.getRating();
        if(environmentScore == 0){
            Tools.showToast("您未完成评分");
            return;
        }

        // Stays 0 and is neither checked nor sent when only two categories exist. The third bar is
        // only read when its row is visible.
        float serviceScore = 0;
        if(scoreClasses.length > 2){
            serviceScore = rb_service.getRating();
            if(serviceScore == 0){
                Tools.showToast("您未完成评分");
                return;
            }
        }

        // The trimmed copy is only used for the emptiness check; the request below reads the field
        // again as typed.
        String content = et_evaluate.getText().toString().trim();
        if(content.length() == 0){
            Tools.showToast("请填写评分内容");
            return;
        }

        // Disabled before posting so repeated taps cannot send duplicates while the request is
        // pending. Only the failure callback turns it back on.
        btn_submit.setEnabled(false);

        CommentShopHttpIn in = new CommentShopHttpIn();
        in.addData("merchantId",id,true);
        in.addData("content",et_evaluate.getText().toString(),true);
        in.addData("userId", UserData.getInstance().id, true);
        if(cb_anonymous.isChecked()){
            // When anonymous is ticked, a fixed label replaces the account name. The user id is
            // still sent either way.
            in.addData("userName","匿名",true);
        }
        else{
            in.addData("userName", UserData.getInstance().name, true);
        }
        in.addData("preferentialNo",checkCode,true);
        in.addData("headPhoto",UserData.getInstance().portrait,true);
        // The review title is the summary label currently shown for the total rating.
        in.addData("title",tv_resume.getText().toString(),true);
        in.addData("starRating",totalScore,true);
        in.addData("score1",tasteScore,true);
        in.addData("score2",environmentScore,true);
        if(scoreClasses.length > 2){
            in.addData("score3",serviceScore,true);
        }
        in.setActionListener(new HttpIn.ActionListener<CommentShopHttpOut>() {
            @Override
            public void onSuccess(CommentShopHttpOut result) {
                Tools.showToast("成功评论");
                btn_submit.setEnabled(false);
                // setIsIndicator makes each bar display-only, so the posted scores can no longer
                // be changed on this screen.
                rb_total.setIsIndicator(true);
                rb_taste.setIsIndicator(true);
                if(scoreClasses.length > 2) {
                    rb_service.setIsIndicator(true);
                }
                rb_environment.setIsIndicator(true);
                et_evaluate.setEnabled(false);
            }

            @Override
            public void onFailure(String errInfo, JSONObject jsonObject) {
                btn_submit.setEnabled(true);
                Tools.showToast(errInfo);
            }
        });
        HttpClient.post(in);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.submit:
                submit();
                break;
            case R.id.titlebar_return:
                finish();
                break;
        }
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        if(ratingBar.getId() == R.id.shop_evaluate_score){
            // Rounds half up to pick a label. A rating of 3.5 gives (int)4.0 = 4 and a rating of
            // 2.0 gives 2, so a half star maps to the next whole label.
            int tag = (int)(rating + 0.5);
            tv_resume.setText(ratingTitle[tag]);
        }

    }
}
