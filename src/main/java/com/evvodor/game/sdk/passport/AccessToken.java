package com.evvodor.game.sdk.passport;

import androidx.annotation.Nullable;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A token of one sign-in source with its expiry. The current token of each source is kept by
 * AccessTokenStore.
 */
public abstract class AccessToken {

    public enum TokenSource {
        GUMP_SESSION, FB_TOKEN, GOOGLE_TOKEN, LINE_TOKEN
    }

    /**
     * The expiry of a token that never expires.
     */
    private static final Date MAX_DATE = new Date(Long.MAX_VALUE / 2);

    protected String token;
    protected Date expires;
    protected TokenSource origin;

    /**
     * A null expiry never expires.
     */
    public AccessToken(String token, @Nullable Date expires) {
        this.token = token;
        this.expires = expires != null ? expires : MAX_DATE;
    }

    public String getToken() {
        return token;
    }

    public Date getExpires() {
        return expires;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }

    /**
     * Version 1: the token and its expiry in epoch milliseconds, as the subclasses read them back.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("version", 1);
        object.put("token", token);
        object.put("expires_at", expires.getTime());
        return object;
    }

    /**
     * An expiry given in seconds after base; "0" never expires, and text that is not a number
     * gives null.
     */
    public static Date getStringAsDate(String seconds, Date base) {
        try {
            long delta = Long.parseLong(seconds);
            return delta == 0 ? MAX_DATE : new Date(base.getTime() + delta * 1000L);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static AccessToken getCurrentAccessToken(TokenSource source) {
        return AccessTokenStore.getInstance().getToken(source);
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessTokenStore.getInstance().setToken(accessToken);
    }
}
