/*
 * Covers the member's order screens against the test server. These are the tabbed order list with
 * paging, paying, refunding and cancelling refunds, reviews with a photo, swipe deletion, coupon
 * codes with QR images, favourites, vouchers and check records. Orders are created through server
 * calls as user 501 after logging in as 13800000001. They are then marked paid or partly used on
 * the server before any screen opens, so each test starts from the state it needs. Screens are
 * built from the intents the previous screen started, and assertions read both view text and the
 * server's stored JSON rows.
 */
package com.dg11185.nearshop.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.AppTestCase;
import com.dg11185.nearshop.shop.PayActivity;
import com.dg11185.nearshop.shop.ShopDetailActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 我的订单、退款、评价、团购券、收藏、抵用券、验证记录 */
public class MyOrdersTest extends AppTestCase {

	/** 会员13800000001下单(未付款), 返回订单号 */
	private int order(int productId, int quantity, String... voucher) throws Exception {
		// Logs in first so that screens opened afterwards belong to the member who owns the order;
		// when no voucher is given, voucherNum is sent empty.
		login("13800000001");
		return server.call("groupon/addOrder", "userId", "501", "productId", String.valueOf(productId), "quantity",
				String.valueOf(quantity), "voucherNum", voucher.length > 0 ? voucher[0] : "").getInt("orderId");
	}

	/**
	 * Creates an unpaid order, then flips it to paid directly on the server, skipping the payment
	 * screens.
	 */
	private int paidOrder(int productId, int quantity) throws Exception {
		int id = order(productId, quantity);
		server.markPaid(id);
		return id;
	}

