/*
 * Routes a purchase through a separate billing app on the device instead of the in-game store.
 * queryPayPackage asks the server which app to use and stores its package name in the shared
 * static payPackageName, which createBillingIntent, isBillingAvailable, openMarketPage and
 * startOrderGeneration all read, so that query has to finish before the others can do anything
 * useful. startOrderGeneration creates a server order and then starts the billing app for a result
 * under REQUEST_CODE. The host activity passes its activity results to handleActivityResult, which
 * reports the result code to the callback that startOrderGeneration saved.
 */
package com.evvodor.game.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.evvodor.game.sdk.GameSDK;
import com.evvodor.game.sdk.ApiConstants.ParamKeys;
import com.evvodor.game.sdk.ApiConstants.ResultCode;
import com.evvodor.game.sdk.api.ApiClient;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class ExternalPayHelper {
    private static final String TAG = "ExternalPayHelper";

    /**
     * 外部支付应用的包名, 由服务端返回
     */
    public static String payPackageName;

    /**
     * Set by each startOrderGeneration call, replacing any earlier one; the order error path and
     * handleActivityResult both report through it, while queryPayPackage reports to its own
     * parameter, which shadows this field.
     */
    private static ActionCallback callback;

    /**
     * The varargs payload depends on the action: ACTION_QUERY_PACKAGE passes one Boolean
     * (isOnline) and ACTION_PAY_RESULT passes one Integer activity result code.
     */
    public interface ActionCallback {
        int ACTION_QUERY_PACKAGE = 1;
        int ACTION_PAY_RESULT = 2;

        /**
         * 操作完成
         */
        void onActionDone(int action, Object... data);
    }

    /**
     * handleActivityResult claims only results carrying this request code.
     */
    public static final int REQUEST_CODE = 38470;

    /**
     * Each call returns a new intent aimed at the stored package, so the extras
     * startOrderGeneration adds stay on that one launch and never reach isBillingAvailable's
     * lookup.
     */
    private static Intent createBillingIntent() {
        // While payPackageName is still null, setPackage(null) does not limit the intent to one
        // app, so any app declaring this action can resolve it; startOrderGeneration starts none then.
        Intent intent = new Intent("gpt.game.tool.BILLING");
        intent.setPackage(payPackageName);
        return intent;
    }

    /**
     * 向服务端查询外部支付应用的包名及其是否在线
     */
    public static void queryPayPackage(String packageName, ActionCallback callback) {
        Map<String, Object> map = ApiClient.getInstance().getBaseParams();
        map.put("packageName", packageName);
        // The callback fires only on the success code. Network errors, parse errors
        // and other codes end without any call.
        ApiClient.getInstance().queryPayPackage(map)
                .subscribe(new Subscriber<ResponseBody>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            // string() consumes the body, so it is read exactly once here.
                            JSONObject data = new JSONObject(responseBody.string());
                            int code = data.optInt("code");
                            if (ResultCode.SUCCESS == code) {
                                boolean isOnline = data.optBoolean("isOnline");
                                // Stored even when isOnline is false; a missing key gives "" from
                                // optString, which the TextUtils.isEmpty checks elsewhere treat as
                                // unset.
                                payPackageName = data.optString("packageName");
                                if (null != callback) {
                                    // isOnline is boxed to a Boolean in the varargs array.
                                    callback.onActionDone(ActionCallback.ACTION_QUERY_PACKAGE, isOnline);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    public static void startOrderGeneration(final Activity activity, Bundle payInfo, ActionCallback thisCallback) {
        // Saved before the request so that both the order error path and the later
        // handleActivityResult report to this caller.
        callback = thisCallback;
        final StringBuilder paramBuilder = new StringBuilder();
        paramBuilder.append("appId=").append(GameSDK.appId);
        paramBuilder.append("&userId=").append(GameSDK.productId);
        final String serverId = payInfo.getString(ParamKeys.serverId);
        final String skuId = payInfo.getString(ParamKeys.product);
        final String extraData = payInfo.getString(ParamKeys.extraInfo);
        final String roleId = payInfo.getString(ParamKeys.roleId);
        // The float is turned into text, e.g. 4.99f gives "4.99"; a missing key reads as 0.0 and
        // gives "0.0".
        final String amount = String.valueOf(payInfo.getFloat(ParamKeys.amount));
        final String channelId = GameSDK.channelId;

        // skuId and extraData are URL-encoded, so an '&' or '=' inside them survives the split
        // below and stays percent-encoded in the map.
        paramBuilder.append("&channelId=").append(channelId)
                .append("&").append(ParamKeys.serverId).append("=").append(serverId)
                .append("&").append(ParamKeys.product).append("=").append(URLEncoder.encode(skuId))
                .append("&").append(ParamKeys.extraInfo).append("=").append(URLEncoder.encode(extraData))
                .append("&sdk_ver=").append(GameSDK.SDK_VERSION)
                .append("&").append(ParamKeys.amount).append("=").append(amount)
                .append("&payType=Google")
                .append("&").append(ParamKeys.subPayGateId).append("=").append("1003000")
                .append("&").append(ParamKeys.roleId).append("=").append(roleId)
                .append("&from=android_pack");

        // The query string is turned back into a map: '?' is dropped, then the string is split on
        // '&' and each piece on '=', e.g. "appId=7&roleId=" becomes {appId:"7", roleId:""}.
        String str = paramBuilder.toString().replace("?", "");
        String[] arr = str.split("&");
        final Map<String, Object> map = new HashMap<>();
        for (String paramStr : arr) {
            String[] kvs = paramStr.split("=");
            // "roleId=" splits into a single element because String.split drops trailing empty
            // strings, so a key without a value maps to "".
            map.put(kvs[0], kvs.length > 1 ? kvs[1] : "");
        }
        ApiClient.getInstance().generatePackOrder(map)
                .subscribe(new Subscriber<ResponseBody>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "Error generating order. " + e.getMessage());
                        // Told as a billing result that is neither OK nor canceled.
                        if (callback != null) {
                            callback.onActionDone(ActionCallback.ACTION_PAY_RESULT, Activity.RESULT_FIRST_USER);
                        }
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        if (responseBody != null) {
                            Log.i(TAG, "/v1/order/generate.do response:" + responseBody);

                            JSONObject data = null;
                            try {
                                data = new JSONObject(responseBody.string());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // The billing app is started only when the server code is success and
                            // a package name is known; an unparsable body leaves data null, and
                            // every such case goes to onError, so the caller gets
                            // RESULT_FIRST_USER.
                            if (data != null && data.optInt("code") == ResultCode.SUCCESS && !TextUtils.isEmpty(payPackageName)) {
                                final String orderId = data.optJSONObject("data").optString("orderId");
                                final String payKitProductId = data.optJSONObject("data").optString("payKitProductId");

                                Intent intent = createBillingIntent();
                                intent.putExtra("appId", GameSDK.appId);
                                intent.putExtra("channelId", GameSDK.channelId);
                                // The billing app receives the server's payKitProductId as skuId,
                                // not the game's own product id.
                                intent.putExtra("skuId", payKitProductId);
                                intent.putExtra("orderId", orderId);
                                // The outcome returns through the host activity's
                                // onActivityResult, which has to hand it to handleActivityResult.
                                activity.startActivityForResult(intent, REQUEST_CODE);
                            } else {
                                onError(new IOException("No order or no billing app: " + data));
                            }
                        }
                    }
                });
    }

    /**
     * Returns true when the request code matches, telling the caller the result was consumed here;
     * resultCode is passed through unchanged (e.g. RESULT_OK is -1, RESULT_CANCELED is 0) and the
     * data intent is not read.
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            if (callback != null) {
                callback.onActionDone(ActionCallback.ACTION_PAY_RESULT, resultCode);
            }
            return true;
        }
        return false;
    }

    /**
     * 打开商店
     */
    public static void openMarketPage(Activity activity) {
        try {
            // Nothing opens without a stored package name; any exception from the launch, such as
            // no Play Store app being installed, is swallowed.
            if (TextUtils.isEmpty(payPackageName)) {
                return;
            }
            Uri uri = Uri.parse("market://details?id=" + payPackageName);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            // Restricted to the Play Store app, so the market link does not open a chooser or
            // another store.
            it.setPackage("com.android.vending");
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(it);
        } catch (Exception e) {
        }
    }

    /**
     * 判断是否支持此种支付方式
     */
    public static boolean isBillingAvailable(Context context) {
        Intent intent = createBillingIntent();
        // True when at least one activity on the device resolves the billing intent.
        List<ResolveInfo> infoList = context.getPackageManager().queryIntentActivities(intent, 0);
        return (infoList != null && infoList.size() > 0);
    }
}
