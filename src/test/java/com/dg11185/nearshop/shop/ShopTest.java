/*
 * Tests the shop list, deal list, shop page, deal page and review screens. The static helpers
 * text, texts, click and pick are package-visible and OrderPayTest uses them too. texts reads a
 * ListView through its adapter or a plain ViewGroup through its children, and pick taps an entry
 * in the popup a filter tab opens. favored reads the server's favors table for user 501, the
 * member that login("13800000001") signs in. Most tests build an activity, wait on a loaded state,
 * act, and then check texts, server rows or the next started intent.
 */
package com.dg11185.nearshop.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.AppTestCase;
import com.dg11185.nearshop.MainActivity;
import com.dg11185.nearshop.data.ShopData;
import com.dg11185.nearshop.home.SearchActivity;
import com.dg11185.nearshop.map.MapShakeActivity;
import com.dg11185.nearshop.map.ShopMapActivity;
import com.dg11185.nearshop.ui.TabLayout;
import com.dg11185.nearshop.user.LoginActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ShopTest extends AppTestCase {

	/**
	 * Throws ClassCastException if the view is not a TextView and NullPointerException if the id
	 * is absent.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 列表(ListView或LinearList)每行中id所指文字 */
	static List<String> texts(ViewGroup list, int id) {
		List<String> l = new ArrayList<>();
		// For a ListView the adapter count minus footers is used, so header rows are still
		// counted; any other ViewGroup counts each direct child as a row.
		int n = list instanceof ListView ? ((ListView) list).getAdapter().getCount() - ((ListView) list).getFooterViewsCount() : list.getChildCount();
		for (int i = 0; i < n; i++) {
			// A null convertView inflates a fresh row, so off-screen positions can be read too.
			View row = list instanceof ListView ? ((ListView) list).getAdapter().getView(i, null, list) : list.getChildAt(i);
			// Text is trimmed, so surrounding spaces in the layouts do not affect comparisons.
			l.add(((TextView) row.findViewById(id)).getText().toString().trim());
		}
		return l;
	}

	static void click(ListView list, int position) {
		// The row, position and item id match what a real tap would give the click listener.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}

	/** 在筛选栏弹出的列表中选一项 */
	static void pick(int listId, String item) {
		// Reads the most recent popup the application opened, which is the one from the tab
		// clicked just before.
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(listId);
		for (int i = 0; i < list.getCount(); i++) {
			// Entries are matched by their toString text.
			if (list.getItemAtPosition(i).toString().equals(item)) {
				click(list, i);
				return;
			}
		}
		// Fails the test naming the missing entry instead of leaving the list untouched.
		fail("no " + item);
	}

	private boolean favored(String kind, int id) {
		for (JSONObject f : server.table("favors")) {
			// Only user 501's favourites of the given kind and id count.
			if (f.optInt("userId") == 501 && f.optString("kind").equals(kind) && f.optInt("id") == id) return true;
		}
		return false;
	}

	@Test
	public void shopTabListsTheCityShopsOfATradeAndOpensOne() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits for both the content and the city, so the shop tab loads with Guangzhou shops.
		waitUntil(() -> main.findViewById(R.id.view_content).getVisibility() == View.VISIBLE && "广州市".equals(text(main, R.id.titlebar_city)));
		main.check(101); // 首页选了"休闲娱乐"
		waitUntil(() -> main.findViewById(R.id.group_list) != null);
		ListView list = (ListView) main.findViewById(R.id.group_list);
		// Compared as a set, so only which shops appear is checked, not their order.
		waitUntil(() -> new HashSet<>(texts(list, R.id.shop_name)).equals(Set.of("天河星光影城", "越秀欢唱KTV", "海珠星空影院")));
		TabLayout tabs = (TabLayout) main.findViewById(R.id.group_tab);
		// The first tab shows the trade chosen on the home screen.
		assertEquals("休闲娱乐", ((TextView) tabs.getChildAt(0)).getText().toString());

		tabs.getChildAt(0).performClick();
		pick(R.id.tab_list, "美食");
		pick(R.id.tab_sub_list, "西餐");
		// Choosing a category and then a subcategory narrows the list to one shop, and the tab
		// label takes the subcategory's name.
		waitUntil(() -> texts(list, R.id.shop_name).equals(List.of("北京路西餐厅")));
		assertEquals("西餐", ((TextView) tabs.getChildAt(0)).getText().toString());

		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(0);
		main.check(102); // 回首页再选"美容美发"
		waitUntil(() -> texts(list, R.id.shop_name).equals(List.of("丽人美发沙龙")));
		assertEquals("美容美发", ((TextView) tabs.getChildAt(0)).getText().toString());
		click(list, 0);
		// The single beauty shop opens SHOP_ID 1003.
		assertEquals(1003, shadowOf(main).getNextStartedActivity().getIntExtra("SHOP_ID", 0));
	}

	@Test
	public void shopTabFiltersByCountySortAndModeAndOpensSearchAndShake() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> main.findViewById(R.id.view_content).getVisibility() == View.VISIBLE && "广州市".equals(text(main, R.id.titlebar_city)));
		main.check(0);
		waitUntil(() -> main.findViewById(R.id.group_list) != null);
		ListView list = (ListView) main.findViewById(R.id.group_list);
		// All eight Guangzhou shops appear before any filter.
		waitUntil(() -> list.getAdapter().getCount() == 8);
		TabLayout tabs = (TabLayout) main.findViewById(R.id.group_tab);
		tabs.getChildAt(1).performClick();
		pick(R.id.tab_list, "越秀区");
		// The district filter leaves three shops.
		waitUntil(() -> list.getAdapter().getCount() == 3);
		tabs.getChildAt(2).performClick();
		pick(R.id.tab_list, "人均最高");
		// Sorting by highest average price orders the three shops.
		waitUntil(() -> texts(list, R.id.shop_name).equals(List.of("北京路西餐厅", "越秀欢唱KTV", "越秀惠民超市")));
		tabs.getChildAt(3).performClick();
		pick(R.id.tab_list, "优惠"); // 越秀欢唱KTV没有会员优惠
		waitUntil(() -> texts(list, R.id.shop_name).equals(List.of("北京路西餐厅", "越秀惠民超市")));

		main.findViewById(R.id.titlebar_search).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.titlebar_shake).performClick();
		Intent shake = shadowOf(main).getNextStartedActivity();
		assertEquals(MapShakeActivity.class.getName(), shake.getComponent().getClassName());
		assertEquals(1, shake.getIntExtra("mode", 0)); // 优惠搜索地图
	}

	@Test
	public void dealTabListsDealsWithTheirFiltersAndOpensOne() throws Exception {
		// GroupFragment is added to a plain FragmentActivity so the deal list runs without
		// MainActivity.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new GroupFragment()).commit();
		waitUntil(() -> host.findViewById(R.id.group_list) != null);
		ListView list = (ListView) host.findViewById(R.id.group_list);
		waitUntil(() -> list.getAdapter().getCount() == 6); // 广东省在售的团购
		TabLayout tabs = (TabLayout) host.findViewById(R.id.group_tab);
		tabs.getChildAt(2).performClick();
		pick(R.id.tab_list, "价格最低");
		// Lowest price sorts the cheapest deal first.
		waitUntil(() -> texts(list, R.id.group_name).get(0).equals("丽人洗剪吹"));
		tabs.getChildAt(3).performClick();
		pick(R.id.tab_list, "免预约");
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
		// The mode filter leaves five deals in this order.
		waitUntil(() -> texts(list, R.id.group_name).equals(List.of("星光影城单人电影票", "进口纯牛奶一箱", "南山KTV欢唱3小时", "蜀香火锅双人套餐", "福田牛排双人餐")));
		click(list, 0);
		// The first deal opens the deal page with productId 2002.
		assertEquals("2002", shadowOf(host).getNextStartedActivity().getStringExtra("productId"));
	}

	/** 滑到底加载第2页: 请求失败后再滑一次, 仍加载该页 */
	private void nextPageAfterAFailure(ListView list) throws Exception {
		System.setProperty("nearshop.api", server.url() + "down/"); // 这次请求失败(404)
		// Scrolling to the last row triggers the page 2 request.
		list.smoothScrollToPosition(list.getAdapter().getCount() - 1);
		waitUntil(() -> "无法连接服务器，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		System.setProperty("nearshop.api", server.url());
		// Returning to the top first means the next scroll reaches the end again and asks for page
		// 2 once more.
		list.smoothScrollToPosition(0);
		waitUntil(() -> list.getFirstVisiblePosition() == 0);
		list.smoothScrollToPosition(list.getAdapter().getCount() - 1);
		// 10 rows from page 1 plus the 11th from page 2 show the failed page was loaded, not
		// skipped.
		waitUntil(() -> list.getAdapter().getCount() == 11);
	}

	@Test
	public void shopTabLoadsAFailedPageOnTheNextScroll() throws Exception {
		for (int i = 1; i <= 3; i++) server.copyShop(1001, 1100 + i, "新店" + i); // 广州11家, 两页
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> main.findViewById(R.id.view_content).getVisibility() == View.VISIBLE && "广州市".equals(text(main, R.id.titlebar_city)));
		main.check(0);
		waitUntil(() -> main.findViewById(R.id.group_list) != null);
		ListView list = (ListView) main.findViewById(R.id.group_list);
		// The first page holds 10 of the 11 shops.
		waitUntil(() -> list.getAdapter().getCount() == 10);
		nextPageAfterAFailure(list);
	}

	@Test
	public void dealTabLoadsAFailedPageOnTheNextScroll() throws Exception {
		for (int i = 1; i <= 5; i++) server.copyDeal(2001, 2100 + i, "新团购" + i); // 广东省11个团购, 两页
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new GroupFragment()).commit();
		waitUntil(() -> host.findViewById(R.id.group_list) != null);
		ListView list = (ListView) host.findViewById(R.id.group_list);
		// The first page holds 10 of the 11 deals.
		waitUntil(() -> list.getAdapter().getCount() == 10);
		nextPageAfterAFailure(list);
	}

	@Test
	public void shopPageShowsTheShopAndStoresItsFavourite() throws Exception {
		login("13800000001");
		Intent intent = new Intent().putExtra("SHOP_ID", 1001);
		ShopDetailActivity page = Robolectric.buildActivity(ShopDetailActivity.class, intent).setup().get();
		waitUntil(() -> page.findViewById(R.id.shop_detail_content).getVisibility() == View.VISIBLE);
		assertEquals("蜀香火锅(天河店)", text(page, R.id.shop_detail_name));
		assertEquals("人均：90元", text(page, R.id.shop_detail_price));
		assertEquals("8.8折", text(page, R.id.shop_detail_discount));
		assertEquals("地址：天河路101号", text(page, R.id.shop_detail_address));
		assertEquals("电话：020-38880001", text(page, R.id.shop_detail_tel));
		assertEquals("营业时间：10:00-23:00", text(page, R.id.shop_detail_time));
		assertEquals("正宗川味火锅", text(page, R.id.shop_detail_resume));
		// The shop starts with no favourites.
		assertEquals("收藏 0", text(page, R.id.shop_detail_favorite));

		page.findViewById(R.id.shop_detail_favorite).performClick();
		waitUntil(() -> text(page, R.id.shop_detail_favorite).equals("已收藏 1"));
		// Shop favourites are stored with kind m1.
		assertTrue(favored("m1", 1001));
		page.findViewById(R.id.shop_detail_favorite).performClick();
		waitUntil(() -> text(page, R.id.shop_detail_favorite).equals("收藏 0"));
		// The second tap removes the favourite on the server.
		assertTrue(!favored("m1", 1001));
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode()); // 收藏列表据此移除该商家

		ShopDetailActivity ktv = Robolectric.buildActivity(ShopDetailActivity.class, new Intent().putExtra("SHOP_ID", 1005)).setup().get();
		waitUntil(() -> ktv.findViewById(R.id.shop_detail_content).getVisibility() == View.VISIBLE);
		assertEquals("", text(ktv, R.id.shop_detail_discount)); // 无会员优惠
	}

	@Test
	public void shopPageOpensItsAlbumDealsReviewsMapAndCall() throws Exception {
		Intent intent = new Intent().putExtra("SHOP_ID", 1001);
		ShopDetailActivity page = Robolectric.buildActivity(ShopDetailActivity.class, intent).setup().get();
		waitUntil(() -> page.findViewById(R.id.shop_detail_content).getVisibility() == View.VISIBLE);
		ViewGroup deals = (ViewGroup) page.findViewById(R.id.shop_detail_group_list);
		// The shop page lists its one deal inline.
		assertEquals(List.of("双人锅底+精选肉菜"), texts(deals, R.id.group_resume));
		deals.getChildAt(0).performClick();
		assertEquals("2001", shadowOf(page).getNextStartedActivity().getStringExtra("productId"));

		page.findViewById(R.id.shop_detail_album).performClick();
		waitUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
		ImageShowActivity album = Robolectric.buildActivity(ImageShowActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
		waitUntil(() -> album.findViewById(R.id.image_name) != null);
		// The album opens on the first of two images.
		assertEquals("1/2", text(album, R.id.image_page));
		assertEquals("门店", text(album, R.id.image_name));
		page.findViewById(R.id.shop_detail_comment_all).performClick();
		Intent comments = shadowOf(page).getNextStartedActivity();
		assertEquals(1001, comments.getIntExtra("ID", 0));
		// The reviews screen gets the shop id with IS_SHOP true.
		assertTrue(comments.getBooleanExtra("IS_SHOP", false));
		page.findViewById(R.id.shop_detail_address).performClick();
		assertEquals(ShopMapActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		page.findViewById(R.id.shop_detail_tel).performClick();
		Intent dial = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The phone tap opens the dialer with the number, not a direct call.
		assertEquals("tel:020-38880001", dial.getDataString());

		page.findViewById(R.id.shop_detail_favorite).performClick(); // 未登录先登录
		assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void dealPageShowsTheDealAndOpensTheOrderScreen() throws Exception {
		login("13800000001");
		GroupDetailActivity page = Robolectric.buildActivity(GroupDetailActivity.class, new Intent().putExtra("productId", "2001")).setup().get();
		waitUntil(() -> page.findViewById(R.id.group_detail_content).getVisibility() == View.VISIBLE);
		assertEquals("蜀香火锅双人套餐", text(page, R.id.group_detail_name));
		assertEquals("￥99.0", text(page, R.id.group_detail_price));
		assertEquals("已售320份", text(page, R.id.group_detail_sales));
		assertEquals(List.of("鸳鸯锅底", "精品肥牛", "手切羊肉"), suitNames(page));
		assertTrue(text(page, R.id.group_detail_rule).contains("购买后90天内有效"));
		// The applicable shops load separately, so the test waits for the all-shops line.
		waitUntil(() -> text(page, R.id.group_detail_shop_all).equals("查看全部2家适用门店"));
		// Only one shop shows inline; the rest are behind the all-shops link.
		assertEquals(List.of("蜀香火锅(江南西店)"), texts((ViewGroup) page.findViewById(R.id.group_detail_shop_list), R.id.group_shop_name));

		page.findViewById(R.id.group_detail_shop_all).performClick();
		GroupShopActivity shops = Robolectric.buildActivity(GroupShopActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
		ListView shopList = (ListView) shops.findViewById(R.id.list);
		waitUntil(() -> shopList.getCount() == 3); // 头部"2店通用"加两家门店
		// Row 2 is the second shop after the header, which opens SHOP_ID 1001.
		click(shopList, 2);
		assertEquals(1001, shadowOf(shops).getNextStartedActivity().getIntExtra("SHOP_ID", 0));

		page.findViewById(R.id.titlebar_action).performClick();
		waitUntil(() -> text(page, R.id.titlebar_action).equals("已收藏"));
		// Deal favourites are stored with kind p.
		assertTrue(favored("p", 2001));

		page.findViewById(R.id.group_detail_buy).performClick();
		waitUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
		Intent order = shadowOf(page).getNextStartedActivity();
		assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals(2001, order.getIntExtra("group_id", 0));
		assertEquals("蜀香火锅双人套餐", order.getStringExtra("group_name"));
		assertEquals(99f, order.getFloatExtra("price", 0), 0);
		assertEquals(5, order.getIntExtra("limit_num", 0));
		assertEquals(2, order.getIntExtra("group_type", 0));
		assertEquals(100100, order.getIntExtra("industry_id", 0));
		// The order intent carries the same extras that deal() builds in OrderPayTest.
		assertEquals("440004401001", order.getStringExtra("area_num"));
	}

	private static List<String> suitNames(Activity page) {
		List<String> l = new ArrayList<>();
		ViewGroup suits = (ViewGroup) page.findViewById(R.id.group_detail_suit_list);
		for (int i = 0; i < suits.getChildCount(); i++) {
			TextView name = (TextView) suits.getChildAt(i).findViewById(R.id.item_group_suit_name);
			// Hidden name views are skipped, so only visible set items count.
			if (name.getVisibility() == View.VISIBLE) l.add(name.getText().toString());
		}
		return l;
	}

	@Test
	public void dealPageBuyNeedsLoginAndOpensTheOrderAtTheLimit() throws Exception {
		GroupDetailActivity page = Robolectric.buildActivity(GroupDetailActivity.class, new Intent().putExtra("productId", "2006")).setup().get();
		waitUntil(() -> page.findViewById(R.id.group_detail_content).getVisibility() == View.VISIBLE);
		page.findViewById(R.id.group_detail_buy).performClick();
		// Buying without login opens the login screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		login("13800000001");
		server.call("groupon/addOrder", "userId", "501", "productId", "2006", "quantity", "1"); // 每人限购1份, 已买过
		page.findViewById(R.id.group_detail_buy).performClick();
		waitUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
		// Having already bought the only allowed unit, the member gets limit_num 0.
		assertEquals(0, shadowOf(page).getNextStartedActivity().getIntExtra("limit_num", -1));
	}

	@Test
	public void reviewsListShowsTheDealAndShopReviewsWithPhotos() throws Exception {
		String order = server.call("groupon/addOrder", "userId", "501", "productId", "2001", "quantity", "1").optString("orderId");
		server.markPaid(Integer.parseInt(order));
		// The order is paid and one coupon used before the review is saved with two photos.
		server.useCoupons(Integer.parseInt(order), 1);
		server.call("groupon/saveComment", "userId", "501", "orderId", order, "productId", "2001", "mainScore", "3",
				"userName", "老王", "cmtContent", "有图有真相", "imgsAddr", "c1.jpg,c2.jpg");
		Intent intent = new Intent().putExtra("ID", 2001).putExtra("IS_SHOP", false);
		CommentActivity deal = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
		ListView list = (ListView) deal.findViewById(R.id.list);
		waitUntil(() -> list.getAdapter().getCount() == 3);
		// The new review with photos comes first, ahead of the two existing ones.
		assertEquals(List.of("有图有真相", "服务好", "分量足"), texts(list, R.id.comment_content));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.comment_image).getVisibility());
		row.findViewById(R.id.comment_image_2).performClick();
		Intent show = shadowOf(deal).getNextStartedActivity();
		// Tapping the second photo opens the viewer at position 1.
		assertEquals(1, show.getIntExtra("POSITION", 0));
		// The viewer reads ShopData.IMAGE_ITEMS, whose second entry is the second photo.
		assertTrue(ShopData.IMAGE_ITEMS.get(1).url.endsWith("c2.jpg"));

		intent = new Intent().putExtra("ID", 1001).putExtra("IS_SHOP", true);
		CommentActivity shop = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
		ListView shopList = (ListView) shop.findViewById(R.id.list);
		waitUntil(() -> shopList.getAdapter().getCount() == 1);
		// The shop's only review shows the shop's reply.
		assertEquals(List.of("谢谢惠顾"), texts(shopList, R.id.comment_response_content));
	}

	@Test
	public void dealPageOfAnUnknownDealShowsTheMessage() throws Exception {
		GroupDetailActivity page = Robolectric.buildActivity(GroupDetailActivity.class, new Intent().putExtra("productId", "9999")).setup().get();
		waitUntil(() -> page.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
		assertEquals("团购不存在", ShadowToast.getTextOfLatestToast());
		// An unknown deal shows the empty view and a toast, and hides the content.
		assertEquals(View.GONE, page.findViewById(R.id.group_detail_content).getVisibility());
	}
}
