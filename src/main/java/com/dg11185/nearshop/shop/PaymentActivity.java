/*
 * Loads a payment page in a WebView. When the page navigates to a URL containing "result=success",
 * it confirms the payment with the server by serial number. On confirmation it sets RESULT_OK for
 * the caller, dispatches an order-state event and requests the order detail. The detail reply
 * replaces the WebView layout with a voucher or goods result screen, chosen by order type. Load
 * errors close the screen. Voucher views are looked up in initSuccessCashView and filled in
 * combineCash, which must come after it.
 */
package com.dg11185.nearshop.shop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.data.UserData;
import com.dg11185.nearshop.mode.DataModel;
import com.dg11185.nearshop.mode.event.MessageEvent;
import com.dg11185.nearshop.net.HttpClient;
import com.dg11185.nearshop.net.HttpIn;
import com.dg11185.nearshop.net.bean.Cash;
import com.dg11185.nearshop.net.bean.Goods;
import com.dg11185.nearshop.net.bean.Order;
import com.dg11185.nearshop.net.support.CheckPaymentHttpIn;
import com.dg11185.nearshop.net.support.CheckPaymentHttpOut;
import com.dg11185.nearshop.net.support.OrderDetailHttpIn;
import com.dg11185.nearshop.net.support.OrderDetailHttpOut;
import com.dg11185.nearshop.user.CashDetailActivity;
import com.dg11185.nearshop.user.GroupCashActivity;
import com.dg11185.nearshop.user.GroupOrderActivity;
import com.dg11185.nearshop.utils.Tools;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private String name;// 名称
	private String orderId;
	/**
	 * Comes from the "serialCode" extra and is the only parameter of the payment check.
	 */
	private String serialCode;
	/**
	 * Comes from the "url" extra and is loaded once in initWebView.
	 */
	private String url;
	private Order order;
	private Goods goods;

	/**
	 * Shown or hidden by WebChromeClient.onProgressChanged according to the page's load progress.
	 */
	private View view_progress;// webview加载进度的显示
	private WebView wv_payment;

	/**
	 * These stay null until initSuccessCashView runs after a confirmed type 1 order.
	 */
	private ListView lv_cashs;
	private View view_single;
	private TextView tv_order_name;// 组团团教名称
	private TextView tv_order_date;// 组团有效期
	private TextView tv_cash_id;// 提货券唯一标示
	private ImageView iv_rqcode;// 二维码

	/**
	 * QR size in pixels, shared by the encoder, the pixel buffer and the bitmap.
	 */
	private static final int QR_WIDTH = 300;
	private static final int QR_HEIGHT = 300;

	/**
	 * Voucher codes from a type 1 detail reply, forwarded to the share screen.
	 */
	private String[] cashCodes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		// Extras must be read first, because initWebView loads url at once.
		initData();
		initWebView();
	}

	private void initData() {
		name = getIntent().getStringExtra("name");
		orderId = getIntent().getStringExtra("order");
		serialCode = getIntent().getStringExtra("serialCode");
		url = getIntent().getStringExtra("url");
	}

	private void initWebView() {
		wv_payment = (WebView) findViewById(R.id.webview_content);
		view_progress = findViewById(R.id.webview_progress);

		// JavaScript is enabled for the payment page. LOAD_DEFAULT uses a valid cached copy and
		// otherwise goes to the network.
		wv_payment.getSettings().setJavaScriptEnabled(true);// 设置WebView可以使用JS
		wv_payment.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		wv_payment.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		wv_payment.loadUrl(url);
		wv_payment.setWebChromeClient(new WebChromeClient() {
			// 设置进度条
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Shows the progress view only when progress is strictly between 10 and 90, and
				// hides it above 90. For example, 50 shows it and 95 hides it. Progress of exactly
				// 90, or of 10 and below, leaves its visibility unchanged.
				if (10 < newProgress && newProgress < 90) {
					if (view_progress.getVisibility() != View.VISIBLE)
						view_progress.setVisibility(View.VISIBLE);
				} else if (newProgress > 90) {
					if (view_progress.getVisibility() != View.GONE)
						view_progress.setVisibility(View.GONE);
				}
			}
		});
		wv_payment.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A success URL is never loaded; it only triggers the server check. Any other URL
				// is loaded into this same WebView. Returning true tells the WebView the
				// navigation was handled here.
				if (url.contains("result=success"))// 支付成功
				{
					checkPayment();// 检测支付结果
				} else {
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Any reported load error ends the payment screen with a network-failure toast.
				Tools.showToast("网络异常,支付失败");
				finish();
			}
		});
	}

	/**
	 * Confirms the payment by serial number asynchronously. Only a successful reply moves on to
	 * the result screens.
	 */
	private void checkPayment() {
		CheckPaymentHttpIn in = new CheckPaymentHttpIn();
		in.addData("serialNo", serialCode, true);
		in.setActionListener(new HttpIn.ActionListener<CheckPaymentHttpOut>() {
			@Override
			public void onSuccess(CheckPaymentHttpOut response) {
				// The WebView is cleared and RESULT_OK is set before the detail request is posted.
				// The event below is dispatched without waiting for the detail reply.
				wv_payment.loadUrl("about:blank");
				Tools.showToast("支付成功");
				setResult(Activity.RESULT_OK);
				gainOrderDetail();
				try {
					JSONObject jsonObject = new JSONObject();
					// orderId must be numeric text here. Otherwise Integer.parseInt throws
					// NumberFormatException, which the JSONException handler does not catch. The
					// event with code 3 carries the order id and state 1.
					jsonObject.put("ORDER_ID", Integer.parseInt(orderId));
					jsonObject.put("ORDER_STATE", 1);
					DataModel.getInstance().dispatch(new MessageEvent(3, jsonObject));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String retInfo, JSONObject jsonObject) {
				// NOT_FOUND gets a fixed message, and any other server text is shown as it is. In
				// both cases the WebView keeps its current page.
				if (retInfo.equals("NOT_FOUND")) {
					Tools.showToast("订单不存在，支付失败");
				} else {
					Tools.showToast(retInfo);
				}
			}
		});
		HttpClient.post(in);
	}

	/**
	 * Posts the detail request for the current user. Type 1 builds the voucher screen and type 2
	 * the goods screen. Other types, or a failed request, leave the WebView layout in place.
	 */
	private void gainOrderDetail() {
		OrderDetailHttpIn in = new OrderDetailHttpIn();
		in.addData("userId", UserData.getInstance().id, true);
		in.addData("orderId", orderId, true);
		in.setActionListener(new HttpIn.ActionListener<OrderDetailHttpOut>() {
			@Override
			public void onSuccess(OrderDetailHttpOut response) {
				order = response.order;
				if (order.type == 1) {
					cashCodes = response.cashCodes;
					initSuccessCashView();
					// initSuccessCashView must run first, because it looks up the views that
					// combineCash fills.
					combineCash();
				} else if (order.type == 2) {
					goods = order.goods;
					initSuccessGoodsView();
				}
			}

			@Override
			public void onFailure(String retInfo, JSONObject jsonObject) {
				Tools.showToast(retInfo);
			}
		});
		HttpClient.post(in);
	}

	private void initSuccessGoodsView() {
		// Swaps out the WebView layout. The views stay local because nothing updates them later,
		// and goods must already hold order.goods.
		setContentView(R.layout.activity_payment_goods);
		((TextView) findViewById(R.id.titlebar_title)).setText(R.string.activity_payment);

		TextView tv_order_name = (TextView) findViewById(R.id.order_name);
		TextView tv_order_date = (TextView) findViewById(R.id.order_limit_date);

		TextView tv_user_name = (TextView) findViewById(R.id.item_address_user);
		TextView tv_user_tel = (TextView) findViewById(R.id.item_address_tel);
		TextView tv_address_name = (TextView) findViewById(R.id.item_address_name);

		// The raw endTime is shown if parsing fails. Otherwise the 14-digit timestamp is cut down
		// to year, month and day.
		String formatData = order.endTime;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
			Date date = formatter.parse(order.endTime);
			formatter.applyPattern("yyyy年MM月dd日");
			formatData = formatter.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		tv_order_name.setText(name);
		tv_order_date.setText("有效期至：" + formatData);
		tv_user_name.setText(goods.userName);
		tv_user_tel.setText(goods.userTel);
		tv_address_name.setText(goods.userAddress);

		// Each button of the new layout needs its listener, because the WebView layout had none of
		// them wired.
		findViewById(R.id.payment_goto_continue).setOnClickListener(this);
		findViewById(R.id.titlebar_return).setOnClickListener(this);
		findViewById(R.id.payment_goto_goods_list).setOnClickListener(this);
	}

	private void initSuccessCashView() {
		// Replaces the WebView layout and keeps the looked-up views in fields for combineCash.
		setContentView(R.layout.activity_payment_cash);
		((TextView) findViewById(R.id.titlebar_title)).setText(R.string.activity_payment);
		TextView tv_share = (TextView) findViewById(R.id.titlebar_action);
		tv_share.setText("分享");
		tv_share.setVisibility(View.VISIBLE);
		tv_share.setOnClickListener(this);

		tv_order_name = (TextView) findViewById(R.id.order_name);
		tv_order_date = (TextView) findViewById(R.id.order_limit_date);
		lv_cashs = (ListView) findViewById(R.id.payment_cash_mult);
		view_single = findViewById(R.id.payment_cash_single);
		tv_cash_id = (TextView) findViewById(R.id.payment_cash_id);
		iv_rqcode = (ImageView) findViewById(R.id.payment_cash_qrcode);
	}

	private void combineCash() {
		// Same date handling as the goods screen: a parse failure keeps the raw endTime.
		String formatData = order.endTime;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
			Date date = formatter.parse(order.endTime);
			formatter.applyPattern("yyyy年MM月dd日");
			formatData = formatter.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		findViewById(R.id.titlebar_return).setOnClickListener(this);
		findViewById(R.id.payment_goto_cash_list).setOnClickListener(this);
		findViewById(R.id.payment_goto_continue).setOnClickListener(this);

		tv_order_name.setText(name);
		tv_order_date.setText("有效期至：" + formatData);
		// Without an adapter (zero or one voucher), the list counts as empty and view_single is
		// shown in its place.
		lv_cashs.setEmptyView(view_single);
		// More than one voucher gives a list. Exactly one fills the single view with its code and
		// QR image. Zero leaves the single view unfilled.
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
					// The voucher id becomes the row id passed to onItemClick.
					return order.cashList.get(position).id;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					Cash item = getItem(position);
					if (convertView == null) {
						convertView = LayoutInflater.from(PaymentActivity.this).inflate(R.layout.item_payment_cash, parent, false);
						Holder holder = new Holder();
						holder.tv_name = (TextView) convertView.findViewById(R.id.payment_cash_name);
						holder.tv_code = (TextView) convertView.findViewById(R.id.payment_cash_id);
						convertView.setTag(holder);
					}

					Holder holder = (Holder) convertView.getTag();
					// Zero-padded 1-based label: position 0 gives 团购券01.
					holder.tv_name.setText("团购券" + String.format("%02d", position + 1));
					holder.tv_code.setText(Tools.getFormatCode(item.code));
					return convertView;
				}

				class Holder {
					TextView tv_name;
					TextView tv_code;
				}
			});
			lv_cashs.setOnItemClickListener(this);
		} else if (order.cashList.size() == 1) {
			tv_cash_id.setText(Tools.getFormatCode(order.cashList.get(0).code));
			// The QR payload is the raw code with a "TGQ," prefix, not the formatted text shown
			// above it.
			createImage("TGQ," + order.cashList.get(0).code);
		}
	}

	/**
	 * Null or empty content returns before encoding. Set modules are drawn in the primary colour,
	 * and an encoding failure is only logged.
	 */
	private void createImage(String contentStr) {
		try {
			if (contentStr == null || "".equals(contentStr)) {
				return;
			}
			// 配置参数
			Hashtable<EncodeHintType, String> hints = new Hashtable<>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			BitMatrix bitMatrix = new QRCodeWriter().encode(contentStr, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
			// Index is y*QR_WIDTH+x. For example, x=5, y=2 gives 605 of the 90000 slots.
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			for (int y = 0; y < QR_HEIGHT; y++) {
				for (int x = 0; x < QR_WIDTH; x++) {
					if (bitMatrix.get(x, y)) {
						pixels[y * QR_WIDTH + x] = getColor(R.color.primary);
					} else {
						pixels[y * QR_WIDTH + x] = getColor(R.color.background_light);
					}
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
			// The stride equals QR_WIDTH because each buffer row maps to one bitmap row.
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
			iv_rqcode.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.payment_goto_cash_list:
			finish();
			startActivity(new Intent(this, GroupCashActivity.class));
			break;
		case R.id.payment_goto_continue:
			finish();
			break;
		case R.id.payment_goto_goods_list:
			finish();
			startActivity(new Intent(this, GroupOrderActivity.class));
			break;
		case R.id.titlebar_return:
			finish();
			break;
		case R.id.titlebar_action:// 分享
			// The share button is only made visible on the voucher screen, after order and
			// cashCodes are set.
			Intent intent = new Intent(this, CashShareActivity.class);
			intent.putExtra("groupId", order.groupId);
			intent.putExtra("cashCodes", cashCodes);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only order-level fields are sent, so the extras are the same for every row.
		Intent intent = new Intent(this, CashDetailActivity.class);
		intent.putExtra("ORDER_ID", order.id);
		intent.putExtra("GROUP_ID", order.groupId);
		intent.putExtra("GROUP_NAME", order.groupName);
		intent.putExtra("CASH_DEADLINE", order.endTime);
		startActivity(intent);
	}
}
