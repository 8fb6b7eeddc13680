/*
 * Robolectric tests that drive the account screens end to end: login and logout from the user tab,
 * registration, password reset and change, renaming, portrait upload, phone binding, addresses,
 * vouchers and favourites. Each test either builds an activity directly or reaches it by reading
 * the intent the previous screen started, then types into fields, clicks views and checks toasts,
 * view text, UserData and the records kept by the inherited server. When a child screen reports
 * back, the test peeks the launching intent before next consumes it. It then hands that intent to
 * receiveResult with the child's result code and data, which drives the parent's onActivityResult.
 * Asynchronous work is awaited by polling with waitUntil or waitToast, or by idling the main
 * looper, before any assertion.
 */
package com.dg11185.nearshop.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.AppTestCase;
import com.dg11185.nearshop.MainActivity;
import com.dg11185.nearshop.data.UserData;
import com.dg11185.nearshop.db.bean.City;
import com.dg11185.nearshop.db.dao.CityDao;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UserTest extends AppTestCase {

	/**
	 * Sets the text of an EditText found by id. A view of any other type fails with
	 * ClassCastException.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Works for any TextView subclass, including EditText, so it reads both labels and input
	 * fields.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Takes the next started intent off the activity's queue, asserts that it targets the expected
	 * class and builds that class with the same intent, so the new screen sees the extras the
	 * caller set. Because the intent is consumed here, any test that later needs it for
	 * receiveResult must peek it first.
	 */
	private <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Polls until the newest toast has exactly this text. When no toast has been shown, the latest
	 * text is null and equals returns false, so polling simply goes on.
	 */
	private void waitToast(String text) throws Exception {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Opens the main screen, waits until its content view becomes visible, switches the tab host
	 * to the "user" tab and waits for that fragment to be attached. Tests can therefore read
	 * user-tab views off the returned activity right away.
	 */
	private FragmentActivity userTab() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> main.findViewById(R.id.view_content).getVisibility() == View.VISIBLE);
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("user");
		waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("user") != null);
		return main;
	}

	/**
	 * With no one logged in, the user tab shows its placeholder name, and the e-card entry shows a
	 * toast and starts LoginActivity instead of its own screen.
	 */
	@Test
	public void entryWhileLoggedOutOpensLogin() throws Exception {
		FragmentActivity main = userTab();
		assertEquals("点击登录", text(main, R.id.user_name));
		main.findViewById(R.id.my_e_card).performClick();
		assertEquals("请先登陆.", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginThenLogout() throws Exception {
		FragmentActivity main = userTab();
		main.findViewById(R.id.user_edit).performClick();
		// Peeked rather than taken, so that next can still consume it and it remains available for
		// the receiveResult call further down.
		Intent toLogin = shadowOf(main).peekNextStartedActivity();
		LoginActivity login = next(main, LoginActivity.class);
		type(login, R.id.login_tel, "13800000001");
		type(login, R.id.login_password, "123456");
		login.findViewById(R.id.login).performClick();
		waitUntil(login::isFinishing);
		assertTrue(UserData.isEnable());
		// Forwards LoginActivity's own result code to the main screen; the refreshed name is only
		// asserted after this, because it comes from the result path.
		shadowOf(main).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
		assertEquals("老王", text(main, R.id.user_name));

		main.findViewById(R.id.user_edit).performClick();
		Intent toUser = shadowOf(main).peekNextStartedActivity();
		UserActivity user = next(main, UserActivity.class);
		assertEquals("13800000001", text(user, R.id.user_telephone_bind));
		user.findViewById(R.id.user_logout).performClick();
		// Logout finishes the screen synchronously, so no waiting is needed before its result is
		// forwarded.
		assertTrue(user.isFinishing());
		shadowOf(main).receiveResult(toUser, shadowOf(user).getResultCode(), null);
		assertFalse(UserData.isEnable());
		assertEquals("点击登录", text(main, R.id.user_name));
	}

	/**
	 * Validation runs in a fixed order, one check per click: empty phone, malformed phone
	 * ("12345"), empty password. Only after all three pass does the request go to the server,
	 * whose rejection shows a toast and leaves the screen open.
	 */
	@Test
	public void wrongPasswordStaysLoggedOut() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login).performClick();
		assertEquals("手机号为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_tel, "12345");
		login.findViewById(R.id.login).performClick();
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_tel, "13800000001");
		login.findViewById(R.id.login).performClick();
		assertEquals("密码为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_password, "000000");
		login.findViewById(R.id.login).performClick();
		waitToast("密码不正确");
		assertFalse(UserData.isEnable());
		assertFalse(login.isFinishing());
	}

	@Test
	public void registerWithSmsCode() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_register).performClick();
		Intent toRegister = shadowOf(login).peekNextStartedActivity();
		RegisterActivity reg = next(login, RegisterActivity.class);
		type(reg, R.id.register_tel, "13900000009");
		reg.findViewById(R.id.register_gain_code).performClick();
		waitToast("验证码已发送，请查收");
		// Appending "0" makes the code one digit too long, so it cannot match. The password
		// mismatch below is still caught locally first, and only after that is fixed does the
		// server report the wrong code.
		type(reg, R.id.register_code, server.lastSmsCode("13900000009") + "0");
		type(reg, R.id.register_password, "abc123");
		type(reg, R.id.register_password_again, "abc124");
		reg.findViewById(R.id.register).performClick();
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.register_password_again, "abc123");
		reg.findViewById(R.id.register).performClick();
		waitToast("手机验证码错误或无效");
		type(reg, R.id.register_code, server.lastSmsCode("13900000009"));
		reg.findViewById(R.id.register).performClick();
		waitUntil(UserData::isEnable);
		assertEquals("13900000009", UserData.getInstance().telephone);
		assertEquals("abc123", server.member("13900000009").getString("userPwd"));
		// A dialog appears after registration succeeds; its negative button is what finishes the
		// register screen here.
		ShadowDialog.getLatestDialog().findViewById(R.id.shop_dialog_negative).performClick();
		assertTrue(reg.isFinishing());
		// The register screen's result makes the login screen finish as well, passing RESULT_OK up
		// to whoever opened it.
		shadowOf(login).receiveResult(toRegister, shadowOf(reg).getResultCode(), null);
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}

	@Test
	public void forgottenPasswordReset() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_forget_password).performClick();
		Intent toForget = shadowOf(login).peekNextStartedActivity();
		ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);
		type(forget, R.id.user_tel, "13800000002");
		forget.findViewById(R.id.user_gain_code).performClick();
		waitToast("验证码已发送，请查收");
		type(forget, R.id.check_code, server.lastSmsCode("13800000002"));
		type(forget, R.id.user_password_new, "newpass1");
		type(forget, R.id.user_password_again, "newpass1");
		forget.findViewById(R.id.submit).performClick();
		waitToast("修改成功，请登陆");
		assertTrue(forget.isFinishing());
		// RESULT_CANCELED with no data is passed on purpose. Even so, the phone field afterwards
		// holds the reset number, which the next assertion checks.
		shadowOf(login).receiveResult(toForget, Activity.RESULT_CANCELED, null);
		assertEquals("13800000002", text(login, R.id.login_tel));
		type(login, R.id.login_password, "newpass1");
		login.findViewById(R.id.login).performClick();
		waitUntil(UserData::isEnable);
	}

	@Test
	public void rename() throws Exception {
		login("13800000001");
		UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
		user.findViewById(R.id.user_alter_name).performClick();
		// The rename dialog is not an AlertDialog, so it is fetched through ShadowDialog and its
		// own views are used by id.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dialog_user_name)).setText("小王");
		dialog.findViewById(R.id.shop_dialog_positive).performClick();
		waitToast("修改成功");
		assertEquals("小王", text(user, R.id.user_name));
		assertEquals("小王", server.member("13800000001").getString("userName"));
	}

	@Test
	public void newPhotoUploadedAndSet() throws Exception {
		login("13800000001");
		UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
		File png = new File(user.getFilesDir(), "pick.png");
		// An 80x60 image is written into app storage so that the pick result can point to a real
		// file URI.
		ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "png", png);
		user.findViewById(R.id.user_alter_portrait).performClick();
		// Item 0 of the portrait dialog starts an ACTION_PICK intent, which is checked below and
		// answered with the file's URI.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(user).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(user).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		Intent toCrop = shadowOf(user).peekNextStartedActivity();
		CropImageActivity crop = next(user, CropImageActivity.class);
		crop.findViewById(R.id.confirm).performClick();
		// Both the crop screen's result code and its result intent are forwarded, so the user
		// screen receives the cropped image data and starts the upload.
		shadowOf(user).receiveResult(toCrop, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		// The upload finishes asynchronously; the test polls the server's member record until its
		// minPhoto URL is no longer empty.
		waitUntil(() -> server.member("13800000001").getString("minPhoto").length() > 0);
		String url = server.member("13800000001").getString("minPhoto");
		assertEquals(url, UserData.getInstance().portrait);
		try (InputStream in = new URL(url).openStream()) {
			BufferedImage img = ImageIO.read(in); // 居中的正方形裁剪框, 边长为短边的八成
			// The source is 80x60, so the short side is 60, and 60 × 0.8 gives 48 for both sides
			// of the uploaded image.
			assertEquals("48x48", img.getWidth() + "x" + img.getHeight());
		}
	}

	@Test
	public void alterPasswordByOldPasswordLogsOut() throws Exception {
		login("13800000001");
		UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
		user.findViewById(R.id.user_alter_password).performClick();
		Intent toAlter = shadowOf(user).peekNextStartedActivity();
		AlterPasswordActivity alter = next(user, AlterPasswordActivity.class);
		type(alter, R.id.user_password_old, "000000");
		type(alter, R.id.user_password_new, "abcdef");
		type(alter, R.id.user_password_again, "abcdef");
		alter.findViewById(R.id.submit).performClick();
		// A wrong old password is rejected by the server first; the same screen is then reused
		// with the correct one.
		waitToast("密码不正确");
		type(alter, R.id.user_password_old, "123456");
		alter.findViewById(R.id.submit).performClick();
		waitToast("修改成功，请重新登陆");
		assertEquals("abcdef", server.member("13800000001").getString("userPwd"));
		// Passing the change screen's result back makes the user screen finish, and the following
		// check shows that login state is cleared too.
		shadowOf(user).receiveResult(toAlter, shadowOf(alter).getResultCode(), null);
		assertTrue(user.isFinishing());
		assertFalse(UserData.isEnable());
	}

	@Test
	public void alterPasswordBySmsCode() throws Exception {
		login("13800000002");
		AlterPasswordActivity alter = Robolectric.buildActivity(AlterPasswordActivity.class).setup().get();
		// In the default old-password mode the code button starts disabled. Switching to phone
		// mode enables it and disables the old-password field.
		assertFalse(alter.findViewById(R.id.user_gain_code).isEnabled());
		alter.findViewById(R.id.user_type_telephone).performClick();
		assertFalse(alter.findViewById(R.id.user_password_old).isEnabled());
		alter.findViewById(R.id.user_gain_code).performClick();
		waitToast("验证码已发送，请查收");
		type(alter, R.id.user_password_new, "abcdef");
		type(alter, R.id.user_password_again, "abcdef");
		alter.findViewById(R.id.submit).performClick();
		// Submitting without a code is stopped locally with a toast before any request is sent.
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		type(alter, R.id.check_code, server.lastSmsCode("13800000002"));
		alter.findViewById(R.id.submit).performClick();
		waitUntil(alter::isFinishing);
		assertEquals("abcdef", server.member("13800000002").getString("userPwd"));
	}

	@Test
	public void bindTelSteps() throws Exception {
		// This test logs in no one; the three radio buttons check_type, check_code and
		// check_rebind mark which step of binding is currently shown.
		BindTelActivity bind = Robolectric.buildActivity(BindTelActivity.class).setup().get();
		bind.findViewById(R.id.bind_type_commit).performClick();
		// The step change is posted to the main looper, so the looper is idled before the radio
		// state is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((RadioButton) bind.findViewById(R.id.check_code)).isChecked());
		bind.findViewById(R.id.bind_gain_code).performClick();
		assertEquals("手机号为空", ShadowToast.getTextOfLatestToast());
		type(bind, R.id.bind_tel, "13900000007");
		bind.findViewById(R.id.bind_gain_code).performClick();
		waitToast("验证码已发送，请查收");
		bind.findViewById(R.id.bind_code_commit).performClick();
		assertEquals("验证码为空", ShadowToast.getTextOfLatestToast());
		type(bind, R.id.bind_code, server.lastSmsCode("13900000007"));
		bind.findViewById(R.id.bind_code_commit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After a correct code the rebind step is checked and the type step is unchecked, so only
		// the current step is marked.
		assertTrue(((RadioButton) bind.findViewById(R.id.check_rebind)).isChecked());
		assertFalse(((RadioButton) bind.findViewById(R.id.check_type)).isChecked());
		bind.findViewById(R.id.bind_complete_commit).performClick();
		// The last step finishes synchronously on click, so no waiting is needed.
		assertTrue(bind.isFinishing());
	}

	/** 选中下拉框中的一项, 等省市区联动完成 */
	private void choose(Activity a, int id, String name) throws Exception {
		Spinner spinner = (Spinner) a.findViewById(id);
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).toString().equals(name)) spinner.setSelection(i);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(name, spinner.getSelectedItem().toString());
	}

	@Test
	public void addEditAndDeleteAddress() throws Exception {
		login("13800000001");
		AddressActivity list = Robolectric.buildActivity(AddressActivity.class).setup().get();
		// The list includes a footer, so its count is always one more than the number of
		// addresses.
		ListView lv = (ListView) list.findViewById(android.R.id.list);
		waitUntil(() -> lv.getCount() == 2); // 一个地址加页脚

		list.findViewById(R.id.address_add).performClick();
		Intent toEdit = shadowOf(list).peekNextStartedActivity();
		AddressEditActivity edit = next(list, AddressEditActivity.class);
		type(edit, R.id.address_user_name, "小李");
		type(edit, R.id.address_user_tel, "13900001111");
		type(edit, R.id.address_detail, "深南大道1号");
		choose(edit, R.id.address_provence, "广东省");
		choose(edit, R.id.address_city, "深圳市");
		choose(edit, R.id.address_county, "南山区");
		edit.findViewById(R.id.address_save).performClick();
		waitUntil(edit::isFinishing);
		// Index 1 is the address just added after the one already stored. The concatenated fields
		// checked here come from the three spinner choices.
		JSONObject added = server.table("addresses").get(1);
		assertEquals("深圳市 南山区 440004403002 518000", added.getString("cityName") + " " + added.getString("areaName") + " "
				+ added.getString("areaNum") + " " + added.getString("postCode"));
		shadowOf(list).receiveResult(toEdit, shadowOf(edit).getResultCode(), null);
		// Two addresses plus the footer.
		assertEquals(3, lv.getCount());

		View row = lv.getAdapter().getView(0, null, lv);
		// Clicking row 0 opens the existing address for editing; the contact name it shows proves
		// the form was filled from that row.
		lv.performItemClick(row, 0, lv.getAdapter().getItemId(0));
		toEdit = shadowOf(list).peekNextStartedActivity();
		edit = next(list, AddressEditActivity.class);
		assertEquals("老王", text(edit, R.id.address_user_name));
		type(edit, R.id.address_detail, "天河路200号");
		edit.findViewById(R.id.address_save).performClick();
		waitUntil(edit::isFinishing);
		assertEquals("天河路200号", server.table("addresses").get(0).getString("address"));
		shadowOf(list).receiveResult(toEdit, shadowOf(edit).getResultCode(), null);
		// Idling lets the list rebuild after the result, so the first row's detail joins province,
		// city, district and the new street text.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("广东省广州市天河区天河路200号", ((TextView) lv.getChildAt(0).findViewById(R.id.item_address_detail)).getText().toString());

		// A left swipe on row 0 deletes it on the server, leaving only the address added earlier
		// in this test, and the count drops back to one address plus the footer.
		swipeLeft(lv, 0);
		waitUntil(() -> server.table("addresses").size() == 1);
		assertEquals("深南大道1号", server.table("addresses").get(0).getString("address"));
		assertEquals(2, lv.getCount());
	}

	@Test
	public void addressInProvinceWithoutCitiesEdited() throws Exception {
		City macau = new City(4, "澳门特别行政区");
		macau.pid = 1;
		macau.area = "82000";
		macau.code = "999078";
		// The city record's area and code match the areaNum and postCode sent in the add call
		// below, and the final assertion checks that areaNum survives a save.
		CityDao.getInstance().updateCityVersion(Arrays.asList(macau)); // 新下载的地区数据: 此省无下级城市
		login("13800000001");
		server.call("memAddress/add", "memberId", "501", "areaNum", "82000", "provinceName", "澳门特别行政区", "cityName", "",
				"address", "议事亭前地1号", "contacts", "小李", "mobilePhone", "13900001111", "postCode", "999078", "sortNum", "0");
		AddressActivity list = Robolectric.buildActivity(AddressActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(android.R.id.list);
		waitUntil(() -> lv.getCount() == 3);
		// Passes over the row whose adapter id is 1, so the address added through the server call
		// is the one edited, whichever order the list shows them in.
		int pos = lv.getAdapter().getItemId(0) == 1 ? 1 : 0;
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, lv.getAdapter().getItemId(pos));
		AddressEditActivity edit = next(list, AddressEditActivity.class);
		// Gives the province, city and district spinners time to load and select the stored values
		// before the province is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("澳门特别行政区", ((Spinner) edit.findViewById(R.id.address_provence)).getSelectedItem().toString());
		type(edit, R.id.address_detail, "议事亭前地2号");
		edit.findViewById(R.id.address_save).performClick();
		waitUntil(edit::isFinishing);
		JSONObject saved = server.table("addresses").get(1);
		assertEquals("议事亭前地2号 82000", saved.getString("address") + " " + saved.getString("areaNum"));
	}

	/**
	 * Uses the child at this index, which matches the adapter position only while the list is not
	 * scrolled. The finger goes down at 90% of the width on the row's vertical centre and then
	 * moves 10% left every 20 ms for eight steps. At step 8 this gives 0.9 - 0.8 = 0.1, so it ends
	 * at 10% after 200 ms, a drag of 80% of the width.
	 */
	private void swipeLeft(ListView lv, int position) {
		View row = lv.getChildAt(position);
		float y = row.getTop() + row.getHeight() / 2f, w = lv.getWidth();
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
		for (int i = 1; i <= 8; i++) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, w * (0.9f - i * 0.1f), y, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
	}

	/**
	 * Reads the solid fill of the price badge's background. This needs that background to be a
	 * GradientDrawable, or a ClassCastException is thrown; the default color of its state list is
	 * returned.
	 */
	private static int fill(View row) {
		return ((GradientDrawable) row.findViewById(R.id.voucher_price).getBackground()).getColor().getDefaultColor();
	}

	@Test
	public void voucherRowsStyledByTheirOwnState() throws Exception {
		login("13800000001");
		VouchersActivity activity = Robolectric.buildActivity(VouchersActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.list);
		waitUntil(() -> list.getAdapter().getCount() == 5);
		// Each row is built straight from the adapter, so each one is styled from its own item and
		// not from a recycled view.
		View unused = list.getAdapter().getView(0, null, list), expired = list.getAdapter().getView(3, null, list);
		assertEquals(Color.TRANSPARENT, fill(unused));
		assertEquals(activity.getResources().getColor(R.color.background_app), fill(expired));
	}

	@Test
	public void favouriteRemovedElsewhereGoneOnRefresh() throws Exception {
		login("13800000001");
		// The same favor call a second time removes the favourite again: after the refresh the
		// list is empty.
		server.call("behavior/favor", "userId", "501", "merchantId", "1001", "type", "1");
		FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.favorite_list);
		waitUntil(() -> list.getAdapter().getCount() == 1);
		server.call("behavior/favor", "userId", "501", "merchantId", "1001", "type", "1"); // 在别处取消收藏
		// The list only changes after a pull-to-refresh, and the empty view is shown once no rows
		// remain.
		pullDown(activity.findViewById(R.id.swipe_container));
		waitUntil(() -> list.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
	}

	/**
	 * Counts the direct children of the favourite container that are VISIBLE; hidden and gone
	 * children are both excluded.
	 */
	private static int shownTabs(FragmentActivity activity) {
		ViewGroup container = (ViewGroup) activity.findViewById(R.id.favorite_container);
		int shown = 0;
		for (int i = 0; i < container.getChildCount(); i++) {
			if (container.getChildAt(i).getVisibility() == View.VISIBLE) shown++;
		}
		return shown;
	}

	@Test
	public void favouriteTabsDoNotOverlapAfterRecreate() throws Exception {
		login("13800000001");
		// Switching to the group tab and then recreating the activity tests whether restored
		// fragments and new ones end up shown at the same time; exactly one visible child is
		// expected both after recreating and after switching to the shop tab.
		ActivityController<FavoriteActivity> controller = Robolectric.buildActivity(FavoriteActivity.class).setup();
		controller.get().findViewById(R.id.favorite_tab_group).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		FavoriteActivity activity = controller.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shownTabs(activity));
		activity.findViewById(R.id.favorite_tab_shop).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shownTabs(activity));
	}
}
