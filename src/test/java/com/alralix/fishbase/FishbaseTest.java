/*
 * Robolectric tests of the device, client, clipboard, app-launch, browser, language, web-view and
 * resource helpers that the game's SDKGumptech exposes. Each test gets its object from startGame
 * and checks results either through return values or through the activities, intents and web-view
 * state that the Robolectric shadows record. The small helpers next, screen and go read the last
 * started activity, check a started WebViewActivity's loaded URL and orientation, and drive its
 * WebViewClient by hand.
 */
package com.alralix.fishbase;

import static android.content.pm.ActivityInfo.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.happy.fisher.R;
import com.misazo.fisher.AppTest;
import com.misazo.fisher.SDKGumptech;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

public class FishbaseTest extends AppTest {

    @Test
    public void deviceParamHasEveryDeviceKeyAndTheSavedDeviceId() throws Exception {
        // Before any device id is saved, DeviceId reads "0".
        assertEquals("0", new JSONObject(startGame().GetDeviceParam()).getString("DeviceId"));
        Application app = RuntimeEnvironment.getApplication();
        // The id saved under "device" in the "com.happy.fisher" preferences is what the next
        // GetDeviceParam reports as DeviceId.
        app.getSharedPreferences("com.happy.fisher", 0).edit().putString("device", "dev-7").commit();
        ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
        phone.setDeviceId("imei-1");
        phone.setSubscriberId("imsi-1");
        phone.setLine1Number("+100");
        phone.setNetworkOperatorName("Carrier");
        // The active network's type name is set by reflection, so DeviceNetTypeName reads MOBILE
        // while DeviceNetType stays "0".
        ReflectionHelpers.setField(app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo(),
                "mTypeName", "MOBILE");
        String device = startGame().GetDeviceParam();
        // The regex fixes the order of the keys and the values set above; brand, model and MAC may
        // be empty, memory must not be, the wlan0 flag is 0 or 1, and "+" is escaped because the
        // phone number sits inside a regex.
        assertTrue(device, device.matches("\\{\"DeviceId\":\"dev-7\",\"DeviceBrand\":\"[^\"]*\",\"DeviceModel\":\"[^\"]*\","
                + "\"DeviceMemory\":\"[^\"]+\",\"NetBuss\":\"Carrier\",\"DeviceImsi\":\"imsi-1\",\"DeviceImei\":\"imei-1\","
                + "\"DeviceNetType\":\"0\",\"DeviceNetTypeName\":\"MOBILE\",\"DevicePhone\":\"\\+100\","
                + "\"DeviceHaveWlan0\":\"[01]\",\"DeviceMacAddr\":\"[^\"]*\"}"));
    }

    @Test
    public void clientParamComesFromTheManifest() throws Exception {
        // The exact string also fixes key order and which values are JSON numbers and which are
        // strings.
        assertEquals("{\"AppName\":\"Happy Fisher\",\"Source\":1,\"Channel\":\"google_play\",\"Vercode\":1,"
                + "\"VerName\":\"1.0\",\"TypeFlag\":1,\"PayFrom\":3,\"LoginType\":2,\"UseAccount\":1,"
                + "\"sdkCanChangeUser\":1}", startGame().GetClientParam());
    }

    @Test
    public void clipboardGivesBackWhatWasCopied() throws Exception {
        SDKGumptech game = startGame();
        // An empty clipboard gives "" rather than null.
        assertEquals("", game.GetClipboardContent());
        game.CopyTextToClipboard("code-1");
        assertEquals("code-1", game.GetClipboardContent());
        // Non-ASCII text must round-trip unchanged.
        game.CopyTextToClipboard("兑换码");
        assertEquals("兑换码", game.GetClipboardContent());
    }

    @Test
    public void opensAnInstalledAppOnly() throws Exception {
        SDKGumptech game = startGame();
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(game.getPackageManager()).installPackage(other);
        // A launcher intent has to resolve to the package; OpenOtherApp then returns 1 and starts
        // it, while a missing package returns -1 and starts nothing.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(other.packageName);
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(launch,
                ShadowResolveInfo.newResolveInfo("Other", other.packageName, "Main"));
        assertEquals(1, game.OpenOtherApp(other.packageName));
        assertEquals(other.packageName, next().getComponent().getPackageName());
        assertEquals(-1, game.OpenOtherApp("com.example.missing"));
        assertNull(next());
    }

