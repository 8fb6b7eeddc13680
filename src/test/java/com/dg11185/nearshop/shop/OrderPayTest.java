/*
 * Covers ordering, vouchers, delivery addresses, payment, coupons and sharing. order() logs in and
 * builds OrderActivity from an intent shaped by deal(), matching the extras the deal page sends.
 * chooseVoucher walks the voucher picker and hands its result back with receiveResult, since
 * separately built activities do not pass results to each other on their own. Tests check both
 * screen text, read with the text, texts and click helpers from ShopTest, and the rows the server
 * stored, read with server.table; lastOrder, newOrder and codes wrap those server calls. The
 * payment tests create orders directly on the server and then open PayActivity or
 * PayResultActivity themselves.
 */
package com.dg11185.nearshop.shop;

import static com.dg11185.nearshop.shop.ShopTest.click;
import static com.dg11185.nearshop.shop.ShopTest.text;
import static com.dg11185.nearshop.shop.ShopTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.android.nearshop.R;
import com.dg11185.nearshop.AppTestCase;
import com.dg11185.nearshop.user.CashDetailActivity;
import com.dg11185.nearshop.user.GroupCashActivity;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OrderPayTest extends AppTestCase {

	/** 团购详情页打开下单页时带的参数 */
	private static Intent deal(int id, String name, float price, int limit, int type) {
		// Only type 3 deals get a support_area, the area that delivery addresses are checked
		// against; the other types carry null.
		return new Intent().putExtra("group_id", id).putExtra("group_name", name).putExtra("price", price)
				.putExtra("limit_num", limit).putExtra("industry_id", 100100).putExtra("area_num", "440004401001")
				.putExtra("group_type", type).putExtra("support_area", type == 3 ? "4400044010" : null);
	}

	private OrderActivity order(Intent intent) throws Exception {
		// Login comes before the build, so the order screen starts with a member signed in; this
		// number belongs to userId 501 on the server.
		login("13800000001");
		return Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
	}

	/** 在可用抵用券页选一张券, 带回下单页 */
	private void chooseVoucher(OrderActivity order, String name) throws Exception {
		order.findViewById(R.id.order_use_voucher).performClick();
		Intent request = shadowOf(order).getNextStartedActivity();
		AvailableVoucherActivity picker = Robolectric.buildActivity(AvailableVoucherActivity.class, request).setup().get();
		// The picker's list view appears only after its load, so the test waits for the view
		// before waiting for rows.
		waitUntil(() -> picker.findViewById(R.id.list) != null);
		ListView list = (ListView) picker.findViewById(R.id.list);
		waitUntil(() -> list.getAdapter().getCount() > 1);
		// indexOf gives -1 when no voucher has that name, and getView(-1) then fails the test.
		click(list, texts(list, R.id.voucher_name).indexOf(name));
		// Choosing a voucher finishes the picker with a result.
		assertTrue(picker.isFinishing());
		// The picker's result code and intent go back to the order screen as if the picker had
		// returned normally.
		shadowOf(order).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	private JSONObject lastOrder() {
		List<JSONObject> orders = server.table("orders");
		// The newest order is the last row; an empty table throws IndexOutOfBoundsException.
		return orders.get(orders.size() - 1);
	}

	private int newOrder(String deal, int quantity) {
		// Creates an order for user 501 without the UI; optInt gives 0 when the reply has no
		// orderId.
		return server.call("groupon/addOrder", "userId", "501", "productId", deal, "quantity", String.valueOf(quantity)).optInt("orderId");
	}

	private List<String> codes(int orderId) throws Exception {
		List<String> l = new ArrayList<>();
		for (JSONObject o : server.table("orders")) {
			if (o.optInt("orderId") != orderId) continue;
			JSONArray cs = o.getJSONArray("couponList");
			// The regex adds a space after each group of four characters except the last, e.g.
			// 000100000001 becomes 0001 0000 0001, matching how the screens show codes.
			for (int i = 0; i < cs.length(); i++) l.add(cs.getJSONObject(i).getString("code").replaceAll("(.{4})(?!$)", "$1 "));
		}
		return l;
	}

	@Test
	public void orderOfTwoWithAVoucherReachesTheServerAndOpensThePayScreen() throws Exception {
		OrderActivity order = order(deal(2001, "蜀香火锅双人套餐", 99f, 5, 2));
		order.findViewById(R.id.order_product_count_plus).performClick();
		// Plus raises the count from 1 to 2: 2 × 99 = 198.00.
		assertEquals("198.00元", text(order, R.id.order_total_price));
		chooseVoucher(order, "广州美食券");
		assertEquals("抵用金额 15元", text(order, R.id.order_voucher_price));
		// 198 − 15 = 183; the payable total shows one decimal, the order total two.
		assertEquals("183.0元", text(order, R.id.order_price));

		order.findViewById(R.id.order_submit).performClick();
		// peek leaves the intent queued, so getNextStartedActivity below still returns it after
		// the server row is read.
		waitUntil(() -> shadowOf(order).peekNextStartedActivity() != null);
		JSONObject stored = lastOrder();
		assertEquals(2, stored.getInt("quantity"));
		assertEquals(198, stored.getDouble("total"), 0);
		assertEquals(183, stored.getDouble("payAmount"), 0);
		// V1003 is the number of the food voucher chosen above.
		assertEquals("V1003", stored.getString("voucherNum"));
		Intent intent = shadowOf(order).getNextStartedActivity();
		// The order id goes to the pay screen as a String extra.
		assertEquals(stored.getString("orderId"), intent.getStringExtra("order"));
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
		assertEquals("蜀香火锅双人套餐", text(pay, R.id.order_name));
		assertEquals("183.0元", text(pay, R.id.pay_money));
	}

	@Test
	public void orderUnderACommaDecimalLocaleOpensThePayScreen() throws Exception {
		Locale locale = Locale.getDefault();
		// Germany uses a comma as decimal separator; the order must still open the pay screen with
		// a price of 99.
		Locale.setDefault(Locale.GERMANY);
		try {
			OrderActivity order = order(deal(2001, "蜀香火锅双人套餐", 99f, 5, 2));
			order.findViewById(R.id.order_submit).performClick();
			waitUntil(() -> shadowOf(order).peekNextStartedActivity() != null);
			Intent intent = shadowOf(order).getNextStartedActivity();
			assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(99f, intent.getFloatExtra("price", 0), 0);
		} finally {
			// Restored in finally so a failing assertion cannot leave later tests in the German
			// locale.
			Locale.setDefault(locale);
		}
	}

	@Test
	public void unavailableVouchersLeaveTheAvailableOnesColours() throws Exception {
		OrderActivity order = order(deal(2001, "蜀香火锅双人套餐", 99f, 5, 2));
		order.findViewById(R.id.order_use_voucher).performClick();
		ActivityController<AvailableVoucherActivity> controller = Robolectric.buildActivity(AvailableVoucherActivity.class, shadowOf(order).getNextStartedActivity()).setup();
		AvailableVoucherActivity picker = controller.get();
		waitUntil(() -> picker.findViewById(R.id.list) != null);
		ListView list = (ListView) picker.findViewById(R.id.list);
		waitUntil(() -> list.getAdapter().getCount() > 1);
		// The price background of the first available row is taken before switching to the
		// unavailable tab.
		GradientDrawable price = (GradientDrawable) list.getAdapter().getView(0, null, list).findViewById(R.id.voucher_price).getBackground();
		picker.findViewById(R.id.voucher_unavailable).performClick();
		// Switching tabs replaces the list view, so the test waits for a different instance.
		waitUntil(() -> picker.findViewById(R.id.list) != list);
		ListView used = (ListView) picker.findViewById(R.id.list);
		assertEquals("不可用", texts(used, R.id.voucher_state).get(0));
		// The drawable taken from the available row is checked after the unavailable rows have
		// been drawn.
		assertEquals(Color.TRANSPARENT, price.getColor().getDefaultColor());
		controller.pause().stop().destroy(); // 返回下单页
	}

	@Test
	public void countStaysWithinOneAndTheLimit() throws Exception {
		OrderActivity order = order(deal(2002, "星光影城单人电影票", 35f, 2, 2));
		order.findViewById(R.id.order_product_count_minus).performClick();
		// Minus at a count of 1 is refused with a toast.
		assertEquals("至少购买1份", ShadowToast.getTextOfLatestToast());
		((EditText) order.findViewById(R.id.order_product_count)).setText("5");
		assertEquals("特价商品，限购2份", ShadowToast.getTextOfLatestToast());
		// Typing 5 is clamped to the limit of 2, and the price follows: 2 × 35 = 70.00.
		assertEquals("2", text(order, R.id.order_product_count));
		assertEquals("70.00元", text(order, R.id.order_price));
	}

	@Test
	public void voucherNoLongerMetAfterLoweringTheCountIsKeptOrDropped() throws Exception {
		OrderActivity order = order(deal(2003, "丽人洗剪吹", 20f, Integer.MAX_VALUE, 2));
		((EditText) order.findViewById(R.id.order_product_count)).setText("3");
		chooseVoucher(order, "满50减10");
		// 3 × 20 = 60, less 10 from the voucher, leaves 50.
		assertEquals("50.0元", text(order, R.id.order_price));
		// Going down to 2 would make the total 40, below the voucher's 50 threshold, so a dialog
		// asks first.
		order.findViewById(R.id.order_product_count_minus).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.shop_dialog_negative).performClick(); // 不改订单
		assertEquals("3", text(order, R.id.order_product_count));
		assertEquals("50.00元", text(order, R.id.order_price));
		order.findViewById(R.id.order_product_count_minus).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.shop_dialog_positive).performClick(); // 改订单, 不用券
		// After confirming, the count is 2 and the voucher is dropped: 2 × 20 = 40.00 with no
		// discount.
		assertEquals("40.00元", text(order, R.id.order_price));

		order.findViewById(R.id.order_submit).performClick();
		waitUntil(() -> shadowOf(order).peekNextStartedActivity() != null);
		assertEquals(40, lastOrder().getDouble("payAmount"), 0);
		// An order without a voucher is stored with an empty voucher number.
		assertEquals("", lastOrder().getString("voucherNum"));
	}

	@Test
	public void deliveredDealNeedsAnAddressInItsArea() throws Exception {
		server.call("memAddress/add", "memberId", "501", "areaNum", "440004403001", "provinceName", "广东省", "cityName", "深圳市",
				"areaName", "福田区", "address", "福华路1号", "contacts", "小王", "mobilePhone", "13800000009", "postCode", "518000");
		// The id of the Guangzhou address is kept to find its row on the server later.
		int gz = server.call("memAddress/add", "memberId", "501", "areaNum", "440004401002", "provinceName", "广东省", "cityName", "广州市",
				"areaName", "越秀区", "address", "北京路1号", "contacts", "小李", "mobilePhone", "13800000008", "postCode", "510030").optInt("id");
		OrderActivity order = order(deal(2004, "进口纯牛奶一箱", 59f, 10, 3));
		order.findViewById(R.id.order_submit).performClick();
		// A delivered deal cannot be submitted until an address is chosen.
		assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());

		order.findViewById(R.id.order_address_content).performClick();
		Intent request = shadowOf(order).getNextStartedActivity();
		AddressPickerActivity picker = Robolectric.buildActivity(AddressPickerActivity.class, request).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.address_picker_list);
		// Two addresses added here plus one the member already had.
		waitUntil(() -> list.getAdapter().getCount() == 3);
		assertEquals(List.of("老王", "小李", "小王"), texts(list, R.id.address_item_user_name));
		click(list, 2); // 深圳的地址不在配送范围
		// The picker stays open when the tapped address is outside the deal's support area.
		assertTrue(!picker.isFinishing());
		click(list, 1);
		assertTrue(picker.isFinishing());
		// Picking appears to move the chosen address to sortNum 1 on the server; the test waits
		// for that before going on.
		waitUntil(() -> server.table("addresses").stream().anyMatch(a -> a.optInt("id") == gz && a.optInt("sortNum") == 1));
		// The result is delivered as RESULT_OK with the picker's own result intent.
		shadowOf(order).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertEquals("小李", text(order, R.id.item_address_user));

		order.findViewById(R.id.order_submit).performClick();
		waitUntil(() -> shadowOf(order).peekNextStartedActivity() != null);
		JSONObject post = lastOrder().getJSONObject("orderPost");
		assertEquals("小李", post.getString("contacts"));
		assertEquals("440004401002", post.getString("postAreaNum"));
		// The address detail is province, city, district and street joined by spaces, then a comma
		// and the postcode.
		assertEquals("广东省 广州市 越秀区 北京路1号, 510030", post.getString("addressDetail"));
	}

	@Test
	public void orderPaidInFullByItsVoucherGoesStraightToItsCoupon() throws Exception {
		OrderActivity order = order(deal(2003, "丽人洗剪吹", 20f, Integer.MAX_VALUE, 2));
		chooseVoucher(order, "洗剪吹抵用券");
		order.findViewById(R.id.order_submit).performClick();
		waitUntil(() -> shadowOf(order).peekNextStartedActivity() != null);
		Intent intent = shadowOf(order).getNextStartedActivity();
		// The voucher covers the whole price, so submitting goes straight to the result screen
		// instead of the pay screen.
		assertEquals(PayResultActivity.class.getName(), intent.getComponent().getClassName());
		PayResultActivity result = Robolectric.buildActivity(PayResultActivity.class, intent).setup().get();
		waitUntil(() -> result.findViewById(R.id.payment_cash_id) != null);
		int orderId = lastOrder().getInt("orderId");
		// The coupon shown is the order's first code, spaced as codes() formats it.
		assertEquals(codes(orderId).get(0), text(result, R.id.payment_cash_id));
		assertEquals("VOUCHER", lastOrder().getString("payMode"));
	}

	@Test
	public void alipayLeftUnpaidByTheStandInShowsTheFailure() throws Exception {
		login("13800000001");
		int orderId = newOrder("2001", 1);
		Intent intent = new Intent().putExtra("name", "蜀香火锅双人套餐").putExtra("order", String.valueOf(orderId)).putExtra("price", 99f);
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
		pay.findViewById(R.id.order_submit).performClick();
		// Submitting without a payment method is refused with a toast.
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
		pay.findViewById(R.id.payment_alipay).performClick();
		pay.findViewById(R.id.order_submit).performClick();
		// With no result queued the Alipay call ends in failure, and the order stays unpaid with
		// status 0.
		waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, lastOrder().getInt("status"));

		PayTask.setNextResult("resultStatus={9000};result={};memo={}"); // 支付宝称已付, 后台未收到
		pay.findViewById(R.id.order_submit).performClick();
		// The app checks the server after Alipay reports success, and an unpaid order is reported
		// as such.
		waitUntil(() -> "此订单未付款".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, lastOrder().getInt("status"));
	}

	@Test
	public void cardPaymentMarkedPaidShowsThePaidOrderAndItsCoupons() throws Exception {
		login("13800000001");
		int orderId = newOrder("2001", 2);
		Intent intent = new Intent().putExtra("name", "蜀香火锅双人套餐").putExtra("order", String.valueOf(orderId)).putExtra("price", 198f);
		PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
		pay.findViewById(R.id.payment_card).performClick();
		pay.findViewById(R.id.order_submit).performClick();
		waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
		PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, shadowOf(pay).getNextStartedActivity()).setup().get();
		WebView web = (WebView) payment.findViewById(R.id.webview_content);
		// The card payment screen loads a web page; the test reads it directly from the server
		// URL.
		String page = shadowOf(web).getLastLoadedUrl();
		assertTrue(new String(new URL(page).openStream().readAllBytes(), "UTF-8").contains("未支付"));

		// The order is marked paid on the server, so the page now holds a refresh link.
		server.markPaid(orderId);
		Matcher refresh = Pattern.compile("url=([^\"]+)").matcher(new String(new URL(page).openStream().readAllBytes(), "UTF-8"));
		assertTrue(refresh.find());
		// The refresh target is handed to the WebViewClient as if the web view had navigated to
		// it.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, refresh.group(1));
		waitUntil(() -> payment.findViewById(R.id.payment_cash_mult) != null);
		ListView list = (ListView) payment.findViewById(R.id.payment_cash_mult);
		waitUntil(() -> list.getAdapter() != null);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals(codes(orderId), texts(list, R.id.payment_cash_id));
		// A successful payment sets RESULT_OK for the screen that started this one.
		assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
		payment.findViewById(R.id.payment_goto_cash_list).performClick();
		assertEquals(GroupCashActivity.class.getName(), shadowOf(payment).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aCouponOpensItsDetailWithThatOrdersCoupons() throws Exception {
		login("13800000001");
		int orderId = newOrder("2001", 2);
		// The order is paid before the result screen opens, so it lists the coupons at once.
		server.markPaid(orderId);
		Intent intent = new Intent().putExtra("name", "蜀香火锅双人套餐").putExtra("order", String.valueOf(orderId));
		PayResultActivity result = Robolectric.buildActivity(PayResultActivity.class, intent).setup().get();
		waitUntil(() -> result.findViewById(R.id.payment_cash_mult) != null);
		ListView list = (ListView) result.findViewById(R.id.payment_cash_mult);
		waitUntil(() -> list.getAdapter() != null);
		// Tapping the second coupon opens a detail screen holding every coupon of the order.
		click(list, 1);
		Intent detail = shadowOf(result).getNextStartedActivity();
		assertEquals(CashDetailActivity.class.getName(), detail.getComponent().getClassName());
		CashDetailActivity cash = Robolectric.buildActivity(CashDetailActivity.class, detail).setup().get();
		ListView cashList = (ListView) cash.findViewById(R.id.home_list);
		// Order quantity 2 gives two coupons.
		waitUntil(() -> cashList.getAdapter().getCount() == 2);
		assertEquals(codes(orderId), texts(cashList, R.id.cash_code));
		assertEquals(List.of("蜀香火锅双人套餐", "蜀香火锅双人套餐"), texts(cashList, R.id.cash_name));
	}

	@Test
	public void sharingCouponsSendsTheChosenCodesAndShop() throws Exception {
		Intent intent = new Intent().putExtra("groupId", 2001).putExtra("cashCodes", new String[] { "000100000001", "000100000002" });
		CashShareActivity share = Robolectric.buildActivity(CashShareActivity.class, intent).setup().get();
		waitUntil(() -> share.findViewById(R.id.share_list_shop) != null && ((ListView) share.findViewById(R.id.share_list_shop)).getAdapter() != null);
		share.findViewById(R.id.titlebar_action).performClick();
		// Sharing with no coupon chosen is refused.
		assertEquals("至少选择一张团购券", ShadowToast.getTextOfLatestToast());
		// Chooses the second code only.
		click((ListView) share.findViewById(R.id.share_list_cash), 1);
		share.findViewById(R.id.titlebar_action).performClick();
		// A shop address must also be chosen.
		assertEquals("请选择商家地址", ShadowToast.getTextOfLatestToast());
		ListView shops = (ListView) share.findViewById(R.id.share_list_shop);
		assertEquals(2, shops.getAdapter().getCount());
		click(shops, 1);
		share.findViewById(R.id.titlebar_action).performClick();
		// The share starts a chooser that wraps the send intent in EXTRA_INTENT.
		Intent sent = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The text holds only the chosen code and the shop in the second row.
		assertEquals("【常惠生活】团购券：000100000002。店名：蜀香火锅(江南西店)，地址：江南西路12号，电话：020-84440007。",
				sent.getStringExtra(Intent.EXTRA_TEXT));
	}
}
