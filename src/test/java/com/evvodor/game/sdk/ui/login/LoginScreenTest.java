/*
 * Drives the SDK's sign-in screen as a player would, against the SDK server that AppTest starts,
 * and checks what the game hears through the Unity messages that AppTest reads back. Each test
 * starts the launcher activity and calls Login (or login2) as Unity's scripts do. It then takes
 * the PassportActivity that the call started, clicks its views, and waits for the screen to finish
 * or to show a message. restart empties the SDK's statics and builds a new launcher, so a second
 * login() shows whether the saved account resumes without input. guestBack turns the guest switch
 * back on after each test, because showsOnlyTheSignInsThatSettingsEnable turns it off.
 */
package com.evvodor.game.sdk.ui.login;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.alralix.fishbase.QWLog;
import com.evvodor.game.sdk.ApiConstants;
import com.evvodor.game.sdk.GameSDK;
import com.evvodor.game.sdk.GumpPreference;
import com.evvodor.game.sdk.PassportActivity;
import com.evvodor.game.sdk.R;
import com.evvodor.game.sdk.api.ApiClient;
import com.evvodor.game.sdk.api.response.LoginResponse;
import com.evvodor.game.sdk.passport.AccessToken;
import com.evvodor.game.sdk.passport.GumpSessionKey;
import com.evvodor.game.sdk.web.JSPassport;
import com.misazo.fisher.AppTest;
import com.misazo.fisher.SDKGumptech;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginScreenTest extends AppTest {

    /**
     * The current test's launcher activity. restart replaces it, and heard reads the saved uid
     * through it.
     */
    private SDKGumptech game;

    @After
    public void guestBack() {
        GameSDK.getSettings().setEnableGuest(true);
    }

    /**
     * Acts as a relaunch: the SDK's statics are emptied and a fresh launcher runs InitSdk, while
     * anything saved outside those statics stays, and that is what lets the next login() resume a
     * saved account.
     */
    private void restart() throws Exception {
        clearSdkState();
        game = startGame();
    }

    /**
     * The GameManager/OnLogin pair passed here is what every expected "GameManager.OnLogin(...)"
     * message is built from. Idling the main looper afterwards runs the work the new screen posted
     * while starting.
     */
    private PassportActivity login() throws Exception {
        game.Login("GameManager", "OnLogin", "");
        PassportActivity screen = startNext(PassportActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /**
     * Works on either form, because sign-in and register share the email and password ids; button
     * chooses sign_in or register.
     */
    private static void submit(PassportActivity screen, int button, String email, String password) {
        ((TextView) screen.findViewById(R.id.email)).setText(email);
        ((TextView) screen.findViewById(R.id.password)).setText(password);
        screen.findViewById(button).performClick();
    }

    private static String message(PassportActivity screen) {
        return ((TextView) screen.findViewById(R.id.message)).getText().toString();
    }

    /**
     * A random address on each call, so a registration does not run into an address already taken
     * on the server.
     */
    private static String email() {
        return UUID.randomUUID() + "@example.com";
    }

    /**
     * Registers through the API client directly, with the password "pw" that the tests later
     * submit, and blocks until the response is set; if none comes, waitFor fails after its ten
     * seconds.
     */
    private static String register(String email) throws Exception {
        AtomicReference<LoginResponse> answer = new AtomicReference<>();
        ApiClient.getInstance().gumpRegister(email, "pw").subscribe(answer::set);
        waitFor(() -> answer.get() != null);
        return answer.get().getUserId();
    }

    /**
     * Reads the uid saved at the moment of the call, so use it only after a login has finished.
     */
    private String heard() {
        return "GameManager.OnLogin(" + GumpPreference.getInstance(game).getGumpUid() + ")";
    }

    @Test
    public void signsInWithEmailAndPasswordButNotAWrongOne() throws Exception {
        game = startGame();
        String email = email();
        String uid = register(email);
        PassportActivity screen = login();
        submit(screen, R.id.sign_in, email, "");
        assertEquals(screen.getString(R.string.empty_fields), message(screen));
        submit(screen, R.id.sign_in, email, "wrong");
        waitFor(() -> message(screen).equals("wrong email or password"));
        assertFalse(screen.isFinishing());
        assertEquals(0, unity().size());
        submit(screen, R.id.sign_in, email, "pw");
        waitFor(screen::isFinishing);
        assertEquals(asList("GameManager.OnLogin(" + uid + ")"), unity());
    }

    @Test
    public void login2RegistersANewAccount() throws Exception {
        game = startGame();
        GameSDK.login2(game);
        PassportActivity screen = startNext(PassportActivity.class);
        submit(screen, R.id.register, email(), "pw");
        waitFor(screen::isFinishing);
        String uid = GumpPreference.getInstance(game).getGumpUid();
        assertTrue(uid.matches("\\d+"));
        assertEquals(asList("GameManager.OnInit(" + uid + ")"), unity());
    }

    @Test
    public void signInScreenLinksToRegisterWhichRefusesATakenEmail() throws Exception {
        game = startGame();
        String taken = email();
        register(taken);
        PassportActivity screen = login();
        screen.findViewById(R.id.to_register).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        submit(screen, R.id.register, "", "pw");
        assertEquals(screen.getString(R.string.empty_fields), message(screen));
        submit(screen, R.id.register, taken, "pw");
        waitFor(() -> message(screen).equals("email is already registered"));
        assertEquals(0, unity().size());
        submit(screen, R.id.register, email(), "pw");
        waitFor(screen::isFinishing);
        assertEquals(asList(heard()), unity());
    }

    @Test
    public void guestSignsInAndAgainAfterARestart() throws Exception {
        game = startGame();
        PassportActivity screen = login();
        screen.findViewById(R.id.guest).performClick();
        waitFor(screen::isFinishing);
        restart();
        PassportActivity again = login();
        waitFor(again::isFinishing);
        assertEquals(asList(heard(), heard()), unity());
        assertEquals(GumpPreference.ACCOUNT_TYPE_QUICK_REG, GumpPreference.getInstance(game).getLoginType());
    }

    @Test
    public void showsOnlyTheSignInsThatSettingsEnable() throws Exception {
        game = startGame();
        assertEquals(asList(VISIBLE, VISIBLE, VISIBLE, GONE), shown(login()));
        GameSDK.getSettings().setEnableGuest(false);
        GameSDK.getSettings().setFBEnable(false);
        GameSDK.getSettings().setLineEnable(true);
        assertEquals(asList(GONE, GONE, VISIBLE, VISIBLE), shown(login()));
    }

    private static List<Integer> shown(PassportActivity screen) {
        List<Integer> shown = new ArrayList<>();
        for (int id : new int[] {R.id.guest, R.id.facebook, R.id.google, R.id.line}) {
            shown.add(screen.findViewById(id).getVisibility());
        }
        return shown;
    }

    @Test
    public void signsInAgainWithTheSavedSessionAfterARestartOrShowsSignIn() throws Exception {
        game = startGame();
        String email = email();
        register(email);
        PassportActivity screen = login();
        submit(screen, R.id.sign_in, email, "pw");
        waitFor(screen::isFinishing);
        restart();
        PassportActivity again = login();
        waitFor(again::isFinishing);
        assertEquals(asList(heard(), heard()), unity());

        AccessToken.setCurrentAccessToken(GumpSessionKey.createFromString("unknown"));
        restart();
        PassportActivity third = login();
        waitFor(() -> third.findViewById(R.id.sign_in) != null);
        assertFalse(third.isFinishing());
        assertEquals(2, unity().size());
    }

    @Test
    public void webSignInsEndWhenThePageClosesTheWindowAndResumeAfterARestart() throws Exception {
        game = startGame();
        // Each row holds the button id, the tag of the fragment that holds that provider's page,
        // the path the page must load, the token string the page hands back, and the login type
        // the SDK must save.
        Object[][] logins = {
            {R.id.facebook, "fb_token_refresh", ApiConstants.FACEBOOK_INIT_LOGIN_PATH, "tok_3600", 7},
            {R.id.google, "google_login", ApiConstants.GOOGLE_INIT_LOGIN_PATH, "tok@3600", 8},
            {R.id.line, "line_login", ApiConstants.LINE_INIT_LOGIN_PATH, "tok@lineUser@refresh@3600", 10}};
        // Index in unity() of the next message to check. Each pass adds three messages: the web
        // sign-in, the resumed sign-in after the restart, and one more that heard++ steps over
        // after LoginOut.
        int heard = 0;
        for (Object[] web : logins) {
            GameSDK.getSettings().setLineEnable(true);
            PassportActivity screen = login();
            screen.findViewById((Integer) web[0]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The click adds a fragment under that tag whose view is the WebView, and its last
            // loaded url shows the page was pointed at the server's path.
            WebView page = (WebView) screen.getFragmentManager().findFragmentByTag((String) web[1]).getView();
            assertEquals(server.url() + web[2], shadowOf(page).getLastLoadedUrl());
            ((JSPassport) shadowOf(page).getJavascriptInterface("sdk")).closeWin("u" + web[0], (String) web[3], "sk");
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(screen.isFinishing());
            assertEquals(web[4], GumpPreference.getInstance(game).getLoginType());
            assertEquals("GameManager.OnLogin(u" + web[0] + ")", unity().get(heard));
            restart();
            PassportActivity again = login();
            waitFor(again::isFinishing);
            // Java evaluates heard + 1 before heard += 2, so on the first pass this is subList(1,
            // 2), only the resumed message; heard is 2 after this line and 3 after heard++.
            assertEquals(asList(heard()), unity().subList(heard + 1, heard += 2));
            game.LoginOut();
            heard++;
        }
    }

    @Test
    public void anExpiredSavedLoginsDialogIsShownOnceAfterRotation() throws Exception {
        game = startGame();
        GumpPreference.getInstance(game).setLoginType(GumpPreference.ACCOUNT_TYPE_LINE);
        game.Login("GameManager", "OnLogin", "");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PassportActivity screen = Robolectric.buildActivity(PassportActivity.class, intent).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        int shown = 0;
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            shown += "line_login".equals(fragment.getTag()) ? 1 : 0;
        }
        assertEquals(1, shown);
    }

    @Test
    public void backKeyTellsTheGameTheLoginWasCancelled() throws Exception {
        game = startGame();
        QWLog.showLog = true;
        PassportActivity screen = login();
        screen.findViewById(R.id.to_register).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(screen.findViewById(R.id.sign_in));
        screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(logged(QWLog.TAG, "onLoginCanceled"));
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(logged(QWLog.TAG, "onLoginCanceled"));
    }
}
