/*
 * Runs the app's request objects and HttpClient against the test server from AppTestCase. post()
 * attaches a listener that stores either the parsed result or the failure text in the shared reply
 * field, sends the request, and waits until reply is set. Each test posts at most once, because a
 * new reply would be indistinguishable from one already set. Failure cases change the base URL
 * property or the request URL to reach a closed port or a non-JSON page. parseEmpty skips the
 * network and feeds one fixed success reply straight to parseData to check that every list getter
 * returns an empty list.
 */
package com.dg11185.nearshop.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dg11185.nearshop.AppTestCase;
import com.dg11185.nearshop.data.ShopData;
import com.dg11185.nearshop.net.support.AlipayInfoHttpIn;
import com.dg11185.nearshop.net.support.CardInfoHttpIn;
import com.dg11185.nearshop.net.support.CheckRecordListHttpIn;
import com.dg11185.nearshop.net.support.FavoriteGroupHttpIn;
import com.dg11185.nearshop.net.support.FavoriteShopHttpIn;
import com.dg11185.nearshop.net.support.GainActionHttpIn;
import com.dg11185.nearshop.net.support.GainAdHttpIn;
import com.dg11185.nearshop.net.support.GainAddressListHttpIn;
import com.dg11185.nearshop.net.support.GainGroupListHttpIn;
import com.dg11185.nearshop.net.support.GainProductHttpIn;
import com.dg11185.nearshop.net.support.GainShopListHttpIn;
import com.dg11185.nearshop.net.support.GainShopListHttpOut;
import com.dg11185.nearshop.net.support.LoginHttpIn;
import com.dg11185.nearshop.net.support.SearchRecommendHttpIn;

import java.net.ServerSocket;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

/** 应用的HttpIn/HttpClient及XxxHttpOut解析, 对着后台替身 */
public class BackendTest extends AppTestCase {
	/**
	 * JUnit makes a new instance for each test method, so reply starts null in every test; post
	 * relies on that to know when an answer has come.
	 */
	private Object reply; // 解析结果, 或失败时给用户的信息

	private <T> void post(HttpIn<T> in) throws Exception {
		in.setActionListener(new HttpIn.ActionListener<T>() {
			@Override
			public void onSuccess(T result) {
				reply = result;
			}

			@Override
			public void onFailure(String errInfo, JSONObject json) {
				reply = errInfo;
			}
		});
		// The listener is attached before posting, so a reply that arrives quickly is still
		// caught.
		HttpClient.post(in);
		// Returns once either callback has run; onFailure with a null message would leave the test
		// waiting.
		waitUntil(() -> reply != null);
	}

	private Object loginWith(String password) throws Exception {
		LoginHttpIn in = new LoginHttpIn();
		// Phone number of the member the test server knows; loginWith varies only the password.
		in.addData("loginName", "13800000001", true);
		in.addData("loginPwd", password, true);
		post(in);
		return reply;
	}

	@Test
	public void shopListParsedIntoShops() throws Exception {
		GainShopListHttpIn in = new GainShopListHttpIn();
		in.addData("areaNum", "4400044010", true); // 广州市含其区县
		in.addData("industryId", 100, true); // 美食含火锅、西餐
		in.addData("latitude", 23.1247, true); // 天河区
		in.addData("longitude", 113.3612, true);
		in.addData("orderName", "radius", true);
		in.addData("orderType", 0, true);
		post(in);
		// reply is an Object, so the success result is cast to the type this request parses into.
		GainShopListHttpOut out = (GainShopListHttpOut) reply;
		List<ShopData.Shop> shops = out.getShopList();
		// Three food shops match; orderType 0 on radius puts them nearest first from the Tianhe
		// position.
		assertEquals(3, out.getTotal());
		assertEquals("蜀香火锅(天河店)", shops.get(0).name);
		assertEquals("北京路西餐厅", shops.get(1).name);
		assertEquals("蜀香火锅(江南西店)", shops.get(2).name);
		// The first shop lies within 1 km of the query point and the second more than 5 km away,
		// which confirms the radius ordering.
		assertTrue(shops.get(0).radius < 1000 && shops.get(1).radius > 5000);
		assertEquals(2, shops.get(0).prfType);
		assertEquals("8.8", shops.get(0).discount);
	}

	@Test
	public void errorStatusBecomesTheAppsMessage() throws Exception {
		// The server's error status arrives through onFailure as the message the app shows the
		// user.
		assertEquals("密码不正确", loginWith("wrong1"));
	}

	@Test
	public void noServerAnswering() throws Exception {
		int port;
		// Port 0 asks the system for a free port; the socket closes at the end of the try block,
		// so nothing listens there when the login is sent.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// Points the app's base API URL at the closed port for the login that follows.
		System.setProperty("nearshop.api", "http://127.0.0.1:" + port + "/");
		assertEquals("无法连接服务器，请检查网络", loginWith("123456"));
	}

	@Test
	public void replyThatIsNotJson() throws Exception {
		AlipayInfoHttpIn in = new AlipayInfoHttpIn();
		// The request is sent to a page that returns HTML, so parsing fails.
		in.setUrl(server.url() + "pay/page"); // 网页, 不是JSON
		post(in);
		assertEquals("数据解析错误", reply);
	}

	/** 像HttpClient那样把成功的回复交给请求解析; 空结果的回复不带列表 */
	private static <T> T parseEmpty(HttpIn<T> in) throws JSONException {
		// The reply has a success status and total 0 but no list fields; card has a status but no
		// entry list.
		return in.parseData(new JSONObject("{\"status\":\"SUCCESS\",\"total\":0,\"card\":{\"status\":1}}"));
	}

	@Test
	public void repliesWithoutTheirListParseAsEmptyLists() throws Exception {
		// Each getter must return an empty list, not null; a null list would throw here instead of
		// failing the assertion.
		assertTrue(parseEmpty(new FavoriteShopHttpIn()).getFavoriteList().isEmpty());
		assertTrue(parseEmpty(new FavoriteGroupHttpIn()).getFavoriteList().isEmpty());
		assertTrue(parseEmpty(new GainShopListHttpIn()).getShopList().isEmpty());
		assertTrue(parseEmpty(new SearchRecommendHttpIn()).getRecommendList().isEmpty());
		assertTrue(parseEmpty(new GainActionHttpIn()).getActionList().isEmpty());
		assertTrue(parseEmpty(new GainProductHttpIn()).getGroupList().isEmpty());
		assertTrue(parseEmpty(new GainAdHttpIn()).getAdList().isEmpty());
		assertTrue(parseEmpty(new GainAddressListHttpIn()).addressList.isEmpty());
		assertTrue(parseEmpty(new GainGroupListHttpIn()).getGroupList().isEmpty());
		assertTrue(parseEmpty(new CheckRecordListHttpIn()).getCheckList().isEmpty());
		assertTrue(parseEmpty(new CardInfoHttpIn()).getCard().editEntryList.isEmpty()); // 无需录入信息的卡
	}
}
