/*
 * Tests the home tab, county and city choice, the trade grid, keyword and deal search with paging,
 * and the action web page, all against the test backend. startInGuangzhou waits until the title
 * reads 广州市 and eight shop rows are loaded. shops reads the shop name of each row after the list
 * headers. click performs an item click with a freshly built row view, its position and its id.
 * Most tests then follow the Intent that was started into the next activity.
 */
package com.dg11185.nearshop.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.AppTestCase;
import com.dg11185.nearshop.MainActivity;
import com.dg11185.nearshop.db.dao.SearchDao;
import com.dg11185.nearshop.shop.GroupDetailActivity;
import com.dg11185.nearshop.shop.ShopDetailActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTestCase {

	/** 启动应用, 等欢迎页结束、定位到广州市并加载首页商家 */
	private MainActivity startInGuangzhou() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The backend seed has eight shops in 广州市, so eight rows means the located city's list has
		// replaced the first one.
		waitUntil(() -> city(activity).equals("广州市") && shops(list(activity)).size() == 8);
		return activity;
	}

	private static String city(Activity activity) {
		return ((TextView) activity.findViewById(R.id.titlebar_city)).getText().toString();
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.home_list);
	}

	/** 列表中商家行的店名 */
	private static List<String> shops(ListView list) {
		List<String> names = new ArrayList<>();
		// Starts after the header rows, so every later row must contain shop_name.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.shop_name)).getText().toString());
		}
		return names;
	}

	private static void click(AdapterView<?> view, int position) {
		// Passes the real view, position and item id so a listener that reads any of them behaves
		// as it would for a touch.
		view.performItemClick(view.getAdapter().getView(position, null, view), position, view.getAdapter().getItemId(position));
	}

	@Test
	public void homeListShowsTheCityShopsAndNextPageOnScroll() throws Exception {
		// Cleared in the finally block, so later tests locate normally.
		System.setProperty("nearshop.city", "北京市"); // 定位到没有数据的城市: 仍为首次的广东省
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			ListView list = list(activity);
			// The first page shows 10 shops. Scrolling to the last row loads the second page,
			// which brings the total to 12, the whole shops table.
			waitUntil(() -> shops(list).size() == 10);
			assertEquals("广东省", city(activity));
			list.smoothScrollToPosition(list.getAdapter().getCount() - 1);
			waitUntil(() -> shops(list).size() == 12);
			List<String> expected = new ArrayList<>();
			server.table("shops").forEach(s -> expected.add(s.optString("merchantName")));
			assertEquals(new HashSet<>(expected), new HashSet<>(shops(list)));
			assertEquals("越秀欢唱KTV", shops(list).get(0)); // 离我最近
			View row = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
			assertEquals("赠送", ((TextView) row.findViewById(R.id.shop_favorable)).getText().toString());
			// Passing the previous row back as convertView checks that a reused row is cleared:
			// row 1 showed "赠送", and the same view bound to row 0 shows "".
			row = list.getAdapter().getView(list.getHeaderViewsCount(), row, list); // 滚动时复用的行
			assertEquals("", ((TextView) row.findViewById(R.id.shop_favorable)).getText().toString());
			click(list, list.getHeaderViewsCount());
			Intent shop = shadowOf(activity).getNextStartedActivity();
			assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
			// The first shop row opens ShopDetailActivity with SHOP_ID 1005.
			assertEquals(1005, shop.getIntExtra("SHOP_ID", 0));
		} finally {
			System.clearProperty("nearshop.city");
		}
	}

	@Test
	public void pullDownReloadsTheListFromPageOne() throws Exception {
		MainActivity activity = startInGuangzhou();
		for (int i = 1; i <= 3; i++) server.copyShop(1001, 1100 + i, "新店" + i); // 广州11家
		View swipe = activity.findViewById(R.id.swipe_container);
		pullDown(swipe);
		// Pulling down reloads from page one, giving 10 rows instead of adding to the 8 shown.
		// Scrolling then fetches the 11th.
		waitUntil(() -> shops(list(activity)).size() == 10);
		list(activity).smoothScrollToPosition(list(activity).getAdapter().getCount() - 1);
		waitUntil(() -> shops(list(activity)).size() == 11);
	}

	private PopupWindow openCounties(MainActivity activity) {
		activity.findViewById(R.id.titlebar_city).performClick();
		// The county chooser opened by the title is read back as the application's latest popup
		// window.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void countyChoiceReloadsTheList() throws Exception {
		MainActivity activity = startInGuangzhou();
		PopupWindow popup = openCounties(activity);
		GridView counties = (GridView) popup.getContentView().findViewById(R.id.city_grid);
		// Position 1 of the county grid is 天河区.
		assertEquals("天河区", counties.getAdapter().getItem(1).toString());
		click(counties, 1);
		// Choosing a county closes the popup and shows the county as the title. The list reloads
		// with that county's three shops.
		assertFalse(popup.isShowing());
		assertEquals("天河区", city(activity));
		waitUntil(() -> shops(list(activity)).size() == 3);
		assertEquals(Arrays.asList("丽人美发沙龙", "蜀香火锅(天河店)", "天河星光影城"), shops(list(activity)));
	}

	@Test
	public void cityPickedInCityPickerBecomesCurrent() throws Exception {
		MainActivity activity = startInGuangzhou();
		PopupWindow popup = openCounties(activity);
		// city_change starts CityPicker. Its result is handed back through receiveResult, since
		// Robolectric does not deliver it between these two activities.
		popup.getContentView().findViewById(R.id.city_change).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		CityPicker picker = Robolectric.buildActivity(CityPicker.class, pick).setup().get();
		ListView cities = (ListView) picker.findViewById(R.id.shake_list);
		click(cities, 0); // 广东省
		assertEquals("深圳市", cities.getAdapter().getItem(1).toString());
		click(cities, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertEquals("深圳市", city(activity));
		ViewPager ads = (ViewPager) activity.findViewById(R.id.advertisement_pager);
		// After the change the ad pager holds the single ad for 深圳市.
		waitUntil(() -> ads.getAdapter().getCount() == 1); // 深圳的广告
		// Seven copies give 深圳市 11 shops: a first page of 10 and a second page of 1.
		for (int i = 1; i <= 7; i++) server.copyShop(1009, 1100 + i, "新店" + i); // 深圳11家, 两页
		popup.dismiss();
		waitUntil(() -> shops(list(activity)).contains("福田影城") && shops(list(activity)).size() == 10);
		list(activity).smoothScrollToPosition(list(activity).getAdapter().getCount() - 1);
		waitUntil(() -> shops(list(activity)).size() == 11);
		// 已选的城市不再被定位到的广州替换
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A new MainActivity is started and all pending messages run, including location, before
		// the title is checked.
		waitUntil(() -> again.findViewById(R.id.view_content).getVisibility() == View.VISIBLE);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("深圳市", city(again));
	}

	@Test
	public void tradeCellOpensTheShopTabOnThatTrade() throws Exception {
		MainActivity activity = startInGuangzhou();
		// Adapter position 2 of the home list is the trade GridView, and its cell 1 is 电影.
		GridView trades = (GridView) list(activity).getAdapter().getView(2, null, list(activity));
		assertEquals("电影", ((TextView) trades.getAdapter().getView(1, null, trades)).getText().toString());
		click(trades, 1);
		// The trade click switches the tab host to "shop", whose group_list then shows only the
		// two cinemas.
		assertEquals("shop", ((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).getCurrentTabTag());
		waitUntil(() -> activity.findViewById(R.id.group_list) != null);
		ListView shopList = (ListView) activity.findViewById(R.id.group_list);
		waitUntil(() -> shops(shopList).size() == 2);
		assertEquals(Arrays.asList("海珠星空影院", "天河星光影城"), shops(shopList));
	}

	private static void search(SearchActivity activity, String text) {
		EditText editor = (EditText) activity.findViewById(R.id.titlebar_editor);
		editor.setText(text);
		// Acts like the keyboard's search key.
		editor.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	@Test
	public void searchFindsShopsByNameAndRecordsTheWord() throws Exception {
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		search(activity, "火锅");
		// A valid search starts an activity, records the keyword and shows it first in the history
		// list.
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent result = shadowOf(activity).getNextStartedActivity();
		assertEquals(Arrays.asList("火锅"), SearchDao.getInstance().getKeywords());
		ListView history = (ListView) activity.findViewById(R.id.search_record);
		assertEquals("火锅", history.getAdapter().getItem(0));
		// Built from the started intent, so it receives the keyword, shows it as its title and
		// lists the two matching shops.
		SearchPrefActivity shops = Robolectric.buildActivity(SearchPrefActivity.class, result).setup().get();
		assertEquals("火锅", ((TextView) shops.findViewById(R.id.titlebar_title)).getText().toString());
		ListView list = (ListView) shops.findViewById(R.id.shake_list);
		assertEquals(Arrays.asList("蜀香火锅(江南西店)", "蜀香火锅(天河店)"), shops(list));
		click(list, 1);
		assertEquals(1001, shadowOf(shops).getNextStartedActivity().getIntExtra("SHOP_ID", 0));
	}

	@Test
	public void clearedKeywordGetsNoLateSuggestions() throws Exception {
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		EditText editor = (EditText) activity.findViewById(R.id.titlebar_editor);
		ListView suggestions = (ListView) activity.findViewById(R.id.search_recommend_list);
		editor.setText("火锅");
		// The keyword is cleared before the suggestion reply arrives. After a second of real time
		// with the looper running, the list must still be empty, so the late reply was dropped.
		// Typing again then brings one suggestion.
		activity.findViewById(R.id.titlebar_clear).performClick(); // 推荐返回前清空
		long end = System.currentTimeMillis() + 1000;
		waitUntil(() -> System.currentTimeMillis() > end);
		assertEquals(0, suggestions.getAdapter().getCount());
		editor.setText("火锅");
		waitUntil(() -> suggestions.getAdapter().getCount() == 1);
	}

	@Test
	public void emptySearchStaysPut() throws Exception {
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		search(activity, "  ");
		// A condition that is already true just runs the looper once.
		waitUntil(() -> true);
		// A keyword of spaces starts nothing and records nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(0, SearchDao.getInstance().getKeywords().size());
	}

	@Test
	public void dealSearchShowsMatchingDeals() throws Exception {
		// The keyword reaches SearchGroupActivity through the action_keyword extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchGroupActivity.class).putExtra("action_keyword", "火锅");
		SearchGroupActivity activity = Robolectric.buildActivity(SearchGroupActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.shake_list);
		waitUntil(() -> list.getAdapter().getCount() > 0);
		TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.group_name);
		assertEquals("蜀香火锅双人套餐", name.getText().toString());
		click(list, 0);
		Intent deal = shadowOf(activity).getNextStartedActivity();
		assertEquals(GroupDetailActivity.class.getName(), deal.getComponent().getClassName());
		// The deal id is passed as the String extra productId.
		assertEquals("2001", deal.getStringExtra("productId"));
	}

	@Test
	public void dealPageThatFailedLoadsOnTheNextScroll() throws Exception {
		// Ten copies plus deal 2001 make 11 deals: a first page of 10 and a second page of 1.
		for (int i = 1; i <= 10; i++) server.copyDeal(2001, 2100 + i, "火锅套餐" + i); // 两页
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchGroupActivity.class).putExtra("action_keyword", "火锅");
		SearchGroupActivity activity = Robolectric.buildActivity(SearchGroupActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.shake_list);
		waitUntil(() -> list.getAdapter().getCount() == 10);
		// Port 1 on the loopback address refuses connections, so the next-page request fails with
		// the network toast. The finally block restores the real address.
		System.setProperty("nearshop.api", "http://127.0.0.1:1/"); // 断网
		try {
			list.smoothScrollToPosition(9);
			waitUntil(() -> "无法连接服务器，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.setProperty("nearshop.api", server.url());
		}
		// Scrolling back to the top and then to the bottom again retries the failed page, bringing
		// the count to 11.
		list.smoothScrollToPosition(0); // 往上再滑回底部
		waitUntil(() -> list.getFirstVisiblePosition() == 0);
		list.smoothScrollToPosition(9);
		waitUntil(() -> list.getAdapter().getCount() == 11);
	}

	@Test
	public void actionPageGivesTheUserOnlyToItsOwnSite() throws Exception {
		login("13800000001");
		ActionListActivity actions = Robolectric.buildActivity(ActionListActivity.class).setup().get();
		ListView list = (ListView) actions.findViewById(R.id.shake_list);
		// The logged-in member sees two actions.
		waitUntil(() -> list.getAdapter().getCount() == 2);
		click(list, 0);
		Intent open = shadowOf(actions).getNextStartedActivity();
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.webview_content);
		String user = "userId=501&userTel=13800000001";
		// The page loads with the member's userId and userTel appended after "?".
		assertEquals(open.getStringExtra("action_url") + "?" + user, shadowOf(web).getLastLoadedUrl());
		// A link on the server's own host is loaded with the user parameters joined by "&", since
		// the link already has a query.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.url() + "page/ktv.html?from=food"); // 本站的链接
		assertEquals(server.url() + "page/ktv.html?from=food&" + user, shadowOf(web).getLastLoadedUrl());
		// A link to another host leaves the WebView on its last URL and is opened through an
		// ACTION_VIEW intent instead.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://news.example/today"); // 其他网站的链接
		assertEquals(server.url() + "page/ktv.html?from=food&" + user, shadowOf(web).getLastLoadedUrl());
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://news.example/today", browser.getDataString());
	}
}
