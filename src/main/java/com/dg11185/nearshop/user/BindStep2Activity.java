/*
 * Second step of binding: it shows the card chosen in step one (image, type name, number in
 * 4-digit groups), may collect one extra entry, and submits the bind request with the user's
 * phone. The extra field appears only when card.editEntryList is non-empty, and only its first
 * entry is used, with that entry's hint and input type. On success it returns RESULT_OK to step
 * one; on failure it shows a message and enables the button again.
 */
package com.dg11185.nearshop.user;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.data.UserData;
import com.dg11185.nearshop.db.bean.Card;
import com.dg11185.nearshop.mode.ImageShowListener;
import com.dg11185.nearshop.net.HttpClient;
import com.dg11185.nearshop.net.HttpIn;
import com.dg11185.nearshop.net.support.BindHttpIn;
import com.dg11185.nearshop.net.support.BindHttpOut;
import com.dg11185.nearshop.utils.ImageLoaderConfig;
import com.dg11185.nearshop.utils.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

/**
 * 常惠卡绑定（2）
 */
public class BindStep2Activity extends Activity implements View.OnClickListener{

    private ImageView iv_logo;
    private TextView tv_describe;
    private TextView tv_id;

    private View view_extend;
    private EditText et_info;
    private Button btn_bind;

    private String cardUrl;//常惠卡地址
    /**
     * Read from the "CARD" intent extra; initData dereferences it right away, so the extra must be
     * present.
     */
    private Card card;
    /**
     * True only when editEntryList is non-null and non-empty; it controls both the field's
     * visibility and whether doBind reads and requires et_info.
     */
    private boolean isExtern;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_step2);

        initData();
        initUI();
        combine();
    }

    private void initData() {
        card = (Card) getIntent().getSerializableExtra("CARD");
        //常惠卡地址
        cardUrl = "http://image.cardhost.example/cardTemplate/" + card.typeId + "/571_487.png";
    }

    private void initUI() {
        iv_logo = (ImageView) findViewById(R.id.bind_card_logo);
        tv_describe = (TextView) findViewById(R.id.bind_card_name);

        tv_id = (TextView) findViewById(R.id.bind_card_id);

        view_extend = findViewById(R.id.bind_card_extend);
        et_info = (EditText) findViewById(R.id.bind_card_info);

        btn_bind = (Button) findViewById(R.id.bind_submit);
    }

    private void combine() {
        //标题栏
        TextView tv_title = (TextView) findViewById(R.id.titlebar_title);
        tv_title.setText(R.string.activity_bind);
        findViewById(R.id.titlebar_return).setOnClickListener(this);
        findViewById(R.id.bind_submit).setOnClickListener(this);

        //常惠卡内容
        isExtern = true;//是否有附加信息
        if(card.editEntryList == null){
            isExtern = false;
        }else if(card.editEntryList.size() == 0){
            isExtern = false;
        }

        if(isExtern){
            view_extend.setVisibility(View.VISIBLE);
            et_info.setHint(card.editEntryList.get(0).hint);
            // Input types 1, 2 and 3 map to text without suggestions, visible-password text and
            // numbers; any other value keeps the layout's input type.
            switch(card.editEntryList.get(0).inputType){
                case 1:
                    et_info.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    break;
                case 2:
                    et_info.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    break;
                case 3:
                    et_info.setInputType(InputType.TYPE_CLASS_NUMBER);
                    break;
            }
        }

        tv_describe.setText(card.typeName);
        // 常惠卡号自动加空格
        tv_id.setText(BindStep2Activity.getReadableId(card.id));

        ImageLoader.getInstance().displayImage(cardUrl, iv_logo,
                ImageLoaderConfig.init(2)
                        .getDisplayImageOptions(), new ImageShowListener());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bind_submit:
                doBind();
                break;

            case R.id.titlebar_return:
                finish();
                break;
        }
    }

    /** 绑定 */
    private void doBind(){
        String tel = UserData.getInstance().telephone;
        // With no extra field, the literal "default" is sent as cardPwd.
        String info = "default";
        if(isExtern){
            info = et_info.getText().toString().trim();
            // An empty trimmed entry stops the request before the button is disabled.
            if(info.length() == 0){
                Tools.showToast("信息为空");
                return;
            }
        }
        btn_bind.setEnabled(false);

        BindHttpIn in = new BindHttpIn();
        in.addData("cardFaceNo", card.id, true);
        in.addData("cardPwd", info, true);
        in.addData("mobilePhone", tel, true);

        in.setActionListener(new HttpIn.ActionListener<BindHttpOut>() {
            @Override
            public void onSuccess(BindHttpOut result) {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String errInfo, JSONObject jsonObject) {
                // The server text "调用失败" is replaced with a message about binding the same card
                // type twice; any other text is shown as it is.
                if(errInfo.equals("调用失败")){
                    Tools.showToast("你已绑定过该类型卡，不能重复绑定");
                }else{
                    Tools.showToast(errInfo);
                }
                btn_bind.setEnabled(true);
            }
        });
        HttpClient.post(in);
    }

    /**
     * Splits id into 4-character groups joined by single spaces, with no trailing space. The loop
     * stops when the next full group would reach the end, so the last group, full or partial, is
     * added without a space: "1234567890" gives "1234 5678 90", "12345678" gives "1234 5678", and
     * "" gives "".
     */
    public static String getReadableId(String id) {
        StringBuilder sb = new StringBuilder();
        int i;
        for(i = 0; (i + 1) * 4 < id.length(); i++) {
            sb.append(id.substring(i * 4, (i + 1) * 4));
            sb.append(" ");
        }
        sb.append(id.substring(i * 4, id.length()));
        return sb.toString();
    }
}
