/*
 * A static entry point for the game: init stores appId and channelId, caches the application
 * context, saves the appId through GumpPreference and calls load() on the token store. login,
 * login2 and logout hand off to PassportActivity and PassportManager. iap, smIap and pay place the
 * RechargeCallback in a shared static slot, then start RechargeActivity or a Samsung helper loaded
 * by reflection. iapUsable and inspectRiskLevel subscribe to ApiClient observables and turn the
 * JSON reply into a boolean for a ResultCallback. init must run first, since
 * getApplicationContext() and appId stay null until it does.
 */
package com.evvodor.game.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.evvodor.game.sdk.api.ApiClient;
import com.evvodor.game.sdk.callback.LoginStateListener;
import com.evvodor.game.sdk.callback.RechargeCallback;
import com.evvodor.game.sdk.callback.ResultCallback;
import com.evvodor.game.sdk.util.Logger;
import com.evvodor.game.sdk.passport.AccessTokenStore;
import com.evvodor.game.sdk.passport.PassportManager;
import com.evvodor.game.sdk.passport.LoginListener;
import com.evvodor.game.sdk.passport.fb.FBLoginHandler;
import com.evvodor.game.sdk.passport.google.GoogleLoginHandler;
import com.evvodor.game.sdk.pay.ExternalPayHelper;
import com.evvodor.game.sdk.pay.ISamsungPay;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

/**
 * entry point of the Gump SDK.
 */
public class GameSDK {
    private static final String TAG = "GameSDK";
    public static final String SDK_VERSION = "4.8.5";
    public static final int SDK_VERSION_CODE = 78;

    /**
     * Set only by init, so it is null until init has run.
     */
    public static String appId;
    /**
     * Defaults to "1000", and the two-argument init passes the same value, so only the
     * three-argument init changes it.
     */
    public static String channelId = "1000";

    /**
     * Read by the logout listener below and by PassportActivity when the back key cancels login;
     * setUserStateListener is the setter.
     */
    public static LoginStateListener loginStateListener;
    /**
     * A single shared slot: each call to iap, smIap or pay replaces it, so a purchase started
     * before an earlier one finishes takes over the callback.
     */
    public static RechargeCallback rechargeCallback;

    /**
     * Returns null before init, and iap would then throw when it asks for the package name.
     */
    public static Context getApplicationContext() {
        return appContext;
    }

    private static Context appContext;

    public static SDKSettings getSettings() {
        return settings;
    }

    private static final SDKSettings settings = new SDKSettings();

    public static void init(Context context, String appId) {
        init(context, appId, "1000");
    }

    public static void init(Context context, String appId, String channelId) {
        Logger.info(TAG, "GameSDK " + SDK_VERSION + " initializing...");
        Logger.info(TAG, "appId=" + appId);
        GameSDK.appId = appId;
        GameSDK.channelId = channelId;

        // Keeps the application context rather than the one passed in, so the static field does
        // not hold on to an Activity.
        appContext = context.getApplicationContext();

        GumpPreference.getInstance(context).setAppId(appId);

        AccessTokenStore.getInstance().load();
    }


    /**
     * The stored login type is -1 when none is saved; PassportActivity shows the sign-in form for
     * -1 and otherwise tries to resume that account type.
     */
    public static void login(Activity activity) {
        int lastType = GumpPreference.getInstance(activity).getLoginType();
        Intent intent = new Intent(activity, PassportActivity.class);
        intent.putExtra("action_type", lastType);
        intent.putExtra("ui_type", 0); // 0 sign in
        activity.startActivity(intent);
    }

    /**
     * Same as login, except that ui_type 1 makes PassportActivity show the register form when no
     * login type is saved.
     */
    public static void login2(Activity activity) {
        int lastType = GumpPreference.getInstance(activity).getLoginType();
        Intent intent = new Intent(activity, PassportActivity.class);
        intent.putExtra("action_type", lastType);
        intent.putExtra("ui_type", 1); // 1 register
        activity.startActivity(intent);
    }

    public static void logout(Activity activity) {
        // Clearing login_type first means the next login() gets -1 and opens a form;
        // last_login_type is left as it is and picks the third-party logout below.
        GumpPreference.getInstance(activity).setLoginType(-1);
        // first logout from third-party account
        if (GumpPreference.getInstance(activity).getLastLoginType() == GumpPreference.ACCOUNT_TYPE_FB_WEB) {
            FBLoginHandler.logout(activity);
        } else if (GumpPreference.getInstance(activity).getLastLoginType() == GumpPreference.ACCOUNT_TYPE_GOOGLE) {
            GoogleLoginHandler.logout(activity);
        }
        // Errors are ignored, and onLogout fires only when the success callback reports action
        // type 3 and a listener is set.
        PassportManager.getInstance(activity).logout(new LoginListener() {
            @Override
            public void onActionSucced(int actionType, Object extra) {
                if (actionType == 3 && loginStateListener != null) {
                    loginStateListener.onLogout();
                }
            }

            @Override
            public void onError(int actionType, String message) {

            }
        });
    }

