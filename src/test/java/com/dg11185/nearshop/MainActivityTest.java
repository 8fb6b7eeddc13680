/*
 * Runs MainActivity in Robolectric against the test backend. The tests cover reaching the tabs
 * after start-up, refreshing industries, starting without a server, applying newer city data,
 * forced and optional updates, keeping the shake-sound switch across a restart, and the double
 * back press that exits. start waits until view_content is visible and is the usual entry point.
 * acceptForcedUpdate and openMoreTab are sequences shared by several tests.
 */
package com.dg11185.nearshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.data.CityData;
import com.dg11185.nearshop.data.SettingData;
import com.dg11185.nearshop.db.dao.AdDao;
import com.dg11185.nearshop.db.dao.IndustryDao;
import com.dg11185.nearshop.home.CityPicker;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestCase {

	/**
	 * view_content becoming visible is the sign that the welcome stage has ended and the tabs are
	 * shown.
	 */
	private MainActivity start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> activity.findViewById(R.id.view_content).getVisibility() == View.VISIBLE);
		return activity;
	}

	@Test
	public void startUpReachesTheTabs() throws Exception {
		start();
		assertTrue(IndustryDao.getInstance().getData(101100) != null);
		// Start-up stores the two ads the server has for area 4400044010.
		assertEquals(2, AdDao.getInstance().getAds("4400044010").size());
	}

	@Test
	public void tradesAreFetchedWhenADayOld() throws Exception {
		// An earlier start is recorded and the industry data is replaced by an empty list, so the
		// lookups below pass only if start-up fetched the trades again.
		CityData.getInstance().syncCityVersion(1); // 之前已启动过
		IndustryDao.getInstance().updateDataVersion(new ArrayList<>());
		start();
		assertEquals("电影", IndustryDao.getInstance().getData(101100).name);
		assertEquals("全部行业", IndustryDao.getInstance().getChildren(0).get(0).name);
	}

	@Test
	public void startUpWithoutServerStillShowsTheTabs() throws Exception {
		// The server is stopped before start-up, yet the tabs still appear and a network toast is
		// shown.
		server.stop();
		start();
		assertEquals("无法连接服务器，请检查网络", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newerCityDataIsApplied() throws Exception {
		start(); // 首次只记录地区数据版本
		// Version 2 adds 佛山市 under province 2. The second start applies it, so clicking 广东省 in
		// CityPicker lists it at position 2.
		server.publishAreas(2, "[[22,\"佛山市\",2,\"4400044060\",\"528000\",23.02,113.12]]");
		start();
		ListView cities = (ListView) Robolectric.buildActivity(CityPicker.class).setup().get().findViewById(R.id.shake_list);
		cities.performItemClick(null, 0, 0); // 广东省
		assertEquals("佛山市", cities.getAdapter().getItem(2).toString());
	}

	/** 强制更新: 对话框不可取消, 确定后开始下载, 欢迎页不再前进 */
	private MainActivity acceptForcedUpdate() throws Exception {
		// The server announces version "1.2" with settings that make the dialog non-cancelable,
		// which the test treats as a forced update.
		server.setVersion(3, "1.2", 2);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("存在新版本 1.2", shadowOf(dialog).getTitle().toString());
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After the update is accepted, view_content stays hidden.
		assertTrue(activity.findViewById(R.id.view_content).getVisibility() != View.VISIBLE);
		return activity;
	}

	@Test
	public void forcedUpdateDownloadsTheNewVersion() throws Exception {
		acceptForcedUpdate();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitUntil(() -> !progress.isShowing());
		// The download body is the text "nearshop 1.2", so the progress maximum is its length, 12,
		// and progress ends at that maximum.
		assertEquals("nearshop 1.2".length(), progress.getMax());
		assertEquals(progress.getMax(), progress.getProgress());
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The install intent carries the APK MIME type and points to a file that holds exactly the
		// downloaded bytes.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("nearshop 1.2", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8"));
	}

	@Test
	public void cancellingTheForcedDownloadEndsTheApp() throws Exception {
		MainActivity activity = acceptForcedUpdate();
		// Cancelling the download's progress dialog has to finish the activity.
		ShadowDialog.getLatestDialog().cancel();
		waitUntil(activity::isFinishing);
	}

	private CompoundButton openMoreTab(MainActivity activity) throws Exception {
		((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag("more");
		waitUntil(() -> activity.findViewById(R.id.more_shake_sound) != null);
		return (CompoundButton) activity.findViewById(R.id.more_shake_sound);
	}

	@Test
	public void shakeSoundSwitchIsKeptAfterRestart() throws Exception {
		CompoundButton sound = openMoreTab(start());
		assertTrue(sound.isChecked());
		sound.performClick();
		// Only SettingData is reset, so the unchecked state on the second start must have been
		// written to storage by the click.
		Field instance = SettingData.class.getDeclaredField("instance"); // 重启: 设置从存储重新读取
		instance.setAccessible(true);
		instance.set(null, null);
		assertFalse(openMoreTab(start()).isChecked());
	}

	@Test
	public void moreTabChecksForUpdates() throws Exception {
		MainActivity activity = start();
		openMoreTab(activity);
		TextView version = (TextView) activity.findViewById(R.id.more_version);
		// The app reports version 1.0. The first check therefore toasts that it is up to date, and
		// raising the server to "1.1" makes the second check show a dialog.
		assertEquals("当前版本 1.0", version.getText().toString());
		activity.findViewById(R.id.more_update).performClick();
		waitUntil(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		server.setVersion(2, "1.1", 1);
		activity.findViewById(R.id.more_update).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("存在新版本 1.1", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		// Accepting the optional update starts an activity on a file path ending in
		// nearshop-1.1.apk.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().getPath().endsWith("nearshop-1.1.apk"));
	}

	@Test
	public void backPressedTwiceLeaves() throws Exception {
		MainActivity activity = start();
		activity.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // 三秒后重新计数
		// The earlier press has expired, so this press only starts a new count and the next press
		// finishes the activity.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
