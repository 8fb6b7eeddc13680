/*
 * Shows an order's name and price, lets the user pick one of two payment methods, and asks the
 * server to open a payment for the order. If that request succeeds, the code either runs the
 * Alipay SDK pay task on a worker thread, with its result passed back to the UI thread through
 * AlipayHandler, or opens PaymentActivity with a web payment URL. When the SDK reports success,
 * the server is asked to confirm the payment, the data model is told the order changed, and the
 * order detail is fetched. The activity then swaps its whole layout to a voucher or goods success
 * screen. The result field from the payment request feeds every later step, so those steps may
 * only run after it is set.
 */
package com.dg11185.nearshop.shop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.android.nearshop.R;
import com.dg11185.alipay.PayResult;
import com.dg11185.nearshop.data.UserData;
import com.dg11185.nearshop.mode.DataModel;
import com.dg11185.nearshop.mode.event.MessageEvent;
import com.dg11185.nearshop.net.HttpClient;
import com.dg11185.nearshop.net.HttpIn;
import com.dg11185.nearshop.net.bean.Cash;
import com.dg11185.nearshop.net.bean.Goods;
import com.dg11185.nearshop.net.bean.Order;
import com.dg11185.nearshop.net.support.AlipayInfoHttpIn;
import com.dg11185.nearshop.net.support.AlipayInfoHttpOut;
import com.dg11185.nearshop.net.support.CheckPaymentHttpIn;
import com.dg11185.nearshop.net.support.CheckPaymentHttpOut;
import com.dg11185.nearshop.net.support.OrderDetailHttpIn;
import com.dg11185.nearshop.net.support.OrderDetailHttpOut;
import com.dg11185.nearshop.net.support.OrderPayHttpIn;
import com.dg11185.nearshop.net.support.OrderPayHttpOut;
import com.dg11185.nearshop.user.CashDetailActivity;
import com.dg11185.nearshop.user.GroupCashActivity;
import com.dg11185.nearshop.user.GroupOrderActivity;
import com.dg11185.nearshop.utils.Tools;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付
 */
public class PayActivity extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener {

	/**
	 * These are message "what" codes that AlipayHandler switches on. REQUEST_CODE_PAY is an
	 * activity request code, so sharing the value 2 with SDK_CHECK_FLAG does not clash.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	private static final int REQUEST_CODE_PAY = 2;

	private TextView tv_name;
	private TextView tv_money;
	private TextView tv_pay_money;

	private CheckBox cb_alipay;
	private CheckBox cb_card;
	private Button btn_pay;

	private String orderId;
	private String name;
	private float money;

	/**
	 * This is set in doPayment's success callback. alipayApp, alipayWeb, postWeb and checkPayment
	 * read its URLs and serial code, so they must not run before that callback.
	 */
	private OrderPayHttpOut result;  //后台产生的结果

	/**
	 * Worker threads hand SDK results to the main thread through this handler. It is created in
	 * initData, before any thread can post to it.
	 */
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		((TextView) findViewById(R.id.titlebar_title)).setText(R.string.activity_pay);