    /**
     * Only ACTION_QUERY_PACKAGE from the package query is handled; other actions are ignored.
     * data[0] must be a Boolean saying whether online payment is used.
     */
    public static void iap(final Activity act,final Bundle payInfo, RechargeCallback rechargeCallback) {
        // Stored before the asynchronous query, so RechargeActivity and the dialog branch below
        // can both read it.
        GameSDK.rechargeCallback = rechargeCallback;
        ExternalPayHelper.queryPayPackage(getApplicationContext().getPackageName(), new ExternalPayHelper.ActionCallback() {
            @Override
            public void onActionDone(int action, Object... data) {
                if (action == ExternalPayHelper.ActionCallback.ACTION_QUERY_PACKAGE) {
                    boolean online = (boolean) data[0];
                    // RechargeActivity opens when the query says online, or when billing is
                    // available on the device; otherwise a dialog offers the market page.
                    if (online || ExternalPayHelper.isBillingAvailable(getApplicationContext())) {
                        Intent intent = new Intent(act, RechargeActivity.class);
                        intent.putExtra("inflateView", false);
                        intent.putExtra("online", online);
                        intent.putExtra(ApiConstants.ParamKeys.payInfo, payInfo);
                        act.startActivity(intent);
                    } else {
                        final Dialog dlg = new Dialog(act, R.style.NotesDialog);
                        dlg.setContentView(R.layout.dialog_external_package);
                        dlg.findViewById(R.id.launch).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ExternalPayHelper.openMarketPage(act);
                                dlg.cancel();
                            }
                        });
                        dlg.show();
                        // The cancel is reported right after the dialog is shown, not when the
                        // user taps launch or closes it.
                        final RechargeCallback callback = GameSDK.rechargeCallback;
                        if (callback != null) {
                            callback.onPurchaseCanceled();
                        }
                    }
                }
            }
        });
    }

    public static void smIap(Activity act,final Bundle payInfo, RechargeCallback rechargeCallback) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        GameSDK.rechargeCallback = rechargeCallback;
        // The helper class is looked up by name, and every reflection exception goes to the
        // caller; the class needs a (Context, RechargeCallback) constructor.
        Class cls = Class.forName("com.evvodor.game.sdk.channel.pay.SamsungPayHelper");
        ISamsungPay iSamsungPay = (ISamsungPay) cls.getConstructor(Context.class, RechargeCallback.class)
                .newInstance(act, rechargeCallback);
        iSamsungPay.startPay(payInfo);
    }


    /**
     * Written only by the four-argument pay and read by iapUsable, so it holds the product of the
     * last such call, or null if there was none.
     */
    public static String productId;

    public static void pay(Activity act,final Bundle payInfo, String productId, RechargeCallback rechargeCallback) {
        GameSDK.productId = productId;
        pay(act, payInfo, rechargeCallback);
    }

    /**
     * Unlike iap, this sets inflateView to true and passes no "online" extra.
     */
    public static void pay(final Activity act,final Bundle payInfo, RechargeCallback rechargeCallback) {
        GameSDK.rechargeCallback = rechargeCallback;
        Intent intent = new Intent(act, RechargeActivity.class);
        intent.putExtra("inflateView", true);
        intent.putExtra(ApiConstants.ParamKeys.payInfo, payInfo);
        act.startActivity(intent);
    }

    public static void setUserStateListener(LoginStateListener listener) {
        loginStateListener = listener;
    }

    /**
     * Asks the server whether in-app purchase is usable and reports the result to the callback.
     */
    public static void iapUsable(Context context, String serverId, String roleId, final ResultCallback callback) {
        // Network errors and unreadable bodies answer false, which opens the pay window.
        String pkgName = context.getPackageName();
        // Uses the static productId, so it depends on an earlier four-argument pay call.
        Observable<ResponseBody> observable = ApiClient.getInstance().checkPayUsable(productId, serverId, roleId, pkgName);
        observable.subscribe(new Subscriber<ResponseBody>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onResult(false);
                }
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                // A null body reports nothing to the callback.
                if (responseBody != null) {
                    try {
                        JSONObject json = new JSONObject(responseBody.string());
                        Logger.debug(TAG, "/content_display_switch.do==>" + json.toString());
                        boolean showPay = json.optBoolean("isShowPayWin", false);
                        if (callback != null) {
                            // The flag is inverted: {"isShowPayWin":true} gives onResult(false),
                            // while a missing key or false gives onResult(true).
                            callback.onResult(!showPay);
                        }
                    } catch (JSONException e) {
                        // Read and parse failures go through onError, which prints the stack trace
                        // and reports false.
                        onError(e);
                    } catch (IOException e) {
                        onError(e);
                    }
                }
            }
        });
    }


    /**
     * Asks the server for the risk flag of this app version and reports it to the callback.
     */
    public static void inspectRiskLevel(Context context, final ResultCallback callback) {
        PackageManager pm = context.getPackageManager();
        try {
            // Only versionName is used from the returned info.
            PackageInfo info = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            String version = info.versionName;
            // The OS release and the device model joined by a slash, sent as the third query
            // value.
            String ua = Build.VERSION.RELEASE + "/" + Build.MODEL;
            Observable<ResponseBody> observable = ApiClient.getInstance().checkRiskLevel(
                    context.getPackageName(),
                    version,
                    ua
            );
            observable.subscribe(new Subscriber<ResponseBody>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    // A failed check answers false, as a response without "data" does.
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    if (responseBody != null) {
                        try {
                            JSONObject json = new JSONObject(responseBody.string());
                            Logger.debug(TAG, "/content_display_switch.do==>" + json.toString());
                            boolean risk = json
                                    .optBoolean("data", false);
                            if (callback != null) {
                                callback.onResult(risk);
                            }
                        } catch (JSONException e) {
                            onError(e);
                        } catch (IOException e) {
                            onError(e);
                        }
                    }
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the version name string, not SDK_VERSION_CODE.
     */
    public static String getVersion() {
        return SDK_VERSION;
    }
}