	/**
	 * Looks up the server's stored order row by id and returns null when none matches.
	 */
	private JSONObject stored(int orderId) {
		for (JSONObject o : server.table("orders")) if (o.optInt("orderId") == orderId) return o;
		return null;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/**
	 * Builds a detached row from the adapter's current data, so it can be read even when that row
	 * is not laid out.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** 按下标签页, 等到显示的列表有rows行 */
	private ListView tab(FragmentActivity activity, int tab, int listId, int rows) throws Exception {
		activity.findViewById(tab).performClick();
		ListView[] list = new ListView[1];
		// Takes the list from each fragment that is visible after the tab click, with the last one
		// found winning, and keeps polling until its adapter holds exactly the expected number of
		// rows, which also waits out loading.
		waitUntil(() -> {
			for (Fragment f : activity.getSupportFragmentManager().getFragments())
				if (f.isVisible()) list[0] = (ListView) f.getView().findViewById(listId);
			return list[0] != null && list[0].getAdapter().getCount() == rows;
		});
		return list[0];
	}

	private ListView orders(GroupOrderActivity activity, int tab, int rows) throws Exception {
		return tab(activity, tab, R.id.order_list, rows);
	}

	/** 手指在列表上从(x0, y0)拖到(x1, y1)后抬起 */
	private void drag(ListView list, float x0, float y0, float x1, float y1) throws Exception {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		// Ten moves 10 ms apart, each s/10 of the way from start to end; the up event comes two
		// seconds after the down.
		for (int s = 1; s <= 10; s++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * s, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * s / 10, y0 + (y1 - y0) * s / 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	/**
	 * Passes only once the wall clock is past now plus ms, polled through waitUntil.
	 */
	private void pause(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		waitUntil(() -> System.currentTimeMillis() > end);
	}

	@Test
	public void paidOrderListedUnderUnusedAndDetailShowsCodes() throws Exception {
		// Two units make two coupons on one paid order, so the detail is expected to list two
		// codes.
		int id = paidOrder(2001, 2);
		GroupOrderActivity activity = Robolectric.buildActivity(GroupOrderActivity.class).setup().get();
		ListView list = orders(activity, R.id.order_tab_unused, 1);
		assertEquals("未消费", text(row(list, 0), R.id.group_order_state));
		list.performItemClick(row(list, 0), 0, 0);
		OrderDetailActivity detail = open(OrderDetailActivity.class, shadowOf(activity).getNextStartedActivity());
		waitUntil(() -> detail.findViewById(R.id.layout_order_detail).getVisibility() == View.VISIBLE);
		ListView codes = (ListView) detail.findViewById(R.id.order_cash_list);
		assertEquals(2, codes.getAdapter().getCount());
		String code = stored(id).getJSONArray("couponList").getJSONObject(0).getString("code");
		// The stored code is grouped in fours with no trailing space; for example 123456789012
		// becomes 1234 5678 9012.
		assertEquals(code.replaceAll("(.{4})(?!$)", "$1 "), text(row(codes, 0), R.id.order_cash_code));
		assertEquals("未使用", text(row(codes, 0), R.id.order_cash_state));
		assertEquals("申请退款", text(detail, R.id.order_operate));
	}

	@Test
	public void ordersLoadTheNextPageAtTheEndOfTheList() throws Exception {
		// Twelve unpaid orders span two pages, and the first load is expected to show ten.
		for (int k = 0; k < 12; k++) order(2003, 1);
		GroupOrderActivity activity = Robolectric.buildActivity(GroupOrderActivity.class).setup().get();
		ListView list = orders(activity, R.id.order_tab_unpaid, 10);
		waitUntil(() -> list.getChildCount() > 0);
		// Drags from near the bottom to near the top up to four times, pausing after each drag,
		// until the second page arrives; the count must then be exactly 12.
		for (int k = 0; k < 4 && list.getAdapter().getCount() < 12; k++) {
			drag(list, 100, list.getHeight() - 20, 100, 20);
			pause(300);
		}
		assertEquals(12, list.getAdapter().getCount());
	}

	@Test
	public void unpaidOrderPaysTheAmountAfterItsVoucher() throws Exception {
		// Voucher V1003 is applied when ordering, so the pay screen shows the amount left after
		// it.
		order(2001, 1, "V1003");
		GroupOrderActivity activity = Robolectric.buildActivity(GroupOrderActivity.class).setup().get();
		View row = row(orders(activity, R.id.order_tab_unpaid, 1), 0);
		assertEquals("付款", text(row, R.id.group_order_action));
		row.findViewById(R.id.group_order_action).performClick();
		PayActivity pay = open(PayActivity.class, shadowOf(activity).getNextStartedActivity());
		assertEquals("84.0元", text(pay, R.id.order_money));
	}

	@Test
	public void ordersPayAndRefundUnderACommaDecimalLocale() throws Exception {
		Locale locale = Locale.getDefault();
		// Under the German default locale, decimals print with a comma, and the expected prices
		// must still arrive intact.
		Locale.setDefault(Locale.GERMANY);
		try {
			int unpaid = order(2001, 1, "V1003");
			int paid = paidOrder(2003, 1);
			GroupOrderActivity activity = Robolectric.buildActivity(GroupOrderActivity.class).setup().get();
			row(orders(activity, R.id.order_tab_unpaid, 1), 0).findViewById(R.id.group_order_action).performClick();
			// Paying from the list passes the amount under the key price, while a refund passes it
			// under PRICE.
			assertEquals(84f, shadowOf(activity).getNextStartedActivity().getFloatExtra("price", 0), 0);
			row(orders(activity, R.id.order_tab_unused, 1), 0).findViewById(R.id.group_order_action).performClick();
			assertEquals(20f, shadowOf(activity).getNextStartedActivity().getFloatExtra("PRICE", 0), 0);
			// The same two actions are repeated from each order's detail screen, opened directly
			// by ORDER_ID.
			for (int id : new int[] { unpaid, paid }) {
				Intent intent = new Intent().setClassName("com.android.nearshop", OrderDetailActivity.class.getName()).putExtra("ORDER_ID", id);
				OrderDetailActivity detail = open(OrderDetailActivity.class, intent);
				waitUntil(() -> detail.findViewById(R.id.layout_order_detail).getVisibility() == View.VISIBLE);
				detail.findViewById(id == unpaid ? R.id.order_operate_pay : R.id.order_operate).performClick();
				assertEquals(id == unpaid ? 84f : 20f, shadowOf(detail).getNextStartedActivity().getFloatExtra(id == unpaid ? "price" : "PRICE", 0), 0);
			}
		} finally {
			// Restores the previous default locale so that later tests do not run under the German
			// one.
			Locale.setDefault(locale);
		}
	}

	@Test
	public void refundAppliedShowsProgressAndOrderMovesToRefunds() throws Exception {
		int id = paidOrder(2001, 2);
		// The controller is kept so the list can be stopped while the refund runs and restarted
		// afterwards.
		ActivityController<GroupOrderActivity> controller = Robolectric.buildActivity(GroupOrderActivity.class).setup();
		GroupOrderActivity activity = controller.get();
		ListView all = orders(activity, R.id.order_tab_all, 1);
		assertEquals("退款", text(row(all, 0), R.id.group_order_action));
		row(all, 0).findViewById(R.id.group_order_action).performClick();
		// Stopping the list here means the later restart takes it back through its lifecycle,
		// where it is expected to refresh the row.
		controller.pause().stop();
		ApplyRefundActivity refund = open(ApplyRefundActivity.class, shadowOf(activity).getNextStartedActivity());
		// Two paid units of product 2001 give a refundable 198.0.
		assertEquals("现金 198.0 元", text(refund, R.id.refund_price));
		refund.findViewById(R.id.refund_reason2).performClick();
		refund.findViewById(R.id.refund_commit).performClick();
		waitUntil(refund::isFinishing);
		assertEquals("申请退款成功", ShadowToast.getTextOfLatestToast());
		// The second reason button stores its own fixed phrase as the reason.
		assertEquals("计划有变，没时间消费", stored(id).getJSONObject("refund").getString("reason"));

		// The finished refund screen has started the progress screen, which is built from that
		// intent.
		RefundProgressActivity progress = open(RefundProgressActivity.class, shadowOf(refund).getNextStartedActivity());
		waitUntil(() -> progress.findViewById(R.id.layout_refund_progress).getVisibility() == View.VISIBLE);
		assertEquals("退款金额：198.00元", text(progress, R.id.refund_progress_price));
		assertEquals("已受理", text(progress, R.id.refund_progress_apply_state));

		controller.restart().start().resume();
		// After the restart, the order shows as under review in the all-orders tab, and the
		// refunds tab offers a cancel action.
		waitUntil(() -> "退款审核中".equals(text(row(all, 0), R.id.group_order_state)));
		assertEquals("取消", text(row(orders(activity, R.id.order_tab_refund, 1), 0), R.id.group_order_action));
	}

	@Test
	public void partlyUsedOrderRefundsTheRestWithAnOwnReason() throws Exception {
		int id = paidOrder(2001, 2);
		// One of the two coupons is used, so only one unit, 99.0, is refundable.
		server.useCoupons(id, 1);
		Intent intent = new Intent().setClassName("com.android.nearshop", OrderDetailActivity.class.getName()).putExtra("ORDER_ID", id);
		ActivityController<OrderDetailActivity> controller = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup();
		OrderDetailActivity detail = controller.get();
		waitUntil(() -> detail.findViewById(R.id.layout_order_detail).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.order_operate).performClick();
		controller.pause().stop();
		ApplyRefundActivity refund = open(ApplyRefundActivity.class, shadowOf(detail).getNextStartedActivity());
		assertEquals("现金 99.0 元", text(refund, R.id.refund_price));
		// The eighth reason takes the free text typed into the other field instead of a fixed
		// phrase.
		refund.findViewById(R.id.refund_reason8).performClick();
		((TextView) refund.findViewById(R.id.refund_reason_other)).setText("临时出差");
		refund.findViewById(R.id.refund_commit).performClick();
		waitUntil(refund::isFinishing);
		JSONObject r = stored(id).getJSONObject("refund");
		assertEquals("临时出差", r.getString("reason"));
		// The amount is stored with two decimals, and the quantity counts only the unused coupon.
		assertEquals("99.00", r.getString("amount"));
		assertEquals(1, r.getInt("quantity"));

		controller.restart().start().resume();
		// Once the detail reloads after the restart, its action button is expected to switch to
		// viewing progress.
		waitUntil(() -> detail.findViewById(R.id.order_operate) != null && "查看进度".equals(text(detail, R.id.order_operate)));
	}

	@Test
	public void refundCancelledFromTheRefundList() throws Exception {
		int id = paidOrder(2001, 2);
		// The refund is filed straight through the server, so the list opens with the order
		// already under review.
		server.call("groupon/refund", "userId", "501", "orderId", String.valueOf(id), "reason", "买多了/买错了");
		GroupOrderActivity activity = Robolectric.buildActivity(GroupOrderActivity.class).setup().get();
		ListView list = orders(activity, R.id.order_tab_refund, 1);
		row(list, 0).findViewById(R.id.group_order_action).performClick();
		// Cancelling resets refundStatus to 0, keeps both units and removes the stored refund.
		waitUntil(() -> stored(id).getInt("refundStatus") == 0);
		assertEquals(2, stored(id).getInt("remainQuantity"));
		assertNull(stored(id).optJSONObject("refund"));
	}

	@Test
	public void refundCancelledFromAllOrdersOffersTheRefundAgain() throws Exception {
		int id = paidOrder(2001, 2);
		server.call("groupon/refund", "userId", "501", "orderId", String.valueOf(id), "reason", "买多了/买错了");
		GroupOrderActivity activity = Robolectric.buildActivity(GroupOrderActivity.class).setup().get();
		ListView list = orders(activity, R.id.order_tab_all, 1);
		assertEquals("退款审核中", text(row(list, 0), R.id.group_order_state));
		row(list, 0).findViewById(R.id.group_order_action).performClick();
		waitUntil(() -> stored(id).getInt("refundStatus") == 0);
		// Re-reading the row from the adapter shows the order back as unused, with the refund
		// action offered again.
		assertEquals("未消费", text(row(list, 0), R.id.group_order_state));
		assertEquals("退款", text(row(list, 0), R.id.group_order_action));
	}

	@Test
	public void refusedRefundCancelRestoresTheRow() throws Exception {
		int id = paidOrder(2001, 2);
		server.call("groupon/refund", "userId", "501", "orderId", String.valueOf(id), "reason", "买多了/买错了");
		GroupOrderActivity activity = Robolectric.buildActivity(GroupOrderActivity.class).setup().get();
		ListView list = orders(activity, R.id.order_tab_refund, 1);
		// The server moves the refund to status 3 after the list has loaded, so the row still
		// offers cancel; the click then only produces a toast, while the row and the stored status
		// stay unchanged.
		server.setRefundStatus(id, 3);
		row(list, 0).findViewById(R.id.group_order_action).performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("退款审核中", text(row(list, 0), R.id.group_order_state));
		assertEquals(3, stored(id).getInt("refundStatus"));
	}

	@Test
	public void usedOrderReviewedWithAPhoto() throws Exception {
		int id = paidOrder(2001, 1);
		// Using the only coupon is expected to move the order under the not-yet-reviewed tab.
		server.useCoupons(id, 1);
		GroupOrderActivity activity = Robolectric.buildActivity(GroupOrderActivity.class).setup().get();
		View row = row(orders(activity, R.id.order_tab_uncomment, 1), 0);
		row.findViewById(R.id.group_order_action).performClick();
		GroupEvaluateActivity evaluate = open(GroupEvaluateActivity.class, shadowOf(activity).getNextStartedActivity());
		assertEquals("口味", text(evaluate, R.id.shop_score1_name));

		evaluate.findViewById(R.id.group_evaluate_image1).performClick();
		// Picks the first item of the photo-source dialog; the activity it starts is then answered
		// with a file URI pointing at a 40x30 PNG written to a temp file.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		File png = File.createTempFile("photo", ".png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		shadowOf(evaluate).receiveResult(shadowOf(evaluate).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(png)));
		// The clear button for photo slot 1 appears once a photo is in place.
		assertEquals(View.VISIBLE, evaluate.findViewById(R.id.group_evaluate_clear1).getVisibility());

		for (int bar : new int[] { R.id.shop_evaluate_score, R.id.shop_taste_score, R.id.shop_environment_score, R.id.shop_service_score })
			((RatingBar) evaluate.findViewById(bar)).setRating(4);
		((TextView) evaluate.findViewById(R.id.shop_evaluate_content)).setText("锅底很香");
		evaluate.findViewById(R.id.submit).performClick();
		waitUntil(evaluate::isFinishing);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// Index 2 is the third row, so the table is expected to hold two comments before this one.
		JSONObject comment = server.table("dealComments").get(2);
		assertEquals(id, comment.getInt("orderId"));
		assertEquals("锅底很香", comment.getString("cmtContent"));
		String addr = comment.getJSONArray("commentImgs").getJSONObject(0).getString("addr");
		// Fetches the uploaded image back from the server's files path to check that the upload
		// stored some bytes.
		try (InputStream in = new URL(server.url() + "files/" + addr).openStream()) {
			assertTrue(in.readAllBytes().length > 0);
		}
	}

	@Test
	public void unpaidOrderSwipedAwayIsDeletedButPaidOneStays() throws Exception {
		int paid = paidOrder(2003, 1);
		// The unpaid order is created last, and the first swipe on the top row removes it, so it
		// is expected to be listed first.
		int unpaid = order(2001, 1);
		GroupOrderActivity activity = Robolectric.buildActivity(GroupOrderActivity.class).setup().get();
		ListView list = orders(activity, R.id.order_tab_all, 2);
		waitUntil(() -> list.getChildCount() == 2);
		// Both drags run along the first row's vertical centre, from right to left across nearly
		// the full width.
		float y = list.getChildAt(0).getHeight() / 2f;
		drag(list, list.getWidth() - 10, y, 10, y);
		waitUntil(() -> stored(unpaid).has("deleted"));
		assertEquals(1, list.getAdapter().getCount());
		drag(list, list.getWidth() - 10, y, 10, y);
		// The paid order, now in the top row, must survive the second swipe: no toast appears, the
		// count stays 1 and no deleted flag is stored.
		pause(1000);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getAdapter().getCount());
		assertFalse(stored(paid).has("deleted"));
	}

	@Test
	public void couponListAndACouponsDetail() throws Exception {
		int id = paidOrder(2001, 2);
		// With one of two coupons used, the list row reports 1 of 2 available and the detail lists
		// only the second code.
		server.useCoupons(id, 1);
		GroupCashActivity cash = Robolectric.buildActivity(GroupCashActivity.class).setup().get();
		ListView list = (ListView) cash.findViewById(R.id.home_list);
		waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("可用 1/2 张", text(row(list, 0), R.id.order_count));
		list.performItemClick(row(list, 0), 0, 0);
		CashDetailActivity detail = open(CashDetailActivity.class, shadowOf(cash).getNextStartedActivity());
		ListView codes = (ListView) detail.findViewById(R.id.home_list);
		// The QR image is set after the row appears, so the wait covers both the row and its
		// drawable.
		waitUntil(() -> codes.getChildCount() == 1 && ((ImageView) codes.getChildAt(0).findViewById(R.id.cash_qrcode)).getDrawable() != null);
		View unused = codes.getChildAt(0);
		assertEquals("有效期至：2099年12月31日", text(unused, R.id.cash_deadline));
		String code = stored(id).getJSONArray("couponList").getJSONObject(1).getString("code");
		// Cash codes get a space after every block, including the last; for example 123456789012
		// becomes 1234 5678 9012 followed by a space.
		assertEquals(code.substring(0, 4) + " " + code.substring(4, 8) + " " + code.substring(8) + " ", text(unused, R.id.cash_code));
		assertNotNull(((ImageView) row(codes, 0).findViewById(R.id.cash_qrcode)).getDrawable());
	}

	/**
	 * Casts the image's drawable to BitmapDrawable, so callers must wait until the QR image has
	 * been set.
	 */
	private static Bitmap qrcode(ListView codes, int child) {
		return ((BitmapDrawable) ((ImageView) codes.getChildAt(child).findViewById(R.id.cash_qrcode)).getDrawable()).getBitmap();
	}

	@Test
	public void couponsPulledAgainAfterUseShowOnlyTheRest() throws Exception {
		int id = paidOrder(2001, 2);
		GroupCashActivity cash = Robolectric.buildActivity(GroupCashActivity.class).setup().get();
		ListView list = (ListView) cash.findViewById(R.id.home_list);
		waitUntil(() -> list.getAdapter().getCount() == 1);
		list.performItemClick(row(list, 0), 0, 0);
		CashDetailActivity detail = open(CashDetailActivity.class, shadowOf(cash).getNextStartedActivity());
		ListView codes = (ListView) detail.findViewById(R.id.home_list);
		waitUntil(() -> codes.getChildCount() == 2 && ((ImageView) codes.getChildAt(1).findViewById(R.id.cash_qrcode)).getDrawable() != null);
		// Keeps row 1's QR bitmap to compare after a refresh moves that code up to row 0.
		Bitmap second = qrcode(codes, 1);
		server.useCoupons(id, 1);
		pullDown(detail.findViewById(R.id.swipe_container));
		waitUntil(() -> codes.getAdapter().getCount() == 1 && codes.getChildCount() == 1);
		String code = stored(id).getJSONArray("couponList").getJSONObject(1).getString("code");
		assertEquals(code.substring(0, 4) + " " + code.substring(4, 8) + " " + code.substring(8) + " ", text(codes.getChildAt(0), R.id.cash_code));
		// Row 0 must end up drawing the second code's QR rather than keeping the first code's
		// image.
		waitUntil(() -> qrcode(codes, 0).sameAs(second));

		server.useCoupons(id, 1);
		pullDown(detail.findViewById(R.id.swipe_container));
		waitUntil(() -> codes.getAdapter().getCount() == 0);
		// Refreshing the list screen as well drops the order once no coupon is left.
		pullDown(cash.findViewById(R.id.swipe_container));
		waitUntil(() -> list.getAdapter().getCount() == 0);
	}

	@Test
	public void favouritesListedAndShopUnfavouritedDropsOut() throws Exception {
		login("13800000001");
		// Favourites two shops and one deal on the server as user 501, so the shops tab should
		// list two rows.
		server.call("behavior/favor", "userId", "501", "merchantId", "1001", "type", "1");
		server.call("behavior/favor", "userId", "501", "merchantId", "1004", "type", "1");
		server.call("groupon/saveFavorites", "userId", "501", "productId", "2005");
		FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		ListView shops = tab(activity, R.id.favorite_tab_shop, R.id.favorite_list, 2);
		assertEquals("北京路西餐厅", text(row(shops, 0), R.id.shop_name));
		assertEquals("赠送", text(row(shops, 0), R.id.favorite_pref_type));

		// Opens row 1 with id 1001. After it is unfavourited on the shop screen, its result is
		// handed back and only the other shop remains.
		shops.performItemClick(row(shops, 1), 1, 1001);
		Intent open = shadowOf(activity).getNextStartedActivity();
		ShopDetailActivity shop = open(ShopDetailActivity.class, open);
		waitUntil(() -> text(shop, R.id.shop_detail_favorite).startsWith("已收藏"));
		shop.findViewById(R.id.shop_detail_favorite).performClick();
		waitUntil(() -> text(shop, R.id.shop_detail_favorite).startsWith("收藏"));
		shadowOf(activity).receiveResult(open, shadowOf(shop).getResultCode(), null);
		assertEquals(1, shops.getAdapter().getCount());
		assertEquals("北京路西餐厅", text(row(shops, 0), R.id.shop_name));

		ListView deals = tab(activity, R.id.favorite_tab_group, R.id.favorite_list, 1);
		assertEquals("福田牛排双人餐", text(row(deals, 0), R.id.group_name));
	}

	@Test
	public void vouchersListedWithTheirStates() throws Exception {
		login("13800000001");
		VouchersActivity activity = Robolectric.buildActivity(VouchersActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.list);
		// The member is expected to hold five vouchers on the server; rows 0, 3 and 4 cover the
		// unused, expired and used states.
		waitUntil(() -> list.getAdapter().getCount() == 5);
		assertEquals("满50减10", text(row(list, 0), R.id.voucher_name));
		assertEquals("未使用", text(row(list, 0), R.id.voucher_state));
		assertEquals("已过期", text(row(list, 3), R.id.voucher_state));
		assertEquals("已使用", text(row(list, 4), R.id.voucher_state));
		// A used voucher shows its date of use in the deadline field.
		assertEquals("使用日期：2025-01-01", text(row(list, 4), R.id.voucher_deadline));
		activity.findViewById(R.id.titlebar_action).performClick();
		assertEquals(VoucherHelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void checkRecordOpenedAndShopReviewed() throws Exception {
		login("13800000001");
		CheckRecordActivity records = Robolectric.buildActivity(CheckRecordActivity.class).setup().get();
		ListView list = (ListView) records.findViewById(R.id.record_list);
		waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("蜀香火锅(天河店)", text(row(list, 0), R.id.check_name));
		// Row 0 is clicked with id 1, and the detail it opens shows the discount code and rate.
		list.performItemClick(row(list, 0), 0, 1);
		CheckDetailActivity detail = open(CheckDetailActivity.class, shadowOf(records).getNextStartedActivity());
		waitUntil(() -> detail.findViewById(R.id.check_content).getVisibility() == View.VISIBLE);
		assertEquals("80000001", text(detail, R.id.check_preferential_code));
		assertEquals("8.8折", text(detail, R.id.check_preferential));
		detail.findViewById(R.id.check_go_comment).performClick();
		// The review button on the detail opens the shop review screen, built from the intent it
		// started.
		ShopEvaluateActivity evaluate = open(ShopEvaluateActivity.class, shadowOf(detail).getNextStartedActivity());
		assertEquals("服务", text(evaluate, R.id.shop_score3_name));
		for (int bar : new int[] { R.id.shop_evaluate_score, R.id.shop_taste_score, R.id.shop_environment_score, R.id.shop_service_score })
			((RatingBar) evaluate.findViewById(bar)).setRating(5);
		((TextView) evaluate.findViewById(R.id.shop_evaluate_content)).setText("很好吃");
		evaluate.findViewById(R.id.submit).performClick();
		waitUntil(() -> "成功评论".equals(ShadowToast.getTextOfLatestToast()));
		// Index 1 means one shop comment existed before this one; the check record row is then
		// flagged as commented.
		JSONObject comment = server.table("shopComments").get(1);
		assertEquals(1001, comment.getInt("merchantId"));
		assertEquals("很好吃", comment.getString("content"));
		assertEquals(1, server.table("records").get(0).getInt("isComment"));
	}
}
