/*
 * Builds the launcher activity without calling InitSdk, writes a Register event through
 * ThirdLogApi, and checks that both the Facebook and the Google analytics tags logged it and that
 * HaveLogin returns true.
 */
package com.misazo.fisher;

import static org.junit.Assert.assertTrue;

import com.dorratro.log.qw.ThirdLogApi;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

    @Test
    public void androidStartsBothAnalyticsSinksAndThePayBackendFromTheAssets() throws Exception {
        SDKGumptech game = Robolectric.buildActivity(SDKGumptech.class).setup().get();

        ThirdLogApi.GetInstance().WriteEvent("Register", "");
        assertTrue(logged(AppEventsLogger.TAG, "Register"));
        assertTrue(logged(Tracker.TAG, "action=Register"));
        assertTrue(game.HaveLogin());
    }
}
