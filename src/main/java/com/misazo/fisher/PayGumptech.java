/*
 * Adapts GameSDK to the IPay interface: login, logout and purchase requests from the host go to
 * GameSDK, and results come back through ThirdPay.GetInstance().Notify. Those results arrive as a
 * uid, an empty string on logout, or a PAY_SUCCESS, PAY_FAIL or PAY_CANCEL code. Init must run
 * before InitSdk and Pay, because only Init sets _context, which InitSdk passes to GameSDK.init
 * and whose absence makes Pay return silently. The purchase calls use the Activity stored by Init,
 * InitSdk or Exit rather than the one passed to Pay.
 */
package com.misazo.fisher;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.evvodor.game.sdk.GameSDK;
import com.evvodor.game.sdk.GumpPreference;
import com.evvodor.game.sdk.SDKSettings;
import com.evvodor.game.sdk.bean.GumpUser;
import com.evvodor.game.sdk.callback.LoginStateListener;
import com.evvodor.game.sdk.callback.RechargeCallback;
import com.evvodor.game.sdk.callback.ResultCallback;
import com.qw.pay.IPay;
import com.qw.pay.PayParamDefine;
import com.qw.pay.ThirdPay;
import com.alralix.fishbase.QWLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PayGumptech implements IPay{

    private Context _context;
    private Activity _activity;

    @Override
    public void Init(Context context, Activity activity) {
        _context = context;
        _activity = activity;
    }

    private boolean isInit = false;
    @Override
    public void InitSdk(String data, Context context, Activity activity) throws JSONException {
        _activity = activity;
        // Google and Facebook support are requested before GameSDK.init runs at the end of this
        // method.
        GameSDK.getSettings().requestThirdSupport(SDKSettings.THIRD_SUPPORT_GOOGLE);
        GameSDK.getSettings().requestThirdSupport(SDKSettings.THIRD_SUPPORT_FB);

        GameSDK.setUserStateListener(new LoginStateListener() {
            @Override
            public void onLoginSuccess(GumpUser user) {
                switch (user.getAccountType()) {
                    case GumpPreference.ACCOUNT_TYPE_FB:
                        QWLog.e("FBAccessToken received");
                        break;
                }
                QWLog.e("onLoginSuccess uid:" + user.getUid());
                // The uid reaches the host through the same Notify channel that carries payment
                // results.
                ThirdPay.GetInstance().Notify(user.getUid());
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                QWLog.e("onLoginFailed:code=" + code + ",message=" + msg);
            }

            @Override
            public void onLoginCanceled() {
                QWLog.e("onLoginCanceled");
            }

            @Override
            public void onLogout() {
                QWLog.e("onLogout");
                // An empty string is sent on logout in place of a uid.
                ThirdPay.GetInstance().Notify("");
            }

            @Override
            public void onPermissionDenied(String[] permissions){
                // Appends a comma after every name, so permissions {A, B} are logged as "A,B,".
                StringBuilder sb = new StringBuilder();
                for(String s : permissions){
                    sb.append(s);
                    sb.append(",");
                }
                QWLog.d("Permission denied:" + sb.toString());
            }
        });

        
        
        GameSDK.init(_context, "YOUR_APP_ID", "YOUR_CHANNEL_ID");
    }

    @Override
    public void Pay(String data, Context context, Activity activity) throws JSONException {
        if (_context == null) {
            return;
        }

        QWLog.e("Pay");
        QWLog.e(data);

        final RechargeCallback callback = new RechargeCallback() {
            @Override
            public void onPurchaseCompleted() {
                QWLog.e("onPurchaseCompleted");
                ThirdPay.GetInstance().Notify(PayParamDefine.PAY_SUCCESS);
            }

            @Override
            public void onPurchaseError(int errorCode, String msg) {
                QWLog.e("onPurchaseError", errorCode, msg);
                ThirdPay.GetInstance().Notify(PayParamDefine.PAY_FAIL);
            }

            @Override
            public void onPurchaseCanceled() {
                QWLog.e("onPurchaseCanceled");
                ThirdPay.GetInstance().Notify(PayParamDefine.PAY_CANCEL);
            }
        };

        // The amount is an integer in hundredths; a non-integer string throws
        // NumberFormatException and a missing key throws JSONException, so Pay stops before any
        // SDK call.
        int fee = Integer.parseInt(GetData(data,PayParamDefine.AMOUNT));
        String productId = GetData(data,PayParamDefine.ITEM_ID);
        String number = GetData(data,PayParamDefine.ORDER_ID);
        // Every order uses the fixed server id "1002", both in payInfo and in the iapUsable check.
        String serverId = "1002";
        String roleId = GetData(data,PayParamDefine.ROLE_ID);
        final Bundle payInfo = new Bundle();
        payInfo.putString("product", productId); // 商品ID
        // Converts hundredths to a float price, for example amount 499 becomes 4.99f.
        payInfo.putFloat("amount", fee / 100f); // 商品价格
        payInfo.putString("extraInfo", number); // 订单号
        payInfo.putString("serverId", serverId);
        payInfo.putString("roleId", roleId);
        // The availability result decides the route: GameSDK.iap when in-app purchase is usable,
        // otherwise GameSDK.pay.
        GameSDK.iapUsable(activity, serverId, roleId, new ResultCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    QWLog.e("Pay2");

                    GameSDK.iap(_activity, payInfo, callback);
                } else {
                    QWLog.e("Pay3");
                    // Currency is only added on the GameSDK.pay path; the iap path sends the
                    // bundle without it.
                    payInfo.putString("currency", "USD"); // 货币类型
                    GameSDK.pay(_activity, payInfo, callback);
                }
            }
        });
    }

    @Override
    public void Login(String data, Context context, Activity activity) throws JSONException {
        QWLog.e(data);
        GameSDK.login(activity);
    }

    @Override
    public void LoginOut(Context context, Activity activity) {
        GameSDK.logout(activity);
    }

    /**
     * Only stores the Activity for later purchase calls; no exit flow runs, in line with HaveExit
     * returning false.
     */
    @Override
    public void Exit(Context context, Activity activity) {
        _activity = activity;
    }

    @Override
    public Boolean HaveExit() {
        return false;
    }

    @Override
    public Boolean HaveLogin() {
        return true;
    }

    /**
     * Parses the whole JSON string again on each call, so Pay parses data four times; getString
     * throws JSONException when the key is absent.
     */
    private String GetData(String jsonData, String key) throws JSONException {
        JSONObject obj = new JSONObject(jsonData);
        return  obj.getString(key) ;
    }
}
