/*
 * Changes the signed-in user's password either by giving the old password or by an SMS
 * verification code, with the mode chosen in a radio group. combine pre-fills the phone field from
 * UserData and sets which inputs are enabled. onCheckedChanged then switches them: password mode
 * enables the old-password field and clears and disables the code inputs, and phone mode does the
 * reverse. The code button requests an SMS for the stored telephone, and submit validates the
 * inputs and posts one of two requests by mode, finishing with RESULT_OK when the server accepts
 * it.
 */
package com.dg11185.nearshop.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.data.UserData;
import com.dg11185.nearshop.net.HttpClient;
import com.dg11185.nearshop.net.HttpIn;
import com.dg11185.nearshop.net.support.AlterPasswordCodeHttpIn;
import com.dg11185.nearshop.net.support.AlterPasswordCodeHttpOut;
import com.dg11185.nearshop.net.support.AlterPasswordHttpIn;
import com.dg11185.nearshop.net.support.AlterPasswordHttpOut;
import com.dg11185.nearshop.net.support.GainCodeHttpIn;
import com.dg11185.nearshop.net.support.GainCodeHttpOut;
import com.dg11185.nearshop.utils.Tools;

import org.json.JSONObject;

public class AlterPasswordActivity extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private static final int REQUEST_CODE_BIND = 1;

    private EditText et_tel;
    private RadioGroup rg_type;
    private EditText et_code;
    private EditText et_password_old;
    private EditText et_password_new;
    private EditText et_password_again;

    private Button btn_code;
    private TextView btn_commit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alter_password);

        initData();
        initUI();
        combine();
    }

    private void initData() {
    }

    private void initUI() {
        et_tel = (EditText) findViewById(R.id.user_tel);
        rg_type = (RadioGroup) findViewById(R.id.user_alter_type);
        et_code = (EditText) findViewById(R.id.check_code);
        et_password_old = (EditText) findViewById(R.id.user_password_old);
        et_password_new = (EditText) findViewById(R.id.user_password_new);
        et_password_again = (EditText) findViewById(R.id.user_password_again);
        btn_code = (Button) findViewById(R.id.user_gain_code);
        btn_commit = (TextView) findViewById(R.id.submit);
    }

    private void combine() {
        ((TextView) findViewById(R.id.titlebar_title)).setText(R.string.activity_alter_password);
        findViewById(R.id.titlebar_return).setOnClickListener(this);
        rg_type.setOnCheckedChangeListener(this);
        // The phone field is only pre-filled for display; both the SMS request and the password
        // requests read the telephone from UserData, not from this field.
        et_tel.setText(UserData.getInstance().telephone);
        btn_code.setOnClickListener(this);
        btn_commit.setOnClickListener(this);

        // Initial enabling follows whichever radio button the layout checks; in password mode it
        // matches the password case of onCheckedChanged.
        if (rg_type.getCheckedRadioButtonId() == R.id.user_type_password) {
            et_password_old.setEnabled(true);
            et_code.setText("");
            et_code.setEnabled(false);
            btn_code.setEnabled(false);
        } else {
            et_password_old.setText("");
            et_password_old.setEnabled(false);
            et_code.setEnabled(false);
            btn_code.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_return:
                finish();
                break;
            case R.id.user_gain_code:
                checkAndGainCode();
                break;
            case R.id.submit:
                doSubmit();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The field being disabled is also cleared, so input typed for the other mode doesn't stay
        // on screen.
        switch (checkedId) {
            case R.id.user_type_password:
                et_password_old.setEnabled(true);
                et_code.setText("");
                et_code.setEnabled(false);
                btn_code.setEnabled(false);
                break;
            case R.id.user_type_telephone:
                et_password_old.setText("");
                et_password_old.setEnabled(false);
                et_code.setEnabled(true);
                btn_code.setEnabled(true);
                break;
        }
    }

    /**
     * Validates in order and stops at the first failure with a toast and focus: the mode's
     * credential must be non-empty (the code is trimmed, the old password is not), the new
     * password needs at least 6 characters, and the repeat must be non-empty and equal to it. For
     * example a new password "abc12" has 5 characters and is rejected before the repeat is
     * checked.
     */
    private void doSubmit() {
        String oldPassword = "";
        String checkCode = "";

        // 如果输入旧密码，则不必输入验证码；
        // 如果输入验证码，则不必输入旧密码
        if (rg_type.getCheckedRadioButtonId() == R.id.user_type_password) {
            oldPassword = et_password_old.getText().toString();
            if (oldPassword.length() == 0) {
                et_password_old.requestFocus();
                Tools.showToast("请输入旧密码");
                return;
            }
        } else {
            checkCode = et_code.getText().toString().trim();
            if (checkCode.length() == 0) {
                et_code.requestFocus();
                Tools.showToast("请输入验证码");
                return;
            }
        }

        // 检查新密码，并判断两次输入的密码是否一致
        String newPassword = et_password_new.getText().toString();
        if (newPassword.length() == 0) {
            et_password_new.requestFocus();
            Tools.showToast("请设置新密码");
            return;
        }

        if (newPassword.length() < 6) {
            et_password_new.requestFocus();
            Tools.showToast("密码不少于6位");
            return;
        }

        String repeatPassword = et_password_again.getText().toString();
        if (repeatPassword.length() == 0) {
            et_password_again.requestFocus();
            Tools.showToast("请再次输入密码");
            return;
        }

        // On a mismatch both new-password fields are cleared, so the pair is typed again from the
        // first field.
        if (!newPassword.equals(repeatPassword)) {
            Tools.showToast("两次密码不一致");
            et_password_new.setText("");
            et_password_again.setText("");
            et_password_new.requestFocus();
            return;
        }

        // 修改密码
        if (rg_type.getCheckedRadioButtonId() == R.id.user_type_password) {
            AlterPasswordHttpIn in = new AlterPasswordHttpIn();
            // loginName is the stored telephone; loginPwd carries the old password and userPwd the
            // new one.
            in.addData("loginName", UserData.getInstance().telephone, true);
            in.addData("loginPwd", oldPassword, true);
            in.addData("userPwd", newPassword, true);
            in.setActionListener(new HttpIn.ActionListener<AlterPasswordHttpOut>() {
                @Override
                public void onSuccess(AlterPasswordHttpOut result) {
                    // The result is set before finish so the calling activity receives RESULT_OK;
                    // the toast asks the user to log in again.
                    setResult(RESULT_OK);
                    Tools.showToast("修改成功，请重新登陆");
                    finish();
                }

                @Override
                public void onFailure(String errInfo, JSONObject jsonObject) {
                    // On failure the activity stays open with all input kept, so it can be
                    // corrected and submitted again.
                    Tools.showToast(errInfo);
                }
            });
            HttpClient.post(in);
        } else {
            AlterPasswordCodeHttpIn in = new AlterPasswordCodeHttpIn();
            in.addData("loginName", UserData.getInstance().telephone, true);
            // In code mode the SMS code goes in msgCode in place of an old password.
            in.addData("msgCode", checkCode, true);
            in.addData("userPwd", newPassword, true);
            in.setActionListener(new HttpIn.ActionListener<AlterPasswordCodeHttpOut>() {
                @Override
                public void onSuccess(AlterPasswordCodeHttpOut result) {
                    setResult(RESULT_OK);
                    Tools.showToast("修改成功，请重新登陆");
                    finish();
                }

                @Override
                public void onFailure(String errInfo, JSONObject jsonObject) {
                    Tools.showToast(errInfo);
                }
            });
            HttpClient.post(in);
        }
    }

    /**
     * Requests an SMS code for the telephone held in UserData, with the endpoint chosen by
     * setMethodName; success only shows a toast, and the code is then typed into et_code and sent
     * by doSubmit.
     */
    private void checkAndGainCode() {
        GainCodeHttpIn in = new GainCodeHttpIn();
        in.setMethodName("member/sendSmsResetCode");
        in.addData("mobilePhone", UserData.getInstance().telephone, true);
        in.setActionListener(new HttpIn.ActionListener<GainCodeHttpOut>() {
            @Override
            public void onSuccess(GainCodeHttpOut result) {
                Tools.showToast("验证码已发送，请查收");
            }

            @Override
            public void onFailure(String errInfo, JSONObject jsonObject) {
                Tools.showToast(errInfo);
            }
        });
        HttpClient.post(in);
    }

}
