/*
 * Walks the membership-card flows end to end against the test server. These are binding a card in
 * two steps, the errors each step shows, and seeing a bound card in the e-card pager, the card
 * list and its detail screen. Every screen is built on its own, so launches are followed by hand.
 * next() consumes the intent a screen started and builds the target activity from it, and
 * receiveResult hands finished results back to the caller. Server state is read back from the
 * cards table to check a card's status and owner.
 */
package com.dg11185.nearshop.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.nearshop.R;
import com.dg11185.nearshop.AppTestCase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CardTest extends AppTestCase {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Waits for the launch and then pops the intent, so a later peek on the same activity sees the
	 * following launch; the class check fails at once if the click opened a different screen.
	 */
	private <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Scans the server's cards table by face number and returns null when no row matches.
	 */
	private JSONObject card(String no) {
		for (JSONObject c : server.table("cards")) {
			if (c.optString("cardFaceNo").equals(no)) return c;
		}
		return null;
	}

	/** 第一步输入卡号, 返回所见提示 */
	private String step1(BindStep1Activity step1, String no) throws Exception {
		// Clearing old toasts first makes the wait below stop only on the toast caused by this
		// click.
		ShadowToast.reset();
		((EditText) step1.findViewById(R.id.bind_card_id)).setText(no);
		step1.findViewById(R.id.bind).performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void bindFreeCardThenSeeItInECards() throws Exception {
		// This member starts with no bound cards, so both the e-card screen and the card list open
		// empty.
		login("13800000002");
		ECardActivity ecard = Robolectric.buildActivity(ECardActivity.class).setup().get();
		waitUntil(() -> ecard.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);

		BindCardActivity cards = Robolectric.buildActivity(BindCardActivity.class).setup().get();
		assertEquals(View.VISIBLE, cards.findViewById(R.id.content_empty_view).getVisibility());
		cards.findViewById(R.id.bind_card_add).performClick();
		// The intent is peeked before next() consumes it, so the same intent can later carry step
		// 1's result back to the list.
		Intent toStep1 = shadowOf(cards).peekNextStartedActivity();
		BindStep1Activity step1 = next(cards, BindStep1Activity.class);
		((EditText) step1.findViewById(R.id.bind_card_id)).setText("6200000000000001");
		step1.findViewById(R.id.bind).performClick();
		waitUntil(() -> shadowOf(step1).peekNextStartedActivity() != null);
		Intent toStep2 = shadowOf(step1).peekNextStartedActivity();
		BindStep2Activity step2 = next(step1, BindStep2Activity.class);
		assertEquals("惠民会员卡", text(step2, R.id.bind_card_name));
		// The card number is shown grouped in fours.
		assertEquals("6200 0000 0000 0001", text(step2, R.id.bind_card_id));
		assertEquals("请输入卡密码", ((EditText) step2.findViewById(R.id.bind_card_info)).getHint().toString());
		((EditText) step2.findViewById(R.id.bind_card_info)).setText("111111");
		step2.findViewById(R.id.bind_submit).performClick();
		waitUntil(step2::isFinishing);
		// Results do not travel between separately built activities, so step 2's result code is
		// handed to step 1 by hand; step 1 is expected to show the success toast on receiving it.
		shadowOf(step1).receiveResult(toStep2, shadowOf(step2).getResultCode(), null);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		// Status 3 together with the stored phone number shows that the server recorded the
		// binding to this member.
		assertEquals(3, card("6200000000000001").getInt("status"));
		assertEquals("13800000002", card("6200000000000001").getString("mobilePhone"));
		// Forwarding step 1's result to the list is expected to make it reload and show the one
		// new card.
		shadowOf(cards).receiveResult(toStep1, shadowOf(step1).getResultCode(), null);
		waitUntil(() -> ((ViewGroup) cards.findViewById(R.id.my_bind_cards)).getChildCount() == 1);
		assertEquals(View.GONE, cards.findViewById(R.id.content_empty_view).getVisibility());

		ECardActivity after = Robolectric.buildActivity(ECardActivity.class).setup().get();
		ViewPager pager = (ViewPager) after.findViewById(R.id.ecard_pager);
		// Waits for the adapter and for a laid-out page, because drawing the page needs its size.
		waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1 && pager.getChildCount() == 1);
		View page = pager.getChildAt(0);
		Canvas canvas = new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888));
		page.draw(canvas);
		// Text events are counted from the end of the canvas history: the last drawn text is the
		// card number and the fifth from last is the expiry date.
		assertEquals("6200000000000001", shadowOf(canvas).getDrawnTextEvent(shadowOf(canvas).getTextHistoryCount() - 1).text); // 卡面上的卡号
		assertEquals("2099-12-31", shadowOf(canvas).getDrawnTextEvent(shadowOf(canvas).getTextHistoryCount() - 5).text); // 有效日期
		page.performClick();
		CardDetailActivity detail = next(after, CardDetailActivity.class);
		assertEquals("6200000000000001", text(detail, R.id.bind_card_id));
	}

	@Test
	public void step1RefusesCardsThatCannotBeBound() throws Exception {
		login("13800000002");
		BindStep1Activity step1 = Robolectric.buildActivity(BindStep1Activity.class).setup().get();
		// Each call submits one number on the same screen; an empty, an unknown, an already bound
		// and an expired number each get their own message.
		assertEquals("常惠卡号为空", step1(step1, ""));
		assertEquals("卡号错误", step1(step1, "6200000000009999"));
		assertEquals("此卡已被绑定.", step1(step1, "6200000000000003"));
		assertEquals("此卡已过期.", step1(step1, "6200000000000004"));
	}

	@Test
	public void step2RefusesWrongPasswordAndSecondCardOfAType() throws Exception {
		login("13800000002");
		BindStep1Activity step1 = Robolectric.buildActivity(BindStep1Activity.class).setup().get();
		((EditText) step1.findViewById(R.id.bind_card_id)).setText("6200000000000002");
		step1.findViewById(R.id.bind).performClick();
		BindStep2Activity step2 = next(step1, BindStep2Activity.class);
		EditText info = (EditText) step2.findViewById(R.id.bind_card_info);
		// Submitting with no password shows its toast at once, so this check needs no wait.
		step2.findViewById(R.id.bind_submit).performClick();
		assertEquals("信息为空", ShadowToast.getTextOfLatestToast());
		info.setText("000000");
		step2.findViewById(R.id.bind_submit).performClick();
		waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// Switching the login while step 2 stays open makes the next submit run as a member who
		// already holds this card type.
		login("13800000001"); // 已绑定同类型的卡
		info.setText("222222");
		step2.findViewById(R.id.bind_submit).performClick();
		waitUntil(() -> "你已绑定过该类型卡，不能重复绑定".equals(ShadowToast.getTextOfLatestToast()));
		// After both refusals the card keeps status 2 and step 2 stays open.
		assertEquals(2, card("6200000000000002").getInt("status"));
		assertTrue(!step2.isFinishing());
	}

	@Test
	public void cardDetailFromProfile() throws Exception {
		// This member already has card 6200000000000003 bound; the test reaches it through the
		// profile screen.
		login("13800000001");
		UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
		user.findViewById(R.id.user_manage_card).performClick();
		BindCardActivity cards = next(user, BindCardActivity.class);
		ViewGroup list = (ViewGroup) cards.findViewById(R.id.my_bind_cards);
		waitUntil(() -> list.getChildCount() == 1);
		assertEquals(View.GONE, cards.findViewById(R.id.content_empty_view).getVisibility());
		list.getChildAt(0).performClick();
		CardDetailActivity detail = next(cards, CardDetailActivity.class);
		assertEquals("6200000000000003", text(detail, R.id.bind_card_id));
		assertEquals("惠民会员卡", text(detail, R.id.bind_card_name));
		assertEquals("2099-12-31", text(detail, R.id.bind_valid_date));
	}
}
