/*
 * Keeps the current AccessToken of each TokenSource in an EnumMap that is mirrored to the
 * "gump_tokens" preferences as one JSON string per source name. load rebuilds the map from the
 * preferences and picks the subclass by source through read. setToken replaces the map entry and
 * writes it back at once. getToken and the typed getters read only the map, so they see saved
 * tokens only after load has run in this process.
 */
package com.evvodor.game.sdk.passport;

import android.content.Context;
import android.content.SharedPreferences;

import com.evvodor.game.sdk.GameSDK;
import com.evvodor.game.sdk.passport.fb.FBAccessToken;
import com.evvodor.game.sdk.passport.google.GoogleAccessToken;
import com.evvodor.game.sdk.passport.line.LineAccessToken;
import com.evvodor.game.sdk.util.Logger;

import java.util.Date;
import java.util.EnumMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The current token of each source, kept in private preferences so that a restart finds it.
 */
public class AccessTokenStore {

    private static final String TAG = "AccessTokenStore";
    private static final String PREFS_NAME = "gump_tokens";

    /**
     * Created on the first getInstance.
     */
    private static AccessTokenStore instance;

    /**
     * Holds at most one token per source; a later setToken for the same source replaces the
     * earlier one.
     */
    private final Map<AccessToken.TokenSource, AccessToken> tokens = new EnumMap<>(AccessToken.TokenSource.class);

    public static AccessTokenStore getInstance() {
        if (instance == null) {
            instance = new AccessTokenStore();
        }
        return instance;
    }

    private SharedPreferences preferences() {
        return GameSDK.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Reads the saved tokens; an unreadable one is dropped.
     */
    public void load() {
        // Cleared first, so that a source missing from the preferences does not keep an old token
        // in memory.
        tokens.clear();
        SharedPreferences preferences = preferences();
        for (AccessToken.TokenSource source : AccessToken.TokenSource.values()) {
            // The key is the enum name, for example "FB_TOKEN", the same name setToken writes
            // under.
            String saved = preferences.getString(source.name(), null);
            if (saved == null) {
                continue;
            }
            try {
                // A bad entry drops only its own source; the loop goes on to the rest.
                tokens.put(source, read(source, new JSONObject(saved)));
            } catch (JSONException e) {
                Logger.warn(TAG, "Dropping the unreadable " + source + " token: " + e.getMessage());
            }
        }
    }

    private static AccessToken read(AccessToken.TokenSource source, JSONObject saved) throws JSONException {
        // An empty token, as EmptyAccessToken saves on logout, comes back as an EmptyAccessToken
        // without going to a subclass parser; optString also gives "" when "token" is absent.
        if (saved.optString("token").isEmpty()) {
            return new EmptyAccessToken(source);
        }
        switch (source) {
            case FB_TOKEN:
                return FBAccessToken.createFromJSONObject(saved);
            case GOOGLE_TOKEN:
                return GoogleAccessToken.fromJSONObject(saved);
            case LINE_TOKEN:
                return LineAccessToken.fromJSONObject(saved);
            default:
                // GUMP_SESSION lands here and reads expires_at as epoch milliseconds, as
                // toJSONObject wrote it; getLong throws JSONException when it is missing.
                return new GumpSessionKey(saved.getString("token"), new Date(saved.getLong("expires_at")));
        }
    }

    public void setToken(AccessToken token) {
        // The map is updated before the save, so even when the save fails, the in-memory token is
        // the new one.
        tokens.put(token.origin, token);
        try {
            // commit writes synchronously on the calling thread.
            preferences().edit().putString(token.origin.name(), token.toJSONObject().toString()).commit();
        } catch (JSONException e) {
            Logger.warn(TAG, "Cannot save the " + token.origin + " token: " + e.getMessage());
        }
    }

    AccessToken getToken(AccessToken.TokenSource source) {
        return tokens.get(source);
    }

    /**
     * Null both when no Facebook entry exists and when the entry is an EmptyAccessToken.
     */
    public FBAccessToken getFacebookToken() {
        AccessToken token = tokens.get(AccessToken.TokenSource.FB_TOKEN);
        return token instanceof FBAccessToken ? (FBAccessToken) token : null;
    }

    public LineAccessToken getLineToken() {
        AccessToken token = tokens.get(AccessToken.TokenSource.LINE_TOKEN);
        return token instanceof LineAccessToken ? (LineAccessToken) token : null;
    }
}
