// Stands in for the app's backend, which can't be had: a small HTTP server on 127.0.0.1 that answers the methods of
// the backend API the app calls, from an in-memory store seeded from backend-data.json beside it. Payment is billing:
// an order stays unpaid until a test calls markPaid.
package com.dg11185.nearshop.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.StringJoiner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class BackendServer {
    private static final Pattern NAME = Pattern.compile("(?<![a-z])name=\"([^\"]*)\""), FILE = Pattern.compile("filename=\"([^\"]*)\"");
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend");
        t.setDaemon(true);
        return t;
    });
    private final String base;
    private final Random random = new Random(11185);
    private final Map<String, List<JSONObject>> db = new HashMap<>();
    private final Map<String, String> sms = new HashMap<>(), lastSms = new HashMap<>();
    private final Map<String, Integer> paySerials = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private JSONObject scoreNames, version;
    private double areaVersion;
    private int seq = 10000;

    private record Part(String name, String file, byte[] data) {}

    private static final class Fail extends RuntimeException {
        final JSONObject reply;

        Fail(String status, Object... kv) {
            super(status, null, false, false);
            reply = put(o(kv), "status", status);
        }
    }

    public static BackendServer start() {
        try {
            return new BackendServer();
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private BackendServer() throws IOException, JSONException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        try (InputStream in = BackendServer.class.getResourceAsStream("backend-data.json")) {
            load(new JSONObject(new String(in.readAllBytes(), UTF_8).replace("{base}", base)));
        }
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
    }

    public String url() {
        return base;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---------------------------------------------------------------- test side

    /** The last SMS code sent to this phone (registration or reset), or null. */
    public synchronized String lastSmsCode(String phone) {
        return lastSms.get(phone);
    }

    /** The payment platform confirms the order: it becomes paid (coupons issued for group-buy orders). */
    public synchronized void markPaid(int orderId) {
        pay(order(orderId), "PSBC");
    }

    /** The merchant verifies n unused coupons of a group-buy order. */
    public synchronized void useCoupons(int orderId, int n) {
        JSONObject ord = order(orderId);
        JSONArray cs = ord.optJSONArray("couponList");
        for (int k = 0; k < cs.length() && n > 0; k++) {
            JSONObject c = cs.optJSONObject(k);
            if (c.optInt("status") == 0 && c.optInt("refundStatus") == 0) {
                put(c, "status", 1);
                put(ord, "usedQuantity", ord.optInt("usedQuantity") + 1);
                put(ord, "remainQuantity", ord.optInt("remainQuantity") - 1);
                n--;
            }
        }
    }

    /** The merchant ships a goods order (status 2 -> 3). */
    public synchronized void ship(int orderId, String company, String postNo) {
        JSONObject ord = order(orderId);
        put(ord, "status", 3);
        put(ord.optJSONObject("orderPost"), "postCompany", company);
        put(ord.optJSONObject("orderPost"), "postSerialNo", postNo);
        put(ord.optJSONObject("orderPost"), "postTime", now());
    }

    /** The buyer received a shipped goods order (status 3 -> 4). */
    public synchronized void deliver(int orderId) {
        put(order(orderId), "status", 4);
    }

    /** Moves an order's refund on: 2 platform processing, 3 refunded, 4 failed. */
    public synchronized void setRefundStatus(int orderId, int status) {
        JSONObject ord = order(orderId), r = ord.optJSONObject("refund");
        if (r == null) throw new IllegalStateException("no refund on order " + orderId);
        put(r, "status", status);
        put(r, status == 2 ? "dealingTime" : "dealedTime", now());
        put(ord, "refundStatus", status);
        if (status == 4) put(r, "failReason", "原支付账户异常");
        if (status == 3) {
            JSONArray cs = ord.optJSONArray("couponList");
            for (int k = 0; k < cs.length(); k++) {
                JSONObject c = cs.optJSONObject(k);
                if (c.optInt("refundStatus") == 1) set(c, "status", 2, "refundStatus", 3);
            }
            if (ord.optInt("type") == 2) put(ord, "status", 9);
        }
    }

    /** Publishes area data version `version`: rows [id,name,parentId,areaNum,postNum,lat,lng] replace those of the same id or are added. */
    public synchronized void publishAreas(double version, String rowsJson) {
        try {
            JSONArray rows = new JSONArray(rowsJson);
            for (int k = 0; k < rows.length(); k++) {
                JSONObject a = area(rows.getJSONArray(k)), old = find("areas", "id", a.optInt("id"));
                if (old == null) t("areas").add(a);
                else t("areas").set(t("areas").indexOf(old), a);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        areaVersion = version;
    }

    /** Publishes an app version (its package is served at downUrl); until called, version/getLatest answers NOT_FOUND (no update). */
    public synchronized void setVersion(int versionCode, String versionName, int basicVersionCode) {
        // The file served at downUrl is a short text, not an installable package as a real release
        // would be.
        files.put("nearshop-" + versionName + ".apk", ("nearshop " + versionName).getBytes(UTF_8));
        version = o("versionCode", versionCode, "versionName", versionName, "basicVersionCode", basicVersionCode,
                "content", "1. 新增功能\\n2. 修复已知问题", "downUrl", base + "files/nearshop-" + versionName + ".apk",
                "updateDate", fmt(System.currentTimeMillis(), "yyyy-MM-dd"));
    }

    /** Opens a shop: a copy of shop `merchantId`, at its place, under a new id and name. */
    public synchronized void copyShop(int merchantId, int newId, String name) {
        t("shops").add(set(copy(find("shops", "merchantId", merchantId)), "merchantId", newId, "merchantName", name, "checkCode", "SHOP," + newId + "," + name));
    }

    /** Puts a new deal on sale: a copy of deal `productId`, at the same shops, under a new id and name. */
    public synchronized void copyDeal(int productId, int newId, String name) {
        t("deals").add(set(copy(find("deals", "productId", productId)), "productId", newId, "productName", name));
    }

    /** The member with this phone (a copy), or null. */
    public synchronized JSONObject member(String phone) {
        JSONObject m = find("members", "mobilePhone", phone);
        return m == null ? null : copy(m);
    }

    /** Copies of a table's rows: members, addresses, cards, vouchers, orders (with couponList, orderPost, refund),
     *  favors (userId, kind m1 favourite shop / m2 liked shop / p favourite deal, id), records (check-ins),
     *  shopComments, dealComments, deals (stock, sales), shops, hotWords, areas. */
    public synchronized List<JSONObject> table(String name) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject r : t(name)) l.add(copy(r));
        return l;
    }

    /** Calls a backend method directly (for setting up state), e.g. call("groupon/addOrder", "userId", "501", ...). */
    public synchronized JSONObject call(String method, String... kv) {
        Map<String, String> p = new LinkedHashMap<>();
        for (int k = 0; k < kv.length; k += 2) p.put(kv[k], kv[k + 1]);
        return dispatch(method, p, List.of());
    }

    // ---------------------------------------------------------------- transport

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1), type = "application/json; charset=utf-8";
        Map<String, String> p = new LinkedHashMap<>();
        List<Part> parts = new ArrayList<>();
        form(ex.getRequestURI().getRawQuery(), p);
        byte[] body = ex.getRequestBody().readAllBytes(), out = null;
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.contains("boundary=")) multipart(body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""), p, parts);
        else form(new String(body, ISO_8859_1), p);
        try {
            synchronized (this) {
                if (path.startsWith("files/")) {
                    out = files.get(path.substring(6));
                    type = "application/octet-stream";
                } else if (path.equals("pay/page")) {
                    out = payPage(p).getBytes(UTF_8);
                    type = "text/html; charset=utf-8";
                } else {
                    JSONObject r = dispatch(path, p, parts);
                    if (r != null) out = r.toString().getBytes(UTF_8);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(out == null ? 404 : 200, out == null || out.length == 0 ? -1 : out.length);
        if (out != null) ex.getResponseBody().write(out);
        ex.close();
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            if (e > 0) p.put(URLDecoder.decode(kv.substring(0, e), UTF_8), URLDecoder.decode(kv.substring(e + 1), UTF_8));
        }
    }

    private static void multipart(byte[] body, String boundary, Map<String, String> p, List<Part> parts) {
        for (String chunk : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int h = chunk.indexOf("\r\n\r\n");
            Matcher n = NAME.matcher(h < 0 ? "" : chunk.substring(0, h)), f = FILE.matcher(h < 0 ? "" : chunk.substring(0, h));
            if (!n.find()) continue;
            String v = chunk.substring(h + 4);
            byte[] data = (v.endsWith("\r\n") ? v.substring(0, v.length() - 2) : v).getBytes(ISO_8859_1);
            if (f.find()) parts.add(new Part(n.group(1), f.group(1), data));
            else p.put(n.group(1), new String(data, UTF_8));
        }
    }

    private JSONObject dispatch(String m, Map<String, String> p, List<Part> parts) {
        JSONObject r;
        try {
            r = switch (m) {
                case "version/getLatest" -> {
                    if (version == null) throw new Fail("NOT_FOUND");
                    yield o("version", version);
                }
                case "common/getAllAreas" -> o("versionCode", areaVersion,
                        "areaList", arr(d(p, "versionCode", 0) < areaVersion ? t("areas") : List.of()));
                case "merchant/getIndustryList" -> o("industryList", arr(t("industries")));
                case "merchant/getAdvertList" -> o("advertList", arr(all("ads", a -> near(a.optString("areaNum"), s(p, "areaNum"))
                        && a.optString("advertType").equals(s(p, "advertType")))));
                case "merchant/getKeyWordList" -> keywords(p);
                case "member/sendSmsRegCode" -> sendCode(p, "reg:");
                case "member/sendSmsResetCode" -> sendCode(p, "reset:");
                case "member/regByMobilePhone" -> register(p);
                case "member/login" -> login(p);
                case "member/modifyPwd" -> {
                    login(p);
                    yield setPassword(phone(s(p, "loginName")), p);
                }
                case "member/resetPwd" -> {
                    JSONObject u = phone(s(p, "loginName"));
                    checkPassword(p);
                    useCode("reset:", u.optString("mobilePhone"), s(p, "msgCode"));
                    yield setPassword(u, p);
                }
                case "member/modifyUserName" -> {
                    put(phone(s(p, "loginName")), "userName", s(p, "userName"));
                    yield o();
                }
                case "member/upload" -> upload(p, parts);
                case "member/modifyHeadPhoto" -> {
                    put(phone(s(p, "loginName")), "minPhoto", s(p, "minPhoto"));
                    yield o("imgUrl", s(p, "minPhoto"));
                }
                case "memAddress/getList" -> {
                    String uid = user(p).optString("userId");
                    List<JSONObject> l = all("addresses", a -> a.optString("memberId").equals(uid));
                    l.sort(Comparator.comparingInt(a -> -a.optInt("sortNum")));
                    yield o("addressList", arr(l));
                }
                case "memAddress/add" -> saveAddress(p, true);
                case "memAddress/modify" -> saveAddress(p, false);
                case "memAddress/modifyAsDefault" -> {
                    makeDefault(own(p));
                    yield o();
                }
                case "memAddress/delete" -> {
                    t("addresses").remove(own(p));
                    yield o();
                }
                case "memAddress/getById" -> o("address", own(p));
                case "memCard/showInfo" -> {
                    JSONObject c = card(p), r2 = o("card", cardView(c));
                    if (c.optInt("status") == 1 || c.optInt("status") == 2) put(r2, "cardCheckList", cardType(c).optJSONArray("cardCheckList"));
                    yield r2;
                }
                case "memCard/activeAndAdd" -> bind(p);
                case "memCard/getList" -> {
                    List<JSONObject> l = new ArrayList<>();
                    for (JSONObject c : boundCards(s(p, "loginName"))) l.add(cardView(c));
                    yield o("cardList", arr(l));
                }
                case "memCard/del" -> {
                    JSONObject c = card(p);
                    if (c.optInt("status") != 3) throw new Fail("MOBILE_NOTBIND");
                    set(c, "status", 2, "mobilePhone", "");
                    yield o();
                }
                case "merchant/getMerchantList" -> shopList(p);
                case "merchant/getMerchantInfo" -> shopInfo(p);
                case "merchant/getPhotoList" -> {
                    JSONObject s = shop(p);
                    JSONArray names = s.optJSONArray("photos"), l = new JSONArray();
                    for (int k = 0; names != null && k < names.length(); k++) {
                        String img = base + "img/shop/" + s.optInt("merchantId") + "_p" + k;
                        l.put(o("maxPhotoUrl", img + "_max.jpg", "midPhotoUrl", img + "_mid.jpg", "minPhotoUrl", img + "_min.jpg", "name", names.optString(k)));
                    }
                    yield o("photoList", l);
                }
                case "merchant/getMerchantCommentList" -> {
                    int id = shop(p).optInt("merchantId");
                    List<JSONObject> l = all("shopComments", c -> c.optInt("merchantId") == id);
                    Collections.reverse(l);
                    yield o("commentList", arr(page(l, i(p, "pageNumber", 1), i(p, "pageSize", 10))),
                            "merchantStats", o("avgRating", rating(id)), "pagination", o("totalRows", l.size()));
                }
                case "merchant/commentMerchant" -> commentShop(p);
                case "merchant/getActivityList" -> {
                    List<JSONObject> l = all("activities", a -> near(a.optString("areaNum"), s(p, "areaNum")));
                    yield o("total", l.size(), "activityList", arr(page(l, i(p, "pageNumber", 1), i(p, "pageSize", 10))));
                }
                case "behavior/favor" -> favor(p, "m" + i(p, "type", 1), "shops", "merchantId");
                case "behavior/getFavorList" -> {
                    List<JSONObject> l = favors(p, "m" + i(p, "type", 1)), items = new ArrayList<>();
                    for (JSONObject f : page(l, i(p, "pageNumber", 1), i(p, "pageSize", 10))) items.add(shopItem(find("shops", "merchantId", f.opt("id")), p));
                    yield o("total", l.size(), "merchantList", arr(items));
                }
                case "groupon/saveFavorites" -> favor(p, "p", "deals", "productId");
                case "groupon/getFavoritesList" -> {
                    List<JSONObject> l = favors(p, "p"), items = new ArrayList<>();
                    for (JSONObject f : page(l, i(p, "toPage", 1), i(p, "pageSize", 10))) items.add(dealItem(find("deals", "productId", f.opt("id"))));
                    yield o("total", l.size(), "productList", arr(items));
                }
                case "merVerify/addRecord" -> checkIn(p);
                case "merVerify/getCountByPhone" -> {
                    String tel = phone(s(p, "mobilePhone")).optString("mobilePhone");
                    List<JSONObject> l = all("records", r2 -> r2.optString("mobilePhone").equals(tel)), items = new ArrayList<>();
                    Collections.reverse(l);
                    for (JSONObject r2 : page(l, i(p, "pageNumber", 1), i(p, "pageSize", 10))) {
                        JSONObject s = find("shops", "merchantId", r2.opt("merchantId"));
                        items.add(o("consumeLogId", r2.opt("consumeLogId"), "merchantId", s.opt("merchantId"), "merchantName", s.opt("merchantName"),
                                "consumeDate", r2.opt("consumeDate"), "address", s.opt("address"), "midPhotoUrl", base + "img/shop/" + s.optInt("merchantId") + "_mid.jpg",
                                "isComment", r2.opt("isComment"), "scoreNames", scoreNames(s.optInt("industryId"))));
                    }
                    yield o("total", l.size(), "consumeCountList", arr(items));
                }
                case "merVerify/getUserVerifyInfo" -> {
                    String tel = s(p, "mobilePhone");
                    JSONObject r2 = find("records", "consumeLogId", s(p, "consumeLogId"));
                    if (r2 == null || !r2.optString("mobilePhone").equals(tel)) throw new Fail("NOT_FOUND");
                    JSONObject s = find("shops", "merchantId", r2.opt("merchantId"));
                    int id = s.optInt("merchantId");
                    yield o("userVerifyVo", o("merchantId", id, "merchantName", s.opt("merchantName"), "address", s.opt("address"),
                            "telephone", s.opt("telephone"), "midPhotoUrl", base + "img/shop/" + id + "_mid.jpg", "avgRating", (int) Math.round(rating(id)),
                            "preferentialType", s.optInt("preferentialType"), "discountMsg", s.optString("discountMsg"), "preferentialNo", r2.opt("preferentialNo"),
                            "cardNo", r2.opt("cardNo"), "mobilePhone", tel, "consumeTime", r2.opt("consumeDate"),
                            "totalAmount", all("records", x -> x.optString("mobilePhone").equals(tel) && x.optInt("merchantId") == id).size()));
                }
                case "groupon/list" -> dealList(p);
                case "groupon/detail" -> dealDetail(p);
                case "groupon/ChainMerchant" -> {
                    String city = p.containsKey("pAid") ? areaNum(i(p, "pAid", 0)) : "";
                    List<JSONObject> l = new ArrayList<>();
                    for (JSONObject s : dealShops(deal(p)))
                        if (s.optString("areaNum").startsWith(city))
                            l.add(o("logicId", s.opt("merchantId"), "merchantName", s.opt("merchantName"), "address", s.opt("address"), "telephone", s.opt("telephone"),
                                    "latitude", s.opt("latitude"), "longitude", s.opt("longitude"), "radius", dist(p, s)));
                    sort(l, "radius", false);
                    yield o("baiduMap", o("merchantList", arr(page(l, i(p, "toPage", 1), i(p, "pageSize", 10))), "pagination", o("totalRows", l.size())));
                }
                case "groupon/comments" -> {
                    int id = deal(p).optInt("productId"), size = i(p, "pageSize", 10);
                    List<JSONObject> l = all("dealComments", c -> c.optInt("productId") == id);
                    Collections.reverse(l);
                    yield o("pagination", o("pageSize", size, "toPage", i(p, "page", 1), "totalRows", l.size(), "totalPage", (l.size() + size - 1) / size),
                            "comments", arr(page(l, i(p, "page", 1), size)));
                }
                case "groupon/uploadCommentImg" -> {
                    List<String> names = new ArrayList<>();
                    for (Part f : parts) if (f.name().startsWith("imgs")) names.add(store("c", f.file(), f.data()));
                    if (names.isEmpty()) throw new Fail("ILLEGAL_PAR");
                    yield o("imgsAddr", String.join(",", names), "imgUrl", base + "files/" + names.get(0));
                }
                case "groupon/saveComment" -> commentDeal(p);
                case "groupon/getCanBuyQuantity" -> o("quantity", canBuy(p.containsKey("userId") ? user(p) : phone(s(p, "mobilePhone")), deal(p)));
                case "groupon/addOrder" -> addOrder(p);
                case "groupon/payOrder" -> {
                    JSONObject ord = ownOrder(p);
                    if (ord.optInt("status") != 0 || orderView(ord).optInt("payOverdue") == 1) throw new Fail("APPLY_PAY_FAIL");
                    String sn = "PAY" + ord.optInt("orderId") + "N" + ++seq, page = base + "pay/page?serialNo=" + sn;
                    paySerials.put(sn, ord.optInt("orderId"));
                    yield o("serialNo", sn, "psbcMpURL", page + "&way=psbc", "psbcPayURL", page + "&way=psbc", "alipayWpURL", page + "&way=alipay",
                            "alipayURL", page + "&way=alipay", "alipayAppURL", base + "pay/alipay?serialNo=" + sn);
                }
                case "pay/alipay" -> {
                    JSONObject ord = paidBy(s(p, "serialNo"));
                    yield o("orderInfo", "partner=\"nearshop\"&out_trade_no=\"" + s(p, "serialNo") + "\"&subject=\"" + ord.optString("productName")
                            + "\"&total_fee=\"" + ord.optDouble("payAmount") + "\"&trade_status=\"" + (ord.optInt("status") == 0 ? "WAIT_BUYER_PAY" : "TRADE_SUCCESS") + "\"");
                }
                case "groupon/checkPay" -> {
                    if (paidBy(s(p, "serialNo")).optInt("status") == 0) throw new Fail("ORDER_UNPAID");
                    yield o();
                }
                case "groupon/getMyOrders" -> {
                    String uid = user(p).optString("userId"), c = s(p, "condition");
                    List<JSONObject> l = new ArrayList<>();
                    for (JSONObject ord : t("orders"))
                        if (ord.optString("userId").equals(uid) && !ord.has("deleted") && condition(orderView(ord), c)) l.add(0, orderView(ord));
                    yield o("total", l.size(), "orderList", arr(page(l, i(p, "pageNumber", 1), i(p, "pageSize", 10))));
                }
                case "groupon/getOrderDetail" -> {
                    JSONObject ord = ownOrder(p);
                    yield o("orderInfo", orderView(ord), "couponList", ord.optJSONArray("couponList"), "orderPost", ord.optJSONObject("orderPost"));
                }
                case "groupon/getCouponList" -> o("couponList", ownOrder(p).optJSONArray("couponList"));
                case "groupon/deleteOrder" -> deleteOrder(p);
                case "groupon/refund" -> refund(p);
                case "groupon/getRefund" -> {
                    JSONObject ord = ownOrder(p);
                    if (!ord.has("refund")) throw new Fail("NOT_FOUND");
                    yield o("refund", ord.optJSONObject("refund"));
                }
                case "groupon/getOrderRefundList" -> {
                    JSONObject ord = ownOrder(p);
                    yield o("orderInfo", orderView(ord), "refundList", ord.has("refund") ? new JSONArray().put(ord.optJSONObject("refund")) : new JSONArray());
                }
                case "groupon/cancelRefund" -> cancelRefund(p);
                case "groupon/getMyVouchers" -> {
                    List<JSONObject> l = new ArrayList<>();
                    for (JSONObject v : vouchers(phone(s(p, "mobilePhone")))) l.add(voucherView(v));
                    yield o("total", l.size(), "voucherList", arr(page(l, i(p, "pageNumber", 1), i(p, "pageSize", 10))));
                }
                case "groupon/getNotUsedVouchersForOrder" -> {
                    JSONObject u = phone(s(p, "mobilePhone")), dl = deal(p);
                    List<JSONObject> l = new ArrayList<>();
                    for (JSONObject v : vouchers(u))
                        if (voucherView(v).optInt("status") == 0) l.add(put(voucherView(v), "available", voucherError(v, u, dl, d(p, "amount", 0)) == null ? 1 : 0));
                    yield o("voucherList", arr(l));
                }
                default -> null;
            };
        } catch (Fail f) {
            return f.reply;
        }
        return r == null || r.has("status") ? r : put(r, "status", "SUCCESS");
    }

    // ---------------------------------------------------------------- members

    private JSONObject sendCode(Map<String, String> p, String purpose) {
        String tel = s(p, "mobilePhone");
        if (!tel.matches("1\\d{10}")) throw new Fail("ILLEGAL_PAR");
        boolean known = find("members", "mobilePhone", tel) != null;
        if (known != purpose.equals("reset:")) throw new Fail(known ? "MEM_MEMEXITS" : "MEM_NOTFOUND");
        // The six-digit code goes only into the sms and lastSms maps, where useCode and
        // lastSmsCode read it. No text message is sent to the phone, as a real SMS service would
        // do.
        String code = String.format("%06d", random.nextInt(1000000));
        sms.put(purpose + tel, code);
        lastSms.put(tel, code);
        return o();
    }

    private void useCode(String purpose, String tel, String code) {
        if (code.isEmpty() || !code.equals(sms.get(purpose + tel))) throw new Fail("ILLEGAL_VC");
        sms.remove(purpose + tel);
    }

    private static void checkPassword(Map<String, String> p) {
        int n = p.getOrDefault("userPwd", "").length();
        if (n < 6 || n > 20) throw new Fail("ILLEGAL_PAR");
    }

    private JSONObject register(Map<String, String> p) {
        String tel = s(p, "mobilePhone");
        if (find("members", "mobilePhone", tel) != null) throw new Fail("MEM_MEMEXITS");
        checkPassword(p);
        useCode("reg:", tel, s(p, "msgCode"));
        t("members").add(o("userId", ++seq, "mobilePhone", tel, "userPwd", p.get("userPwd"), "userName", "", "email", "", "signature", "",
                "minPhoto", "", "areaNum", s(p, "areaNum")));
        return o();
    }

    private JSONObject login(Map<String, String> p) {
        JSONObject u = phone(s(p, "loginName"));
        if (!u.optString("userPwd").equals(p.get("loginPwd"))) throw new Fail("MEM_ILLEGALPWD");
        JSONObject view = copy(u);
        view.remove("userPwd");
        return o("member", view);
    }

    private JSONObject setPassword(JSONObject u, Map<String, String> p) {
        checkPassword(p);
        put(u, "userPwd", p.get("userPwd"));
        return o();
    }

    private JSONObject upload(Map<String, String> p, List<Part> parts) {
        user(p);
        for (Part f : parts) if (f.name().equals("imgFile")) return o("imgUrl", base + "files/" + store("m", f.file(), f.data()));
        throw new Fail("ILLEGAL_PAR");
    }

    private String store(String prefix, String fileName, byte[] data) {
        String n = prefix + ++seq + "_" + new File(fileName).getName();
        files.put(n, data);
        return n;
    }

    private JSONObject user(Map<String, String> p) {
        String id = s(p, "userId");
        return need("members", "userId", id.isEmpty() ? s(p, "memberId") : id, "MEM_NOTFOUND");
    }

    private JSONObject phone(String tel) {
        return need("members", "mobilePhone", tel, "MEM_NOTFOUND");
    }

    // ---------------------------------------------------------------- addresses

    private JSONObject own(Map<String, String> p) {
        String uid = user(p).optString("userId");
        JSONObject a = find("addresses", "id", s(p, "id"));
        if (a == null || !a.optString("memberId").equals(uid)) throw new Fail("ILLEGAL_PAR");
        return a;
    }

    private JSONObject saveAddress(Map<String, String> p, boolean add) {
        JSONObject old = add ? null : own(p), a = add ? o("id", ++seq, "memberId", user(p).optInt("userId"), "remark", "") : copy(old);
        for (String k : new String[]{"areaNum", "provinceName", "cityName", "areaName", "address", "contacts", "mobilePhone", "postCode"})
            if (p.containsKey(k)) put(a, k, s(p, k));
        put(a, "sortNum", i(p, "sortNum", a.optInt("sortNum")));
        for (String k : new String[]{"areaNum", "address", "contacts", "mobilePhone"}) if (a.optString(k).isEmpty()) throw new Fail("ILLEGAL_PAR");
        if (add) t("addresses").add(a);
        else t("addresses").set(t("addresses").indexOf(old), a);
        if (a.optInt("sortNum") == 1) makeDefault(a);
        return add ? o("id", a.optInt("id")) : o();
    }

    private void makeDefault(JSONObject a) {
        for (JSONObject x : t("addresses")) if (x.optString("memberId").equals(a.optString("memberId"))) put(x, "sortNum", x == a ? 1 : 0);
    }

    // ---------------------------------------------------------------- cards

    private JSONObject card(Map<String, String> p) {
        return need("cards", "cardFaceNo", s(p, "cardFaceNo"), "CARD_NOTFOUND");
    }

    private JSONObject cardType(JSONObject c) {
        return find("cardTypes", "cardTypeId", c.opt("cardTypeId"));
    }

    private JSONObject cardView(JSONObject c) {
        JSONObject r = copy(c), type = cardType(c);
        r.remove("cardPwd");
        return set(r, "cardTypeDesc", type.optString("cardTypeDesc"), "cardLevel", type.optInt("cardLevel"),
                "endTime", c.optString("endTime").replaceFirst("(\\d{4})(\\d{2})(\\d{2}).*", "$1-$2-$3"));
    }

    private List<JSONObject> boundCards(String tel) {
        return all("cards", c -> c.optInt("status") == 3 && c.optString("mobilePhone").equals(tel));
    }

    private JSONObject bind(Map<String, String> p) {
        JSONObject c = card(p), u = phone(s(p, "mobilePhone"));
        int status = c.optInt("status");
        if (status == 3) throw new Fail("CARD_MAPPING");
        if (status == -1) throw new Fail("CARD_OVERDUE");
        for (JSONObject x : boundCards(u.optString("mobilePhone"))) if (x.optInt("cardTypeId") == c.optInt("cardTypeId")) throw new Fail("FAILE");
        if (cardType(c).optJSONArray("cardCheckList").length() > 0 && !c.optString("cardPwd").equals(s(p, "cardPwd"))) throw new Fail("CARD_ILLEGALPWD");
        set(c, "status", 3, "mobilePhone", u.optString("mobilePhone"));
        if (status == 1) put(c, "activeTime", now());
        return o();
    }

    private int level(JSONObject u) {
        int l = 0;
        for (JSONObject c : boundCards(u.optString("mobilePhone"))) l = Math.max(l, cardType(c).optInt("cardLevel"));
        return l;
    }

    // ---------------------------------------------------------------- shops, check-ins, favourites

    private JSONObject shop(Map<String, String> p) {
        return need("shops", "merchantId", s(p, "merchantId"), "MERCHANT_STATUS_ERROR");
    }

    private JSONObject shopItem(JSONObject s, Map<String, String> p) {
        JSONObject r = copy(s);
        int id = s.optInt("merchantId");
        String img = base + "img/shop/" + id, uid = s(p, "userId");
        List<JSONObject> deals = all("deals", d -> onSale(d) && dealShops(d).contains(s));
        StringJoiner label = new StringJoiner(",");
        if (!deals.isEmpty()) label.add("1");
        if (s.has("preferentialType")) label.add("2");
        double min = deals.stream().mapToDouble(d -> 10 * d.optDouble("price") / d.optDouble("originalPrice")).min().orElse(0);
        JSONObject ind = find("industries", "industryId", s.opt("industryId"));
        return set(r, "oriPhotoUrl", img + ".jpg", "minPhotoUrl", img + "_min.jpg", "midPhotoUrl", img + "_mid.jpg", "maxPhotoUrl", img + "_max.jpg",
                "radius", dist(p, s), "merLabel", label.toString(), "discount", min > 0 ? String.format("%.1f", min) : "",
                "avgRating", rating(id), "totalComments", all("shopComments", c -> c.optInt("merchantId") == id).size(),
                "totalLikes", all("favors", f -> f.optString("kind").equals("m2") && f.optInt("id") == id).size(),
                "totalFavors", all("favors", f -> f.optString("kind").equals("m1") && f.optInt("id") == id).size(),
                "isLike", faved(uid, "m2", id) ? 1 : 0, "isFavor", faved(uid, "m1", id) ? 1 : 0, "industryName", ind == null ? "" : ind.optString("name"));
    }

    private double rating(int shopId) {
        return round(all("shopComments", c -> c.optInt("merchantId") == shopId).stream().mapToDouble(c -> c.optDouble("starRating")).average().orElse(0), 10);
    }

    private JSONObject shopList(Map<String, String> p) {
        String area = s(p, "areaNum"), label = s(p, "merLabel"), kw = s(p, "merchantName");
        int ind = i(p, "industryId", 0), radius = i(p, "radius", Integer.MAX_VALUE);
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject s : t("shops")) {
            JSONObject item = shopItem(s, p);
            if (s.optString("areaNum").startsWith(area) && (ind == 0 || trade(s.optInt("industryId"), ind)) && s.optString("merchantName").contains(kw)
                    && item.optString("merLabel").contains(label) && item.optInt("radius") <= radius) l.add(item);
        }
        sort(l, s(p, "orderName").isEmpty() ? "radius" : s(p, "orderName"), i(p, "orderType", 0) == 1);
        searched(area, kw);
        return o("total", l.size(), "merchantList", arr(page(l, i(p, "pageNumber", 1), i(p, "pageSize", 10))));
    }

    private JSONObject shopInfo(Map<String, String> p) {
        JSONObject s = shop(p), item = shopItem(s, p);
        List<JSONObject> deals = new ArrayList<>();
        for (JSONObject d : t("deals")) if (onSale(d) && dealShops(d).contains(s)) deals.add(dealItem(d));
        JSONObject r = o("merchant", item, "productList", arr(deals), "merchantStats", o("avgRating", item.opt("avgRating"),
                "totalLikes", item.opt("totalLikes"), "totalFavors", item.opt("totalFavors"), "totalComments", item.opt("totalComments")));
        return s(p, "userId").isEmpty() ? r : put(r, "userBehavior", o("isLike", item.opt("isLike"), "isFavor", item.opt("isFavor")));
    }

    private JSONObject commentShop(Map<String, String> p) {
        JSONObject u = user(p), s = shop(p);
        JSONObject rec = find("records", "preferentialNo", s(p, "preferentialNo"));
        if (rec == null || !rec.optString("mobilePhone").equals(u.optString("mobilePhone")) || rec.optInt("merchantId") != s.optInt("merchantId")
                || rec.optInt("isComment") == 1 || d(p, "starRating", 0) < 1) throw new Fail("ILLEGAL_PAR");
        put(rec, "isComment", 1);
        t("shopComments").add(o("commentId", ++seq, "merchantId", s.optInt("merchantId"), "userId", u.optInt("userId"), "userName", s(p, "userName"),
                "headPhoto", s(p, "headPhoto"), "preferentialNo", rec.opt("preferentialNo"), "starRating", d(p, "starRating", 0), "score1", d(p, "score1", 0),
                "score2", d(p, "score2", 0), "score3", d(p, "score3", 0), "title", s(p, "title"), "content", s(p, "content"), "replyContent", "", "createTime", now()));
        return o();
    }

    private JSONObject checkIn(Map<String, String> p) {
        String tel = phone(s(p, "mobilePhone")).optString("mobilePhone");
        JSONObject s = shop(p);
        List<JSONObject> cards = boundCards(tel);
        if (cards.isEmpty()) throw new Fail("MOBILE_NOTBIND", "tip", t("cardTypes").get(0).optString("cardTypeDesc"));
        JSONObject c = cards.get(0);
        if (c.optString("endTime").compareTo(now()) < 0) throw new Fail("CARD_OVERDUE");
        String no = String.valueOf(80000000 + ++seq), time = fmt(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        t("records").add(o("consumeLogId", ++seq, "mobilePhone", tel, "merchantId", s.optInt("merchantId"), "cardNo", c.optString("cardFaceNo"),
                "preferentialNo", no, "consumeDate", time, "isComment", 0));
        return o("info", o("preferentialType", s.optInt("preferentialType"), "discountMsg", s.optString("discountMsg"), "verifyDate", time,
                "cardNo", c.optString("cardFaceNo"), "preferentialNo", no));
    }

    private String scoreNames(int industryId) {
        return scoreNames.optString(String.valueOf(industryId / 1000), scoreNames.optString("0"));
    }

    private boolean faved(String uid, String kind, int id) {
        return !all("favors", f -> f.optString("userId").equals(uid) && f.optString("kind").equals(kind) && f.optInt("id") == id).isEmpty();
    }

    private JSONObject favor(Map<String, String> p, String kind, String table, String key) {
        JSONObject u = user(p);
        int id = need(table, key, s(p, key), table.equals("shops") ? "MERCHANT_STATUS_ERROR" : "PRODUCT_NOT_FOUND").optInt(key);
        List<JSONObject> had = all("favors", f -> f.optString("userId").equals(u.optString("userId")) && f.optString("kind").equals(kind) && f.optInt("id") == id);
        if (had.isEmpty()) t("favors").add(o("userId", u.optInt("userId"), "kind", kind, "id", id, "favorTime", now()));
        else t("favors").removeAll(had);
        return o();
    }

    private List<JSONObject> favors(Map<String, String> p, String kind) {
        String uid = user(p).optString("userId");
        List<JSONObject> l = all("favors", f -> f.optString("userId").equals(uid) && f.optString("kind").equals(kind));
        Collections.reverse(l);
        return l;
    }

    private JSONObject keywords(Map<String, String> p) {
        Map<String, Integer> sum = new LinkedHashMap<>();
        for (JSONObject w : t("hotWords"))
            if (near(w.optString("areaNum"), s(p, "areaId")) && w.optString("keyWord").contains(s(p, "keyWord")))
                sum.merge(w.optString("keyWord"), w.optInt("searchTimes"), Integer::sum);
        List<JSONObject> l = new ArrayList<>();
        sum.forEach((k, v) -> l.add(o("keyWord", k, "searchTimes", v)));
        sort(l, "searchTimes", true);
        return o("keyWordList", arr(l.subList(0, Math.min(l.size(), i(p, "num", 10)))));
    }

    private void searched(String area, String kw) {
        if (kw.isEmpty()) return;
        for (JSONObject w : t("hotWords"))
            if (w.optString("areaNum").equals(area) && w.optString("keyWord").equals(kw)) {
                put(w, "searchTimes", w.optInt("searchTimes") + 1);
                return;
            }
        t("hotWords").add(o("areaNum", area, "keyWord", kw, "searchTimes", 1));
    }

    // ---------------------------------------------------------------- deals

    private JSONObject deal(Map<String, String> p) {
        return need("deals", "productId", s(p, "productId"), "PRODUCT_NOT_FOUND");
    }

    private boolean onSale(JSONObject d) {
        return d.optInt("state") == 1 && d.optString("deadline").compareTo(now()) > 0;
    }

    private List<JSONObject> dealShops(JSONObject d) {
        JSONArray ids = d.optJSONArray("shops");
        List<JSONObject> l = new ArrayList<>();
        for (int k = 0; k < ids.length(); k++) l.add(find("shops", "merchantId", ids.optInt(k)));
        return l;
    }

    private JSONObject dealItem(JSONObject d) {
        JSONObject r = copy(d);
        int id = d.optInt("productId");
        String img = base + "img/groupon/g" + id;
        List<JSONObject> cs = all("dealComments", c -> c.optInt("productId") == id);
        set(r, "cover", img + ".jpg", "originalCover", img + ".jpg", "maxCover", img + "_max.jpg", "midCover", img + "_mid.jpg", "minCover", img + "_min.jpg");
        put(r, "score", round(cs.stream().mapToDouble(c -> c.optDouble("mainScore")).average().orElse(0), 10));
        return put(r, "scoreCount", cs.size());
    }

    private JSONObject dealList(Map<String, String> p) {
        String area = s(p, "areaId"), kw = s(p, "name");
        int ind = i(p, "industryId", 0), shop = i(p, "merchantId", 0), state = i(p, "state", 0), size = i(p, "pageSize", 10), page = i(p, "toPage", 1);
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject d : t("deals")) {
            List<JSONObject> shops = dealShops(d);
            if ((shop == 0 || shops.stream().anyMatch(s -> s.optInt("merchantId") == shop)) && shops.stream().anyMatch(s -> s.optString("areaNum").startsWith(area))
                    && (ind == 0 || trade(d.optInt("industryId"), ind)) && (!p.containsKey("state") || (state == 1 ? onSale(d) : d.optInt("state") == state))
                    && (!p.containsKey("appointment") || d.optInt("appointment") == i(p, "appointment", 0))
                    && (!p.containsKey("holiday") || d.optInt("holiday") == i(p, "holiday", 0)) && (!p.containsKey("multi") || d.optInt("multi") == i(p, "multi", 0))
                    && (d.optString("productName").contains(kw) || shops.get(0).optString("merchantName").contains(kw))) l.add(dealItem(d));
        }
        String[] order = s(p, "order").split(" ");
        if (!order[0].isEmpty()) sort(l, order[0], order.length < 2 || !order[1].equalsIgnoreCase("asc"));
        searched(area, kw);
        return o("pagination", o("totalRows", l.size(), "toPage", page, "pageSize", size, "totalPage", (l.size() + size - 1) / size),
                "products", arr(page(l, page, size)));
    }

    private JSONObject dealDetail(Map<String, String> p) {
        JSONObject d = deal(p), r = dealItem(d);
        int id = d.optInt("productId");
        JSONArray others = new JSONArray();
        for (JSONObject x : t("deals"))
            if (x != d && x.optInt("merchantId") == d.optInt("merchantId") && onSale(x))
                others.put(o("productId", x.opt("productId"), "productName", x.opt("productName"), "price", x.opt("price"),
                        "originalPrice", x.opt("originalPrice"), "sales", x.opt("sales")));
        set(r, "cover", "g" + id + ".jpg", "otherPruducts", others);
        return o("productDetail", put(r, "isFavorites", faved(s(p, "userId"), "p", id) ? 1 : 0));
    }

    private JSONObject commentDeal(Map<String, String> p) {
        JSONObject u = user(p), ord = ownOrder(p);
        boolean can = ord.optInt("type") == 1 ? ord.optInt("usedQuantity") > 0 : ord.optInt("status") == 4;
        int score = i(p, "mainScore", 0);
        if (!can || ord.optInt("isComment") == 1 || score < 1 || score > 5) throw new Fail("ILLEGAL_PAR");
        JSONArray imgs = new JSONArray();
        for (String a : s(p, "imgsAddr").split(",")) if (!a.isBlank()) imgs.put(o("addr", a.trim()));
        JSONObject d = find("deals", "productId", ord.opt("productId"));
        t("dealComments").add(o("commentId", ++seq, "productId", d.optInt("productId"), "orderId", ord.optInt("orderId"), "userId", u.optInt("userId"),
                "userName", s(p, "userName"), "userPic", u.optString("minPhoto"), "mainScore", score, "score1", i(p, "score1", 0), "score2", i(p, "score2", 0),
                "score3", i(p, "score3", 0), "cmtContent", s(p, "cmtContent"), "commentDate", fmt(System.currentTimeMillis(), "yyyy-MM-dd"),
                "merchantName", dealShops(d).get(0).optString("merchantName"), "merchantReply", "", "commentImgs", imgs));
        put(ord, "isComment", 1);
        return o();
    }

    // ---------------------------------------------------------------- orders, payment, refunds, vouchers

    private JSONObject order(int orderId) {
        return need("orders", "orderId", orderId, "ORDER_NOT_FOUND");
    }

    private JSONObject ownOrder(Map<String, String> p) {
        JSONObject ord = find("orders", "orderId", s(p, "orderId"));
        if (ord == null || ord.has("deleted") || !ord.optString("userId").equals(user(p).optString("userId"))) throw new Fail("ORDER_NOT_FOUND");
        return ord;
    }

    private int canBuy(JSONObject u, JSONObject d) {
        int left = d.optInt("stock"), max = d.optInt("maxPurchase");
        if (max > 0) {
            for (JSONObject ord : t("orders"))
                if (ord.optString("userId").equals(u.optString("userId")) && ord.optInt("productId") == d.optInt("productId")
                        && !(ord.has("deleted") && ord.optInt("status") == 0) && ord.optInt("refundStatus") != 3) max -= ord.optInt("quantity");
            left = Math.min(left, max);
        }
        return Math.max(0, left);
    }

    private String voucherError(JSONObject v, JSONObject u, JSONObject d, double total) {
        String now = now();
        if (!v.optString("mobilePhone").equals(u.optString("mobilePhone"))) return "VOUCHER_MOBILEPHONE_MISMATCH";
        if (v.optInt("status") == 1) return "VOUCHER_USED";
        if (v.optInt("status") != 0 || v.optString("deadline").compareTo(now) < 0) return "VOUCHER_INVALID";
        if (v.optString("startDate").compareTo(now) > 0) return "VOUCHER_NOT_START";
        if (v.optInt("productId") != 0 && v.optInt("productId") != d.optInt("productId")) return "VOUCHER_PRODUCT_LIMIT";
        if (v.optInt("industryId") != 0 && !trade(d.optInt("industryId"), v.optInt("industryId"))) return "VOUCHER_INDUSTRY_LIMIT";
        if (!d.optString("areaId").startsWith(v.optString("areaNum"))) return "VOUCHER_AREA_LIMIT";
        return v.optDouble("amountLimit", 0) > total ? "VOUCHER_AMOUNT_LIMIT" : null;
    }

    private JSONObject addOrder(Map<String, String> p) {
        JSONObject u = user(p), d = deal(p), v = null, post = null;
        int q = i(p, "quantity", 0);
        if (q < 1) throw new Fail("ILLEGAL_PAR");
        if (!onSale(d)) throw new Fail("PRODUCT_OVERDUE");
        if (d.optInt("memberLevel") > level(u)) throw new Fail("PRODUCT_LEVEL_LIMIT");
        if (q > d.optInt("stock")) throw new Fail("PRODUCT_LOW_STOCK");
        if (q > canBuy(u, d)) throw new Fail("ILLEGAL_PAR");
        double total = round(d.optDouble("price") * q, 100);
        if (!s(p, "voucherNum").isEmpty()) {
            v = need("vouchers", "voucherNum", s(p, "voucherNum"), "VOUCHER_NOT_FOUND");
            String err = voucherError(v, u, d, total);
            if (err != null) throw new Fail(err);
        }
        int id = ++seq;
        if (d.optInt("grouponType") == 3) {
            String area = s(p, "postAreaNum");
            if (area.isEmpty() || !area.startsWith(d.optString("dispatchAreaid")) || s(p, "contacts").isEmpty() || s(p, "contactsPhone").isEmpty()
                    || s(p, "addressDetail").isEmpty()) throw new Fail("ILLEGAL_PAR");
            post = o("orderId", id, "contacts", s(p, "contacts"), "mobilePhone", s(p, "contactsPhone"), "addressDetail", s(p, "addressDetail"),
                    "postAreaNum", area, "postTime", "", "postCompany", "", "postSerialNo", "");
        }
        String now = now();
        JSONObject ord = o("orderId", id, "userId", u.optInt("userId"), "productId", d.optInt("productId"), "quantity", q, "total", total,
                "payAmount", round(Math.max(0, total - (v == null ? 0 : v.optInt("amount"))), 100), "type", post == null ? 1 : 2, "status", 0,
                "createTime", now, "payTime", "", "payMode", "", "paySource", 0, "serialNo", now + id, "source", 1,
                "productPrice", d.optDouble("price"), "productName", d.optString("productName"), "planName", d.optString("planName"),
                "usedQuantity", 0, "refundQuantity", 0, "remainQuantity", 0, "refundStatus", 0, "isComment", 0, "exType", 0, "areaId", d.optString("areaId"),
                "voucherNum", v == null ? "" : v.optString("voucherNum"), "voucherName", v == null ? "" : v.optString("voucherName"),
                "voucherAmount", v == null ? 0 : v.optInt("amount"), "couponList", new JSONArray(), "orderPost", post);
        if (v != null) set(v, "status", 1, "comsumeTime", now);
        put(d, "stock", d.optInt("stock") - q);
        t("orders").add(ord);
        if (ord.optDouble("payAmount") == 0) pay(ord, "VOUCHER");
        return o("orderId", id);
    }

    private void pay(JSONObject ord, String mode) {
        if (ord.optInt("status") != 0) return;
        JSONObject d = find("deals", "productId", ord.opt("productId"));
        int q = ord.optInt("quantity");
        boolean coupons = ord.optInt("type") == 1;
        set(ord, "status", coupons ? 4 : 2, "payTime", now(), "payMode", mode, "paySource", 1);
        for (int k = 0; coupons && k < q; k++)
            ord.optJSONArray("couponList").put(o("couponId", ++seq, "code", String.format("%04d%08d", ord.optInt("orderId") % 10000, random.nextInt(100000000)),
                    "status", 0, "refundStatus", 0));
        if (coupons) put(ord, "remainQuantity", q);
        put(d, "sales", d.optInt("sales") + q);
    }

    private JSONObject orderView(JSONObject ord) {
        JSONObject r = copy(ord), d = find("deals", "productId", ord.opt("productId"));
        int st = ord.optInt("status"), rs = ord.optInt("refundStatus"), type = ord.optInt("type"), commented = ord.optInt("isComment");
        boolean remain = ord.optInt("remainQuantity") > 0, used = type == 1 ? ord.optInt("usedQuantity") > 0 : st == 4;
        for (String k : new String[]{"couponList", "orderPost", "refund"}) r.remove(k);
        return set(r, "payOverdue", st == 0 && ord.optString("createTime").compareTo(fmt(System.currentTimeMillis() - 1800000, "yyyyMMddHHmmss")) < 0 ? 1 : 0,
                "productOverdue", d.optString("deadline").compareTo(now()) < 0 ? 1 : 0, "productCover", base + "img/groupon/g" + d.optInt("productId") + "_mid.jpg",
                "productDeadline", d.optString("deadline"), "industryId", d.optInt("industryId"), "scoreNames", scoreNames(d.optInt("industryId")),
                "canComment", used && commented == 0 ? 1 : 0,
                "canRefund", (rs == 0 || rs == 4) && (type == 1 ? remain : st >= 1 && st <= 3) ? 1 : 0,
                "canDelete", st == 0 || st == 9 || st == -9 || rs == 3 || used && commented == 1 && !remain ? 1 : 0);
    }

    private static boolean condition(JSONObject v, String c) {
        int st = v.optInt("status"), type = v.optInt("type");
        return switch (c) {
            case "unpaid" -> st == 0;
            case "unused" -> type == 1 && st == 4 && v.optInt("remainQuantity") > 0;
            case "uncomment" -> v.optInt("canComment") == 1;
            case "refund" -> v.optInt("refundStatus") > 0;
            case "unpost" -> type == 2 && st == 2;
            case "post" -> type == 2 && st == 3;
            default -> true;
        };
    }

    private JSONObject paidBy(String serial) {
        Integer id = paySerials.get(serial);
        if (id == null) throw new Fail("NOT_FOUND");
        return order(id);
    }

    /**
     * Takes the place of the payment platform's page but takes no payment. An unpaid order only
     * shows its amount and stays unpaid. An order a test has marked paid redirects to
     * result=success, which shows completion.
     */
    private String payPage(Map<String, String> p) {
        String sn = s(p, "serialNo"), body;
        Integer id = paySerials.get(sn);
        JSONObject ord = id == null ? null : find("orders", "orderId", id);
        if (ord == null || "success".equals(p.get("result"))) body = ord == null ? "订单不存在" : "支付完成";
        else if (ord.optInt("status") != 0) return "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + base + "pay/page?result=success&serialNo=" + sn + "\"></head></html>";
        else body = "订单 " + ord.optString("serialNo") + " 应付 " + ord.optDouble("payAmount") + " 元：未支付";
        return "<html><body><p>" + body + "</p></body></html>";
    }

    private JSONObject deleteOrder(Map<String, String> p) {
        JSONObject ord = ownOrder(p);
        if (orderView(ord).optInt("canDelete") != 1) throw new Fail("ILLEGAL_PAR");
        if (ord.optInt("status") == 0) {
            JSONObject d = find("deals", "productId", ord.opt("productId")), v = find("vouchers", "voucherNum", ord.optString("voucherNum"));
            put(d, "stock", d.optInt("stock") + ord.optInt("quantity"));
            if (v != null) set(v, "status", 0, "comsumeTime", "");
        }
        put(ord, "deleted", 1);
        return o();
    }

    private JSONObject refund(Map<String, String> p) {
        JSONObject ord = ownOrder(p);
        int st = ord.optInt("status"), rs = ord.optInt("refundStatus"), type = ord.optInt("type"), used = ord.optInt("usedQuantity");
        if (st == 0) throw new Fail("ORDER_UNPAID");
        if (rs == 1 || rs == 2) throw new Fail("REFUND_DEALING");
        if (rs == 3) throw new Fail("REFUND_DONE");
        int qty = type == 1 ? ord.optInt("remainQuantity") : ord.optInt("quantity");
        double amount = ord.optDouble("payAmount") - (type == 1 ? ord.optDouble("productPrice") * used : 0);
        if (qty == 0 || amount < 0 || used > 0 && amount == 0 || type == 2 && (st < 1 || st > 3)) throw new Fail("REFUND_FAI");
        StringJoiner codes = new StringJoiner(",");
        JSONArray cs = ord.optJSONArray("couponList");
        for (int k = 0; k < cs.length(); k++)
            if (cs.optJSONObject(k).optInt("status") == 0) codes.add(put(cs.optJSONObject(k), "refundStatus", 1).optString("code"));
        put(ord, "refund", o("refundId", ++seq, "orderId", ord.optInt("orderId"), "userId", ord.optInt("userId"), "status", 1, "applyTime", now(),
                "cancelTime", "", "dealingTime", "", "dealedTime", "", "quantity", qty, "amount", String.format("%.2f", amount), "way", i(p, "way", 0),
                "reason", s(p, "reason"), "couponCodes", codes.toString(), "failReason", "", "productName", ord.optString("productName")));
        set(ord, "refundStatus", 1, "refundQuantity", qty, "remainQuantity", 0);
        return o();
    }

    private JSONObject cancelRefund(Map<String, String> p) {
        JSONObject ord = ownOrder(p);
        int rs = ord.optInt("refundStatus");
        if (rs != 1 && rs != 2) throw new Fail(rs == 3 ? "REFUND_DONE" : "ILLEGAL_PAR");
        JSONArray cs = ord.optJSONArray("couponList");
        for (int k = 0; k < cs.length(); k++) if (cs.optJSONObject(k).optInt("status") == 0) put(cs.optJSONObject(k), "refundStatus", 0);
        if (ord.optInt("type") == 1) put(ord, "remainQuantity", ord.optInt("refundQuantity"));
        set(ord, "refundStatus", 0, "refundQuantity", 0).remove("refund");
        return o();
    }

    private List<JSONObject> vouchers(JSONObject u) {
        return all("vouchers", v -> v.optString("mobilePhone").equals(u.optString("mobilePhone")));
    }

    private JSONObject voucherView(JSONObject v) {
        JSONObject r = copy(v);
        if (v.optInt("status") == 0 && v.optString("deadline").compareTo(now()) < 0) put(r, "status", -1);
        return r.has("comsumeTime") ? r : put(r, "comsumeTime", "");
    }

    // ---------------------------------------------------------------- store and helpers

    private void load(JSONObject data) throws JSONException {
        for (java.util.Iterator<String> it = data.keys(); it.hasNext(); ) {
            String k = it.next();
            JSONArray a = data.optJSONArray(k);
            if (a != null && a.optJSONObject(0) != null) db.put(k, list(a));
        }
        areaVersion = data.getDouble("areaVersion");
        scoreNames = data.getJSONObject("scoreNames");
        JSONArray rows = data.getJSONArray("areas"), inds = data.getJSONArray("industries"), words = data.getJSONArray("hotWords");
        for (int k = 0; k < rows.length(); k++) t("areas").add(area(rows.getJSONArray(k)));
        for (int k = 0; k < inds.length(); k++) t("industries").add(o("industryId", inds.getJSONArray(k).getInt(0), "name", inds.getJSONArray(k).getString(1), "fatherId", inds.getJSONArray(k).getInt(2)));
        for (int k = 0; k < words.length(); k++) t("hotWords").add(o("areaNum", words.getJSONArray(k).getString(0), "keyWord", words.getJSONArray(k).getString(1), "searchTimes", words.getJSONArray(k).getInt(2)));
        for (JSONObject s : t("shops")) set(s, "areaNum", areaNum(s.optInt("county")), "checkCode", "SHOP," + s.optInt("merchantId") + "," + s.optString("merchantName"));
        for (JSONObject d : t("deals")) {
            if (!d.has("shops")) put(d, "shops", new JSONArray().put(d.optInt("merchantId")));
            JSONObject s = find("shops", "merchantId", d.opt("merchantId"));
            set(d, "industryId", s.optInt("industryId"), "areaId", s.optString("areaNum"));
        }
        for (JSONObject a : t("ads")) put(a, "photoUrl", base + "img/ad/" + a.optInt("logicId") + ".jpg");
        for (JSONObject a : t("activities")) {
            String img = base + "img/activity/" + a.optInt("activityId");
            set(a, "minPhotoUrl", img + "_min.jpg", "midPhotoUrl", img + "_mid.jpg", "maxPhotoUrl", img + "_max.jpg");
        }
    }

    private static JSONObject area(JSONArray a) {
        return o("id", a.optInt(0), "name", a.optString(1), "parentId", a.opt(2), "areaNum", a.opt(3), "postNum", a.opt(4), "lat", a.opt(5), "lng", a.opt(6));
    }

    private String areaNum(int id) {
        JSONObject a = find("areas", "id", id);
        return a == null ? "" : a.optString("areaNum");
    }

    private List<JSONObject> t(String name) {
        return db.computeIfAbsent(name, k -> new ArrayList<>());
    }

    private JSONObject find(String table, String key, Object value) {
        for (JSONObject r : t(table)) if (r.optString(key).equals(String.valueOf(value))) return r;
        return null;
    }

    private JSONObject need(String table, String key, Object value, String error) {
        JSONObject r = find(table, key, value);
        if (r == null) throw new Fail(error);
        return r;
    }

    private List<JSONObject> all(String table, Predicate<JSONObject> f) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject r : t(table)) if (f.test(r)) l.add(r);
        return l;
    }

    private static boolean near(String a, String b) {
        return a.startsWith(b) || b.startsWith(a);
    }

    private static boolean trade(int id, int filter) {
        return id == filter || id / 1000 == filter;
    }

    private static int dist(Map<String, String> p, JSONObject s) {
        if (!p.containsKey("latitude")) return 0;
        double r = Math.PI / 180, la1 = d(p, "latitude", 0), la2 = s.optDouble("latitude");
        double a = Math.sin((la2 - la1) * r / 2), b = Math.sin((s.optDouble("longitude") - d(p, "longitude", 0)) * r / 2);
        return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(a * a + Math.cos(la1 * r) * Math.cos(la2 * r) * b * b)));
    }

    private static void sort(List<JSONObject> l, String key, boolean desc) {
        Comparator<JSONObject> c = Comparator.comparingDouble(x -> x.optDouble(key, 0));
        l.sort(desc ? c.reversed() : c);
    }

    private static <T> List<T> page(List<T> l, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return from >= l.size() ? List.of() : l.subList(from, Math.min(l.size(), from + size));
    }

    private static double round(double x, int scale) {
        return Math.round(x * scale) / (double) scale;
    }

    private static String now() {
        return fmt(System.currentTimeMillis(), "yyyyMMddHHmmss");
    }

    private static String fmt(long ms, String pattern) {
        return new SimpleDateFormat(pattern).format(ms);
    }

    private static String s(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null ? "" : v.trim();
    }

    private static double d(Map<String, String> p, String k, double def) {
        try {
            return Double.parseDouble(p.get(k).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static int i(Map<String, String> p, String k, int def) {
        return (int) d(p, k, def);
    }

    private static JSONObject o(Object... kv) {
        return set(new JSONObject(), kv);
    }

    private static JSONObject set(JSONObject r, Object... kv) {
        for (int k = 0; k < kv.length; k += 2) put(r, (String) kv[k], kv[k + 1]);
        return r;
    }

    private static JSONObject put(JSONObject r, String k, Object v) {
        try {
            return r.put(k, v);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static JSONObject copy(JSONObject r) {
        try {
            return new JSONObject(r.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<JSONObject> list(JSONArray a) {
        List<JSONObject> l = new ArrayList<>();
        for (int k = 0; k < a.length(); k++) l.add(a.optJSONObject(k));
        return l;
    }

    private static JSONArray arr(Collection<JSONObject> c) {
        return new JSONArray(c);
    }
}
