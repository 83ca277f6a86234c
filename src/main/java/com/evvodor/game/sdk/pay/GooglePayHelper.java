/*
 * Runs a Google Play in-app purchase for a recharge. startBilling shows a loading dialog, sets up
 * the shared static IabHelper, registers for purchase-update broadcasts and consumes any owned
 * purchases on a worker thread. After that, createOrder sends the order parameters to the server,
 * and on success launchPurchase opens the Play purchase flow with the server order id as payload.
 * purchaseListener uploads a successful purchase and consumes it. Failures go to handleCancel or
 * handleError, which notify the RechargeCallback and close the activity when no WebView is set.
 * requestParams ends with the amount key and '=', so createOrder can append the amount; the Bundle
 * constructor fills it through parsePayInfo.
 */
package com.evvodor.game.sdk.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.android.vending.billing.util.IabBroadcastReceiver;
import com.android.vending.billing.util.IabException;
import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.evvodor.game.sdk.ApiConstants;
import com.evvodor.game.sdk.GameSDK;
import com.evvodor.game.sdk.R;
import com.evvodor.game.sdk.callback.RechargeCallback;
import com.evvodor.game.sdk.ApiConstants.ParamKeys;
import com.evvodor.game.sdk.api.ApiClient;
import com.evvodor.game.sdk.ui.LoadingDialog;
import com.evvodor.game.sdk.util.DeviceInfo;
import com.evvodor.game.sdk.util.Logger;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * 通过 Google Play 内购完成充值：
 * 先消耗已有库存，再向服务端创建订单，然后发起购买并上传购买结果
 */
public class GooglePayHelper implements IabBroadcastReceiver.IabBroadcastListener {

    private static final String TAG = "GooglePayHelper";
    /**
     * Request code handed to launchPurchaseFlow for the purchase activity.
     */
    static final int RC_REQUEST = 10001;
    private String publicKey = "";
    /**
     * Static, so it is shared by all instances; each successful startBilling setup replaces it.
     */
    public static IabBroadcastReceiver broadcastReceiver;
    /**
     * Static and replaced by every startBilling call; the listeners below read whichever helper is
     * current.
     */
    public static IabHelper billingHelper;
    /**
     * When set, completion loads the result page into it and cancel or error leave the activity
     * open; when null, those paths finish the activity.
     */
    private WebView webView;

    private Activity activity;
    private LoadingDialog loadingDialog;

    /**
     * Filled from the createOrder response and later used in the result page URL.
     */
    private String orderId;
    private String skuId;
    private String amount;
    private RechargeCallback rechargeCallback;
    /**
     * Query string that ends with "amount=", built by parsePayInfo or supplied directly by the
     * second constructor.
     */
    private String requestParams;
    private String extraData;
    private String webVersion;

    /**
     * 带信息的构造参数
     *
     * @param activity   调用googlePlaypay 的activity
     * @param publicKey  google的publickey
     * @param payInfo    各种charge 参数
     */
    public GooglePayHelper(Activity activity, String publicKey, Bundle payInfo) {

        // A null Bundle is rejected before parsePayInfo would dereference it.
        if (payInfo == null)
            throw new RuntimeException("payInfo is Null");

        this.activity = activity;
        // Fills skuId, extraData (the role id), amount and requestParams.
        this.parsePayInfo(payInfo);
        this.publicKey = publicKey;
        this.webVersion = "4";
    }

    /**
     * requestParams is used as given; createOrder appends amount right after it, so it must end
     * with the amount key and '='.
     */
    public GooglePayHelper(Activity activity, String publicKey, String amount, String skuId, String extraData, String requestParams, String webVersion) {
        this.activity = activity;
        this.skuId = skuId;
        this.amount = amount;
        this.extraData = extraData;
        this.requestParams = requestParams;
        this.webVersion = webVersion;
        this.publicKey = publicKey;
        // Only the presence of the key and sku is logged, never their values.
        Logger.debug(TAG, "Google Play public key is " + (TextUtils.isEmpty(this.publicKey) ? "empty" : "got"));
        Logger.debug(TAG, "Google Play skuId is " + (TextUtils.isEmpty(skuId) ? "empty" : "got"));
    }


