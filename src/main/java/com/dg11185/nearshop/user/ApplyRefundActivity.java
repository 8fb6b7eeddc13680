/*
 * Lets the user pick one of eight refund reasons for an order and submit a refund request.
 * onCreate reads the price, payment code and order id from the launching intent, binds the eight
 * checkable reason rows, then shows the amount and a refund-route text chosen by the payment code.
 * checkPosition holds the one selected row, and setReason keeps exactly one row checked while
 * enabling the free-text box only for the eighth. On submit the chosen reason text is posted; on
 * success the screen returns RESULT_OK, dispatches an order-state event and opens the refund
 * progress screen.
 */
package com.dg11185.nearshop.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.data.UserData;
import com.dg11185.nearshop.mode.DataModel;
import com.dg11185.nearshop.mode.event.MessageEvent;
import com.dg11185.nearshop.net.HttpClient;
import com.dg11185.nearshop.net.HttpIn;
import com.dg11185.nearshop.net.support.SubmitRefundHttpIn;
import com.dg11185.nearshop.net.support.SubmitRefundHttpOut;
import com.dg11185.nearshop.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请退款（退款原因）
 */
public class ApplyRefundActivity extends Activity implements View.OnClickListener{

    private TextView tv_price;
    private TextView tv_way;
    private EditText et_other;
    private Button btn_commit;

    /**
     * Slot i holds the view refund_reason(i+1); slot 7 is the row whose reason text can come from
     * et_other.
     */
    private CheckedTextView[] ctv_reason;

    /**
     * Starts at 0, which matches the row that combine checks by default.
     */
    private int checkPosition;

