/*
 * Runs MainActivity in Robolectric against the test backend and prints the home list, rather than
 * asserting anything. It waits until the tabs are shown, the title reads 广州市 and every cached home
 * shop has an area code starting with 4400044010. It then builds each row of home_list. A GridView
 * row prints as one category line of its cell texts, a row with shop_name prints its name, offer,
 * address and distance, and any other row is skipped.
 */
package com.dg11185.nearshop;

import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.data.ShopData;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * 启动程序(不是测试): 后台替身 + Robolectric中的MainActivity, 等欢迎页的请求和定位完成后打印首页所见.
 * mvn -q test -Dtest=Start
 */
public class Start extends AppTestCase {

	@Test
	public void run() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> activity.findViewById(R.id.view_content).getVisibility() == View.VISIBLE);
		TextView city = (TextView) activity.findViewById(R.id.titlebar_city);
		// 定位后标题先变为广州市, 列表随后才换成广州的商家
		waitUntil(() -> "广州市".equals(city.getText().toString()) && !ShopData.HOME_ITEMS.isEmpty()
				&& ShopData.HOME_ITEMS.stream().allMatch(shop -> shop.areaCode.startsWith("4400044010")));
		System.out.println("后台替身: " + server.url());
		System.out.println("城市: " + city.getText());
		ListView list = (ListView) activity.findViewById(R.id.home_list);
		ListAdapter adapter = list.getAdapter();
		// Each row is built with a null convertView, so every row is freshly inflated and none is
		// reused.
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (row instanceof GridView) {
				GridView grid = (GridView) row;
				StringBuilder cells = new StringBuilder();
				for (int j = 0; j < grid.getAdapter().getCount(); j++) {
					cells.append(' ').append(((TextView) grid.getAdapter().getView(j, null, grid)).getText());
				}
				System.out.println("分类:" + cells);
			} else if (row.findViewById(R.id.shop_name) != null) {
				System.out.println("商家: " + ((TextView) row.findViewById(R.id.shop_name)).getText() + " | "
						+ ((TextView) row.findViewById(R.id.shop_favorable)).getText() + " | "
						+ ((TextView) row.findViewById(R.id.shop_address)).getText() + " | "
						+ ((TextView) row.findViewById(R.id.shop_distance)).getText());
			}
		}
	}
}
