/*
 * Runs the SDK's server calls (pay routing, risk level, third-party token exchange and the
 * passport account calls) against the test server that AppTest provides. The shared listener
 * records what each call reports and answer waits for it, so every asynchronous call can be
 * checked in sequence. Tests that switch gump.api.url to a port where nothing listens put the real
 * server URL back in finally.
 */
package com.evvodor.game.sdk.api;

import static com.evvodor.game.sdk.ApiConstants.ResultCode.AUTH_FAILED;
import static com.evvodor.game.sdk.ApiConstants.ResultCode.SESSION_EXPIRED;
import static com.evvodor.game.sdk.passport.AccessToken.TokenSource.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.evvodor.game.sdk.GameSDK;
import com.evvodor.game.sdk.GumpPreference;
import com.evvodor.game.sdk.RechargeActivity;
import com.evvodor.game.sdk.bean.GumpUser;
import com.evvodor.game.sdk.passport.*;
import com.evvodor.game.sdk.passport.fb.*;
import com.evvodor.game.sdk.passport.google.*;
import com.evvodor.game.sdk.passport.line.*;
import com.misazo.fisher.AppTest;
import com.misazo.fisher.SDKGumptech;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

public class ApiClientTest extends AppTest {

    /**
     * On success the listener records the action code and then the extra; on error it records only
     * the code.
     */
    private final List<Object> heard = new ArrayList<>();
    private final LoginListener listener = new LoginListener() {
        public void onActionSucced(int action, Object extra) {
            heard.add(action);
            heard.add(extra);
        }

        public void onError(int code, String message) {
            heard.add(code);
        }
    };

    /**
     * Returns the last thing heard: the extra, such as a GumpUser, on success, or the code on
     * error.
     */
    private Object answer(Runnable call) throws Exception {
        heard.clear();
        call.run();
        waitFor(() -> !heard.isEmpty());
        return heard.get(heard.size() - 1);
    }