    private float price;
    private String payment;
    private int orderId;
    /**
     * Loaded from a resource array and indexed by checkPosition in commit, so it needs at least
     * eight entries; commit may overwrite slot 7 with the user's text.
     */
    private String[] refundReasons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_refund);

        //标题栏
        TextView tv_title = (TextView) findViewById(R.id.titlebar_title);
        tv_title.setText(R.string.activity_apply_refund);

        // The order matters: initData allocates ctv_reason before initUI fills it, and combine
        // needs both the views and the intent values.
        initData();
        initUI();
        combine();
    }

    private void initData() {
        price = getIntent().getFloatExtra("PRICE", 0);
        payment = getIntent().getStringExtra("PAYMENT");
        orderId = getIntent().getIntExtra("ORDER_ID", 0);
        // 0 is the default when the ORDER_ID extra is absent; finish() only schedules the close,
        // so initData and the rest of onCreate still run to the end.
        if(orderId == 0) {
            // 数据错误
            Tools.showToast("数据错误");
            finish();
        }

        refundReasons = getResources().getStringArray(R.array.refund_reason);
        // Size 8 matches the eight findViewById calls in initUI.
        ctv_reason = new CheckedTextView[8];
    }

    private void initUI() {
        tv_price = (TextView) findViewById(R.id.refund_price);
        tv_way = (TextView) findViewById(R.id.refund_way);
        et_other = (EditText) findViewById(R.id.refund_reason_other);
        btn_commit = (Button) findViewById(R.id.refund_commit);

        ctv_reason[0] = (CheckedTextView) findViewById(R.id.refund_reason1);
        ctv_reason[1] = (CheckedTextView) findViewById(R.id.refund_reason2);
        ctv_reason[2] = (CheckedTextView) findViewById(R.id.refund_reason3);
        ctv_reason[3] = (CheckedTextView) findViewById(R.id.refund_reason4);
        ctv_reason[4] = (CheckedTextView) findViewById(R.id.refund_reason5);
        ctv_reason[5] = (CheckedTextView) findViewById(R.id.refund_reason6);
        ctv_reason[6] = (CheckedTextView) findViewById(R.id.refund_reason7);
        ctv_reason[7] = (CheckedTextView) findViewById(R.id.refund_reason8);

        for(CheckedTextView ctv : ctv_reason) {
            ctv.setOnClickListener(this);
        }
    }

    private void combine() {
        //标题栏返回按钮
        findViewById(R.id.titlebar_return).setOnClickListener(this);
        btn_commit.setOnClickListener(this);

        // Float concatenation, so a price of 12.5 shows as "现金 12.5 元".
        tv_price.setText("现金 " + price + " 元");
        // 组装退款方式描述
        if(payment.equals("ALIPAY")) {
            tv_way.setText("原路退（3-10个工作日内退款至支付宝账户）");
        } else if(payment.equals("PSBC")) {
            tv_way.setText("原路退（3-10个工作日内退款至邮储账户）");
        } else {
            tv_way.setText("原路退（3-10个工作日内退款至付款账户）");
        }

        // 默认选中第一项
        ctv_reason[0].setChecked(true);
    }

    private void setReason(int position) {
        // Tapping the row that is already checked does nothing, so a row can never be unchecked
        // and exactly one stays checked.
        if(position != checkPosition) {
            // toggle选中、未选中状态
            ctv_reason[checkPosition].setChecked(false);
            ctv_reason[position].setChecked(true);

            // Leaving row 7 clears and disables the text box, and entering row 7 enables it; for
            // example 7 to 2 clears it and 2 to 7 enables it, while moves among rows 0 to 6 leave
            // it alone.
            if(checkPosition == 7) {
                et_other.setText("");
                et_other.setEnabled(false);
            } else if(position == 7) {
                et_other.setEnabled(true);
            }

            // Updated last so the checks above still compare against the old position.
            checkPosition = position;
        }
    }

    public void commit() {
        // Blocks repeat submissions; only onFailure turns it back on, since onSuccess closes the
        // screen.
        btn_commit.setEnabled(false);
        // 选择其他
        if(checkPosition == 7) {
            String reason = et_other.getText().toString();
            // Empty text keeps the resource text in slot 7 as the reason; a non-empty value stays
            // in the array for any later commit on this screen.
            if(reason.length() > 0) {
                refundReasons[7] = et_other.getText().toString();
            }
        }

        SubmitRefundHttpIn in = new SubmitRefundHttpIn();
        in.addData("userId", UserData.getInstance().id, true);
        in.addData("orderId", orderId, true);
        // 原路退
        in.addData("way", 0, true);
        in.addData("reason", refundReasons[checkPosition], true);

        in.setActionListener(new HttpIn.ActionListener<SubmitRefundHttpOut>() {
            @Override
            public void onSuccess(SubmitRefundHttpOut result) {
                // Set before finish so the caller receives RESULT_OK.
                setResult(RESULT_OK);
                Tools.showToast("申请退款成功");
                // 更新本地数据
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("ORDER_ID", orderId);
                    jsonObject.put("ORDER_STATE", 3);
                    DataModel.getInstance().dispatch(new MessageEvent(3, jsonObject));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // 跳转到退款进度界面
                Intent intent = new Intent(ApplyRefundActivity.this, RefundProgressActivity.class);
                intent.putExtra("ORDER_ID", orderId);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(String errInfo, JSONObject jsonObject) {
                btn_commit.setEnabled(true);
                Tools.showToast(errInfo);
            }
        });
        HttpClient.post(in);
    }

    @Override
    public void onClick(View v) {
        // The eight row ids map in order to indexes 0 to 7.
        switch (v.getId()) {
            case R.id.refund_reason1:
                setReason(0);
                break;
            case R.id.refund_reason2:
                setReason(1);
                break;
            case R.id.refund_reason3:
                setReason(2);
                break;
            case R.id.refund_reason4:
                setReason(3);
                break;
            case R.id.refund_reason5:
                setReason(4);
                break;
            case R.id.refund_reason6:
                setReason(5);
                break;
            case R.id.refund_reason7:
                setReason(6);
                break;
            case R.id.refund_reason8:
                setReason(7);
                break;
            case R.id.refund_commit:
                commit();
                break;
            case R.id.titlebar_return:
                finish();
                break;
        }
    }
}
