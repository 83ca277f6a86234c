/*
 * Takes a signed-in game through each pay route: the web pay window, in-app billing online or
 * through an external billing app, the gumpsdk result link, and the smIap callback. pay captures
 * the intent that Pay starts, and open builds a RechargeActivity from it so that each run starts
 * on a fresh screen. heard checks the final results Unity received, where 0 means paid, 2 canceled
 * and -1 failed, as these tests show.
 */
package com.evvodor.game.sdk.pay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.android.vending.billing.util.IabHelper;
import com.evvodor.game.sdk.GameSDK;
import com.evvodor.game.sdk.R;
import com.evvodor.game.sdk.RechargeActivity;
import com.evvodor.game.sdk.callback.RechargeCallback;
import com.evvodor.game.sdk.passport.LoginListener;
import com.evvodor.game.sdk.passport.PassportManager;
import com.evvodor.game.sdk.web.JSPay;
import com.misazo.fisher.AppTest;
import com.misazo.fisher.SDKGumptech;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PaymentTest extends AppTest {

    /**
     * AMOUNT "199" is in cents and shows in the pay URL as amount=1.99.
     */
    private static final String ORDER = "{\"AMOUNT\":\"199\",\"ITEM_ID\":\"gold_100\",\"ORDER_ID\":\"cp-1\",\"ROLE_ID\":\"role-1\"}";
    /**
     * Tests may swap the order before paying; each test starts from ORDER.
     */
    private String order = ORDER;
    private static final String BILLING = "com.example.billing";

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Guest sign-in reports nothing through its listener here, so the wait is on productId being
     * set.
     */
    private SDKGumptech signedIn() throws Exception {
        SDKGumptech game = startGame();
        PassportManager.getInstance(game).guestSignIn(new LoginListener() {
            public void onActionSucced(int action, Object extra) {
            }

            public void onError(int action, String message) {
            }
        });
        waitFor(() -> GameSDK.productId != null);
        return game;
    }

    private Intent pay(SDKGumptech game) throws Exception {
        game.Pay("GameManager", "OnPay", order);
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return shadowOf(app()).getNextStartedActivity();
    }

    private static RechargeActivity open(Intent intent) {
        return Robolectric.buildActivity(RechargeActivity.class, intent).setup().get();
    }

    private static WebView web(Activity screen) {
        return screen.findViewById(R.id.payment_web);
    }

    private static JSPay page(Activity screen) {
        return (JSPay) shadowOf(web(screen)).getJavascriptInterface("sdk");
    }

    /**
     * Compares the tail of Unity's messages with one GameManager.OnPay(result) for each given
     * result, in order.
     */
    private static void heard(String... results) {
        String[] expected = new String[results.length];
        for (int i = 0; i < results.length; i++) {
            expected[i] = "GameManager.OnPay(" + results[i] + ")";
        }
        assertEquals(Arrays.asList(expected), unity().subList(unity().size() - results.length, unity().size()));
    }

    private Intent payWindow() throws Exception {
        server.setShowPayWin(true);
        return pay(signedIn());
    }

    @Test
    public void payWindowLoadsTheOrdersPageAndATradeNumberPays() throws Exception {
        RechargeActivity screen = open(payWindow());

        String url = shadowOf(web(screen)).getLastLoadedUrl();
        // userId is the signed-in productId, and the URL is built on the test server's base URL.
        assertTrue(url, url.startsWith(server.url() + "/v4/p/index.do?appId=YOUR_APP_ID&userId=" + GameSDK.productId + "&"));
        // ORDER_ID is sent as extraInfo and ITEM_ID as product.
        assertTrue(url, url.contains("&serverId=1002&roleId=role-1&product=gold_100&extraInfo=cp-1&"));
        assertTrue(url, url.contains("&amount=1.99&currency=USD&"));
        // A non-empty trade number finishes the window and reports 0.
        page(screen).closeWin("T-1", "", "");
        assertTrue(screen.isFinishing());
        heard("0");
    }

    @Test
    public void payWindowClosedWithoutATradeNumberByCloseOrBackIsCanceled() throws Exception {
        Intent intent = payWindow();
        page(open(intent)).closeWin("", "", "");
        open(intent).findViewById(R.id.close).performClick();
        RechargeActivity screen = open(intent);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        heard("2", "2", "2");
    }

    @Test
    public void payWindowsGooglePlayButtonOrdersAndBills() throws Exception {
        RechargeActivity screen = open(payWindow());
        String last = server.lastOrderId();
        // Without a preset purchase response the Google Play button shows pay_error, still creates
        // a new order and keeps the window open.
        page(screen).payWithGP("key", "gold_100", "1.99", "role-1");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(screen.getString(R.string.pay_error), ShadowToast.getTextOfLatestToast());
        assertNotEquals(last, server.lastOrderId());
        assertFalse(screen.isFinishing());

        // With an OK response the window loads the result page for the new order and the server
        // marks it paid.
        IabHelper.setNextPurchaseResponse(IabHelper.BILLING_RESPONSE_RESULT_OK);
        page(screen).payWithGP("key", "gold_100", "1.99", "role-1");
        waitFor(() -> shadowOf(web(screen)).getLastLoadedUrl().endsWith("/p/result.do?oid=" + server.lastOrderId()));
        assertTrue(server.isPaid(server.lastOrderId()));
    }

    private Intent inAppPurchase(boolean online) throws Exception {
        server.setShowPayWin(false);
        server.setExternalPackage(BILLING, online);
        server.setGoogleKey("key");
        return pay(signedIn());
    }

    @Test
    public void onlinePurchasePaidIsUploaded() throws Exception {
        // Spaces, "+", ":" and "/" must reach the server unchanged in product and extraInfo.
        order = "{\"AMOUNT\":\"199\",\"ITEM_ID\":\"gem pack+5\",\"ORDER_ID\":\"cp:113/x\",\"ROLE_ID\":\"role-1\"}";
        IabHelper.setNextPurchaseResponse(IabHelper.BILLING_RESPONSE_RESULT_OK);
        RechargeActivity screen = open(inAppPurchase(true));
        waitFor(screen::isFinishing);
        heard("0");
        assertEquals("gem pack+5", server.order(server.lastOrderId()).get("product"));
        assertEquals("cp:113/x", server.order(server.lastOrderId()).get("extraInfo"));
        assertTrue(server.isPaid(server.lastOrderId()));
    }

    @Test
    public void onlinePurchaseUnpaidFailsAndUserCancelCancels() throws Exception {
        Intent intent = inAppPurchase(true);
        // With no preset response the online purchase fails with -1; with a user cancel it reports
        // 2; neither order is paid.
        RechargeActivity screen = open(intent);
        waitFor(screen::isFinishing);
        IabHelper.setNextPurchaseResponse(IabHelper.IABHELPER_USER_CANCELLED);
        RechargeActivity again = open(intent);
        waitFor(again::isFinishing);
        heard("-1", "2");
        assertFalse(server.isPaid(server.lastOrderId()));
    }

    private static void installBillingApp() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = BILLING;
        info.activityInfo.name = BILLING + ".Billing";
        // The billing app is present only when the action, restricted to its package, resolves.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent("gpt.game.tool.BILLING").setPackage(BILLING), info);
    }

    /**
     * The result is held in an array because the lambda cannot assign a local; only a start that
     * carries ExternalPayHelper.REQUEST_CODE counts.
     */
    private static IntentForResult billingStarted(RechargeActivity screen) throws Exception {
        IntentForResult[] started = new IntentForResult[1];
        waitFor(() -> (started[0] = shadowOf(screen).getNextStartedActivityForResult()) != null
                && started[0].requestCode == ExternalPayHelper.REQUEST_CODE);
        return started[0];
    }

    @Test
    public void externalBillingAppIsStartedWithTheOrderAndItsOkPays() throws Exception {
        installBillingApp();
        RechargeActivity screen = open(inAppPurchase(false));
        IntentForResult started = billingStarted(screen);

        assertEquals("gpt.game.tool.BILLING", started.intent.getAction());
        assertEquals(BILLING, started.intent.getPackage());
        // The external app gets the server's order id.
        assertEquals(server.lastOrderId(), started.intent.getStringExtra("orderId"));
        // RESULT_OK finishes the screen and reports 0.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
        heard("0");
    }

    @Test
    public void externalBillingAppsOtherAnswersAndItsAbsence() throws Exception {
        SDKGumptech game = signedIn();
        server.setShowPayWin(false);
        server.setExternalPackage(BILLING, false);
        // With no billing app installed, Pay reports 2 straight away and shows a dialog whose
        // launch button opens the app's market page.
        game.Pay("GameManager", "OnPay", order);
        waitFor(unityHeard(1));
        heard("2");
        ShadowDialog.getLatestDialog().findViewById(R.id.launch).performClick();
        Intent market = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + BILLING, market.getDataString());

        installBillingApp();
        Intent intent = pay(game);
        // RESULT_CANCELED reports 2, and an unknown code such as 7 reports -1.
        for (int result : new int[] {Activity.RESULT_CANCELED, 7}) {
            RechargeActivity screen = open(intent);
            shadowOf(screen).receiveResult(billingStarted(screen).intent, result, null);
        }
        // With no billing package set, the screen finishes without starting anything and reports
        // -1.
        ExternalPayHelper.payPackageName = null;
        RechargeActivity screen = open(intent);
        waitFor(screen::isFinishing);
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        // In order: no app (2), canceled (2), code 7 (-1), no package (-1).
        heard("2", "2", "-1", "-1");
    }

    @Test
    public void resultLinkOpensTheOrdersResultPageInANewOrAnOpenScreen() throws Exception {
        // The last path segment of a gumpsdk link is the order id passed to result.do; the link
        // resolves to RechargeActivity.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("gumpsdk://com.evvodor.sdk/GO7"));
        assertEquals(RechargeActivity.class.getName(), app().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        ActivityController<RechargeActivity> screen = Robolectric.buildActivity(RechargeActivity.class, link).setup();
        assertEquals(server.url() + "/v4/p/result.do?oid=GO7", shadowOf(web(screen.get())).getLastLoadedUrl());

        // A link given to an open screen reloads it on the new order.
        screen.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("gumpsdk://com.evvodor.sdk/GO8")));
        assertEquals(server.url() + "/v4/p/result.do?oid=GO8", shadowOf(web(screen.get())).getLastLoadedUrl());
    }

    @Test
    public void samsungPurchaseReachesTheCallbackUnpaid() throws Exception {
        // An array holds the answer because the anonymous callback cannot assign a local.
        final String[] answer = new String[1];
        Bundle payInfo = new Bundle();
        payInfo.putString("product", "gold_100");
        GameSDK.smIap(startGame(), payInfo, new RechargeCallback() {
            public void onPurchaseCompleted() {
                answer[0] = "paid";
            }

            public void onPurchaseError(int code, String message) {
                answer[0] = code + message;
            }

            public void onPurchaseCanceled() {
                answer[0] = "canceled";
            }
        });
        // The purchase ends in onPurchaseError with code -1.
        assertTrue(answer[0], answer[0].startsWith("-1"));
    }
}
