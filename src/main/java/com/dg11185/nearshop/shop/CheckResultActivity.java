/*
 * Shows the outcome of verifying a shop visit. It reads the shop id and name from the launching
 * intent, posts one verification request, and fills a container with a success, failure or error
 * layout depending on the result. A missing or zero shop id skips the network and goes straight to
 * the error layout. Both request callbacks hide the progress bar, and the failure callback first
 * stores two message strings in fields that the failure layout then reads. Every button in the
 * three layouts goes through one click handler, which closes the screen in most cases.
 */
package com.dg11185.nearshop.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.data.UserData;
import com.dg11185.nearshop.net.HttpClient;
import com.dg11185.nearshop.net.HttpIn;
import com.dg11185.nearshop.net.support.AddCheckResultHttpIn;
import com.dg11185.nearshop.net.support.AddCheckResultHttpOut;
import com.dg11185.nearshop.user.BindStep1Activity;
import com.dg11185.nearshop.user.CheckRecordActivity;
import com.dg11185.nearshop.utils.Tools;

import org.json.JSONObject;

public class CheckResultActivity extends Activity implements View.OnClickListener {

    /**
     * Set by the request's failure callback just before initFailureUI runs, and read by that
     * layout, so both must be assigned first.
     */
    private String failureResult;
    private String failureDetail;
    /**
     * Made visible when the request is posted and hidden in both callbacks before a result layout
     * is added.
     */
    private ProgressBar progressBar;
    private FrameLayout view_container;
    private LayoutInflater inflater;
    /**
     * Shop name from the intent, shown on the success layout; getStringExtra gives null when the
     * extra is absent.
     */
    private String shopName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_result);

        inflater = LayoutInflater.from(this);

        view_container = (FrameLayout) findViewById(R.id.check_result_container);

        ((TextView) findViewById(R.id.titlebar_title)).setText(R.string.activity_check_result);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        findViewById(R.id.titlebar_return).setOnClickListener(this);

        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        shopName = intent.getStringExtra("SHOP_NAME");
        // A missing extra defaults to 0, which counts as invalid: the error layout is shown and no
        // request is made.
        int id = intent.getIntExtra("SHOP_ID", 0);

        if (id == 0) {
            initErrorUI();
        } else {
            checkDataFromNet(id);
        }

    }

    /**
     * Builds the success layout from the server reply; the shop name comes from the intent, not
     * from the reply.
     */
    private void initSuccessUI(AddCheckResultHttpOut result) {
        View rootView = inflater.inflate(R.layout.layout_check_result_success, view_container, false);

        rootView.findViewById(R.id.check_result_check_record).setOnClickListener(this);
        rootView.findViewById(R.id.check_result_check_continue).setOnClickListener(this);

        ((TextView) rootView.findViewById(R.id.check_shop_name)).setText("优惠内容：" + shopName);

        TextView tv_shop_pref = (TextView) rootView.findViewById(R.id.check_shop_preferential);
        // Preferential type 2 shows the discount value followed by a fixed unit suffix; every
        // other type is looked up as display text in Tools.prefMap.
        if (result.preferential == 2) {
            tv_shop_pref.setText(result.discount + "折");
        } else {
            tv_shop_pref.setText(Tools.prefMap.get(result.preferential));
        }

        ((TextView) rootView.findViewById(R.id.check_shop_time)).setText(result.dateTime);
        ((TextView) rootView.findViewById(R.id.check_shop_preferential_code)).setText(result.checkCode);

        // Inflated with attachToRoot false so that it can be added here with explicit full-size
        // layout parameters.
        view_container.addView(rootView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    private void initFailureUI() {
        View rootView = inflater.inflate(R.layout.layout_check_result_failure, view_container, false);

        rootView.findViewById(R.id.check_result_return).setOnClickListener(this);
        rootView.findViewById(R.id.check_result_go_bind).setOnClickListener(this);

        TextView tv_result = (TextView) rootView.findViewById(R.id.check_result_reason);
        tv_result.setText("对不起，" + failureResult);

        // Fills the detail line only when one was set; otherwise the layout's own text stays.
        if (failureDetail != null) {
            TextView tv_detail = (TextView) rootView.findViewById(R.id.check_result_detail);
            tv_detail.setText(failureDetail);
        }

        view_container.addView(rootView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * Shown without any request when the intent carried no usable shop id.
     */
    private void initErrorUI() {
        View rootView = inflater.inflate(R.layout.layout_check_result_error, view_container, false);

        rootView.findViewById(R.id.check_result_return).setOnClickListener(this);
        rootView.findViewById(R.id.check_result_try_again).setOnClickListener(this);

        view_container.addView(rootView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * Posts one verification request for the shop. The phone number comes from the shared user
     * data, and the fixed type and points values are sent as given.
     */
    private void checkDataFromNet(int id) {
        progressBar.setVisibility(View.VISIBLE);

        AddCheckResultHttpIn in = new AddCheckResultHttpIn();
        in.addData("merchantId", String.valueOf(id), true);
        in.addData("vType", 6, true);
        in.addData("vType2", 2, true);
        in.addData("points", 0, true);
        in.addData("mobilePhone", UserData.getInstance().telephone, true);
        in.setActionListener(new HttpIn.ActionListener<AddCheckResultHttpOut>() {
            @Override
            public void onSuccess(AddCheckResultHttpOut result) {
                progressBar.setVisibility(View.GONE);
                initSuccessUI(result);
            }

            @Override
            public void onFailure(String errInfo, JSONObject jsonObject) {
                progressBar.setVisibility(View.GONE);
                // Maps each known server error text to a headline and a set of suggested steps;
                // any unrecognised text falls through to the generic final branch.
                if (errInfo.equals("卡号错误")) {
                    failureResult = "您所验证的会员卡卡号错误。您可以：";
                    failureDetail = "\t1. 前往会员中心重新绑定新的会员卡；\n\n\t2. 致电我们的客服，我们将竭诚为您服务。";
                } else if (errInfo.equals("卡未激活")) {
                    failureResult = "您绑定的会员卡尚未激活。您可以：";
                    failureDetail = "\t1. 前往示例平台网站自助激活会员卡；\n\n\t2. 致电我们的客服协助激活会员卡，我们将竭诚为您服务。";
                } else if (errInfo.equals("卡已过期")) {
                    failureResult = "您所绑定的会员卡已过期。您可以：";
                    failureDetail = "\t1. 前往会员中心重新绑定新的会员卡。";
                } else if (errInfo.equals("卡未绑定")) {
                    // Only this branch reads the response JSON: the tip field goes into both
                    // sentences, and optString does not throw when the field is absent.
                    String tip = jsonObject.optString("tip");
                    failureResult = "您尚未绑定" + tip + "。您可以：";
                    failureDetail = "\t1. 前往会员中心绑定您的" + tip + "。";
                } else if (errInfo.equals("商家不存在或过期")) {
                    failureResult = "您所验证的商家不存在或已过期。您可以：";
                    failureDetail = "\t1. 致电我们的客服，将此信息反馈给我们，示例平台感谢有你参与。";
                } else {
                    failureResult = "服务器没有响应。您可以：";
                    failureDetail = "\t1. 前往系统设置页面检查网络连接是否正常；\n\n\t2. 致电我们的客服，我们将竭诚为您服务。";
                }
                initFailureUI();
            }
        });
        HttpClient.post(in);
    }

    @Override
    public void onClick(View v) {
        // Continue, both return buttons and the retry button all just close this screen; the retry
        // button does not resend the request.
        switch (v.getId()) {
            case R.id.check_result_check_continue:
            case R.id.check_result_return:
            case R.id.check_result_try_again:
            case R.id.titlebar_return:
                finish();
                break;
            case R.id.check_result_go_bind:
                // Opens the binding flow and finishes this screen, so pressing back does not
                // return to the failed result.
                startActivity(new Intent(this, BindStep1Activity.class));
                finish();
                break;
            case R.id.check_result_check_record:
                // Opens the record list without finishing, so pressing back returns to this
                // result.
                startActivity(new Intent(this, CheckRecordActivity.class));
                break;
        }
    }
}
