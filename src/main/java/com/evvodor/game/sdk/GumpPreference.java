/*
 * Wraps the private SharedPreferences file "gump" in a process-wide singleton. Every setter writes
 * through commit(), so the write is finished when the call returns. Getters fall back to defaults:
 * -1 for login types, "No_value" for the app id, and "" or null for other strings. The user
 * history is cached in a static list after the first read, and it is saved back to the file as a
 * JSON array string.
 */
package com.evvodor.game.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GumpPreference {
    /**
     * Account-type codes stored under login_type and last_login_type; PassportActivity switches on
     * these values.
     */
    public static final int ACCOUNT_TYPE_REG = 0x01;

    public static final int ACCOUNT_TYPE_QUICK_REG = 0x04;

    public static final int ACCOUNT_TYPE_FB = 0x05;

    public static final int ACCOUNT_TYPE_FB_WEB = 0x07;

    public static final int ACCOUNT_TYPE_GOOGLE = 0X08;

    public static final int ACCOUNT_TYPE_LINE = 0X0a;
    private static final String PREFS_NAME = "gump";
    private SharedPreferences preferences = null;

    private static GumpPreference instance;

    /**
     * Created on the first call with that call's context; later calls get the same instance and
     * ignore their context.
     */
    public static GumpPreference getInstance(Context context) {
        if (instance == null) {
            instance = new GumpPreference(context);
        }
        return instance;
    }

    private GumpPreference(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
    }

    public String getAppId() {
        return preferences.getString("appId", "No_value");
    }

    public int getLoginType() {
        // -1 means no saved login; GameSDK.logout writes -1 here.
        return preferences.getInt("login_type", -1);
    }

    public void setGumpUid(String gumpUid) {
        preferences.edit().putString("gump_uid", gumpUid).commit();
    }

    public int getLastLoginType() {
        return preferences.getInt("last_login_type", -1);
    }

    public String getGumpUid() {
        return preferences.getString("gump_uid", "");
    }

    public void setMacValue(String value) {
        preferences.edit().putString("mac", value).commit();
    }


    public void setLoginType(int type) {
        preferences.edit().putInt("login_type", type).commit();
    }

    public void addPushId(String id) {
        // Appends "," plus the id to the stored string without any duplicate check: starting from
        // "", adding a then b gives ",a,b".
        String ids = getPushIds();
        StringBuilder sb = new StringBuilder(ids);
        sb.append("," + id);
        preferences.edit().putString("push_ids", sb.toString()).commit();
    }

    public String getPushIds() {
        return preferences.getString("push_ids", "");
    }

    public String getQuickUname() {
        return preferences.getString("quick_uname", "");
    }

    public List<String> getUserHistory() {
        // After the first call the cached list is returned, even if the stored value has changed
        // since.
        if (userHistory != null) {
            return userHistory;
        }
        userHistory = new ArrayList<>();
        String str = preferences.getString("user_history_window", "");
        // A stored value that is not a JSON array, including the empty default, throws before any
        // add and leaves an empty list.
        try {
            JSONArray json = new JSONArray(str);
            for (int i = 0; i < json.length(); i ++) {
                userHistory.add(json.optString(i));
            }
        } catch (JSONException e) {
        }
        return userHistory;
    }

    public boolean isFirst() {
        return preferences.getBoolean("isFirst", true);
    }

    public boolean isShowBind() {
        return preferences.getBoolean("show_bind", true);
    }

    public boolean shouldShowExchange() {
        // True when more than 86,400,000 ms (24 hours) have passed since the saved time; with the
        // default of 0 it stays true until setShowExchangeTime is called.
        return (System.currentTimeMillis() - preferences.getLong("show_exchange_time", 0)) > 1000 * 60 * 60 * 24;
    }

    public void setFirstLaunchDone() {
        preferences.edit().putBoolean("isFirst", false).commit();
    }

    /**
     * Iterates the static list directly, so getUserHistory must have filled it first;
     * addUserHistory does this.
     */
    public void saveUserHistory() {
        JSONArray json = new JSONArray();
        for (String user : userHistory) {
            json.put(user);
        }
        preferences.edit().putString("user_history_window", json.toString()).commit();
    }

    public void setAppId(String appId) {
        preferences.edit().putString("appId", appId).commit();
    }

    private static List<String> userHistory;

    public void setDidValue(String value) {
        preferences.edit().putString("did", value).commit();
    }

    public String getDid() {
        return preferences.getString("did", null);
    }

    public void setInstallId(String installId) {
        preferences.edit().putString("installId", installId).commit();
    }

    public String getInstallId() {
        return preferences.getString("installId", null);
    }

    public void setQuickUname(String uname) {
        preferences.edit().putString("quick_uname", uname).commit();
    }

    public void setLastLoginType(int type) {
        preferences.edit().putInt("last_login_type", type).commit();
    }

    public String getMacValue() {
        return preferences.getString("mac", null);
    }

    /**
     * Removes every key from the file, but the cached userHistory list stays in memory.
     */
    public void clear() {
        preferences.edit().clear().commit();
    }

    public void setShowBind(boolean b) {
        preferences.edit().putBoolean("show_bind", b).commit();
    }

    /**
     * A name already in the list is skipped; a new one goes at the end, and the whole list is
     * rewritten.
     */
    public void addUserHistory(String user) {
        List<String> history = getUserHistory();
        if (history.contains(user)) {
            return;
        }
        history.add(user);
        saveUserHistory();
    }

    public void setShowExchangeTime(long time) {
        preferences.edit().putLong("show_exchange_time", time).commit();
    }
}