    /**
     * 向服务端创建订单, 成功后发起 Google Play 购买
     */
    public void createOrder() {
        final StringBuilder paramBuilder = new StringBuilder();

        paramBuilder.append(requestParams);
        // For example, "...&amount=" plus "4.99" yields "...&amount=4.99".
        paramBuilder.append(amount);

        paramBuilder.append("&payType=Google")
                .append("&").append(ParamKeys.subPayGateId).append("=").append("1003000")
                .append("&").append(ParamKeys.roleId).append("=").append(extraData)
                .append("&webVer=").append(webVersion)
                .append("&from=android");

        // Split into a map the same way as in ExternalPayHelper: '?' is removed, then the string
        // is split on '&' and each piece on '='; a key without a value maps to "".
        String str = paramBuilder.toString().replace("?", "");
        String[] arr = str.split("&");
        final Map<String, Object> map = new HashMap<>();
        for (String paramStr : arr) {
            String[] kvs = paramStr.split("=");
            map.put(kvs[0], kvs.length > 1 ? kvs[1] : "");
        }
        ApiClient.getInstance().generateOrder(map)
                .subscribe(new Subscriber<ResponseBody>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only logged; the RechargeCallback is not told and the loading dialog has
                        // already been dismissed.
                        Logger.warn(TAG, "Error generating order. " + e.getMessage());
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        if (responseBody != null) {
                            Logger.info(TAG, "/v1/order/generate.do response:" + responseBody);
                            JSONObject data = null;
                            try {
                                data = new JSONObject(responseBody.string());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // A non-success code or an unparsable body ends here without any
                            // purchase or callback.
                            if (data != null && data.optInt("code") == ApiConstants.ResultCode.SUCCESS) {

                                orderId = data.optJSONObject("data").optString("orderId");

                                Logger.info(TAG, "Fetching Acme orderId finished,launching GP purchase.");
                                // The server orderId travels as the purchase payload, linking the
                                // Play purchase to the server order.
                                launchPurchase(orderId, skuId);
                            }
                        }
                    }
                });
    }


    public void startBilling() {
        // Stays up until the inventory step finishes or handleError dismisses it; touches outside
        // do not cancel it.
        loadingDialog = new LoadingDialog(activity, R.style.Theme_Translucent);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();

        // Replaces the shared static helper, so a new setup starts on every startBilling call.
        billingHelper = new IabHelper(activity, publicKey);
        billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Logger.info(TAG, "Setup finished.");

                // Setup failure, or a helper cleared in the meantime, ends the flow through
                // handleError.
                if (!result.isSuccess() || billingHelper == null) {
                    Logger.error(TAG, "Problem setting up in-app billing: " + result);
                    handleError();
                    return;
                }

                // Register for purchase update broadcasts once setup has succeeded.
                broadcastReceiver = new IabBroadcastReceiver(GooglePayHelper.this);
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                // Purchase-update broadcasts arrive at receivedBroadcast.
                activity.registerReceiver(broadcastReceiver, broadcastFilter);

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Logger.info(TAG, "Setup successful. Querying inventory.");
                // An order is created only after owned purchases are consumed, because Play will
                // not sell an item again while an earlier purchase of it is still unconsumed.
                queryInventoryAsync(new InventoryCallback() {

                    @Override
                    public void onInventoryResult(IabResult result) {
                        // Only a failed inventory query counts as failure; failed individual
                        // consumes still report success.
                        if (!result.isSuccess()) {
                            handleError();
                            return;
                        }
                        loadingDialog.dismiss();
                        createOrder();
                    }
                });
            }
        });
    }

    /**
     * 解析支付参数, 拼接创建订单时所需的请求参数
     *
     * @param payInfo
     */
    public void parsePayInfo(Bundle payInfo) {
        // Builds the query string from the SDK globals and the Bundle, and keeps skuId, extraData
        // and amount in fields for later use.
        final StringBuilder paramBuilder = new StringBuilder();
        paramBuilder.append("appId=").append(GameSDK.appId);
        paramBuilder.append("&userId=").append(GameSDK.productId);
        final String serverId = payInfo.getString(ParamKeys.serverId);
        skuId = payInfo.getString(ParamKeys.product);
        final String extraInfo = payInfo.getString(ParamKeys.extraInfo);
        extraData = payInfo.getString(ParamKeys.roleId);
        // The float becomes text such as "4.99"; a missing key reads as 0.0.
        amount = String.valueOf(payInfo.getFloat(ParamKeys.amount));
        final String channelId = GameSDK.channelId;

        paramBuilder.append("&channelId=").append(channelId)
                .append("&").append(ParamKeys.serverId).append("=").append(serverId)
                .append("&").append(ParamKeys.product).append("=").append(URLEncoder.encode(skuId))
                .append("&").append(ParamKeys.extraInfo).append("=").append(URLEncoder.encode(extraInfo))
                .append("&sdk_ver=").append(GameSDK.SDK_VERSION).append("&operator=").append(DeviceInfo.getOperator())
                .append("&").append(ParamKeys.amount).append("=");

        requestParams = paramBuilder.toString();
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public void setRechargeCallback(RechargeCallback callback) {
        rechargeCallback = callback;
    }

    /**
     * 在后台线程查询库存并消耗已有商品, 完成后在主线程回调
     *
     * @param callback
     */
    private void queryInventoryAsync(final InventoryCallback callback) {
        // Created on the calling thread, so the result is posted back to that thread's Looper.
        final Handler handler = new Handler();
        new Thread(new Runnable() {

            @Override
            public void run() {
                final IabResult successStatus = new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "库存刷新成功.");
                Inventory inventory;
                try {
                    // queryInventory blocks, which is why it runs on this worker thread.
                    inventory = billingHelper.queryInventory();
                } catch (IabException ex) {
                    Logger.info(TAG, "查询库存异常:" + ex.getResult());
                    final IabResult failure = ex.getResult();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onInventoryResult(failure);
                            }
                        }
                    });
                    return;
                }
                List<IabResult> consumeResults = new ArrayList<>();
                List<Purchase> inventories = inventory.getAllPurchases();
                if (inventories != null && !inventories.isEmpty()) {

                    Logger.debug(TAG, "库存不为空. 开始消耗.");
                    for (Purchase purchase : inventories) {
                        try {
                            // Each purchase is consumed in turn; a failure is logged and the loop
                            // moves on.
                            billingHelper.consume(purchase);
                            consumeResults.add(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "成功消耗 sku " + purchase.getSku()));
                        } catch (IabException ex) {
                            Logger.info(TAG, "消耗库存异常:" + ex.getResult());
                            consumeResults.add(ex.getResult());
                        }
                    }
                }
                // Once the query itself succeeded, success is reported regardless of any consume
                // failures.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onInventoryResult(successStatus);
                        }
                    }
                });
            }
        }).start();
    }

    private interface InventoryCallback {

        /**
         * @param result Success or failure.
         */
        void onInventoryResult(IabResult result);
    }


    /**
     * 发起购买
     *
     * @param orderId
     * @param skuId
     */
    protected synchronized void launchPurchase(final String orderId, final String skuId) {
        try {
            // If the helper is busy with another async operation, only a warning is logged and no
            // callback fires.
            billingHelper.launchPurchaseFlow(activity, skuId, RC_REQUEST, purchaseListener, orderId);
        } catch (IabHelper.IabAsyncInProgressException e) {
            Logger.warn(TAG, "Error launching purchase flow. Another async operation in progress.");
        }
    }

    /**
     * 发起购买后会有回调
     */
    IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // Reached when the purchase flow returns a result to the helper.
            Logger.debug(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            if (billingHelper == null || result.isFailure()) {
                // A user cancel counts as a cancel. Every other failure, or a cleared helper,
                // counts as an error.
                if (result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED) {
                    handleCancel();
                } else {
                    handleError();
                }
                return;
            }

            Logger.info(TAG, "Purchase successful.");

            Logger.info(TAG, "Uploading GP purchasing result.");
            // Upload comes before consumption; consumeAsync gets no listener, so its outcome is
            // not observed.
            uploadPurchaseResult(purchase);
            try {
                billingHelper.consumeAsync(purchase, null);
            } catch (IabHelper.IabAsyncInProgressException e) {
                Logger.warn(TAG, "Error consuming product. Another async operation in progress.");
            }
        }
    };

    /**
     * 取消后的处理，通知回调；没有webView时关闭activity
     */
    private void handleCancel() {
        // Reports cancellation, then finishes the activity only when no WebView hosts the flow.
        if (rechargeCallback != null) {
            rechargeCallback.onPurchaseCanceled();
        }
        if (webView == null) {
            activity.finish();
        }
    }

    /**
     * 显示失败的处理
     */
    private void handleError() {
        // Dismisses the loading dialog if showing, shows a toast, reports error code -1 and
        // finishes the activity when there is no WebView.
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
        Toast.makeText(activity, R.string.pay_error, Toast.LENGTH_SHORT).show();

        if (rechargeCallback != null) {
            rechargeCallback.onPurchaseError(-1, "Can't complete purchasing flow with Goolge Play.");
        }

        if (webView == null) {
            activity.finish();
        }
    }

    @Override
    public void receivedBroadcast() {
        Logger.info(TAG, "Received broadcast notification. Querying inventory.");
        try {
            // The result goes to inventoryListener, which consumes whatever is owned and then
            // calls createOrder, so each broadcast with a successful query starts a new order
            // request.
            billingHelper.queryInventoryAsync(inventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            Logger.warn(TAG, "Error querying inventory. Another async operation in progress.");
        }
    }

    IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            Logger.info(TAG, "Query inventory finished.");

            // A failed query or a cleared helper goes to handleError.
            if (result.isFailure() || billingHelper == null) {
                handleError();
                return;
            }

            Logger.info(TAG, "Query inventory was successful.");

            List<Purchase> inventories = inventory.getAllPurchases();

            if (inventories != null && !inventories.isEmpty()) {
                Logger.debug(TAG, "We have something. Consuming it.");
                try {
                    // createOrder follows in multiConsumeListener once the batch finishes.
                    billingHelper.consumeAsync(inventories, multiConsumeListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    Logger.debug(TAG, "Error consuming products. Another async operation in progress.");
                }
            }else{
                // loadingDialog is the one created by startBilling; with nothing owned, order
                // creation starts immediately.
                loadingDialog.dismiss();
                Logger.info(TAG, "Initial inventory query finished; fetching Acme orderId.");
                createOrder();
            }
        }
    };

    /**
     * 消耗库存步骤对应的操作
     */
    IabHelper.OnConsumeMultiFinishedListener multiConsumeListener = new IabHelper.OnConsumeMultiFinishedListener() {

        @Override
        public void onConsumeMultiFinished(List<Purchase> inventories, List<IabResult> results) {
            // Failed consumes are only logged; order creation proceeds anyway.
            for (IabResult res : results) {
                if (!res.isSuccess()) {
                    Logger.warn(TAG, "Consume failed :" + res + "," + res.getResponse());
                }
            }
            loadingDialog.dismiss();

            createOrder();
            Logger.info(TAG, "Multi inventories consumed");
        }
    };

    /**
     * 充值成功后进行的一些操作，和webView的处理等
     */
    private void uploadPurchaseResult(Purchase purchase) {
        if (rechargeCallback != null) {
            // The callback is told about completion before the server upload finishes.
            rechargeCallback.onPurchaseCompleted();
        }
        // Closed by either onCompleted or onError.
        final ProgressDialog dialog = ProgressDialog.show(activity, "", activity.getString(R.string.loading));
        ApiClient.getInstance()
                .uploadPurchase(purchase.getOriginalJson(), purchase.getSignature())
                .subscribe(new Subscriber<ResponseBody>() {

                    @Override
                    public void onCompleted() {
                        dialog.cancel();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dialog.cancel();
                    }

                    @Override
                    public void onNext(ResponseBody json) {
                        if (webView != null) {
                            // Shows the server result page for the order id saved by createOrder;
                            // the response body is not read.
                            webView.loadUrl(ApiConstants.getBaseUrl() + "/v2/p/result.do?oid=" + orderId);
                        } else if (activity != null) {
                            activity.finish();
                        }
                    }
                });
    }

}