		// The order matters: combine writes the intent values loaded by initData into the views
		// looked up by initView.
		initData();
		initView();
		combine();
	}

	private void initData() {
		name = getIntent().getStringExtra("name");
		orderId = getIntent().getStringExtra("order");
		// When the caller gives no "price" extra, 999999 is shown instead.
		money = getIntent().getFloatExtra("price", 999999);

		mHandler = new AlipayHandler(this);
	}

	public void initView() {
		tv_name = (TextView) findViewById(R.id.order_name);
		tv_money = (TextView) findViewById(R.id.order_money);
		tv_pay_money = (TextView) findViewById(R.id.pay_money);
		cb_alipay = (CheckBox) findViewById(R.id.payment_alipay_checkbox);
		cb_card = (CheckBox) findViewById(R.id.payment_card_checkbox);
		btn_pay = (Button) findViewById(R.id.order_submit);

		findViewById(R.id.titlebar_return).setOnClickListener(this);
		findViewById(R.id.payment_alipay).setOnClickListener(this);
		findViewById(R.id.payment_card).setOnClickListener(this);
		btn_pay.setOnClickListener(this);
		cb_alipay.setOnCheckedChangeListener(this);
		cb_card.setOnCheckedChangeListener(this);
	}

	private void combine() {
		tv_name.setText(name);
		// String.valueOf(float) keeps one decimal at least, so 12f is shown as "12.0元" and 12.5f
		// as "12.5元".
		tv_money.setText(String.valueOf(money) + "元");
		tv_pay_money.setText(String.valueOf(money) + "元");
	}

	@Override
	public void onClick(View v) {
		// One listener serves both the pay layout and the later success layouts, because each
		// success view registers this activity again on its new buttons.
		switch (v.getId()) {
			case R.id.payment_alipay:
				// Tapping the row toggles its box, and onCheckedChanged then clears the other box.
				cb_alipay.toggle();
				break;
			case R.id.payment_card:
				cb_card.toggle();
				break;
			case R.id.order_submit:
				// At most one box can be checked, so passing only the alipay state is enough:
				// false here means the card box is the checked one.
				if (cb_card.isChecked() || cb_alipay.isChecked()) {
					doPayment(cb_alipay.isChecked());
				} else {
					Tools.showToast("请选择支付方式");
				}
				break;
			case R.id.payment_goto_cash_list:
				startActivity(new Intent(this, GroupCashActivity.class));
				break;
			case R.id.payment_goto_goods_list:
				startActivity(new Intent(this, GroupOrderActivity.class));
				break;
			case R.id.payment_goto_continue:
				finish();
				break;
			case R.id.titlebar_return:
				finish();
				break;
			// The share action only becomes visible in initSuccessCashView. By then
			// gainOrderDetail has already set order and cashCodes.
			case R.id.titlebar_action:
				Intent intent = new Intent(this, CashShareActivity.class);
				intent.putExtra("groupId", order.groupId);
				intent.putExtra("cashCodes", cashCodes);
				startActivity(intent);
				break;

		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checking one box unchecks the other. The resulting setChecked(false) calls this listener
		// again with isChecked false, which does nothing, so there is no loop; both boxes may end
		// up unchecked.
		switch (buttonView.getId()) {
			case R.id.payment_alipay_checkbox:
				if (isChecked) {
					cb_card.setChecked(false);
				}
				break;
			case R.id.payment_card_checkbox:
				if (isChecked) {
					cb_alipay.setChecked(false);
				}
				break;
		}
	}

	/**
	 * 点击支付，isAliPay为true使用手机客户端支付，false使用手机卡支付
	 */
	private void doPayment(final boolean isAliPay) {
		// Disabling the button blocks a second tap while the request is pending. Both callbacks
		// enable it again.
		btn_pay.setEnabled(false);
		OrderPayHttpIn in = new OrderPayHttpIn();
		in.addData("userId", UserData.getInstance().id, true);
		in.addData("mobilePhone", UserData.getInstance().telephone, true);
		in.addData("orderId", orderId, true);
		in.setActionListener(new HttpIn.ActionListener<OrderPayHttpOut>() {
			@Override
			public void onSuccess(OrderPayHttpOut result) {
				PayActivity.this.result = result;
				if (result.status) {  //支付申请已经成功
					if (isAliPay) {
						alipayApp();
					} else {
						postWeb();
					}
				} else {  //支付申请失败
					Tools.showToast(result.errInfo);
				}
				// The button comes back as soon as the next step has started, not when the payment
				// itself has finished.
				btn_pay.setEnabled(true);
			}

			@Override
			public void onFailure(String errInfo, JSONObject jsonObject) {
				btn_pay.setEnabled(true);
				Tools.showToast(errInfo);
			}
		});
		HttpClient.post(in);
	}


	/**
	 * The handler is static and holds only a weak reference, so queued messages do not keep a
	 * closed activity alive. Messages that arrive after the activity is gone are dropped.
	 */
	static class AlipayHandler extends Handler {
		WeakReference<PayActivity> mActivity;

		AlipayHandler(PayActivity activity) {
			mActivity = new WeakReference<PayActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			PayActivity activity = mActivity.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
				case SDK_PAY_FLAG: {
					// msg.obj is the raw string returned by PayTask.pay in alipayApp.
					PayResult payResult = new PayResult((String) msg.obj);
					String resultStatus = payResult.getResultStatus();
					// 判断resultStatus 为“9000”则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						activity.checkPayment();
					} else {
						// “8000”代表支付结果还在等待确认
						if (TextUtils.equals(resultStatus, "8000")) {
							Tools.showToast("支付结果确认中");
						} else {
							// 其他值判断为支付失败
							Tools.showToast("支付失败");
						}
					}
					break;
				}
				case SDK_CHECK_FLAG: {
					// This message is sent by checkAlipayAppExist. true pays through the SDK;
					// false falls back to the web page flow in alipayWeb.
					boolean b = (Boolean) msg.obj;
					if (b) {
						activity.alipayApp();
					} else {
						activity.alipayWeb();
					}
					break;
				}
			}
		}
	}

	/**
	 * 检查是否存在支付宝账户
	 */
	private void checkAlipayAppExist() {
		// The account check runs on a new thread. Its boolean is boxed into msg.obj and read on
		// the main thread by AlipayHandler, not used here.
		Runnable checkRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask payTask = new PayTask(PayActivity.this);
				boolean isExist = payTask.checkAccountIfExist();
				Message msg = new Message();
				msg.what = SDK_CHECK_FLAG;
				msg.obj = isExist;
				mHandler.sendMessage(msg);
			}
		};
		Thread checkThread = new Thread(checkRunnable);
		checkThread.start();
	}

	/**
	 * 快付客户端支付
	 */
	private void alipayApp() {
		AlipayInfoHttpIn in = new AlipayInfoHttpIn();
		// The URL comes from the order-pay response; this request fetches the pay info string that
		// the SDK needs.
		in.setUrl(result.alipayAppURL);
		in.setActionListener(new HttpIn.ActionListener<AlipayInfoHttpOut>() {
			@Override
			public void onSuccess(AlipayInfoHttpOut result) {
				// PayTask.pay runs on its own thread and its result returns as an SDK_PAY_FLAG
				// message. Inside the runnable, the local result shadows both the callback
				// parameter and the activity field.
				final String payInfo = result.getPayInfo();
				Runnable payRunnable = new Runnable() {
					@Override
					public void run() {
						PayTask alipay = new PayTask(PayActivity.this);
						String result = alipay.pay(payInfo);
						Message msg = new Message();
						msg.what = SDK_PAY_FLAG;
						msg.obj = result;
						mHandler.sendMessage(msg);
					}
				};
				Thread payThread = new Thread(payRunnable);
				payThread.start();
			}

			@Override
			public void onFailure(String errInfo, JSONObject jsonObject) {
				Tools.showToast(errInfo);
			}
		});
		HttpClient.post(in);
	}

	/**
	 * 快付网页端支付
	 */
	private void alipayWeb() {
		// alipayWeb and postWeb launch PaymentActivity with the same extras and differ only in the
		// url. A RESULT_OK reply closes this activity in onActivityResult.
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), PaymentActivity.class);
		intent.putExtra("order", orderId);
		intent.putExtra("serialCode", result.serialCode);
		intent.putExtra("url", result.phoneAlipayUrl);
		intent.putExtra("name", name);
		startActivityForResult(intent, REQUEST_CODE_PAY);
	}

	/**
	 * 银行卡支付
	 */
	private void postWeb() {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), PaymentActivity.class);
		intent.putExtra("order", orderId);
		intent.putExtra("name", name);
		intent.putExtra("serialCode", result.serialCode);
		intent.putExtra("url", result.phoneCardUrl);
		startActivityForResult(intent, REQUEST_CODE_PAY);
	}

	/**
	 * 确定是否支付成功
	 */
	private void checkPayment() {
		CheckPaymentHttpIn in = new CheckPaymentHttpIn();
		// The serial code from the order-pay response identifies the payment to be confirmed.
		in.addData("serialNo", result.serialCode, true);
		in.setActionListener(new HttpIn.ActionListener<CheckPaymentHttpOut>() {
			@Override
			public void onSuccess(CheckPaymentHttpOut result) {
				// A confirmation starts two separate things: the detail request that rebuilds the
				// screen, and a MessageEvent with code 3 that carries the order id and state 1 to
				// DataModel listeners.
				Tools.showToast("支付成功");  //已经支付成功
				gainOrderDetail();

				try {   //通知数据层，数据已经改变
					JSONObject jsonObject = new JSONObject();
					// The order id arrives as a string extra but is put into the JSON as an
					// integer.
					jsonObject.put("ORDER_ID", Integer.parseInt(orderId));
					jsonObject.put("ORDER_STATE", 1);
					DataModel.getInstance().dispatch(new MessageEvent(3, jsonObject));
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(String errInfo, JSONObject jsonObject) {
				// The server's "NOT_FOUND" reply gets a specific message; any other error text is
				// shown as it is.
				if (errInfo.equals("NOT_FOUND")) {
					Tools.showToast("订单不存在，支付失败");
				} else {
					Tools.showToast(errInfo);
				}
			}
		});
		HttpClient.post(in);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other outcome, including the user backing out with RESULT_CANCELED, shows the retry
		// toast and keeps this screen open.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_PAY) {
			finish();
		} else {
			Tools.showToast("支付失败，请重新支付");
		}
	}

	/**
	 * These are filled by gainOrderDetail and read by the success views, the share action and
	 * onItemClick.
	 */
	private Order order;
	private String[] cashCodes;

	private void gainOrderDetail() {
		OrderDetailHttpIn in = new OrderDetailHttpIn();
		in.addData("userId", UserData.getInstance().id, true);
		in.addData("orderId", orderId, true);
		in.setActionListener(new HttpIn.ActionListener<OrderDetailHttpOut>() {
			@Override
			public void onSuccess(OrderDetailHttpOut result) {
				order = result.order;
				// Type 1 leads to the voucher screen and type 2 to the goods screen. Any other
				// type leaves the pay screen as it is.
				if (order.type == 1) {
					cashCodes = result.cashCodes;
					initSuccessCashView();
					combineCashView();
				} else if (order.type == 2) {
					goods = order.goods;
					initSuccessGoodsView();
				}
			}

			@Override
			public void onFailure(String errInfo, JSONObject jsonObject) {
				Tools.showToast(errInfo);
			}
		});
		HttpClient.post(in);
	}


	private Goods goods;

	private void initSuccessGoodsView() {
		// Replacing the content view discards the pay layout, so the old view fields now point at
		// detached views.
		setContentView(R.layout.activity_payment_goods);
		((TextView) findViewById(R.id.titlebar_title)).setText(R.string.activity_payment);

		TextView tv_order_name;
		TextView tv_user_name;
		TextView tv_user_tel;
		TextView tv_address_name;
		TextView tv_order_date;

		tv_order_name = (TextView) findViewById(R.id.order_name);
		tv_order_date = (TextView) findViewById(R.id.order_limit_date);
		tv_user_name = (TextView) findViewById(R.id.item_address_user);
		tv_user_tel = (TextView) findViewById(R.id.item_address_tel);
		tv_address_name = (TextView) findViewById(R.id.item_address_name);

		// endTime is parsed as yyyyMMddHHmmss and formatted again with year, month and day only,
		// so the time part is dropped. If parsing fails, the raw string is shown.
		String formatData = order.endTime;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
			Date endTime = sdf.parse(order.endTime);
			sdf.applyPattern("yyyy年MM月dd日");
			formatData = sdf.format(endTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		tv_order_name.setText(name);
		tv_order_date.setText("有效期至：" + formatData);
		tv_user_name.setText(goods.userName);
		tv_user_tel.setText(goods.userTel);
		tv_address_name.setText(goods.userAddress);

		findViewById(R.id.payment_goto_continue).setOnClickListener(this);
		findViewById(R.id.titlebar_return).setOnClickListener(this);
		findViewById(R.id.payment_goto_goods_list).setOnClickListener(this);
	}


	private TextView tv_order_name;
	private TextView tv_order_date;
	private ListView lv_cashs;
	private View view_single;
	private TextView tv_cash_id;
	private ImageView iv_rqcode;

	/**
	 * This method only looks up the views. combineCashView fills them and must run afterwards.
	 */
	private void initSuccessCashView() {
		setContentView(R.layout.activity_payment_cash);
		((TextView) findViewById(R.id.titlebar_title)).setText(R.string.activity_payment);
		TextView share = (TextView) findViewById(R.id.titlebar_action);
		share.setText("分享");
		share.setVisibility(View.VISIBLE);
		share.setOnClickListener(this);

		tv_order_name = (TextView) findViewById(R.id.order_name);
		tv_order_date = (TextView) findViewById(R.id.order_limit_date);
		lv_cashs = (ListView) findViewById(R.id.payment_cash_mult);
		view_single = findViewById(R.id.payment_cash_single);
		tv_cash_id = (TextView) findViewById(R.id.payment_cash_id);
		iv_rqcode = (ImageView) findViewById(R.id.payment_cash_qrcode);

	}

	private void combineCashView() {
		String formatData = order.endTime;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
			Date endTime = sdf.parse(order.endTime);
			sdf.applyPattern("yyyy年MM月dd日");
			formatData = sdf.format(endTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		findViewById(R.id.titlebar_return).setOnClickListener(this);
		findViewById(R.id.payment_goto_cash_list).setOnClickListener(this);
		findViewById(R.id.payment_goto_continue).setOnClickListener(this);

		tv_order_name.setText(name);
		tv_order_date.setText("有效期至：" + formatData);

		// With no adapter set, the list counts as empty and shows the single-voucher panel
		// instead. That is why only the multi-voucher branch below sets an adapter.
		lv_cashs.setEmptyView(view_single);
		// More than one voucher is shown as a clickable list. Otherwise the first voucher's code
		// is shown with a QR image.
		if (order.cashList.size() > 1) {
			lv_cashs.setAdapter(new BaseAdapter() {
				@Override
				public int getCount() {
					return order.cashList.size();
				}

				@Override
				public Cash getItem(int position) {
					return order.cashList.get(position);
				}

				@Override
				public long getItemId(int position) {
					// The item id is the voucher's own id, not its position.
					return order.cashList.get(position).id;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					Cash cash = getItem(position);
					Holder holder;
					if (convertView == null) {
						convertView = LayoutInflater.from(PayActivity.this).inflate(R.layout.item_payment_cash, parent, false);
						holder = new Holder();
						holder.tv_name = (TextView) convertView.findViewById(R.id.payment_cash_name);
						holder.tv_code = (TextView) convertView.findViewById(R.id.payment_cash_id);
						convertView.setTag(holder);
					} else {
						holder = (Holder) convertView.getTag();
					}
					// Labels are numbered from one with two digits: position 0 shows "团购券01" and
					// position 9 shows "团购券10".
					holder.tv_name.setText("团购券" + String.format("%02d", position + 1));
					holder.tv_code.setText(Tools.getFormatCode(cash.code));
					return convertView;
				}

				class Holder {
					TextView tv_name;
					TextView tv_code;
				}
			});
			lv_cashs.setOnItemClickListener(this);
		} else {
			tv_cash_id.setText(Tools.getFormatCode(order.cashList.get(0).code));
			// The QR content is the prefix "TGQ," followed by the raw voucher code.
			createImage("TGQ," + order.cashList.get(0).code);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only order-level fields are passed, so every row opens the same detail screen whatever
		// its position or id.
		Intent intent = new Intent(this, CashDetailActivity.class);
		intent.putExtra("ORDER_ID", order.id);
		intent.putExtra("GROUP_ID", order.groupId);
		intent.putExtra("GROUP_NAME", order.groupName);
		intent.putExtra("CASH_DEADLINE", order.endTime);
		startActivity(intent);
	}


	private void createImage(String contentStr) {
		try {
			final int QR_WIDTH = 300, QR_HEIGHT = 300;// 二维码图片大小
			// Null or empty content leaves the image view unchanged.
			if (contentStr == null || "".equals(contentStr)) {
				return;
			}
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8"); // 设置字符编码
			// 生成二维矩阵，编码时指定大小
			QRCodeWriter writer = new QRCodeWriter();
			// The UTF-8 hint is applied while encoding, and the matrix is requested at the exact
			// bitmap size.
			BitMatrix matrix = writer.encode(contentStr, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			// Pixels are stored row by row: module (x, y) goes to index y*300+x, so (5, 2) lands
			// at 605. Set modules take the primary colour and clear ones take background_light.
			for (int y = 0; y < QR_HEIGHT; y++) {// 逐行逐列把矩阵转换为像素颜色
				for (int x = 0; x < QR_WIDTH; x++) {
					if (matrix.get(x, y)) {
						pixels[y * QR_WIDTH + x] = getColor(R.color.primary);
					} else {
						pixels[y * QR_WIDTH + x] = getColor(R.color.background_light);
					}
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
			// A WriterException is caught below, and then the image view keeps whatever it showed
			// before.
			iv_rqcode.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

}