    /**
     * Pay must start RechargeActivity whatever the server decides; only the inflateView extra
     * changes.
     */
    private Intent pay(SDKGumptech game) throws Exception {
        game.Pay("GameManager", "OnPay", "{\"AMOUNT\":\"199\",\"ITEM_ID\":\"gold\",\"ORDER_ID\":\"cp-1\",\"ROLE_ID\":\"r1\"}");
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        waitFor(() -> app.peekNextStartedActivity() != null);
        Intent intent = app.getNextStartedActivity();
        assertEquals(RechargeActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void payOpensThePayWindowOrTheInAppPurchaseAsTheServerSays() throws Exception {
        SDKGumptech game = startGame();
        try {
            server.setShowPayWin(true);
            // The server's pay-window flag gives inflateView true; an external package gives
            // false; an unreachable server falls back to true.
            assertTrue(pay(game).getBooleanExtra("inflateView", false));
            server.setShowPayWin(false);
            server.setExternalPackage("com.example.billing", true);
            assertFalse(pay(game).getBooleanExtra("inflateView", true));
            System.setProperty("gump.api.url", silent());
            assertTrue(pay(game).getBooleanExtra("inflateView", false));
        } finally {
            System.setProperty("gump.api.url", server.url());
            server.setShowPayWin(false);
            server.setExternalPackage(null, false);
        }
    }

    /**
     * Binding port 0 picks a free port, and closing the socket leaves nothing listening there, so
     * calls to that port fail at once.
     */
    private static String silent() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    private Object risk(Application app) throws Exception {
        heard.clear();
        // The callback's first value is the risk flag.
        GameSDK.inspectRiskLevel(app, heard::add);
        waitFor(() -> !heard.isEmpty());
        return heard.get(0);
    }

    @Test
    public void riskLevelIsTheServersFlagForThisAppVersion() throws Exception {
        startGame();
        Application app = RuntimeEnvironment.getApplication();
        // The app's versionName is "1.0", so the flagged version matches; an unreachable server,
        // or versionName "1.1", gives false.
        server.setRiskyVersion("1.0");
        assertEquals(true, risk(app));
        System.setProperty("gump.api.url", silent());
        try {
            assertEquals(false, risk(app));
        } finally {
            System.setProperty("gump.api.url", server.url());
        }
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
        assertEquals(false, risk(app));
    }

    /**
     * Each token type is built from the same text; the Line token gets its own form with extra
     * fields.
     */
    private static AccessToken[] tokens(String token) {
        return new AccessToken[]{new FBAccessToken(token, null), new GoogleAccessToken(token, null),
                new LineAccessToken("line-" + token, token, "", null)};
    }

    private void exchange(Activity activity, AccessToken token) {
        if (token instanceof FBAccessToken) {
            new FBLoginHandler(activity).login((FBAccessToken) token, listener);
        } else if (token instanceof GoogleAccessToken) {
            new GoogleLoginHandler(activity).login((GoogleAccessToken) token, listener);
        } else {
            new LineLoginHandler(activity).login((LineAccessToken) token, listener);
        }
    }

    @Test
    public void fbGoogleAndLineTokensAreExchangedForASession() throws Exception {
        SDKGumptech game = startGame();
        GumpPreference prefs = GumpPreference.getInstance(game);
        // The stored login types for FB, Google and Line, in the order tokens returns them.
        int[] types = {7, 8, 10};
        int i = 0;
        for (AccessToken token : tokens(UUID.randomUUID().toString())) {
            GumpUser user = (GumpUser) answer(() -> exchange(game, token));
            // A successful exchange reports action 4 first.
            assertEquals(4, heard.get(0));
            assertEquals(user.getUid(), prefs.getGumpUid());
            assertEquals(types[i++], prefs.getLoginType());
            // The new session key is saved as the current GUMP_SESSION token.
            assertEquals(user.getSessionKey().getToken(), AccessToken.getCurrentAccessToken(GUMP_SESSION).getToken());
        }
    }

    @Test
    public void aRejectedTokenLogsOutWithMinusOneAndASilentServerGivesMinusFour() throws Exception {
        SDKGumptech game = startGame();
        String url = System.getProperty("gump.api.url");
        // Sources are in the same order as the tokens from tokens(), so each check reads the right
        // slot.
        AccessToken.TokenSource[] sources = {FB_TOKEN, GOOGLE_TOKEN, LINE_TOKEN};
        try {
            for (int code : new int[]{-1, -4}) {
                int i = 0;
                // An empty token is rejected with -1; in the second pass "any" goes to the silent
                // server and gets -4. Both cases reset the source to an EmptyAccessToken.
                for (AccessToken token : tokens(code == -1 ? "" : "any")) {
                    AccessToken.setCurrentAccessToken(token);
                    assertEquals(code, answer(() -> exchange(game, token)));
                    assertTrue(AccessToken.getCurrentAccessToken(sources[i++]) instanceof EmptyAccessToken);
                }
                // Switching the URL after the first pass is what makes the second pass hit the
                // silent server.
                System.setProperty("gump.api.url", silent());
            }
        } finally {
            System.setProperty("gump.api.url", url);
        }
    }

    @Test
    public void gumpSignInRegisterGuestAndSessionCheckAsTheLoginScreensCallThem() throws Exception {
        SDKGumptech game = startGame();
        PassportManager passport = PassportManager.getInstance(game);
        // A random email lets register succeed on every run.
        String email = UUID.randomUUID() + "@example.com";
        String uid = ((GumpUser) answer(() -> passport.register(email, "pw", listener))).getUid();
        assertEquals(AUTH_FAILED, answer(() -> passport.signIn(email, "wrong", listener)));
        assertEquals(uid, ((GumpUser) answer(() -> passport.signIn(email, "pw", listener))).getUid());
        assertEquals(uid, ((GumpUser) answer(() -> passport.checkSession(listener))).getUid());
        // A made-up session key must come back as SESSION_EXPIRED.
        AccessToken.setCurrentAccessToken(GumpSessionKey.createFromString("stale"));
        assertEquals(SESSION_EXPIRED, answer(() -> passport.checkSession(listener)));
        // Guest sign-in creates a new uid and stores the quick-registration login type.
        assertNotEquals(uid, ((GumpUser) answer(() -> passport.guestSignIn(listener))).getUid());
        assertEquals(GumpPreference.ACCOUNT_TYPE_QUICK_REG, GumpPreference.getInstance(game).getLoginType());
    }
}
