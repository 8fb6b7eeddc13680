/*
 * Collects a phone number and password, checks them locally and posts a LoginHttpIn request. On
 * success it marks UserData enabled, stores the password strength, syncs, and finishes with
 * RESULT_OK. The register and forget-password screens are started for a result: a successful
 * registration ends this screen too, and returning from password recovery refills the phone field
 * from UserData.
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
import com.dg11185.nearshop.net.support.LoginHttpIn;
import com.dg11185.nearshop.net.support.LoginHttpOut;
import com.dg11185.nearshop.utils.Tools;

import org.json.JSONObject;

/**
 * 登陆界面
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	/**
	 * Request codes that tell onActivityResult which child screen has returned.
	 */
	private static final int REQUEST_CODE_REGISTER = 0;
	private static final int REQUEST_CODE_FORGET = 1;
	private EditText et_tel, et_password;
	private Button btn_login;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 注册成功后已自动登陆
		if(resultCode == RESULT_OK && requestCode == REQUEST_CODE_REGISTER) {
			setResult(RESULT_OK);
			finish();
		}else if(requestCode == REQUEST_CODE_FORGET) {
			// 找回密码后显示其手机号
			et_tel.setText(UserData.getInstance().telephone);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		et_tel = (EditText) findViewById(R.id.login_tel);
		et_password = (EditText) findViewById(R.id.login_password);
		btn_login = (Button) findViewById(R.id.login);

		((TextView) findViewById(R.id.titlebar_title)).setText(R.string.activity_login);
		findViewById(R.id.titlebar_return).setOnClickListener(this);
		findViewById(R.id.login_register).setOnClickListener(this);
		findViewById(R.id.login_forget_password).setOnClickListener(this);
		btn_login.setOnClickListener(this);
		// Prefills the field with the phone number held in UserData.
		et_tel.setText(UserData.getInstance().telephone);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			doLogin();
			break;
		case R.id.login_register:
			startActivityForResult(new Intent(this, RegisterActivity.class), REQUEST_CODE_REGISTER);
			break;
		case R.id.login_forget_password:
			startActivityForResult(new Intent(this, ForgetPasswordActivity.class), REQUEST_CODE_FORGET);
			break;
		case R.id.titlebar_return:
			finish();
			break;
		}
	}

	private void doLogin() {
		String tel = et_tel.getText().toString().trim();
		final String password = et_password.getText().toString();

		// Checks run in order and stop at the first failure: empty phone, malformed phone
		// (Tools.checkTel), then empty password. The password is not trimmed, so spaces count.
		if(tel.length() == 0) {
			Tools.showToast("手机号为空");
		}else if(!Tools.checkTel(tel)) {
			Tools.showToast("请输入正确的手机号");
		}else if(password.length() == 0) {
			Tools.showToast("密码为空");
		}else {
			// Disabled while the request is in flight so repeated taps don't send duplicate
			// logins; only onFailure re-enables it, because success finishes the activity.
			btn_login.setEnabled(false);
			LoginHttpIn in = new LoginHttpIn();
			in.addData("loginName", tel, true);
			in.addData("loginPwd", password, true);
			in.setActionListener(new HttpIn.ActionListener<LoginHttpOut>() {

				@Override
				public void onSuccess(LoginHttpOut result) {
					UserData.enable();
					// Strength is computed from the plain password captured in the final local;
					// for example, abc123 has two kinds of characters and gives 中.
					UserData.getInstance().passwordLevel = Tools.checkPasswordLevel(password);
					UserData.getInstance().syncData();
					setResult(RESULT_OK);
					finish();
				}

				@Override
				public void onFailure(String errInfo, JSONObject jsonObject) {
					Tools.showToast(errInfo);
					btn_login.setEnabled(true);
				}
			});
			HttpClient.post(in);
		}
	}
}
