/*
 * Tests the passport state: JSPassport.closeWin ending a web sign-in, LoginOut and ChangeUser
 * reporting to Unity, tokens surviving a restart, and the parsing and expiry rules of each
 * AccessToken type. closeWin plays the sign-in page's call on a real activity and runs the main
 * looper so that posted work completes, and last reads the most recent message sent to Unity.
 */
package com.evvodor.game.sdk.passport;

import static com.evvodor.game.sdk.passport.AccessToken.TokenSource.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.evvodor.game.sdk.GameSDK;
import com.evvodor.game.sdk.GumpPreference;
import com.evvodor.game.sdk.passport.fb.FBAccessToken;
import com.evvodor.game.sdk.passport.google.GoogleAccessToken;
import com.evvodor.game.sdk.passport.line.LineAccessToken;
import com.evvodor.game.sdk.web.JSPassport;
import com.misazo.fisher.AppTest;
import com.misazo.fisher.SDKGumptech;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PassportTest extends AppTest {

    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000.
     */
    private static final long DAY = 86400000L;

    private static String last() {
        List<String> heard = unity();
        return heard.get(heard.size() - 1);
    }

    private static Activity closeWin(int type, String uid, String token, String session) {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        new JSPassport(page, type).closeWin(uid, token, session);
        // Work that closeWin posts runs only when the main looper idles; the asserts need its
        // results.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    @Test
    public void loginOutFromUnityEndsTheWebLoginAndTellsUnity() throws Exception {
        SDKGumptech game = startGame();
        for (int type : new int[]{5, 8}) {
            game.Login("GameManager", "OnLogin", "");
            // Types 5 and 8 take the FB form "token_seconds" and the Google form "token@seconds".
            closeWin(type, "u" + type, type == 5 ? "f_3600" : "g@3600", "s");
            game.LoginOut();
            // After LoginOut, Unity hears an empty uid, the login type becomes -1, the provider
            // token is emptied and the session reads as expired.
            assertEquals("GameManager.OnLogin()", last());
            assertEquals(-1, GumpPreference.getInstance(game).getLoginType());
            assertEquals("", AccessToken.getCurrentAccessToken(type == 5 ? FB_TOKEN : GOOGLE_TOKEN).getToken());
            assertTrue(AccessToken.getCurrentAccessToken(GUMP_SESSION).isExpired());
        }
    }

    @Test
    public void changeUserTellsTheNamedTarget() throws Exception {
        startGame().ChangeUser("Menu", "OnSwitch", "");
        assertEquals("Menu.OnSwitch()", last());
    }

    @Test
    public void tokensAndSessionSurviveARestart() throws Exception {
        startGame();
        Date at = new Date(System.currentTimeMillis() + DAY);
        AccessToken[] saved = {new FBAccessToken("f", at), new GoogleAccessToken("g", at),
                new LineAccessToken("lu", "l", "lr", at), new EmptyAccessToken(GUMP_SESSION)};
        for (AccessToken token : saved) {
            AccessToken.setCurrentAccessToken(token);
        }
        // Clearing both singletons makes GameSDK.init rebuild them from storage, as a fresh
        // process would.
        setStatic(AccessTokenStore.class, "instance", null);
        setStatic(GumpPreference.class, "instance", null);
        GameSDK.init(RuntimeEnvironment.getApplication(), "app");
        for (AccessToken token : saved) {
            AccessToken back = AccessToken.getCurrentAccessToken(token.origin);
            assertEquals(token.getClass(), back.getClass());
            // Token text and expiry are compared together as one string.
            assertEquals(token.getToken() + token.getExpires(), back.getToken() + back.getExpires());
        }
        LineAccessToken line = LineAccessToken.getCurrentAccessToken();
        assertEquals("lr lu", line.getRefreshToken() + " " + line.getUserId());
        // An empty session saved before the restart still reads as expired.
        assertTrue(AccessToken.getCurrentAccessToken(GUMP_SESSION).isExpired());
    }

    @Test
    public void signInPageStoresTokenAndSessionAndTellsTheGame() throws Exception {
        startGame().Login("GameManager", "OnLogin", "");
        // Type 10 is Line, in the form "token@user@refresh@seconds"; a good call finishes the page
        // and gives Unity the uid.
        assertTrue(closeWin(10, "u1", "l@lu@lr@3600", "s1").isFinishing());
        assertEquals("GameManager.OnLogin(u1)", last());
        LineAccessToken line = LineAccessToken.getCurrentAccessToken();
        assertEquals("l lu lr", line.getToken() + " " + line.getUserId() + " " + line.getRefreshToken());
        assertEquals("s1", AccessToken.getCurrentAccessToken(GUMP_SESSION).getToken());

        int heard = unity().size();
        // The FB token "f" has no "_seconds" part: the page stays open, no FB token is stored, the
        // session stays s1 and Unity hears nothing more.
        assertFalse(closeWin(5, "u2", "f", "s2").isFinishing());
        assertNull(AccessToken.getCurrentAccessToken(FB_TOKEN));
        assertEquals("s1", AccessToken.getCurrentAccessToken(GUMP_SESSION).getToken());
        GumpPreference preference = GumpPreference.getInstance(RuntimeEnvironment.getApplication());
        // Login type, uid and productId all still come from the first sign-in.
        assertEquals(10 + " u1 u1", preference.getLoginType() + " " + preference.getGumpUid() + " " + GameSDK.productId);
        assertEquals(heard, unity().size());
    }

    private static LineAccessToken line(Date expires) {
        return new LineAccessToken("u", "t", "r", expires);
    }

    @Test
    public void expiryRules() {
        Date now = new Date();
        // "90" is seconds added to the base date: 90 × 1000 = 90000 ms; text that is not a number
        // gives null.
        assertEquals(new Date(now.getTime() + 90000), AccessToken.getStringAsDate("90", now));
        assertNull(AccessToken.getStringAsDate("soon", now));
        // "0" from the epoch yields an expiry that the Line token treats as neither expired nor
        // due for refresh.
        Date never = AccessToken.getStringAsDate("0", new Date(0));
        assertFalse(line(never).isExpired() || line(never).isRefreshDue());
        assertFalse(line(AccessToken.getStringAsDate("60", now)).isExpired());
        // Nine days past expiry the token is expired but not yet due for refresh; eleven days
        // past, it is due.
        LineAccessToken late = line(new Date(now.getTime() - 9 * DAY));
        assertTrue(late.isExpired());
        assertFalse(late.isRefreshDue());
        assertTrue(line(new Date(now.getTime() - 11 * DAY)).isRefreshDue());
    }

    @Test
    public void tokenStringForms() throws Exception {
        // Each form ends in 3600 seconds, so each expiry is expected about an hour from now,
        // within 5 seconds.
        long soon = System.currentTimeMillis() + 3600000;
        AccessToken[] parsed = {FBAccessToken.createAccessTokenFromString("f_3600"),
                GoogleAccessToken.createAccessTokenFromString("g@3600"),
                LineAccessToken.createAccessTokenFromString("l@lu@lr@3600")};
        assertEquals("fgl", parsed[0].getToken() + parsed[1].getToken() + parsed[2].getToken());
        for (AccessToken token : parsed) {
            assertEquals(soon, token.getExpires().getTime(), 5000);
        }
        // Each form missing its seconds part throws PassportException.
        assertThrows(PassportException.class, () -> FBAccessToken.createAccessTokenFromString("f_"));
        assertThrows(PassportException.class, () -> GoogleAccessToken.createAccessTokenFromString("g@"));
        assertThrows(PassportException.class, () -> LineAccessToken.createAccessTokenFromString("l@lu@lr"));
    }
}
