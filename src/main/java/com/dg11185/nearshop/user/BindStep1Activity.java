/*
 * First step of binding a card: it reads a card number and checks it, together with the user's
 * phone, against the server before moving on. The card status returned decides what happens: 1 or
 * 2 opens BindStep2Activity with the card, and any other value shows a message. When step two
 * reports RESULT_OK, this screen passes RESULT_OK back to its own caller and closes.
 */
package com.dg11185.nearshop.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.data.UserData;
import com.dg11185.nearshop.net.HttpClient;
import com.dg11185.nearshop.net.HttpIn;
import com.dg11185.nearshop.net.support.CardInfoHttpIn;
import com.dg11185.nearshop.net.support.CardInfoHttpOut;
import com.dg11185.nearshop.utils.Tools;

import org.json.JSONObject;

/**
 * 常惠卡绑定（1）
 */
public class BindStep1Activity extends Activity implements View.OnClickListener{

    /**
     * Passed to step two and matched in onActivityResult.
     */
    private final static int REQUEST_CODE_BIND = 0;

    private EditText et_card;
    private Button btn_bind;

    private UserData userData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_step1);

        initData();
        initUI();
        combine();

    }

    private void initData() {
        userData = UserData.getInstance();
    }

    private void initUI() {
        et_card = (EditText) findViewById(R.id.bind_card_id);
        btn_bind = (Button) findViewById(R.id.bind);
    }

    private void combine() {
        //标题栏
        TextView tv_title = (TextView) findViewById(R.id.titlebar_title);
        tv_title.setText(R.string.activity_bind);
        findViewById(R.id.titlebar_return).setOnClickListener(this);

        findViewById(R.id.bind).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bind:
                doBind();
                break;

            case R.id.titlebar_return:
                finish();
                break;
        }
    }

    /** 检查手机号---绑定 */
    private void doBind(){
        String id = et_card.getText().toString().trim();
        final String tel = userData.telephone;

        // Checks run in order (phone empty, card number empty, phone rejected by Tools.checkTel);
        // the first one that fails shows a toast and no request is sent.
        if(tel.length() == 0){
            Tools.showToast("手机号为空");
        }else if(id.length() == 0){
            Tools.showToast("常惠卡号为空");
        }else if(!Tools.checkTel(tel)){
            Tools.showToast("手机号格式错误");
        }else{
            // 绑定中
            btn_bind.setEnabled(false);
            //检查常惠卡
            final CardInfoHttpIn in = new CardInfoHttpIn();
            in.addData("cardFaceNo", id, true);
            in.addData("mobilePhone", tel, true);
            in.setActionListener(new HttpIn.ActionListener<CardInfoHttpOut>() {
                @Override
                public void onSuccess(CardInfoHttpOut result) {
                    Tools.showLog("status:" + result.getCard().status);
                    // Statuses 1 and 2 both continue to step two; -1 and 3 get their own messages,
                    // and any other value is treated as an invalid card.
                    switch (result.getCard().status){
                        case 1:
                        case 2:
                            Intent intent = new Intent(BindStep1Activity.this, BindStep2Activity.class);
                            intent.putExtra("CARD", result.getCard());
                            startActivityForResult(intent, REQUEST_CODE_BIND);
                            break;
                        case -1://过期
                            Tools.showToast("此卡已过期.");
                            break;
                        case 3://已绑定
                            Tools.showToast("此卡已被绑定.");
                            break;
                        default:
                            Tools.showToast("此卡无效.");
                            break;
                    }
                    // Enabled again even after step two is launched, so the user can retry after
                    // coming back.
                    btn_bind.setEnabled(true);
                }

                @Override
                public void onFailure(String errInfo, JSONObject jsonObject) {
                    Tools.showToast(errInfo);
                    btn_bind.setEnabled(true);
                }
            });
            HttpClient.post(in);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //绑定结果
        if (resultCode == RESULT_OK) {
            switch (requestCode){
                case REQUEST_CODE_BIND:
                    Tools.showToast("绑定成功");
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        } else{
            Tools.showToast("绑定失败");
        }
    }
}
