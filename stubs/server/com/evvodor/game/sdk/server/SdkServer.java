/*
 * Stand-in for the SDK's account-and-payment HTTP server. It lives in a
 * test-only source root, is kept out of the main jar, and is started by the
 * tests and the start example. Every answer is computed from the request and
 * the server's own state.
 */
package com.evvodor.game.sdk.server;

import com.evvodor.game.sdk.ApiConstants;
import com.evvodor.game.sdk.ApiConstants.ResultCode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SdkServer {

    private final HttpServer server;

    private boolean showPayWin;
    private String externalPackage;
    private boolean externalOnline;
    private final Set<String> riskyVersions = new HashSet<String>();
    private String googleKey;

    private int nextUserId = 10001;
    private int nextOrderId = 1;
    private final Map<String, String> nicks = new HashMap<String, String>();          // userId -> nick
    private final Map<String, String> emailUsers = new HashMap<String, String>();     // email -> userId
    private final Map<String, String> passwords = new HashMap<String, String>();      // email -> passwd
    private final Map<String, String> sessions = new HashMap<String, String>();       // sessionKey -> userId
    private final Map<String, String> guests = new HashMap<String, String>();         // deviceId -> userId
    private final Map<String, String> socialUsers = new HashMap<String, String>();    // source:token -> userId
    private final Map<String, String> lineAccess = new HashMap<String, String>();     // access token -> userId
    private final Map<String, String> lineRefreshOf = new HashMap<String, String>();  // access -> refresh
    private final Map<String, String> lineAccessOf = new HashMap<String, String>();   // refresh -> access
    private final Map<String, String> lineUserIds = new HashMap<String, String>();    // userId -> line_user_id

    private final Map<String, Map<String, String>> orders = new HashMap<String, Map<String, String>>();
    private final Set<String> paidOrders = new HashSet<String>();
    private String lastOrderId;

    private SdkServer(HttpServer server) {
        this.server = server;
    }

    public static SdkServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "sdk-server");
            t.setDaemon(true);
            return t;
        });
        final SdkServer sdk = new SdkServer(http);
        http.createContext("/", exchange -> sdk.handle(exchange));
        http.setExecutor(pool);
        http.start();
        return sdk;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void setShowPayWin(boolean show) {
        showPayWin = show;
    }

    public synchronized void setExternalPackage(String packageName, boolean online) {
        externalPackage = packageName;
        externalOnline = online;
    }

    public synchronized void setRiskyVersion(String versionName) {
        riskyVersions.add(versionName);
    }

    public synchronized void setGoogleKey(String key) {
        googleKey = key;
    }

    public synchronized String lastOrderId() {
        return lastOrderId;
    }

    /** The order's form values as the server decoded them. */
    public synchronized Map<String, String> order(String orderId) {
        return orders.get(orderId);
    }

    public synchronized boolean isPaid(String orderId) {
        return paidOrders.contains(orderId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> params = new HashMap<String, String>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            byte[] body = exchange.getRequestBody().readAllBytes();
            parseForm(new String(body, StandardCharsets.UTF_8), params);
            JSONObject answer;
            synchronized (this) {
                answer = dispatch(exchange.getRequestURI().getPath(), params);
            }
            int status = 200;
            if (answer == null) {
                status = 404;
                answer = new JSONObject().put("code", 404).put("msg", "no such path");
            }
            byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, out.length);
            OutputStream os = exchange.getResponseBody();
            os.write(out);
            os.close();
        } catch (JSONException e) {
            throw new IOException(e);
        } finally {
            exchange.close();
        }
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String param(Map<String, String> params, String key) {
        return params.containsKey(key) ? params.get(key) : "";
    }

    private JSONObject dispatch(String path, Map<String, String> p) throws JSONException {
        if (ApiConstants.GUMP_REG_PATH.equals(path)) {
            return emailSignIn(true, param(p, "email"), param(p, "passwd"));
        } else if (ApiConstants.GUMP_LOGIN_PATH.equals(path)) {
            return emailSignIn(false, param(p, "email"), param(p, "passwd"));
        } else if (ApiConstants.QUICK_REG_LOGIN_PATH.equals(path)) {
            return guest(param(p, "deviceId"));
        } else if (ApiConstants.SESSION_KEY_CHECK_PATH.equals(path)) {
            return checkSession(param(p, "userId"), param(p, "sessionKey"));
        } else if (ApiConstants.FACEBOOK_CHECK_LOGIN_PATH.equals(path)) {
            return social("Facebook", param(p, "token"));
        } else if (ApiConstants.GOOGLE_CLIENT_LOGIN_PATH.equals(path)) {
            return social("Google", param(p, "token"));
        } else if (ApiConstants.LINE_LOGIN_PATH.equals(path)) {
            return line(param(p, "access_token"), param(p, "refresh_token"), param(p, "line_user_id"));
        } else if (ApiConstants.CONTENT_DISPLAY_SWITCH_PATH.equals(path)) {
            return ok().put("isShowPayWin", showPayWin)
                    .put("data", riskyVersions.contains(param(p, "game_ver")));
        } else if (ApiConstants.BASE_DATA_PATH.equals(path)) {
            if (externalPackage == null) {
                return fail(ResultCode.ORDER_CLOSED, "no billing app");
            }
            return ok().put("isOnline", externalOnline).put("packageName", externalPackage);
        } else if (ApiConstants.INIT_GOOGLE_PATH.equals(path)) {
            if (googleKey == null) {
                return fail(ResultCode.AUTH_FAILED, "no Google Play key");
            }
            return ok().put("data", new JSONObject().put("google", googleKey));
        } else if (ApiConstants.GENERATE_ORDER_PATH.equals(path)) {
            return generateOrder(p);
        } else if (ApiConstants.GP_PAY_PATH.equals(path)) {
            return gpPay(param(p, "purchaseData"));
        }
        return null;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("code", ResultCode.SUCCESS).put("msg", "ok");
    }

    private static JSONObject fail(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    private JSONObject loginAnswer(String userId, String sessionKey) throws JSONException {
        return ok().put("userId", userId).put("nick", nicks.get(userId)).put("sessionKey", sessionKey);
    }

    private JSONObject signIn(String userId) throws JSONException {
        String key = newToken();
        sessions.put(key, userId);
        return loginAnswer(userId, key);
    }

    private String newUser(String nickPrefix, String nick) {
        String userId = String.valueOf(nextUserId++);
        nicks.put(userId, nick != null ? nick : nickPrefix + userId);
        return userId;
    }

    /** The user that key maps to in the given map, made on first sight. */
    private String userFor(Map<String, String> users, String key, String nickPrefix) {
        String userId = users.get(key);
        if (userId == null) {
            userId = newUser(nickPrefix, null);
            users.put(key, userId);
        }
        return userId;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private JSONObject emailSignIn(boolean register, String email, String passwd) throws JSONException {
        if (email.isEmpty() || passwd.isEmpty()) {
            return fail(ResultCode.AUTH_FAILED, "email and password are required");
        }
        if (register) {
            if (emailUsers.containsKey(email)) {
                return fail(ResultCode.AUTH_FAILED, "email is already registered");
            }
            int at = email.indexOf('@');
            emailUsers.put(email, newUser(null, at < 0 ? email : email.substring(0, at)));
            passwords.put(email, passwd);
        } else if (!emailUsers.containsKey(email) || !passwd.equals(passwords.get(email))) {
            return fail(ResultCode.AUTH_FAILED, "wrong email or password");
        }
        return signIn(emailUsers.get(email));
    }

    private JSONObject guest(String deviceId) throws JSONException {
        if (deviceId.isEmpty()) {
            return fail(ResultCode.AUTH_FAILED, "deviceId is required");
        }
        return signIn(userFor(guests, deviceId, "Guest"));
    }

    private JSONObject checkSession(String userId, String sessionKey) throws JSONException {
        if (!userId.isEmpty() && userId.equals(sessions.get(sessionKey))) {
            return loginAnswer(userId, sessionKey);
        }
        return fail(ResultCode.SESSION_EXPIRED, "session expired");
    }

    private JSONObject social(String source, String token) throws JSONException {
        if (token.isEmpty()) {
            return fail(ResultCode.AUTH_FAILED, "token is required");
        }
        return signIn(userFor(socialUsers, source + ":" + token, source));
    }

    private JSONObject line(String access, String refresh, String lineUserId) throws JSONException {
        String userId;
        if (!access.isEmpty()) {
            userId = userFor(lineAccess, access, "Line");
            if (!lineRefreshOf.containsKey(access)) {
                issueLineRefresh(access);
            }
        } else if (!refresh.isEmpty()) {
            String oldAccess = lineAccessOf.remove(refresh);
            if (oldAccess == null) {
                return fail(ResultCode.AUTH_FAILED, "unknown refresh token");
            }
            userId = lineAccess.remove(oldAccess);
            lineRefreshOf.remove(oldAccess);
            access = newToken();
            lineAccess.put(access, userId);
            issueLineRefresh(access);
        } else {
            return fail(ResultCode.AUTH_FAILED, "token is required");
        }
        if (!lineUserId.isEmpty()) {
            lineUserIds.put(userId, lineUserId);
        }
        String knownLineId = lineUserIds.get(userId);
        return signIn(userId)
                .put("line_user_id", knownLineId == null ? "" : knownLineId)
                .put("access_token", access)
                .put("refresh_token", lineRefreshOf.get(access))
                .put("expires_in", "2592000");
    }

    private void issueLineRefresh(String access) {
        String refresh = newToken();
        lineRefreshOf.put(access, refresh);
        lineAccessOf.put(refresh, access);
    }

    private JSONObject generateOrder(Map<String, String> p) throws JSONException {
        String product = param(p, "product");
        String userId = param(p, "userId");
        if (product.isEmpty() || userId.isEmpty() || "null".equals(product) || "null".equals(userId)) {
            return fail(ResultCode.AUTH_FAILED, "product and userId are required");
        }
        String orderId = "GO" + (nextOrderId++);
        orders.put(orderId, new HashMap<String, String>(p));
        lastOrderId = orderId;
        return ok().put("data", new JSONObject().put("orderId", orderId).put("payKitProductId", product));
    }

    private JSONObject gpPay(String purchaseData) throws JSONException {
        JSONObject purchase;
        try {
            purchase = new JSONObject(purchaseData);
        } catch (JSONException e) {
            return fail(ResultCode.AUTH_FAILED, "unknown order");
        }
        String orderId = purchase.optString("developerPayload", "");
        Map<String, String> order = orders.get(orderId);
        if (order == null) {
            return fail(ResultCode.AUTH_FAILED, "unknown order");
        }
        if (!param(order, "product").equals(purchase.optString("productId", ""))) {
            return fail(ResultCode.AUTH_FAILED, "product does not match the order");
        }
        if (paidOrders.contains(orderId)) {
            return fail(ResultCode.ORDER_CLOSED, "order already paid");
        }
        paidOrders.add(orderId);
        return ok().put("data", new JSONObject().put("orderId", orderId));
    }
}
