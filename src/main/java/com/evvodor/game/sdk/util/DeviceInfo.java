package com.evvodor.game.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evvodor.game.sdk.GameSDK;
import com.evvodor.game.sdk.GumpPreference;

import java.util.UUID;

/**
 * Device facts the SDK sends to its server; GameSDK.init must have run.
 */
public class DeviceInfo {

    /**
     * The id made on first use and kept as GumpPreference's did.
     */
    public static String getDeviceId() {
        GumpPreference preference = GumpPreference.getInstance(GameSDK.getApplicationContext());
        String did = preference.getDid();
        if (TextUtils.isEmpty(did)) {
            did = UUID.randomUUID().toString();
            preference.setDidValue(did);
        }
        return did;
    }

    /**
     * The MCC+MNC of the network operator, "" when there is none.
     */
    public static String getOperator() {
        TelephonyManager tm = (TelephonyManager) GameSDK.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? "" : tm.getNetworkOperator();
    }

    public static boolean hasGooglePlay() {
        try {
            GameSDK.getApplicationContext().getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
