/*
 * Tests call `start`, give its base URL to the SDK, and call `stop` afterwards. Between requests
 * they may change the public fields, which every later answer reads. All state lives in memory for
 * this object's life, and `users` and `sessions` are shared by `dispatch` and the WebSocket
 * listener. Registering, logging in, ordering and claiming change that state, so earlier steps of
 * a test shape later answers. An exception while dispatching gives a 400 carrying the exception
 * text. A path past the first switch needs a `session_id` held in `sessions`, and an unmatched one
 * gets status -404.
 */
package com.sp.sdk.stub;

import com.sp.sdk.entity.ParamsGenerate;
import com.sp.sdk.utils.AESEncryptor;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the SDK's server, which is not to be had here: a MockWebServer whose Dispatcher
 * decrypts each request's "data" with the SDK's own AESEncryptor and key, routes on the path inside
 * it, and answers JSON computed from the request and what it keeps in memory (users, sessions,
 * the SMS codes it sent, red-packet claims, orders), encrypted as [iv, cipher]. It never reports an
 * order paid: payment is a billing service, not rebuilt here. Its WebSocket answers the state of the
 * orders sent to it.
 */
public class StubServer extends Dispatcher {
    private final MockWebServer server = new MockWebServer();
    /** The game's settings that /init answers with; a test may change them. */
    public final JSONObject config = new JSONObject();
    /** The SMS codes sent, by phone number: what a player would read on the phone. */
    public final Map<String, String> sms = new HashMap<>();
    /** The red-packet activity: 1 on; a test may end it (0), drop its deadline (0) or empty a tab. */
    public int rewardStatus = 1;
    public long rewardEndTime = System.currentTimeMillis() / 1000 + 7 * 86400;
    /** Level rewards {day, level, amount}, reached by the game data's role_level (level 0: sign-up). */
    public final List<String[]> levelRewards = new ArrayList<>(Arrays.asList(
            new String[]{"0", "0", "1"}, new String[]{"0", "10", "5"}, new String[]{"0", "30", "10"}));
    /** Recharge rewards {money, amount}, reached by the game data's recharge_amount. */
    public final List<String[]> payRewards = new ArrayList<>(Arrays.asList(new String[]{"6", "1"}, new String[]{"30", "5"}));
    private double mPrizePool = 10000;
    /** The newest version, whether its update downloads in the background (0), and its apk. */
    public int latestVersion = 2;
    public int updateSwitch = 0;
    public final byte[] apk = "game v2 apk ".repeat(6000).getBytes();
    /** The behaviour reports and the WebSocket messages received. */
    public final List<JSONObject> events = new CopyOnWriteArrayList<>();
    public final List<String> socketMessages = new CopyOnWriteArrayList<>();
    private final WebSocketListener mSocket = new WebSocketListener() {
        @Override
        public void onMessage(WebSocket webSocket, String text) {
            socketMessages.add(text);
            try {
                JSONObject message = new JSONObject(text);
                User user = users.get(sessions.get(message.optString("session_id")));
                JSONArray orders = message.getJSONArray("orders");
                JSONArray states = new JSONArray();
                for (int i = 0; i < orders.length(); i++) {
                    boolean known = user != null && user.orders.containsKey(orders.getString(i));
                    states.put(new JSONObject().put("order_id", orders.getString(i)).put("state", known ? "unpaid" : "unknown"));
                }
                webSocket.send(ok(new JSONObject().put("orders", states), "ok").toString());
            } catch (Exception e) {
                webSocket.send(status(-1, e.toString()).toString());
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(code, null);
        }
    };
    final Map<String, User> users = new HashMap<>();
    final Map<String, String> sessions = new HashMap<>();

    public StubServer() {
        put(config, "idcardVerify", 1);
    }

    /** Starts on this machine and answers the base URL to give Constant.BASE_URL. */
    public String start() throws IOException {
        server.setDispatcher(this);
        server.start();
        return "http://" + server.getHostName() + ":" + server.getPort();
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if ("websocket".equalsIgnoreCase(request.getHeader("Upgrade"))) {
            return new MockResponse().withWebSocketUpgrade(mSocket);
        }
        if ("GET".equals(request.getMethod())) {
            return page(request);
        }
        try {
            String body = request.getBody().readUtf8();
            JSONArray sent = new JSONArray(URLDecoder.decode(body.substring(body.indexOf("data=") + 5), "UTF-8"));
            JSONObject params = new JSONObject(AESEncryptor.decrypt(ParamsGenerate.ENCRYPT_KEY, sent.getString(1), sent.getString(0)));
            JSONObject answer = answer(params.getString("path"), params, request);
            String iv = ParamsGenerate.newIv();
            String cipher = AESEncryptor.encrypt(ParamsGenerate.ENCRYPT_KEY, iv, answer.toString());
            return new MockResponse().setBody(new JSONArray().put(iv).put(cipher).toString());
        } catch (Exception e) {
            return new MockResponse().setResponseCode(400).setBody(String.valueOf(e));
        }
    }

    /** The pages the SDK opens (the agreements) and the apk, from the byte a Range names, as 206. */
    private MockResponse page(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        String range = request.getHeader("Range");
        if (path.equals("/download/game-v" + latestVersion + ".apk") && range != null && range.matches("bytes=\\d+-")) {
            int from = Math.min(apk.length, Integer.parseInt(range.substring(6, range.length() - 1)));
            return new MockResponse().setResponseCode(206).setHeader("Content-Range", "bytes " + from + "-" + (apk.length - 1) + "/" + apk.length)
                    .setBody(new okio.Buffer().write(apk, from, apk.length - from));
        }
        if (path.startsWith("/download/game-v" + latestVersion)) {
            return new MockResponse().setBody(new okio.Buffer().write(apk));
        }
        if (path.startsWith("/agreement")) {
            return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                    .setBody("<html><body><h1>" + path.substring(1) + "</h1></body></html>");
        }
        return new MockResponse().setResponseCode(404);
    }

    private JSONObject answer(String path, JSONObject params, RecordedRequest request) throws Exception {
        switch (path) {
            case "/init":
                JSONObject answer = new JSONObject(config.toString());
                put(answer, "userProtocolUrl", request.getRequestUrl().resolve("/agreement/user").toString());
                put(answer, "privacyProtocolUrl", request.getRequestUrl().resolve("/agreement/privacy").toString());
                return ok(answer, "ok");
            case "/user/qrcode_auth/produce_qrcode":
                JSONObject qrcode = put(new JSONObject(), "qrcode_uid", UUID.randomUUID().toString());
                put(qrcode, "wss_host", request.getRequestUrl().host());
                put(qrcode, "wss_port", String.valueOf(request.getRequestUrl().port()));
                return ok(put(new JSONObject(), "data", qrcode), "ok");
            case "/update/check":
                JSONObject update = new JSONObject().put("has_update", params.optInt("version_code") < latestVersion)
                        .put("update_switch", updateSwitch).put("content", "发现新版本 v" + latestVersion + "，是否更新？")
                        .put("download_url", request.getRequestUrl().resolve("/download/game-v" + latestVersion + ".apk").toString());
                return ok(update, "ok");
            case "/behavior/report":
                events.add(params);
                return status(0, "ok");
            case "/register":
                String username = params.optString("username");
                if (username.isEmpty()) {
                    return status(-4, "用户名不能为空");
                }
                if (users.containsKey(username)) {
                    return status(-4, "用户名已存在");
                }
                User registered = new User(username, params.optString("password"));
                registered.devices.add(params.optString("device_imei"));
                users.put(username, registered);
                return ok(put(new JSONObject(), "username", username), "注册成功");
            case "/login":
                return login(users.get(params.optString("username")), params.optString("password"), params.optString("device_imei"));
            case "/login/openid/!/type/cellphone":
                String phone = params.optString("username");
                if (params.optInt("send_captcha") == 1) {
                    return sendCaptcha(phone);
                }
                if (!captchaMatches(phone, params.optString("captcha"))) {
                    return status(-2, "验证码错误");
                }
                User phoneUser = byPhone(phone);
                if (phoneUser == null) {
                    phoneUser = new User(phone, "");
                    phoneUser.phone = phone;
                    users.put(phone, phoneUser);
                }
                return session(phoneUser, params.optString("device_imei"));
            case "/user/center/get_pass":
                User forgot = users.get(params.optString("username"));
                if (forgot == null || forgot.phone.isEmpty()) {
                    return status(-6, "该账号未绑定手机");
                }
                if (params.has("password")) {
                    return captchaMatches(forgot.phone, params.optString("code")) ? setPassword(forgot, params) : status(-2, "验证码错误");
                }
                return "1".equals(params.optString("step")) ? sendCaptcha(forgot.phone)
                        : captchaMatches(forgot.phone, params.optString("captcha")) ? status(0, "验证通过") : status(-2, "验证码错误");
        }
        User user = users.get(sessions.get(params.optString("session_id")));
        if (user == null) {
            return status(-1, "请先登录");
        }
        switch (path) {
            case "/user/center/edit_pass":
                if (params.has("old_password") && !params.optString("old_password").equals(user.password)) {
                    return status(-3, "原密码错误");
                }
                return setPassword(user, params);
            case "/user/center/cellphone":
                return "1".equals(params.optString("step")) ? sendCaptcha(params.optString("phone")) : bindPhone(user, params);
            case "/user/phone/send_bind_captcha":
            case "/user/phone/send_new_phone_captcha":
                return sendCaptcha(params.optString("phone"));
            case "/user/phone/send_user_phone_captcha":
                return sendCaptcha(user.phone);
            case "/user/phone/check_user_phone_captcha":
                return captchaMatches(user.phone, params.optString("captcha")) ? status(0, "验证通过") : status(-2, "验证码错误");
            case "/user/phone/bind_cellphone":
            case "/user/phone/change_cellphone":
                return bindPhone(user, params);
            case "/user/center/certification":
                String idCard = params.optString("id_card");
                if (params.optString("name").isEmpty() || !idCard.matches("\\d{17}[\\dXx]")) {
                    return status(-7, "身份信息有误");
                }
                user.idCard = idCard;
                return ok(put(new JSONObject(), "username", user.username), "认证成功");
            case "/user/certification_info":
                int age = user.age();
                JSONObject info = put(new JSONObject(), "is_adult", user.idCard.isEmpty() ? 9 : age >= 18 ? 11 : 10);
                int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                put(info, "is_holiday", day == Calendar.FRIDAY || day == Calendar.SATURDAY || day == Calendar.SUNDAY ? 1 : 0);
                return ok(put(info, "adult_type", age), "ok");
            case "/pay/order":
                double money = params.optDouble("money", 0);
                if (params.optString("product_id").isEmpty() || !(money > 0)) {
                    return status(-1, "订单参数有误");
                }
                String orderId = "SP" + System.currentTimeMillis() + user.orders.size();
                user.orders.put(orderId, null);
                return ok(new JSONObject().put("order_id", orderId).put("amount", money), "下单成功");
            case "/pay/log":
                if (!user.orders.containsKey(params.optString("order_id"))) {
                    return status(-1, "订单不存在");
                }
                user.orders.put(params.optString("order_id"), params.optInt("status"));
                return status(0, "已记录");
            case "/pay/abnormal_orders":
                JSONArray unreported = new JSONArray();
                for (Map.Entry<String, Integer> order : user.orders.entrySet()) {
                    if (order.getValue() == null) {
                        unreported.put(order.getKey());
                    }
                }
                return ok(new JSONObject().put("data", unreported), "ok");
            case "/pay/voucher":
                return ok(new JSONObject().put("hadAvailableVoucher", user.orders.isEmpty()), "ok");
            case "/reward/config":
                return rewardConfig(user, params.optJSONObject("game_data"));
            case "/reward/receive":
                boolean level = params.optInt("type") == 1;
                JSONArray rows = rewardConfig(user, params.optJSONObject("game_data")).getJSONArray(level ? "level_config" : "pay_config");
                String key = rewardKey(params);
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    if (key.equals(rewardKey(row)) && row.getInt("status") == 1) {
                        JSONObject claim = put(new JSONObject(), "description", key);
                        put(claim, "timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
                        put(claim, "amount", row.getString("amount"));
                        user.claims.put(key, put(claim, "status", "已领取"));
                        mPrizePool -= row.getDouble("amount");
                        return status(0, "领取成功");
                    }
                }
                return status(-1, "暂不可领取");
            case "/reward/detail":
                return ok(put(new JSONObject(), "detail", new JSONArray(user.claims.values())), "ok");
            default:
                return status(-404, "unknown path " + path);
        }
    }

    /** Each reward row: 2 claimed by this user, 1 reached by the game data, else 0. */
    private JSONObject rewardConfig(User user, JSONObject gameData) throws Exception {
        int roleLevel = gameData == null ? 0 : gameData.optInt("role_level");
        double recharge = gameData == null ? 0 : gameData.optDouble("recharge_amount", 0);
        JSONArray levels = new JSONArray();
        for (String[] reward : levelRewards) {
            JSONObject row = new JSONObject().put("day", reward[0]).put("level", reward[1]).put("amount", reward[2]);
            levels.put(row.put("status", user.claims.containsKey(rewardKey(row)) ? 2 : roleLevel >= Integer.parseInt(reward[1]) ? 1 : 0));
        }
        JSONArray pays = new JSONArray();
        for (String[] reward : payRewards) {
            JSONObject row = new JSONObject().put("money", reward[0]).put("amount", reward[1]);
            pays.put(row.put("status", user.claims.containsKey(rewardKey(row)) ? 2 : recharge >= Double.parseDouble(reward[0]) ? 1 : 0));
        }
        double mine = 0;
        for (JSONObject claim : user.claims.values()) {
            mine += claim.getDouble("amount");
        }
        JSONObject answer = new JSONObject().put("reward_status", rewardStatus).put("end_time", rewardEndTime)
                .put("total_reward", String.format(Locale.US, "%.2f", mPrizePool))
                .put("my_reward", String.format(Locale.US, "%.2f", mine))
                .put("description", "等级或充值达到要求即可领取红包，活动结束后不可领取。")
                .put("cash_description", "红包满10元可在公众号中兑换。");
        return ok(answer.put("level_config", levels).put("pay_config", pays), "ok");
    }

    /** A reward row's, or a claim's, key: a claim names its level (empty for a recharge reward). */
    private static String rewardKey(JSONObject row) {
        return !row.optString("level").isEmpty() ? "level " + row.optString("level") + " day " + row.optString("day") : "recharge " + row.optString("money");
    }

    /**
     * A password, or the SDK's device token (the device id encrypted with the fixed iv) that it sends
     * for a saved account: the token logs in only from a device the user has registered or logged in on.
     */
    private JSONObject login(User user, String password, String imei) {
        if (user == null) {
            return status(-3, "用户名或密码错误");
        }
        if (!password.isEmpty() && password.equals(user.password)) {
            return session(user, imei);
        }
        String device;
        try {
            device = AESEncryptor.decrypt(ParamsGenerate.ENCRYPT_KEY, password, "1234567890123456");
        } catch (RuntimeException e) {
            return status(-3, "用户名或密码错误");
        }
        return user.devices.contains(device) ? session(user, device) : status(-5, "登录已过期");
    }

    private JSONObject session(User user, String device) {
        String sessionId = UUID.randomUUID().toString();
        sessions.put(sessionId, user.username);
        JSONObject info = put(new JSONObject(), "username", user.username);
        put(info, "idCard", user.idCard);
        put(info, "phone", user.phone);
        put(info, "token", UUID.randomUUID().toString());
        put(info, "wssHost", "");
        put(info, "wssPort", "");
        JSONObject answer = put(new JSONObject(), "sessionId", sessionId);
        put(answer, "timestamp", System.currentTimeMillis() / 1000);
        put(answer, "registerDevice", device != null && !user.devices.add(device));
        return ok(put(answer, "user", info), "登录成功");
    }

    private JSONObject sendCaptcha(String phone) {
        if (!phone.matches("1\\d{10}")) {
            return status(-8, "手机号格式错误");
        }
        sms.put(phone, String.valueOf(100000 + new SecureRandom().nextInt(900000)));
        return status(0, "验证码已发送");
    }

    private boolean captchaMatches(String phone, String captcha) {
        return !captcha.isEmpty() && captcha.equals(sms.get(phone));
    }

    private JSONObject bindPhone(User user, JSONObject params) {
        String phone = params.optString("phone");
        if (!captchaMatches(phone, params.optString("captcha"))) {
            return status(-2, "验证码错误");
        }
        user.phone = phone;
        return status(0, "绑定成功");
    }

    private static JSONObject setPassword(User user, JSONObject params) {
        user.password = params.optString("password");
        return status(0, "密码修改成功");
    }

    private User byPhone(String phone) {
        for (User user : users.values()) {
            if (user.phone.equals(phone)) {
                return user;
            }
        }
        return null;
    }

    private static JSONObject ok(JSONObject answer, String msg) {
        put(answer, "status", 0);
        return put(answer, "msg", msg);
    }

    private static JSONObject status(int status, String msg) {
        return put(put(new JSONObject(), "status", status), "msg", msg);
    }

    static class User {
        final String username;
        String password;
        String phone = "";
        String idCard = "";
        final Set<String> devices = new HashSet<>();
        final Map<String, JSONObject> claims = new LinkedHashMap<>();
        /** Order id to the status the pay log reported, null until then. */
        final Map<String, Integer> orders = new LinkedHashMap<>();

        User(String username, String password) {
            this.username = username;
            this.password = password;
        }

        /** Whole years since the birth date in the ID card (digits 7 to 14), 0 without one. */
        int age() {
            if (idCard.isEmpty()) {
                return 0;
            }
            Calendar now = Calendar.getInstance();
            int birth = Integer.parseInt(idCard.substring(6, 14));
            int today = now.get(Calendar.YEAR) * 10000 + (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH);
            return (today - birth) / 10000;
        }
    }

    static JSONObject put(JSONObject object, String key, Object value) {
        try {
            return object.put(key, value);
        } catch (Exception e) {
            throw new IllegalArgumentException(key, e);
        }
    }
}
