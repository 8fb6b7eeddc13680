/*
 * Robolectric tests of scanning a shop's QR code. Each test draws a synthetic NV21 camera frame,
 * optionally with a QR code in the middle, and hands it to CaptureActivity through the shadow
 * camera's preview callback. It then checks which activity starts next, what CheckResultActivity
 * shows, and what the test backend (server) holds in its records table. The three tests cover a
 * scan that records a visit, check-ins the backend refuses (no card bound, unknown shop), and
 * frames that hold no shop code.
 */
package com.dg11185.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.AppTestCase;
import com.dg11185.nearshop.MainActivity;
import com.dg11185.nearshop.shop.CheckResultActivity;
import com.dg11185.nearshop.user.BindStep1Activity;
import com.dg11185.nearshop.user.CheckRecordActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ScanTest extends AppTestCase {
	/**
	 * The 300×300 code drawn at offset (170, 90) is centred in this frame: (640 − 300) / 2 = 170
	 * and (480 − 300) / 2 = 90, so it spans x 170..469 and y 90..389.
	 */
	private static final int W = 640, H = 480;

	/** 640×480 的 NV21 预览帧; text 非空时中间是它的二维码 */
	private static byte[] frame(String text) throws Exception {
		// NV21 holds a full-size luma plane of W*H bytes followed by interleaved chroma at quarter
		// resolution, two bytes per 2×2 block. That chroma is W*H/2 bytes, so 640×480 gives 307200
		// + 153600 = 460800.
		byte[] nv21 = new byte[W * H * 3 / 2];
		// Luma 255 makes the whole picture white before any module is drawn.
		Arrays.fill(nv21, (byte) 255);
		// Chroma 128 is the neutral value, so the frame carries no colour and only the luma plane
		// matters to the decoder.
		Arrays.fill(nv21, W * H, nv21.length, (byte) 128);
		if (text != null) {
			// The UTF-8 hint lets shop codes that contain Chinese names, such as
			// "SHOP,1002,天河星光影城", survive the round trip through the decoder.
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300, Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
			for (int y = 0; y < code.getHeight(); y++) {
				for (int x = 0; x < code.getWidth(); x++) {
					if (code.get(x, y)) {
						// Only the luma byte of each dark module is set to 0, black on the white
						// background.
						nv21[(y + 90) * W + x + 170] = 0;
					}
				}
			}
		}
		return nv21;
	}

	/** 相机把一帧交给扫描页 */
	private static void preview(CaptureActivity activity, byte[] frame) throws Exception {
		// Reads the activity's private field named camera by reflection, so renaming that field
		// breaks every test here. invokePreviewCallback hands the frame to the preview callback
		// the activity registered on that camera.
		Field camera = CaptureActivity.class.getDeclaredField("camera");
		camera.setAccessible(true);
		shadowOf((Camera) camera.get(activity)).invokePreviewCallback(frame);
	}

	private static String text(CheckResultActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Scans a copy of the backend's shops table and returns the first shop with the given
	 * merchantId, or null when none matches. A null here makes frame draw a blank picture.
	 */
	private String checkCode(int shopId) {
		for (JSONObject shop : server.table("shops")) {
			if (shop.optInt("merchantId") == shopId) {
				return shop.optString("checkCode");
			}
		}
		return null;
	}

	/**
	 * Opens the result page directly with the same two extras the capture page sends, so the
	 * backend's answer can be tested without a scan.
	 */
	private CheckResultActivity checkResult(int shopId, String shopName) {
		Intent intent = new Intent().putExtra("SHOP_ID", shopId).putExtra("SHOP_NAME", shopName);
		return Robolectric.buildActivity(CheckResultActivity.class, intent).setup().get();
	}

	@Test
	public void scanningAShopCodeRecordsTheVisit() throws Exception {
		login("13800000001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Main's content appears only after its backend requests finish, so the test waits before
		// clicking the scan button.
		waitUntil(() -> main.findViewById(R.id.view_content).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.titlebar_scan).performClick();
		// The capture page is built from the intent main just started, as the real flow would do.
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

		// A recognised shop code makes the capture page finish and start the result page with the
		// shop's id and name.
		preview(capture, frame(checkCode(1002)));
		assertTrue(capture.isFinishing());
		Intent intent = shadowOf(capture).getNextStartedActivity();
		assertEquals(1002, intent.getIntExtra("SHOP_ID", 0));
		assertEquals("天河星光影城", intent.getStringExtra("SHOP_NAME"));

		CheckResultActivity result = Robolectric.buildActivity(CheckResultActivity.class, intent).setup().get();
		// The check-in request runs asynchronously, so the test waits for the page to fill in
		// before reading the records table.
		waitUntil(() -> result.findViewById(R.id.check_shop_name) != null);
		List<JSONObject> records = server.table("records");
		JSONObject record = records.get(records.size() - 1);
		// The seeded table holds one record, which failedCheckInsShowTheirPages asserts. A size of
		// 2 therefore means this scan added exactly one.
		assertEquals(2, records.size());
		assertEquals("13800000001", record.getString("mobilePhone"));
		assertEquals(1002, record.getInt("merchantId"));
		assertEquals("优惠内容：天河星光影城", text(result, R.id.check_shop_name));
		assertEquals("特价", text(result, R.id.check_shop_preferential));
		// The preferential number and time shown come from the same check-in that created the last
		// record.
		assertEquals(record.getString("preferentialNo"), text(result, R.id.check_shop_preferential_code));
		assertEquals(record.getString("consumeDate"), text(result, R.id.check_shop_time));
		result.findViewById(R.id.check_result_check_record).performClick();
		assertEquals(CheckRecordActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void failedCheckInsShowTheirPages() throws Exception {
		login("13800000002"); // 未绑卡
		CheckResultActivity noCard = checkResult(1002, "天河星光影城");
		waitUntil(() -> noCard.findViewById(R.id.check_result_reason) != null);
		assertEquals("对不起，您尚未绑定惠民会员卡。您可以：", text(noCard, R.id.check_result_reason));
		// A refused check-in leaves the records table at its seeded single row.
		assertEquals(1, server.table("records").size());
		noCard.findViewById(R.id.check_result_go_bind).performClick();
		assertEquals(BindStep1Activity.class.getName(), shadowOf(noCard).getNextStartedActivity().getComponent().getClassName());
		// Choosing to bind a card both opens the first binding step and closes the result page.
		assertTrue(noCard.isFinishing());

		login("13800000001");
		// No shop has id 9999, so the backend's shop lookup fails and the page shows the reason
		// for an unknown or expired merchant.
		CheckResultActivity noShop = checkResult(9999, "不存在的店");
		waitUntil(() -> noShop.findViewById(R.id.check_result_reason) != null);
		assertEquals("对不起，您所验证的商家不存在或已过期。您可以：", text(noShop, R.id.check_result_reason));
	}

	@Test
	public void framesWithoutAShopCodeKeepScanning() throws Exception {
		login("13800000001");
		// Built without an intent, since this test only feeds frames and never follows the capture
		// page onward.
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		preview(capture, frame(null));
		// A blank frame decodes to nothing, so no toast appears and scanning goes on silently.
		assertNull(ShadowToast.getTextOfLatestToast());
		preview(capture, frame("http://example.com/"));
		// A QR code that decodes but holds no shop code gives a toast, yet the page neither
		// finishes nor starts another activity.
		assertEquals("不是商家二维码，请扫描商家的二维码", ShadowToast.getTextOfLatestToast());
		assertFalse(capture.isFinishing());
		assertNull(shadowOf(capture).getNextStartedActivity());
	}
}
