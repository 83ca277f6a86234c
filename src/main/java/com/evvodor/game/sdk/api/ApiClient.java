/*
 * Sends each request of the SDK to its server as a form post and wraps the call in an Rx
 * observable. A public method merges its arguments into getBaseParams through params, or takes the
 * caller's map as it is. post then builds the form and request on the io scheduler, reads the
 * whole body there, and delivers it on the main looper through mainThread. Sign-in methods map the
 * body through TO_LOGIN_RESPONSE, and the others hand the raw body on. Nothing goes out until the
 * observable is subscribed, and each subscription sends its own request.
 */
package com.evvodor.game.sdk.api;

import android.os.Handler;
import android.os.Looper;

import com.evvodor.game.sdk.ApiConstants;
import com.evvodor.game.sdk.ApiConstants.ParamKeys;
import com.evvodor.game.sdk.GameSDK;
import com.evvodor.game.sdk.api.response.LoginResponse;
import com.evvodor.game.sdk.util.DeviceInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;

import rx.Observable;
import rx.Scheduler;
import rx.exceptions.Exceptions;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The calls to the SDK's server. Each posts its parameters as a form under
 * ApiConstants.getBaseUrl() off the main thread, and delivers the answer on the main thread.
 */
public class ApiClient {

    /**
     * Created on the first getInstance and reused after that, so all calls share one client and
     * one main-thread scheduler.
     */
    private static ApiClient instance;

    /**
     * Shared by every request, so all calls use the same connection pool and dispatcher.
     */
    private final OkHttpClient client = new OkHttpClient();

