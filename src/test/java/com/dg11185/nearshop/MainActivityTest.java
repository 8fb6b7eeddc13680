package com.dg11185.nearshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.android.nearshop.R;
import com.dg11185.nearshop.db.dao.AdDao;
import com.dg11185.nearshop.db.dao.IndustryDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppTestCase {

	@Test
	public void startUpReachesTheTabs() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		waitUntil(() -> activity.findViewById(R.id.view_content).getVisibility() == View.VISIBLE);
		assertTrue(IndustryDao.getInstance().getData(101100) != null);
		assertEquals(2, AdDao.getInstance().getAds("4400044010").size());
	}
}
