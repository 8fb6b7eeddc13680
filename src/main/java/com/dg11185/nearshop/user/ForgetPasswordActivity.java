/*
 * Resets the password using an SMS code. The screen is prefilled with the stored telephone number
 * and portrait. One button asks the server to text a code to the entered number; another checks
 * the form and sends the number, code and new password. Both paths validate the number the same
 * way before any request is sent. After a successful reset, the number is saved to UserData and
 * the screen closes so the user can log in.
 */
package com.dg11185.nearshop.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.data.UserData;
import com.dg11185.nearshop.mode.ImageShowListener;
import com.dg11185.nearshop.net.HttpClient;
import com.dg11185.nearshop.net.HttpIn;
import com.dg11185.nearshop.net.support.AlterPasswordCodeHttpIn;
import com.dg11185.nearshop.net.support.AlterPasswordCodeHttpOut;
import com.dg11185.nearshop.net.support.GainCodeHttpIn;
import com.dg11185.nearshop.net.support.GainCodeHttpOut;
import com.dg11185.nearshop.utils.ImageLoaderConfig;
import com.dg11185.nearshop.utils.Tools;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

/**
 * 忘记密码界面
 * 
 */
public class ForgetPasswordActivity extends Activity implements View.OnClickListener {
    private ImageView iv_portrait;
    private EditText et_tel, et_code, et_new_password, et_repeat_password;
    private Button btn_check_code, btn_commit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        TextView tv_title = (TextView) findViewById(R.id.titlebar_title);
        tv_title.setText(R.string.activity_forget_password);
        initData();
        initUi();
        combine();
    }

    private void initData() {
    }

    private void initUi() {
        iv_portrait = (ImageView) findViewById(R.id.user_portrait);
        et_tel = (EditText) findViewById(R.id.user_tel);
        et_code = (EditText) findViewById(R.id.check_code);
        et_new_password = (EditText) findViewById(R.id.user_password_new);
        et_repeat_password = (EditText) findViewById(R.id.user_password_again);
        btn_check_code = (Button) findViewById(R.id.user_gain_code);
        btn_commit = (Button) findViewById(R.id.submit);
    }

    private void combine() {
        // The portrait comes from the stored user data and is loaded through ImageLoader with
        // display option set 1.
        ImageLoader.getInstance().displayImage(UserData.getInstance().portrait, iv_portrait, ImageLoaderConfig.init(1).getDisplayImageOptions(),
                new ImageShowListener());
        et_tel.setText(UserData.getInstance().telephone);
        findViewById(R.id.titlebar_return).setOnClickListener(this);
        btn_check_code.setOnClickListener(this);
        btn_commit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_gain_code:
                checkAndGainCode();
                break;
            case R.id.submit:
                doSubmit();
                break;
            case R.id.titlebar_return:
                finish();
                break;
        }
    }

    private void doSubmit() {
        // Checks run in field order and stop at the first failure, which focuses that field and
        // shows a toast; no request is sent until all of them pass.
        String tel = et_tel.getText().toString().trim();
        if (tel.length() == 0) {
            et_tel.requestFocus();
            Tools.showToast("请输入手机号");
            return;
        } else if (!Tools.checkTel(tel)) {
            et_tel.requestFocus();
            Tools.showToast("请输入正确的手机号");
            return;
        }

        String checkCode = et_code.getText().toString().trim();
        if (checkCode.length() == 0) {
            et_code.requestFocus();
            Tools.showToast("请输入验证码");
            return;
        }

        // Passwords are not trimmed, so leading or trailing spaces count toward the length and
        // must also match in the repeat field.
        final String newPassword = et_new_password.getText().toString();
        if (newPassword.length() == 0) {
            et_new_password.requestFocus();
            Tools.showToast("请设置新密码");
            return;
        } else if (newPassword.length() < 6) {
            et_new_password.requestFocus();
            Tools.showToast("密码不得少于6位");
            return;
        } else if (newPassword.length() > 20) {
            et_new_password.requestFocus();
            Tools.showToast("密码不得大于20位");
            return;
        }

        String repeatPassword = et_repeat_password.getText().toString();
        if (repeatPassword.length() == 0) {
            et_repeat_password.requestFocus();
            Tools.showToast("请再次输入密码");
            return;
        }

        // On a mismatch, both password fields are cleared so the user types both again, starting
        // with the first.
        if (!newPassword.equals(repeatPassword)) {
            Tools.showToast("两次密码不一致");
            et_new_password.setText("");
            et_repeat_password.setText("");
            et_new_password.requestFocus();
            return;
        }

        AlterPasswordCodeHttpIn httpIn = new AlterPasswordCodeHttpIn();
        // The number goes to the server as loginName here, while the code request sends it as
        // mobilePhone.
        httpIn.addData("loginName", tel, true);
        httpIn.addData("msgCode", checkCode, true);
        httpIn.addData("userPwd", newPassword, true);
        httpIn.setActionListener(new HttpIn.ActionListener<AlterPasswordCodeHttpOut>() {
            @Override
            public void onSuccess(AlterPasswordCodeHttpOut result) {
                // The number used for the reset becomes the stored telephone, and syncData() is
                // called so other screens see it.
                UserData.getInstance().telephone = tel;
                UserData.getInstance().syncData();
                Tools.showToast("修改成功，请登陆");
                finish();
            }

            @Override
            public void onFailure(String errInfo, JSONObject json) {
                // A failed reset leaves all fields as typed, so the user can correct them and
                // resubmit.
                Tools.showToast(errInfo);
            }
        });
        HttpClient.post(httpIn);
    }

    private void checkAndGainCode() {
        String tel = et_tel.getText().toString().trim();
        if (tel.length() == 0) {
            et_tel.requestFocus();
            Tools.showToast("请输入手机号");
            return;
        } else if (!Tools.checkTel(tel)) {
            et_tel.requestFocus();
            Tools.showToast("请输入正确的手机号");
            return;
        }

        // The button stays disabled until the server replies, with success or failure, so the same
        // request cannot be sent again while waiting.
        btn_check_code.setEnabled(false);
        GainCodeHttpIn httpIn_code = new GainCodeHttpIn();
        // The shared GainCodeHttpIn request type is pointed at the reset-code endpoint by setting
        // its method name.
        httpIn_code.setMethodName("member/sendSmsResetCode");
        httpIn_code.addData("mobilePhone", tel, true);
        httpIn_code.setActionListener(new HttpIn.ActionListener<GainCodeHttpOut>() {
            @Override
            public void onSuccess(GainCodeHttpOut result) {
                btn_check_code.setEnabled(true);
                Tools.showToast("验证码已发送，请查收");
            }

            @Override
            public void onFailure(String errInfo, JSONObject json) {
                Tools.showToast(errInfo);
                btn_check_code.setEnabled(true);
            }
        });
        HttpClient.post(httpIn_code);
    }
}