    /**
     * Pops the application's next started activity, or null when none was started.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void browserAndLanguage() throws Exception {
        SDKGumptech game = startGame();
        game.openBrowser("http://w/news?id=1");
        Intent view = next();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://w/news?id=1"), view.getData());
        Locale locale = Locale.getDefault();
        // getLanguage follows the default Locale and gives its language code, "ja" then "fr"; the
        // old default is put back afterwards so later tests are not affected.
        Locale.setDefault(Locale.JAPAN);
        assertEquals("ja", game.getLanguage());
        Locale.setDefault(Locale.FRENCH);
        assertEquals("fr", game.getLanguage());
        Locale.setDefault(locale);
    }

    private WebViewActivity screen(String url, int orientation) {
        WebViewActivity screen = startNext(WebViewActivity.class);
        assertEquals(url, shadowOf((WebView) screen.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals(orientation, screen.getRequestedOrientation());
        return screen;
    }

    /**
     * Calls the page's WebViewClient directly; true means the client took the URL itself instead
     * of letting the page load it.
     */
    private static boolean go(WebViewActivity screen, String url) {
        WebView page = screen.findViewById(R.id.web_view);
        return shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
    }

    @Test
    public void webViewsOpenOnTheUrlInTheOrientation() throws Exception {
        SDKGumptech game = startGame();
        game.openNormalWebView("http://w/a");
        // The plain web view leaves orientation unspecified, while "landscape" and "portrait" map
        // to the matching constants.
        screen("http://w/a", SCREEN_ORIENTATION_UNSPECIFIED);
        game.openWebView("http://w/b", "landscape");
        screen("http://w/b", SCREEN_ORIENTATION_LANDSCAPE);
        game.openWebView("http://w/c", "portrait");
        // An ordinary web view does not intercept navigation.
        assertFalse(go(screen("http://w/c", SCREEN_ORIENTATION_PORTRAIT), "http://w/ok"));
    }

    @Test
    public void h5WebViewEndsOnTheSuccessOrFailUrl() throws Exception {
        SDKGumptech game = startGame();
        String param = "{\"GameObjectName\":\"Shop\",\"MethonName\":\"OnH5Pay\","
                + "\"SuccessUrl\":\"http://p/ok\",\"FailUrl\":\"http://p/fail\"}";
        // Each end URL carries a query string, yet it still ends the page, as does the plain
        // success or fail URL it begins with.
        for (String end : new String[] {"http://p/ok?order=1", "http://p/fail?order=2"}) {
            game.openH5WebView("http://p/h5", "landscape", param);
            WebViewActivity screen = screen("http://p/h5", SCREEN_ORIENTATION_LANDSCAPE);
            // A URL that is neither end leaves the page open.
            assertFalse(go(screen, "http://p/step"));
            assertFalse(screen.isFinishing());
            assertTrue(go(screen, end));
            assertTrue(screen.isFinishing());
        }
        // The success URL reports 0 and the fail URL -1, in the order the loop ran.
        assertEquals(asList("Shop.OnH5Pay(0)", "Shop.OnH5Pay(-1)"), unity());
        // A param without FailUrl makes the JSONException reach the caller.
        assertThrows(JSONException.class, () -> game.openH5WebView("http://p/h5", "portrait",
                "{\"GameObjectName\":\"Shop\",\"MethonName\":\"OnH5Pay\",\"SuccessUrl\":\"http://p/ok\"}"));
    }

    @Test
    public void findsTheAppsResourceIdsByName() throws Exception {
        SDKGumptech game = startGame();
        assertEquals(R.string.app_name, ResourceTool.getIdByName(game, "string", "app_name"));
        // Both packages' R classes share the same id for app_name.
        assertEquals(com.alralix.fishbase.R.string.app_name, R.string.app_name);
        // An unknown name or an unknown type both give 0.
        assertEquals(0, ResourceTool.getIdByName(game, "string", "no_such_name"));
        assertEquals(0, ResourceTool.getIdByName(game, "no_such_type", "app_name"));
    }
}
