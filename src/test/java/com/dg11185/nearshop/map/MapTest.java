/*
 * Drives the map screens end to end under Robolectric. shake() opens the main screen, waits for
 * the Guangzhou title, taps shake and builds MapShakeActivity from the intent that tap started,
 * then waits for markers. Each test then reads the BaiduMap overlays and info windows. markerNames
 * and window click markers in overlay order, so their results follow the order in which the map
 * screen adds markers. The class-level hooks hold one system property for every test here and
 * clear it afterwards. Tests follow the launched intents on to the list, shop, deal and route
 * screens and check the extras those intents carry.
 */
package com.dg11185.nearshop.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.nearshop.R;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.dg11185.nearshop.AppTestCase;
import com.dg11185.nearshop.MainActivity;
import com.dg11185.nearshop.home.ShakeActivity;
import com.dg11185.nearshop.shop.GroupDetailActivity;
import com.dg11185.nearshop.shop.ShopDetailActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MapTest extends AppTestCase {
	/** 广州的商家, 离默认位置由近及远 */
	private static final List<String> NEARBY = Arrays.asList("越秀欢唱KTV", "北京路西餐厅", "越秀惠民超市", "蜀香火锅(江南西店)",
			"海珠星空影院", "丽人美发沙龙", "蜀香火锅(天河店)", "天河星光影城");

	// Robolectric 默认在 setSelection 时同步回调 onItemSelected, 真机是在布局后回调
	@BeforeClass
	public static void realSpinners() {
		// Runs once, before any activity in this class is built, so every test here sees spinner
		// callbacks arrive after layout.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@AfterClass
	public static void defaultSpinners() {
		// Cleared after the class so other test classes in the same JVM get Robolectric's default
		// synchronous callback again.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/** 启动程序, 在首页按摇一摇, 等地图上出现商家 */
	private MapShakeActivity shake() throws Exception {
		// setup() takes the activity through create, start and resume, so its views exist and its
		// first loads have begun.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView city = (TextView) main.findViewById(R.id.titlebar_city);
		// Shake is pressed only after the city has resolved, because NEARBY assumes shops around
		// the default Guangzhou position.
		waitUntil(() -> "广州市".equals(city.getText().toString()));
		main.findViewById(R.id.titlebar_shake).performClick();
		// getNextStartedActivity consumes the intent the shake tap produced, so the map screen
		// gets the extras the main screen put on it.
		MapShakeActivity activity = Robolectric.buildActivity(MapShakeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// Markers are added asynchronously once the shop reply arrives, so the test polls instead
		// of asserting at once.
		waitUntil(() -> !map(activity).getOverlays().isEmpty());
		// The overlays are already non-empty after the first reply, so no overlay check can mark
		// the second reply; a fixed time window is used instead.
		long end = System.currentTimeMillis() + 500; // 两个下拉框初次布局各请求一次, 等第二个回复
		waitUntil(() -> System.currentTimeMillis() > end);
		return activity;
	}

	/**
	 * All three map screens use the same map view id, so this one helper serves shake, shop and
	 * route maps.
	 */
	private static BaiduMap map(Activity activity) {
		return ((MapView) activity.findViewById(R.id.baidu_map_view)).getMap();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** 逐个点标记, 读弹窗里的商家名 */
	private static List<String> markerNames(BaiduMap map) {
		List<String> names = new ArrayList<>();
		// Each overlay is cast to Marker, so this helper only suits screens whose overlays are all
		// markers; the route screen's Polyline would throw ClassCastException.
		for (Overlay marker : map.getOverlays()) {
			// The click replaces the current info window, so the name read next belongs to this
			// marker. The last marker's window stays open when the loop ends.
			map.performMarkerClick((Marker) marker);
			names.add(text(map.getInfoWindow().getView(), R.id.map_shop_name));
		}
		return names;
	}

	/** 点第index个标记, 返回弹窗 */
	private static View window(BaiduMap map, int index) {
		// Index follows overlay order; on the shake screen index 1 is the second entry of NEARBY.
		map.performMarkerClick((Marker) map.getOverlays().get(index));
		return map.getInfoWindow().getView();
	}

	@Test
	public void shakeShowsNearbyShopsOnTheMapAndInTheList() throws Exception {
		MapShakeActivity activity = shake();
		// Marker order matching NEARBY shows the markers are added nearest first.
		assertEquals(NEARBY, markerNames(map(activity)));

		// The list switch starts ShakeActivity instead of changing the map view, so that screen is
		// built from the started intent.
		activity.findViewById(R.id.map_list_switch).performClick();
		ShakeActivity list = Robolectric.buildActivity(ShakeActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		ListView listView = (ListView) list.findViewById(R.id.shake_list);
		List<String> rows = new ArrayList<>();
		// getView with a null convertView inflates a fresh row for each position, so reading text
		// needs no on-screen layout.
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			rows.add(text(listView.getAdapter().getView(i, null, listView), R.id.shop_name));
		}
		assertEquals(NEARBY, rows);
		// Position 2 is the third-nearest shop, which must open its detail page with SHOP_ID 1006.
		listView.performItemClick(listView.getAdapter().getView(2, null, listView), 2, 2);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(ShopDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1006, intent.getIntExtra("SHOP_ID", 0));
	}

	@Test
	public void dealModeShowsShopsWithDealsAndTheirDeals() throws Exception {
		MapShakeActivity activity = shake();
		BaiduMap map = map(activity);
		((Spinner) activity.findViewById(R.id.map_title_mode)).setSelection(0); // 团购
		// Five of the eight shops remain.
		waitUntil(() -> map.getOverlays().size() == 5); // 北京路西餐厅的团购已过期
		// Deal mode hides the list switch but keeps its layout space (INVISIBLE, not GONE).
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.map_list_switch).getVisibility());

		map.performMarkerClick((Marker) map.getOverlays().get(0));
		// The deal window may not be present the moment the marker is clicked, so the test waits
		// for it.
		waitUntil(() -> map.getInfoWindow() != null);
		View window = map.getInfoWindow().getView();
		assertEquals("越秀惠民超市", text(window, R.id.map_group_name));
		ListView deals = (ListView) window.findViewById(R.id.map_group_list);
		// The first deal-mode marker's shop has exactly one current deal.
		assertEquals(1, deals.getAdapter().getCount());
		View row = deals.getAdapter().getView(0, null, deals);
		assertEquals("进口纯牛奶一箱", text(row, R.id.product_name));
		assertEquals("￥ 59.0", text(row, R.id.product_price));
		// The adapter's own item id is passed so the click listener sees what a real tap would
		// give.
		deals.performItemClick(row, 0, deals.getAdapter().getItemId(0));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(GroupDetailActivity.class.getName(), intent.getComponent().getClassName());
		// Deal pages take productId as a String extra, while shop pages take SHOP_ID as an int.
		assertEquals("2004", intent.getStringExtra("productId"));
	}

	@Test
	public void markerWindowOpensTheShopPage() throws Exception {
		MapShakeActivity activity = shake();
		// The second marker's window shows that shop's address, and its detail button must open
		// SHOP_ID 1004.
		View window = window(map(activity), 1);
		assertEquals("北京路66号", text(window, R.id.map_shop_address));
		window.findViewById(R.id.map_shop_detail).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShopDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1004, intent.getIntExtra("SHOP_ID", 0));
	}

	@Test
	public void categoryAndShakingAgainReloadTheMap() throws Exception {
		MapShakeActivity activity = shake();
		BaiduMap map = map(activity);
		((Spinner) activity.findViewById(R.id.map_title_industry)).setSelection(1); // 美食
		// Three food shops out of eight.
		waitUntil(() -> map.getOverlays().size() == 3);
		assertEquals(Arrays.asList("北京路西餐厅", "蜀香火锅(江南西店)", "蜀香火锅(天河店)"), markerNames(map));

		// 再摇: 第2页没有商家, 从第1页重新加载(地图重画, 弹窗关闭)
		activity.findViewById(R.id.map_title_shake).performClick();
		// markerNames left an info window open; its disappearing shows the reload has redrawn the
		// map.
		waitUntil(() -> map.getInfoWindow() == null);
		// The reload from page 1 yields the same three shops in the same order.
		assertEquals(Arrays.asList("北京路西餐厅", "蜀香火锅(江南西店)", "蜀香火锅(天河店)"), markerNames(map));
	}

	@Test
	public void shopMapShowsTheShop() throws Exception {
		ShopDetailActivity shop = Robolectric.buildActivity(ShopDetailActivity.class,
				new Intent().putExtra("SHOP_ID", 1001)).setup().get();
		// The address is tapped only after the shop name is shown, so the tap happens on a loaded
		// page.
		waitUntil(() -> text(shop.getWindow().getDecorView(), R.id.shop_detail_name).length() > 0);
		shop.findViewById(R.id.shop_detail_address).performClick();
		ShopMapActivity activity = Robolectric.buildActivity(ShopMapActivity.class, shadowOf(shop).getNextStartedActivity()).setup().get();
		assertEquals("蜀香火锅(天河店)", text(activity.getWindow().getDecorView(), R.id.titlebar_title));
		BaiduMap map = map(activity);
		// The shop map shows exactly one marker; markerNames leaves its window open for the next
		// step.
		assertEquals(Arrays.asList("蜀香火锅(天河店)"), markerNames(map));

		View window = map.getInfoWindow().getView();
		window.findViewById(R.id.map_shop_route).performClick();
		Intent route = shadowOf(activity).getNextStartedActivity();
		assertEquals(RoutePlanActivity.class.getName(), route.getComponent().getClassName());
		// The route intent carries position 0, the index of the only shop on this map.
		assertEquals(0, route.getIntExtra("position", -1));
		window.findViewById(R.id.map_shop_detail).performClick(); // 回到商家页
		// The detail button returns by finishing the map screen instead of starting a new shop
		// page.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void routeLeadsFromTheMemberToAShakenShop() throws Exception {
		MapShakeActivity activity = shake();
		// Starts a route to the second-nearest shaken shop.
		window(map(activity), 1).findViewById(R.id.map_shop_route).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		RoutePlanActivity route = Robolectric.buildActivity(RoutePlanActivity.class, intent).setup().get();
		BaiduMap map = map(route);
		waitUntil(() -> !map.getOverlays().isEmpty());
		// The route is drawn as a Polyline, which is why markerNames cannot be used on this map.
		assertTrue(map.getOverlays().get(0) instanceof Polyline);
		assertEquals("北京路西餐厅", text(route.getWindow().getDecorView(), R.id.titlebar_title));
		assertEquals("步行约 552 米", text(route.getWindow().getDecorView(), R.id.route_distance));

		RoutePlanSearch.setNextNotFound(); // 没有网络或到不了
		// The same route intent is reused, so only the queued not-found result differs from the
		// first run.
		RoutePlanActivity none = Robolectric.buildActivity(RoutePlanActivity.class, intent).setup().get();
		waitUntil(() -> text(none.getWindow().getDecorView(), R.id.route_distance).equals("未找到步行路线"));
		// A route search that finds nothing leaves the map empty and reports it in the distance
		// text.
		assertTrue(map(none).getOverlays().isEmpty());
	}
}
