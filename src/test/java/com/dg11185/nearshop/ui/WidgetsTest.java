/*
 * Drives the app's custom widgets inside a bare Robolectric activity and checks what each one
 * reports back. The widgets are tab popups that write into a ShopParam, swipe-to-dismiss list
 * rows, a LinearList click listener, a radio-group layout, PayResult parsing and a fixed-ratio
 * image cropper. The static helpers build the host activity, find the newest popup through the
 * application shadow, and synthesise item clicks and touch streams. Each test wires up its own
 * widget, and the class keeps no fields between tests.
 */
package com.dg11185.nearshop.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.alipay.PayResult;
import com.dg11185.cropper.CropImageView;
import com.dg11185.nearshop.AppTestCase;
import com.dg11185.nearshop.MainApp;
import com.dg11185.nearshop.data.CityData;
import com.dg11185.nearshop.data.ShopParam;
import com.dg11185.nearshop.db.dao.CityDao;
import com.dg11185.uilib.LinearList;
import com.dg11185.uilib.SwipeListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WidgetsTest extends AppTestCase {

	/**
	 * Builds a plain Activity through create, start and resume, so that widgets set as its content
	 * have a live window to attach to.
	 */
	private static Activity host() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static ListView openTab(TabLayout tabs, int index, int listId) {
		tabs.getChildAt(index).performClick();
		return (ListView) popup().getContentView().findViewById(listId);
	}

	/**
	 * Robolectric records popups on the application shadow, so this returns whichever popup opened
	 * last; callers must click a tab before reading it.
	 */
	private static PopupWindow popup() {
		return shadowOf((android.app.Application) MainApp.getContext()).getLatestPopupWindow();
	}

	/**
	 * Builds a fresh row view from the adapter instead of using a laid-out child, so any adapter
	 * position can be clicked; the position also serves as the row id.
	 */
	private static void pick(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void tabChoiceLandsInShopParam() {
		// Selecting city 20 first fixes which district list the city tab shows, so that row 1
		// there maps to city id 201.
		CityData.getInstance().syncCurrentCity(CityDao.getInstance().getCity(20));
		Activity activity = host();
		TabLayout tabs = new TabLayout(activity, null);
		activity.setContentView(tabs);
		ShopParam param = new ShopParam(true);
		List<Boolean> updates = new ArrayList<>();
		tabs.initView(new TabLayout.TabParam[] { new TabLayout.TabParam(0, 1, "全部"), new TabLayout.TabParam(1, 2, "全市"),
				new TabLayout.TabParam(2, 2, "离我最近"), new TabLayout.TabParam(4, 1, "筛选") }, param, true);
		// The listener receives one Boolean each time a popup closes; they are collected in order
		// for the final check.
		tabs.setOnDismissListener(updates::add);

		pick(openTab(tabs, 0, R.id.tab_list), 1); // 美食: 展开其小行业
		assertTrue(popup().isShowing());
		pick((ListView) popup().getContentView().findViewById(R.id.tab_sub_list), 1); // 火锅
		assertEquals(100100, param.industryId);
		assertEquals("火锅", ((TextView) tabs.getChildAt(0)).getText().toString());

		pick(openTab(tabs, 1, R.id.tab_list), 1); // 天河区
		assertEquals(201, param.city.id);

		// Row 4 repeats the sort that is already current, so this close is expected to report
		// false.
		pick(openTab(tabs, 2, R.id.tab_list), 4); // 仍是离我最近
		assertEquals("radius", param.orderColumn);

		pick(openTab(tabs, 3, R.id.tab_list), 0); // 免预约, 多选, 关闭时生效
		popup().dismiss();
		assertTrue(param.isNoReserve);
		// There is one entry per closed popup: the sub-industry, the district and the filter
		// change something, while the repeated sort does not.
		assertEquals(Arrays.asList(true, true, false, true), updates);
	}

	/**
	 * Fakes a leftward swipe across one row at its vertical centre: down 10 px from the right
	 * edge, a move every 20 px to the left at 10 ms intervals, then up 10 px from the left edge.
	 */
	private static void swipeLeft(SwipeListView list, int row) {
		View view = list.getChildAt(row);
		float y = view.getTop() + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y, 0));
		for (int x = list.getWidth() - 30; x > 10; x -= 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 10, y, 0));
	}

	@Test
	public void swipedRowDismissedUnlessRefused() throws Exception {
		Activity activity = host();
		SwipeListView list = new SwipeListView(activity, null);
		list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[] { "已完成", "未付款" }));
		list.setSwipeDirection(SwipeListView.SwipeDirection.START);
		list.setSwipingLayout(android.R.id.text1);
		list.enableSwipeToDismiss();
		List<Integer> dismissed = new ArrayList<>();
		list.setDismissCallback((listView, position) -> dismissed.add(position));
		// Only position 0 may be dismissed; a swipe on any other row is refused.
		list.setItemSwipeListener(position -> position == 0);
		activity.setContentView(list);
		// Children exist only after a layout pass, so the touches must wait until both rows are
		// laid out.
		waitUntil(() -> list.getChildCount() == 2);

		// Row 1 is swiped as well, but the listener refuses it.
		swipeLeft(list, 1);
		swipeLeft(list, 0);
		waitUntil(() -> !dismissed.isEmpty());
		// Idling the main looper lets any spring-back animation finish before the refused row's
		// translation is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Arrays.asList(0), dismissed);
		assertEquals(0, list.getChildAt(1).getTranslationX(), 0);
	}

	@Test
	public void linearListReportsRowAndClickedViewId() {
		Activity activity = host();
		LinearList list = new LinearList(activity, null);
		list.setAdapter(new ArrayAdapter<String>(activity, 0, new String[] { "店一", "店二" }) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = activity.getLayoutInflater().inflate(R.layout.item_group_shop, parent, false);
				row.findViewById(R.id.group_shop_tel).setClickable(true); // 如GroupShopAdapter
				return row;
			}
		});
		// Slot 0 receives the position and slot 1 the id that the click listener is given.
		long[] clicked = new long[2];
		list.setOnItemClickListener((parent, view, position, id) -> {
			clicked[0] = position;
			clicked[1] = id;
		});
		// A click on the clickable phone view inside row 1 is expected to report that view's id as
		// the item id, while a click on the row itself reports NO_ID.
		list.getChildAt(1).findViewById(R.id.group_shop_tel).performClick();
		assertArrayEquals(new long[] { 1, R.id.group_shop_tel }, clicked);
		list.getChildAt(0).performClick();
		assertArrayEquals(new long[] { 0, View.NO_ID }, clicked);
	}

	@Test
	public void radioGroupKeepsOneButtonChecked() {
		Activity activity = host();
		activity.setContentView(R.layout.activity_bind_telphone); // uilib.RadioGroup
		activity.findViewById(R.id.check_code).performClick();
		// Clicking one button in the layout must leave the other button in the group unchecked.
		assertTrue(((RadioButton) activity.findViewById(R.id.check_code)).isChecked());
		assertFalse(((RadioButton) activity.findViewById(R.id.check_type)).isChecked());
	}

	@Test
	public void payResultStatus() {
		// The result section carries quotes and a semicolon inside its braces, so the status has
		// to come from its own resultStatus braces rather than from splitting on semicolons.
		assertEquals("8000", new PayResult("memo={处理中};result={partner=\"nearshop\"&sign=\"a;b\"};resultStatus={8000}").getResultStatus());
	}

	/**
	 * Sends a three-event gesture: down, one move straight to the target, then up at the target.
	 */
	private static void drag(View view, float fromX, float fromY, float toX, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	@Test
	public void cropIsSquareAndInsideTheImage() {
		CropImageView crop = new CropImageView(host(), null);
		crop.setFixedAspectRatio(true);
		crop.setImageBitmap(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
		crop.layout(0, 0, 400, 400); // 图片显示为400x267, 裁剪框居中
		// The view is 400 px wide and the image is scaled by 400/300, so 160 bitmap pixels span
		// about 213 screen pixels; centred at 200, that puts the box's bottom-right corner near
		// (306, 306), where the drag below starts.
		Bitmap cropped = crop.getCroppedImage();
		assertEquals(160, cropped.getWidth());
		assertEquals(160, cropped.getHeight());

		drag(crop, 306, 306, 1000, 1000); // 右下角拉到图外: 受图片高度所限
		cropped = crop.getCroppedImage();
		// The image's screen bottom is about 200 + 267/2 = 333. With the top-left corner held near
		// 93, the box can grow to about 240 screen pixels, which is 240 × 300/400 = 180 bitmap
		// pixels.
		assertEquals(180, cropped.getWidth());
		assertEquals(180, cropped.getHeight());
	}
}
