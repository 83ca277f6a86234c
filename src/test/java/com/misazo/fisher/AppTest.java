/*
 * Base class for the Robolectric tests. clearSdkState runs before each test: it starts the SDK
 * server while none exists yet, then nulls the SDK's singletons, listeners and pay helpers through
 * reflection or direct assignment. Tests build activities with startGame and startNext, drive
 * them, and poll with waitFor, which keeps the main looper turning while replies arrive on other
 * threads. What Unity received and what the SDK logged are read back from Robolectric's ShadowLog
 * by tag.
 */
package com.misazo.fisher;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.evvodor.game.sdk.GameSDK;
import com.evvodor.game.sdk.GumpPreference;
import com.evvodor.game.sdk.passport.AccessTokenStore;
import com.evvodor.game.sdk.passport.PassportManager;
import com.evvodor.game.sdk.pay.ExternalPayHelper;
import com.evvodor.game.sdk.pay.GooglePayHelper;
import com.evvodor.game.sdk.server.SdkServer;
import com.qw.pay.ThirdPay;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game as Android and Unity do, against the SDK server's stand-in on loopback.
 * The SDK keeps its state in statics, which each test starts without.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Started on first use and kept for later tests; nothing here stops it.
     */
    protected static SdkServer server;

    @Before
    public void clearSdkState() throws Exception {
        // The property is set right after the start, so the url is in place before startGame
        // builds any activity.
        if (server == null) {
            server = SdkServer.start();
            System.setProperty("gump.api.url", server.url());
        }
        // With these fields nulled, no object left over from the previous test is found in them.
        setStatic(GumpPreference.class, "instance", null);
        setStatic(GumpPreference.class, "userHistory", null);
        setStatic(AccessTokenStore.class, "instance", null);
        setStatic(PassportManager.class, "instance", null);
        setStatic(ThirdPay.class, "Instance", null);
        setStatic(ExternalPayHelper.class, "callback", null);
        GameSDK.loginStateListener = null;
        GameSDK.rechargeCallback = null;
        GameSDK.productId = null;
        ExternalPayHelper.payPackageName = null;
        GooglePayHelper.billingHelper = null;
        GooglePayHelper.broadcastReceiver = null;
        GameSDK.getSettings().removeThirdSupport(-1);
    }

    /**
     * Works on private fields by name. A wrong name throws NoSuchFieldException, and the null
     * target is allowed because the field is static.
     */
    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * The launcher activity as Android starts it, with the SDK initialised as Unity's scripts do.
     */
    protected SDKGumptech startGame() throws Exception {
        // setup() takes the activity through create, start and resume before InitSdk is called
        // with the Unity callback pair.
        SDKGumptech game = Robolectric.buildActivity(SDKGumptech.class).setup().get();
        game.InitSdk("GameManager", "OnInit", "");
        return game;
    }

    /**
     * The activity that the last startActivity asked for, started as Android starts it.
     */
    protected <T extends Activity> T startNext(Class<T> type) {
        // getNextStartedActivity removes the intent from Robolectric's queue, so each started
        // activity can be taken only once. A missing intent, or one for another class, fails with
        // what was found.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Runs the main looper until the condition holds, while the network calls run on their threads.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten-second deadline. Each pass idles the main looper first, so callbacks posted from
        // other threads run before the condition is read, then sleeps 5 ms to give those threads
        // time.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(5);
        }
        fail("timed out");
    }

    /**
     * Every message that Unity received, as "gameObject.method(message)".
     */
    protected static List<String> unity() {
        List<String> messages = new ArrayList<>();
        // Keeps the order in which the entries were logged, so an index into the list picks the
        // n-th message.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Meant for waitFor: it turns true once at least count messages are logged.
     */
    protected static Callable<Boolean> unityHeard(final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return unity().size() >= count;
            }
        };
    }

    /**
     * Substring match over each entry with that tag, so a longer message that contains the text
     * counts.
     */
    protected static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
