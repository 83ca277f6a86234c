/*
 * Runs one purchase, in one of two modes chosen in onCreate by the "inflateView" extra. In web
 * mode a WebView shows either the payment page or, when the intent's data has host
 * "com.evvodor.sdk", the result page for the order id carried in its path; a JSPay object is
 * exposed to the page's scripts as "sdk". In non-web mode nothing is inflated: the "online" extra
 * chooses between Google billing through GooglePayHelper and order generation through
 * ExternalPayHelper. Outcomes go to the shared GameSDK.rechargeCallback. onActivityResult and
 * onDestroy route results to, and release, the static billing objects held by GooglePayHelper.
 */
package com.evvodor.game.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.evvodor.game.sdk.callback.RechargeCallback;
import com.evvodor.game.sdk.api.ApiClient;
import com.evvodor.game.sdk.util.DeviceInfo;
import com.evvodor.game.sdk.util.Logger;
import com.evvodor.game.sdk.ui.LoadingDialog;
import com.evvodor.game.sdk.pay.ExternalPayHelper;
import com.evvodor.game.sdk.pay.GooglePayHelper;
import com.evvodor.game.sdk.web.JSPay;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class RechargeActivity extends AppCompatActivity {

    private static final String TAG = "RechargeActivity";

    private ProgressBar progressBar; // The loading progress.
    private WebView webView; // The main webview.
    private ImageView closeButton; // The close button.

    /**
     * Shows the progress bar from each page start until that page finishes, and decides where
     * every navigation goes.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.log(TAG, "The webview is going to load url:" + url);

            // An "sms:" link opens the messaging app with ACTION_SENDTO instead of loading in the
            // WebView.
            if (url.startsWith("sms:")) { // If the url need to trigger the build-in sms application.
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                sendIntent.setData(Uri.parse(url));
                startActivity(sendIntent);
            } else if (url.startsWith("https://web-pay.line.me")) {
                Intent lineWebPayIntent = new Intent(Intent.ACTION_VIEW);
                lineWebPayIntent.setData(Uri.parse(url));
                view.getContext().startActivity(lineWebPayIntent);
            } else if (url.startsWith("http://")
                    || url.startsWith("https://")) { // In general, only urls which start with http or https prefix will be loaded by the webview.
                view.loadUrl(url);
            } else { // Any other scheme is handed to the system.
                // If no installed app handles the scheme, startActivity throws
                // ActivityNotFoundException.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));

                startActivity(intent);
            }
            // Returning true for every branch means the WebView never loads a URL on its own,
            // including the http(s) case, which is loaded explicitly above.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }
    };

    /**
     * Builds base + payment version + optional "/wide" + "/p/index.do" + query, then loads it. For
     * example, in landscape the path is base + version + "/wide/p/index.do?appId=…". The intent
     * must carry a payInfo bundle, or the first getString fails. Only product and extraInfo are
     * URL-encoded; serverId, roleId and currency are inserted as given.
     */
    private void loadPaymentPage() {
        initViews(true);

        String version = GameSDK.getSettings().getPaymentVersion().toString();

        StringBuilder paymentBuilder = new StringBuilder(ApiConstants.getBaseUrl());

        paymentBuilder.append(version + (isLandscape() ? "/wide" : "") + "/p/index.do");

        StringBuilder params = new StringBuilder("?");
        params.append(ApiConstants.ParamKeys.appId + "=" + GameSDK.appId);
        params.append("&" + ApiConstants.ParamKeys.userId + "=" + GameSDK.productId);
        Intent intent = getIntent();
        Bundle payInfo = intent.getBundleExtra(ApiConstants.ParamKeys.payInfo);

        String serverId = payInfo.getString(ApiConstants.ParamKeys.serverId);
        String roleId = payInfo.getString(ApiConstants.ParamKeys.roleId);
        String product = payInfo.getString(ApiConstants.ParamKeys.product);

        String extraInfo = payInfo.getString(ApiConstants.ParamKeys.extraInfo);

        String currency = payInfo.getString("currency");
        // Bundle.getFloat returns 0.0 when the key is missing. StringBuilder.append(float) writes
        // 4.99f as "4.99" and 5f as "5.0".
        float amount = payInfo.getFloat(ApiConstants.ParamKeys.amount);

        params.append("&" + ApiConstants.ParamKeys.channelId + "=" + GameSDK.channelId);
        params.append("&" + ApiConstants.ParamKeys.fromSource + "=android"); // The terminal.
        params.append("&" + ApiConstants.ParamKeys.serverId + "=" + serverId);
        params.append("&" + ApiConstants.ParamKeys.roleId + "=" + roleId);
        params.append("&" + ApiConstants.ParamKeys.product + "=" + URLEncoder.encode(product));

        params.append("&" + ApiConstants.ParamKeys.extraInfo + "=" + URLEncoder.encode(extraInfo));
        params.append("&sdk_ver=" + BuildConfig.VERSION_NAME);
        params.append("&operator=" + DeviceInfo.getOperator());

        params.append("&" + ApiConstants.ParamKeys.amount + "=");
        paymentBuilder.append(params);
        paymentBuilder.append(amount);

        paymentBuilder.append("&currency=").append(currency);

        paymentBuilder.append("&locale=");
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        String lang = locale.getLanguage();
        // Gives, for example, "en_US". With an empty country it gives "en_".
        paymentBuilder.append(lang + "_" + country);// The locale that represents the language and the country.
        // Added before loadUrl because a WebView injects JavaScript interfaces only on the next
        // page load.
        webView.addJavascriptInterface(new JSPay(this, webView, params.toString()), "sdk");
        Logger.log(TAG, "payment url:" + paymentBuilder.toString());
        webView.loadUrl(paymentBuilder.toString());
    }

    /**
     * Hands payInfo to ExternalPayHelper for order generation. Only ACTION_PAY_RESULT is acted on;
     * its first argument is mapped as RESULT_OK to completed, RESULT_CANCELED to canceled, and any
     * other value to error -1. The activity finishes after any pay result, and other action types
     * leave it open.
     */
    public void startPurchase() {
        Intent intent = getIntent();
        Bundle payInfo = intent.getBundleExtra(ApiConstants.ParamKeys.payInfo);

        ExternalPayHelper.startOrderGeneration(this, payInfo, new ExternalPayHelper.ActionCallback() {
            @Override
            public void onActionDone(int type, Object... o) {
                if (type == ExternalPayHelper.ActionCallback.ACTION_PAY_RESULT) {
                    int result = (int) o[0];
                    if (result == RESULT_OK) {
                        RechargeCallback callback = GameSDK.rechargeCallback;
                        if (callback != null) {
                            callback.onPurchaseCompleted();
                        }
                    } else if (result == Activity.RESULT_CANCELED) {
                        RechargeCallback callback = GameSDK.rechargeCallback;
                        if (callback != null) {
                            callback.onPurchaseCanceled();
                        }
                    } else {
                        RechargeCallback callback = GameSDK.rechargeCallback;
                        if (callback != null) {
                            callback.onPurchaseError(-1, "Can't complete the google play iap.");
                        }
                    }
                    finish();
                }
            }
        });
    }

    /**
     * Shows a loading dialog and asks the server for the Google billing key. On SUCCESS, the
     * "google" string inside "data" and the payInfo bundle start GooglePayHelper billing. A
     * non-success code is only logged. An unreadable body leaves jsonObject null and reports
     * onPurchaseError(-1). The dialog closes on completion or error.
     */
    public void startOnlineIap() {
        Logger.log(TAG, "Starting iap...");
        final LoadingDialog dialog = LoadingDialog.show(this);
        ApiClient.getInstance().initGoogle().subscribe(new Subscriber<ResponseBody>() {
            @Override
            public void onCompleted() {
                dialog.cancel();
            }

            @Override
            public void onError(Throwable e) {

                dialog.cancel();
            }

            @Override
            public void onNext(ResponseBody responseBody) {

                JSONObject jsonObject = null;
                try {

                    // string() consumes the response body, so it can be read only once here.
                    jsonObject = new JSONObject(responseBody.string());

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (jsonObject != null) {

                    Logger.log(TAG, "/v1/init_google.do==>" + jsonObject.toString());

                    int code = jsonObject.optInt(ApiConstants.ParamKeys.code);
                    if (code == ApiConstants.ResultCode.SUCCESS) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        String key = data.optString("google");
                        Intent intent = getIntent();
                        Bundle bundle = intent.getBundleExtra(ApiConstants.ParamKeys.payInfo);
                        GooglePayHelper helper = new GooglePayHelper(RechargeActivity.this, key, bundle);
                        helper.setRechargeCallback(GameSDK.rechargeCallback);
                        helper.startBilling();// Open the billing service.
                    } else {

                        Logger.log(TAG, "response code:" + code);
                    }
                } else {
                    RechargeCallback callback = GameSDK.rechargeCallback;
                    if (callback != null) {
                        callback.onPurchaseError(-1, "Can't fetch the google pubkey from Acme.");
                    }
                }

            }
        });

    }

    /**
     * Decides from the current configuration whether the "/wide" payment page is requested.
     */
    private boolean isLandscape() {
        Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        }
        return false;
    }

    /**
     * With false, nothing is inflated and webView stays null, which is why loadResultPage checks
     * for null. JavaScript is enabled for the page scripts and JSPay. LOAD_NO_CACHE makes every
     * load go to the network.
     */
    private void initViews(boolean inflate) {

        if (!inflate) {

            return;
        }

        setContentView(R.layout.pay_container);
        webView = findViewById(R.id.payment_web);
        closeButton = findViewById(R.id.close);
        progressBar = findViewById(R.id.loading_prog);

        // Closing reports a cancel before finishing, the same as backing out with no WebView
        // history.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RechargeCallback callback = GameSDK.rechargeCallback;
                if (callback != null) {
                    callback.onPurchaseCanceled();
                }
                finish();
            }
        });

        webView.setWebViewClient(webViewClient);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    /**
     * The cases are: inflateView true with a result deep link shows the result page; inflateView
     * true without one shows the payment page; inflateView false with online true starts Google
     * billing; inflateView false otherwise starts external order generation. The defaults are true
     * for inflateView and false for online.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        /**
         * Whether to inflate the view of this activity.
         */
        boolean inflateView = intent.getBooleanExtra("inflateView", true);

        /**
         * Whether calls the google billing api.
         */
        boolean isOnline = intent.getBooleanExtra("online", false);

        if (inflateView) {
            // A deep link whose host is "com.evvodor.sdk" and whose path is "/12345" yields
            // "/12345".
            String resultPath = parseResultPath(getIntent());

            if (resultPath != null) {
                loadResultPage(resultPath);
            } else {
                loadPaymentPage();
            }

        } else {
            if (isOnline) {
                startOnlineIap();
            } else {
                startPurchase();
            }
        }
    }

    /**
     * Only result deep links are acted on here; other new intents are ignored. setIntent is not
     * called, so getIntent() still returns the original intent and its payInfo.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String resultPath = parseResultPath(intent);

        if (resultPath != null) {
            loadResultPage(resultPath);
        }
    }

    /**
     * The host must match exactly. The returned path keeps its leading slash, and a missing URI or
     * a different host gives null.
     */
    private String parseResultPath(Intent intent) {
        Uri data = intent.getData();

        if (data != null) {
            String host = data.getHost();
            if ("com.evvodor.sdk".equals(host)) {
                return data.getPath();
            }
        }

        return null;
    }

    /**
     * finish() only schedules the close, so the callback below still runs and receives error code
     * -1 with msg.
     */
    private void finishWithError(String msg) {
        finish();
        RechargeCallback callback = GameSDK.rechargeCallback;
        if (callback != null) {
            callback.onPurchaseError(-1, msg);
        }
    }

    /**
     * A path of just "/" is ignored; "/A123" loads the result page with oid=A123. Views are
     * inflated on demand because this can arrive through onNewIntent after a non-web start. JSPay
     * receives null in place of a query string here.
     */
    private void loadResultPage(String resultPath) {
        if (resultPath.length() > 1) { // Avoid the length equals 1.
            if (webView == null) {
                initViews(true);
            }
            webView.addJavascriptInterface(new JSPay(this, webView, null), "sdk");
            String version = GameSDK.getSettings().getPaymentVersion().toString();
            webView.loadUrl(ApiConstants.getBaseUrl() + version + "/p/result.do?oid=" + resultPath.substring(1));
        }
    }

    /**
     * The order matters: ExternalPayHelper gets the result first and a consumed result stops here.
     * Next comes the static billing helper, if one exists, and the superclass gets only results
     * neither handled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (ExternalPayHelper.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }

        if (GooglePayHelper.billingHelper == null) {
            super.onActivityResult(requestCode, resultCode, data);
        }

        else if (!GooglePayHelper.billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back steps through WebView history first; only when none remains is a cancel reported and
     * the activity closed.
     */
    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            RechargeCallback callback = GameSDK.rechargeCallback;
            if (callback != null) {
                callback.onPurchaseCanceled();
            }

            super.onBackPressed();
        }
    }

    /**
     * The billing helper and broadcast receiver are static and are cleared here. The next activity
     * then starts without them, and onActivityResult falls through to the superclass.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (GooglePayHelper.billingHelper != null) {
            GooglePayHelper.billingHelper.dispose();
            GooglePayHelper.billingHelper = null;
        }

        if (GooglePayHelper.broadcastReceiver != null) {
            unregisterReceiver(GooglePayHelper.broadcastReceiver);
            GooglePayHelper.broadcastReceiver = null;
        }
    }
}
