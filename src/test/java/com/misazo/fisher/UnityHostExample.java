/*
 * Reads the account and the order from system properties, with defaults, and sets a Google key and
 * an external billing package on the server. It then runs each step followed by print, which idles
 * the main looper and prints only the Unity messages that arrived since the previous print.
 * Sign-in is tried first and registration is the fallback, both through the same form fields. The
 * payment step waits for a started activity to be queued, starts RechargeActivity from it, and
 * waits for one Unity message beyond those already printed.
 */
package com.misazo.fisher;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.evvodor.game.sdk.PassportActivity;
import com.evvodor.game.sdk.R;
import com.evvodor.game.sdk.RechargeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Android hosts the game and this plays Unity's scripts. It calls the launcher
 * activity's methods as the scripts do, signs in on the SDK's screen as a user would, pays and
 * logs out, and prints each call's return value and every message that Unity receives.
 * Inputs: -Demail=... -Dpassword=... -Dorder='{"AMOUNT":"199","ITEM_ID":"...","ORDER_ID":"...","ROLE_ID":"..."}'
 */
public class UnityHostExample extends AppTest {

    /**
     * Number of Unity messages already printed; print moves it to the current total.
     */
    private int heard;

    @Test
    public void run() throws Exception {
        String email = System.getProperty("email", "player@example.com");
        String password = System.getProperty("password", "secret");
        String order = System.getProperty("order", "{\"AMOUNT\":\"199\",\"ITEM_ID\":\"gold_100\",\"ORDER_ID\":\"cp-1\",\"ROLE_ID\":\"role-1\"}");
        System.out.println("SDK server stand-in at " + server.url());
        server.setGoogleKey("stand-in-google-play-key");
        server.setExternalPackage("com.example.billing", true);

        SDKGumptech game = startGame();
        print("InitSdk(GameManager, OnInit, \"\")", "(void)");
        print("GetClientParam()", game.GetClientParam());
        print("GetDeviceParam()", game.GetDeviceParam());

        game.Login("GameManager", "OnLogin", "");
        print("Login(GameManager, OnLogin, \"\")", "(void)");
        PassportActivity screen = startNext(PassportActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // An existing account signs in. Otherwise the register form is opened and tried with the
        // same address and password, and a second refusal stops the run with the message the
        // screen shows.
        if (!submit(screen, R.id.sign_in, email, password)) {
            screen.findViewById(R.id.to_register).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            if (!submit(screen, R.id.register, email, password)) {
                throw new AssertionError("sign-in and registration refused: " + message(screen));
            }
        }
        print("(signed in on the SDK's screen as " + email + ")", null);

        game.Pay("GameManager", "OnPay", order);
        print("Pay(GameManager, OnPay, " + order + ")", "(void)");
        // peek leaves the intent queued, so startNext can still take it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        startNext(RechargeActivity.class);
        // heard still holds the total from the Pay print, so this waits for the first message
        // after it, the one that ends the payment.
        waitFor(unityHeard(heard + 1));
        print("(payment ended)", null);

        game.LoginOut();
        print("LoginOut()", "(void)");
    }

    private boolean submit(PassportActivity screen, int button, String email, String password) throws Exception {
        ((TextView) screen.findViewById(R.id.email)).setText(email);
        ((TextView) screen.findViewById(R.id.password)).setText(password);
        screen.findViewById(button).performClick();
        // Returns once the screen finishes or shows any text: true only for the finish, so a
        // refusal gives false.
        waitFor(() -> screen.isFinishing() || message(screen).length() > 0);
        return screen.isFinishing();
    }

    private static String message(PassportActivity screen) {
        return ((TextView) screen.findViewById(R.id.message)).getText().toString();
    }

    private void print(String call, String returned) {
        // Idles first so that messages posted by the call reach the log before printing. A null
        // returned prints the call alone.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(returned == null ? call : call + " -> " + returned);
        for (String message : unity().subList(heard, unity().size())) {
            System.out.println("  Unity got " + message);
        }
        heard = unity().size();
    }
}
