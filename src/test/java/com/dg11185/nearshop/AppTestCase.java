/*
 * Shared base for the Robolectric tests. Before each test it starts a new BackendServer, points
 * the app at it through the "nearshop.api" system property and nulls the static "instance" field
 * of several app singletons, so each test builds them again. It also resets the login flag, the
 * shop caches and the image loader. After each test it stops the server. waitUntil pumps the main
 * looper until a condition holds, pullDown sends a drag gesture, and login fills UserData from a
 * member in the server's seed data.
 */
package com.dg11185.nearshop;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dg11185.nearshop.data.ShopData;
import com.dg11185.nearshop.data.UserData;
import com.dg11185.nearshop.server.BackendServer;
import com.dg11185.nearshop.utils.ImageLoaderConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 测试共用: 每个测试一个后台替身, 复位应用的单例, 等待主线程处理完后台的回复 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected BackendServer server;

	@Before
	public void startBackend() throws Exception {
		server = BackendServer.start();
		System.setProperty("nearshop.api", server.url());
		// Each name is relative to com.dg11185.nearshop and must have a static field named
		// instance, or the reflection throws and every test fails in setup.
		for (String name : new String[] { "data.SettingData", "data.UserData", "data.VersionData", "data.CityData",
				"db.DBHelper", "db.dao.CityDao", "db.dao.IndustryDao", "db.dao.AdDao", "db.dao.SearchDao", "mode.DataModel" }) {
			Field field = Class.forName("com.dg11185.nearshop." + name).getDeclaredField("instance");
			field.setAccessible(true);
			field.set(null, null);
		}
		// The static enable flag goes back to false, so every test starts without a logged-in
		// user.
		Field enable = UserData.class.getDeclaredField("enable");
		enable.setAccessible(true);
		enable.set(null, false);
		ShopData.HOME_ITEMS.clear();
		ShopData.SHAKE_ITEMS.clear();
		// Destroyed and then initialised again with the application context, so no loader state
		// carries over from an earlier test.
		ImageLoader.getInstance().destroy();
		ImageLoaderConfig.initImageLoader(MainApp.getContext());
	}

	@After
	public void stopBackend() {
		server.stop();
	}

	/** 让主线程处理消息(其时钟随真实时间前进), 直到条件成立(最多10秒) */
	protected void waitUntil(Callable<Boolean> condition) throws Exception {
		// The 10-second deadline uses the wall clock, not the looper's clock.
		long end = System.currentTimeMillis() + 10000;
		// Runs work that is already posted first, so a condition that already holds returns
		// without sleeping.
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Sleeps 20 ms of real time so background replies can arrive, then moves the looper
			// forward by the same 20 ms so delayed messages come due at about the real rate.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** 在下拉刷新的容器上向下拉(一串小步移动) */
	protected static void pullDown(View swipe) {
		// The drag runs at the horizontal centre. It goes down at y=50, makes 25 moves from 60 to
		// 300 in 10-pixel steps, each 20 ms after the last, and is released at 300.
		float x = swipe.getWidth() / 2f;
		long t = SystemClock.uptimeMillis();
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 50, 0));
		for (int y = 60; y <= 300; y += 10) {
			swipe.dispatchTouchEvent(MotionEvent.obtain(t, t += 20, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, 300, 0));
	}

	/** 以种子数据中的会员登录(如同LoginActivity登录成功) */
	protected void login(String phone) throws Exception {
		// userId is read with get and toString, so it works whatever JSON type the seed data uses.
		JSONObject member = server.member(phone);
		UserData user = UserData.getInstance();
		user.id = member.get("userId").toString();
		user.telephone = phone;
		user.name = member.optString("userName");
		user.passwordLevel = "中";
		// The user fields are filled before the flag is enabled and syncData is called.
		UserData.enable();
		user.syncData();
	}
}