    /**
     * Runs each task by posting it to a Handler on the main looper; observeOn uses it so that
     * subscribers' onNext and onError run on the UI thread.
     */
    private final Scheduler mainThread = Schedulers.from(new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    });

    /**
     * The body has already been copied into memory by post, so string() does not touch the network
     * here; an IOException or JSONException is rethrown unchecked by Exceptions.propagate and so
     * reaches the subscriber's onError.
     */
    private static final Func1<ResponseBody, LoginResponse> TO_LOGIN_RESPONSE = new Func1<ResponseBody, LoginResponse>() {
        @Override
        public LoginResponse call(ResponseBody body) {
            try {
                return LoginResponse.fromJson(body.string());
            } catch (IOException | JSONException e) {
                throw Exceptions.propagate(e);
            }
        }
    };

    /**
     * synchronized so that two threads racing the first call cannot build two clients.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * What every call sends: the app, channel, device, SDK version and system.
     */
    public Map<String, Object> getBaseParams() {
        // A new map on each call, so the keys a caller adds never leak into another request.
        Map<String, Object> params = new HashMap<>();
        params.put(ParamKeys.appId, GameSDK.appId);
        params.put(ParamKeys.channelId, GameSDK.channelId);
        params.put(ParamKeys.deviceId, DeviceInfo.getDeviceId());
        params.put("sdk_ver", GameSDK.SDK_VERSION);
        params.put(ParamKeys.operatingSystem, "android");
        return params;
    }

    /**
     * Reads keysAndValues as pairs, key at the even index and value after it; for example
     * ("email", "a", "passwd", "b") adds two entries. An odd count reads past the end and throws
     * ArrayIndexOutOfBoundsException, and a key equal to a base key overwrites it.
     */
    private Map<String, Object> params(String... keysAndValues) {
        Map<String, Object> params = getBaseParams();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    /**
     * The values are form-encoded by OkHttp, as most calls need.
     */
    private Observable<ResponseBody> post(String path, Map<String, Object> params) {
        return post(path, params, false);
    }

    /** encoded: the values are already form-encoded by the caller, as the order queries are. */
    private Observable<ResponseBody> post(final String path, final Map<String, Object> params, final boolean encoded) {
        // fromCallable defers the work until subscription, and subscribeOn moves it off the
        // caller's thread.
        return Observable.fromCallable(new Callable<ResponseBody>() {
            @Override
            public ResponseBody call() throws IOException {
                FormBody.Builder form = new FormBody.Builder();
                // String.valueOf turns a null value into the text "null" rather than dropping the
                // key.
                for (Map.Entry<String, Object> param : params.entrySet()) {
                    if (encoded) {
                        // addEncoded sends the text as given, while add percent-encodes it;
                        // pre-encoded values passed to add would be encoded twice.
                        form.addEncoded(param.getKey(), String.valueOf(param.getValue()));
                    } else {
                        form.add(param.getKey(), String.valueOf(param.getValue()));
                    }
                }
                // The URL is the base URL and the path joined by plain concatenation, with no
                // separator added between them.
                Request request = new Request.Builder().url(ApiConstants.getBaseUrl() + path).post(form.build()).build();
                // try-with-resources closes the response once the body is copied or the status
                // check throws.
                try (Response response = client.newCall(request).execute()) {
                    // Any status outside 2xx ends the observable with an IOException naming the
                    // path and code.
                    if (!response.isSuccessful()) {
                        throw new IOException(path + " answered HTTP " + response.code());
                    }
                    // read here, off the main thread
                    return ResponseBody.create(response.body().contentType(), response.body().bytes());
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(mainThread);
    }

    /**
     * This and checkRiskLevel post to the same path and differ only in the parameters they send.
     */
    public Observable<ResponseBody> checkPayUsable(String userId, String serverId, String roleId, String packageName) {
        return post(ApiConstants.CONTENT_DISPLAY_SWITCH_PATH, params(ParamKeys.userId, userId,
                ParamKeys.serverId, serverId, ParamKeys.roleId, roleId, ParamKeys.packageName, packageName));
    }

    public Observable<ResponseBody> checkRiskLevel(String packageName, String version, String ua) {
        return post(ApiConstants.CONTENT_DISPLAY_SWITCH_PATH, params(ParamKeys.packageName, packageName,
                ParamKeys.gameVersion, version, "ua", ua));
    }

    public Observable<LoginResponse> gumpLogin(String email, String passwd) {
        return post(ApiConstants.GUMP_LOGIN_PATH, params(ParamKeys.email, email, ParamKeys.passwd, passwd))
                .map(TO_LOGIN_RESPONSE);
    }

    public Observable<LoginResponse> gumpRegister(String email, String passwd) {
        return post(ApiConstants.GUMP_REG_PATH, params(ParamKeys.email, email, ParamKeys.passwd, passwd))
                .map(TO_LOGIN_RESPONSE);
    }

    public Observable<LoginResponse> quickLogin() {
        return post(ApiConstants.QUICK_REG_LOGIN_PATH, getBaseParams()).map(TO_LOGIN_RESPONSE);
    }

    public Observable<LoginResponse> checkSessionKey(String userId, String sessionKey) {
        return post(ApiConstants.SESSION_KEY_CHECK_PATH, params(ParamKeys.userId, userId, ParamKeys.sessionKey, sessionKey))
                .map(TO_LOGIN_RESPONSE);
    }

    public Observable<LoginResponse> checkFacebookLogin(String token) {
        return post(ApiConstants.FACEBOOK_CHECK_LOGIN_PATH, params("token", token)).map(TO_LOGIN_RESPONSE);
    }

    public Observable<LoginResponse> checkGoogleLogin(String token) {
        return post(ApiConstants.GOOGLE_CLIENT_LOGIN_PATH, params("token", token)).map(TO_LOGIN_RESPONSE);
    }

    public Observable<ResponseBody> checkLineLogin(String accessToken, String refreshToken, String lineUserId) {
        return post(ApiConstants.LINE_LOGIN_PATH, params("access_token", accessToken,
                "refresh_token", refreshToken, "line_user_id", lineUserId));
    }

    /**
     * The caller's map is sent as is, with no base parameters added.
     */
    public Observable<ResponseBody> queryPayPackage(Map<String, Object> params) {
        return post(ApiConstants.BASE_DATA_PATH, params);
    }

    /**
     * Posts with encoded set, so the caller must form-encode every value first; generateOrder
     * below does exactly the same.
     */
    public Observable<ResponseBody> generatePackOrder(Map<String, Object> params) {
        return post(ApiConstants.GENERATE_ORDER_PATH, params, true);
    }

    public Observable<ResponseBody> initGoogle() {
        return post(ApiConstants.INIT_GOOGLE_PATH, getBaseParams());
    }

    public Observable<ResponseBody> generateOrder(Map<String, Object> params) {
        return post(ApiConstants.GENERATE_ORDER_PATH, params, true);
    }

    /**
     * The purchase data and signature are added on top of the base parameters and form-encoded
     * here.
     */
    public Observable<ResponseBody> uploadPurchase(String purchaseData, String signature) {
        return post(ApiConstants.GP_PAY_PATH, params("purchaseData", purchaseData, "signature", signature));
    }
}
