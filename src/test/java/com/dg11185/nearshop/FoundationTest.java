/*
 * Checks the app's data layer against the test backend. It covers the city and industry tables
 * present on first open, an area update published by the server and applied when MainActivity
 * starts, the order of search history, the current city and user surviving a reset of their
 * singletons, and ShakeMode's shake detection with its tone. names turns rows into strings so
 * whole lists can be compared.
 */
package com.dg11185.nearshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;

import com.android.nearshop.R;
import com.dg11185.nearshop.data.CityData;
import com.dg11185.nearshop.data.SettingData;
import com.dg11185.nearshop.data.ShopParam;
import com.dg11185.nearshop.data.UserData;
import com.dg11185.nearshop.db.bean.City;
import com.dg11185.nearshop.db.dao.CityDao;
import com.dg11185.nearshop.db.dao.IndustryDao;
import com.dg11185.nearshop.db.dao.SearchDao;
import com.dg11185.nearshop.mode.ShakeMode;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToneGenerator;

public class FoundationTest extends AppTestCase {

	/**
	 * Compares rows by toString, which the expected lists show to be each row's name.
	 */
	private static List<String> names(List<?> rows) {
		List<String> l = new ArrayList<>();
		for (Object row : rows) l.add(row.toString());
		return l;
	}

	@Test
	public void shippedDataLoadedOnFirstOpen() {
		CityDao dao = CityDao.getInstance();
		// getChildCity(1) gives the provinces; getChildCity(20) gives the districts of city 20,
		// which the lookup below shows is 广州市.
		assertEquals(Arrays.asList("广东省", "湖南省"), names(dao.getChildCity(1)));
		assertEquals(Arrays.asList("天河区", "越秀区", "海珠区"), names(dao.getChildCity(20)));
		City located = dao.getCityByName("广州市");
		assertEquals(20, located.id);
		assertEquals("4400044010", located.area);
		// A city missing from the data gives null rather than an exception.
		assertNull(dao.getCityByName("北京市"));
		assertEquals(Arrays.asList("全部行业", "美食", "休闲娱乐", "美容美发", "购物", "旅游酒店", "生活服务", "其他"),
				names(IndustryDao.getInstance().getChildren(0)));
		assertEquals("电影", IndustryDao.getInstance().getData(101100).name);
	}

	@Test
	public void areaUpdateAppliedOverShippedDataAtStartUp() throws Exception {
		// Version 1 is recorded as if the app had started before. The server then publishes
		// version 2, whose rows 203 and 204 both have parent 20.
		CityData.getInstance().syncCityVersion(1);
		server.publishAreas(2, "[[204,\"白云区\",20,\"440004401004\",\"510400\",23.1578,113.2730],"
				+ "[203,\"海珠新区\",20,\"440004401003\",\"510220\",23.0838,113.3172]]");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> activity.findViewById(R.id.view_content).getVisibility() == View.VISIBLE);
		// Row 203 replaced 海珠区 in place and row 204 was appended, so the three shipped districts
		// become four.
		assertEquals(Arrays.asList("天河区", "越秀区", "海珠新区", "白云区"), names(CityDao.getInstance().getChildCity(20)));
		// The version is held as a float, so it is compared with a delta of 0.
		assertEquals(2f, CityData.getInstance().cityDataVersion, 0);
	}

	@Test
	public void searchHistoryRecentFirstWithoutRepeats() {
		SearchDao dao = SearchDao.getInstance();
		// A repeated keyword moves to the front instead of being stored twice: 火锅, KTV, 火锅 gives
		// [火锅, KTV].
		dao.insertOrUpdate("火锅");
		dao.insertOrUpdate("KTV");
		dao.insertOrUpdate("火锅");
		assertEquals(Arrays.asList("火锅", "KTV"), dao.getKeywords());
		// delete with no argument clears the whole history.
		dao.delete();
		assertTrue(dao.getKeywords().isEmpty());
	}

	@Test
	public void cityAndUserSurviveRestart() throws Exception {
		login("13800000001");
		// City 21 is 深圳市, as checked below; county 211 is stored as the current area.
		CityData.getInstance().syncCurrentCity(CityDao.getInstance().getCity(21));
		CityData.getInstance().syncCurrentCounty(211);
		// Nulling both singletons and the enable flag acts like a restart, so the values read next
		// must come from storage.
		for (Class<?> c : new Class<?>[] { CityData.class, UserData.class }) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		Field enable = UserData.class.getDeclaredField("enable");
		enable.setAccessible(true);
		enable.set(null, false);

		assertEquals("13800000001", UserData.getInstance().telephone); // 如MainActivity启动时
		assertTrue(UserData.isEnable());
		assertEquals("深圳市", CityData.getInstance().currentCity.name);
		assertEquals("440004403001", CityData.getInstance().getCurrentArea().area);
		// ShopParam(true) takes the stored county 211 as its city and the logged-in member's
		// userId.
		ShopParam param = new ShopParam(true);
		assertEquals(211, param.city.id);
		assertEquals(server.member("13800000001").get("userId").toString(), param.userId);
	}

	@Test
	public void shakeFromMovementNotStillness() {
		ShakeMode shakeMode = new ShakeMode();
		int[] shakes = { 0 };
		shakeMode.setOnShakeListener(() -> shakes[0]++);
		shakeMode.start();
		ShadowSensorManager sensors = shadowOf((SensorManager) MainApp.getContext().getSystemService(Context.SENSOR_SERVICE));
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The first two readings are close to gravity alone and do not count. The third, a strong
		// sideways jolt, counts and plays one tone. The fourth, the opposite jolt, arrives inside
		// the 2-second window and is ignored.
		float[][] readings = { { 0, 0, 9.8f }, { 0.5f, 0.3f, 9.9f }, { 24, 6, 9.8f }, { -24, -6, 9.8f } };
		for (float[] r : readings) sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, r).build());
		assertEquals("静止不算, 2秒内的第二次摇动不算", 1, shakes[0]);
		assertEquals(1, ShadowToneGenerator.getPlayedTones().size());

		// Moving the looper clock on by 2 seconds lets the same jolt count again. With the sound
		// setting off it adds a shake but no tone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		SettingData.getInstance().isShakeSound = false;
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, readings[2]).build());
		assertEquals(2, shakes[0]);
		assertEquals("关闭摇一摇声音", 1, ShadowToneGenerator.getPlayedTones().size());
	}
}
