/*
 * Registers an account with a phone number, an SMS code and a password, then logs in with the same
 * credentials and offers a binding step. gainCode asks the server to send a code to the typed
 * number. doRegister checks the fields and posts the registration with the current city's area. On
 * success it calls doLogin, which enables UserData, stores the password level and opens the
 * dialog. A user who is already enabled skips straight to that dialog. From the dialog the user
 * either starts BindStep1Activity for a result, and any return from it closes this screen, or goes
 * to MainActivity.
 */
package com.dg11185.nearshop.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.MainActivity;
import com.dg11185.nearshop.data.CityData;
import com.dg11185.nearshop.data.UserData;
import com.dg11185.nearshop.net.HttpClient;
import com.dg11185.nearshop.net.HttpIn;
import com.dg11185.nearshop.net.support.GainCodeHttpIn;
import com.dg11185.nearshop.net.support.GainCodeHttpOut;
import com.dg11185.nearshop.net.support.LoginHttpIn;
import com.dg11185.nearshop.net.support.LoginHttpOut;
import com.dg11185.nearshop.net.support.RegisterHttpIn;
import com.dg11185.nearshop.net.support.RegisterHttpOut;
import com.dg11185.nearshop.ui.ShopDialog;
import com.dg11185.nearshop.utils.Tools;

import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener {

	/**
	 * Passed when BindStep1Activity is started from the dialog, so that activity's return lands in
	 * onActivityResult.
	 */
	private static final int REQUEST_CODE_BIND = 1;
	private EditText et_tel, et_code, et_password, et_repeat;
	private Button btn_code, btn_register;
	private View view_progress;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Whatever the result or request code, the activity finishes when any started activity
		// returns.
		if(resultCode == RESULT_OK && requestCode == REQUEST_CODE_BIND) {
			finish();
		}else {
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initData();
		initUI();
		combine();
	}

	private void initData() {

	}

	private void initUI() {
		et_tel = (EditText) findViewById(R.id.register_tel);
		et_code = (EditText) findViewById(R.id.register_code);
		et_password = (EditText) findViewById(R.id.register_password);
		et_repeat = (EditText) findViewById(R.id.register_password_again);
		btn_code = (Button) findViewById(R.id.register_gain_code);
		btn_register = (Button) findViewById(R.id.register);
		view_progress = findViewById(R.id.progress_bar);
	}

	private void combine() {
		((TextView) findViewById(R.id.titlebar_title)).setText(R.string.activity_register);
		findViewById(R.id.titlebar_return).setOnClickListener(this);
		btn_code.setOnClickListener(this);
		btn_register.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_gain_code:
			gainCode();
			break;
		case R.id.register:
			doRegister();
			break;
		case R.id.titlebar_return:
			finish();
			break;
		default:
			break;
		}
	}

	private void gainCode() {
		final String tel = et_tel.getText().toString().trim();

		// Emptiness is checked before format, so an empty field gets its own message instead of
		// the format error.
		if(tel.length() == 0) {
			Tools.showToast("手机号为空.");
		}else if(!Tools.checkTel(tel)) {
			Tools.showToast("请输入正确的手机号.");
		}else {
			GainCodeHttpIn in = new GainCodeHttpIn();
			in.addData("mobilePhone", tel, true);
			in.setActionListener(new HttpIn.ActionListener<GainCodeHttpOut>() {

				@Override
				public void onSuccess(GainCodeHttpOut result) {
					// Only a toast is shown; nothing from the reply is kept.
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
	
	private void popDialog() {
		ShopDialog dialog = new ShopDialog(RegisterActivity.this, R.style.ShopDialog) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				// The dialog layout is set before ShopDialog's own onCreate runs.
				setContentView(R.layout.dialog_bind);
				super.onCreate(savedInstanceState);
			}
		};
		// Touching outside does not dismiss the dialog, so the user must choose one of its two
		// buttons.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnClickListener(new ShopDialog.OnClickListener() {
			@Override
			public void onPositiveClick(Dialog dialog) {
				dialog.dismiss();
				Intent intent = new Intent(RegisterActivity.this, BindStep1Activity.class);
				// Started for a result so that returning from binding reaches onActivityResult,
				// which closes this screen.
				startActivityForResult(intent, REQUEST_CODE_BIND);
			}

			@Override
			public void onNegativeClick(Dialog dialog) {
				dialog.dismiss();
				Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
				startActivity(intent);
				// Opens the main screen and removes registration from the back stack.
				finish();
			}
		});
		dialog.show();
	}

	private void doRegister() {
		// An enabled user skips validation and the request entirely and goes straight to the
		// dialog.
		if(UserData.isEnable()) {
			popDialog();
		}else {

			final String tel = et_tel.getText().toString().trim();
			String code = et_code.getText().toString().trim();
			// The password is not trimmed, unlike tel and code, so spaces count toward its length
			// and must also match the repeat field.
			final String password = et_password.getText().toString();
			String repeat = et_repeat.getText().toString();
	
			if(tel.length() == 0) {
				Tools.showToast("手机号为空");
			}else if(!Tools.checkTel(tel)) {
				Tools.showToast("请输入正确的手机号");
			}else if(code.length() == 0) {
				Tools.showToast("验证码为空");
			}else if(password.length() == 0) {
				Tools.showToast("密码为空");
			}else if(repeat.length() == 0) {
				Tools.showToast("密码确认为空");
			}else if(!Tools.checkTel(tel)) {
				Tools.showToast("手机号格式错误");
			}else if(password.length() < 6) {
				Tools.showToast("密码不少于6位");
			}else if(password.length() > 20) {
				Tools.showToast("密码不超过20位");
			}else if(!password.equals(repeat)) {
				Tools.showToast("两次密码不一致");
			}else {
				// The button is disabled and the spinner shown while a request runs; a failed
				// registration or a failed login restores both, while a successful login hides
				// only the spinner.
				btn_register.setEnabled(false);
				view_progress.setVisibility(View.VISIBLE);
				RegisterHttpIn in = new RegisterHttpIn();
				in.addData("mobilePhone", tel, true);
				in.addData("userPwd", password, true);
				in.addData("msgCode", code, true);
				// Sends the area of the city currently selected in CityData.
				in.addData("areaNum", CityData.getInstance().currentCity.area, true);
				in.setActionListener(new HttpIn.ActionListener<RegisterHttpOut>() {
	
					@Override
					public void onSuccess(RegisterHttpOut result) {
						Tools.showToast("注册成功.");
						// RESULT_OK is recorded before logging in, so it remains the result even
						// if the later login fails.
						setResult(RESULT_OK);
						// Logs in with the same number and untrimmed password; both are final so
						// this callback can capture them.
						doLogin(tel, password);
					}
	
					@Override
					public void onFailure(String errInfo, JSONObject jsonObject) {
						Tools.showToast(errInfo);
						btn_register.setEnabled(true);
						view_progress.setVisibility(View.GONE);
					}
				});
				HttpClient.post(in);
			}
		}
	}
	
	private void doLogin(final String userName, final String userPassword) {
		LoginHttpIn in = new LoginHttpIn();
		in.addData("loginName", userName, true);
		in.addData("loginPwd", userPassword, true);
		in.setActionListener(new HttpIn.ActionListener<LoginHttpOut>() {

			@Override
			public void onSuccess(LoginHttpOut result) {
				view_progress.setVisibility(View.GONE);
				// The user is enabled and passwordLevel is set from the plain password before
				// syncData is called.
				UserData.enable();
				UserData.getInstance().passwordLevel = Tools.checkPasswordLevel(userPassword);
				UserData.getInstance().syncData();
				// The register button stays disabled here, so the dialog is the only way forward.
				popDialog();
			}

			@Override
			public void onFailure(String errInfo, JSONObject jsonObject) {
				Tools.showToast(errInfo);
				view_progress.setVisibility(View.GONE);
				btn_register.setEnabled(true);
			}
		});
		HttpClient.post(in);
	}
}
