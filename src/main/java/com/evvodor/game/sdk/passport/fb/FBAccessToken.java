/*
 * Wraps a Facebook token string and its expiry as an AccessToken whose origin is FB_TOKEN.
 * Instances are built from an underscore-joined string, a versioned JSON object, or a Parcel.
 * writeToParcel writes the token, the expiry in milliseconds and the origin, and the Parcel
 * constructor reads them back in that same order, so the two must change together. The static
 * current-token accessors go through the AccessTokenStore singleton, the same store the other
 * login types use.
 */
package com.evvodor.game.sdk.passport.fb;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evvodor.game.sdk.passport.AccessToken;
import com.evvodor.game.sdk.passport.AccessTokenStore;
import com.evvodor.game.sdk.passport.PassportException;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a class for wrapping facebook access_token's info.
 */

public final class FBAccessToken extends AccessToken implements Parcelable {

    /**
     * Required by Parcelable so the framework can rebuild tokens through the package-private
     * Parcel constructor below.
     */
    public static final Creator<FBAccessToken> CREATOR = new Creator<FBAccessToken>() {
        public FBAccessToken createFromParcel(Parcel in) {
            return new FBAccessToken(in);
        }

        public FBAccessToken[] newArray(int size) {
            return new FBAccessToken[size];
        }
    };


    public FBAccessToken(String accessToken, @Nullable Date expires) {
        super(accessToken, expires);
        // Marks the token as Facebook-sourced; this origin is what writeToParcel carries across a
        // Parcel.
        origin = TokenSource.FB_TOKEN;
    }

    /**
     * Decode access token from string to object {@link AccessToken}
     *
     * @param tokenStr access token as string
     * @return object
     * @throws PassportException if decode error occurs
     */
    public static FBAccessToken createAccessTokenFromString(String tokenStr) throws PassportException {
        if (TextUtils.isEmpty(tokenStr)) {
            throw new PassportException();
        }
        // String.split drops trailing empty pieces, so "abc_" gives one element and is rejected
        // below, while "a_b_c" keeps "a" as the token, passes "b" as the expiry text and ignores
        // "c".
        String[] tokenElements = tokenStr.split("_");
        if (tokenElements.length <= 1) {
            throw new PassportException();
        }
        String token = tokenElements[0];
        // The second piece is turned into a Date by the inherited getStringAsDate, with the
        // current time passed as its second argument.
        Date expires = getStringAsDate(tokenElements[1], new Date());
        return new FBAccessToken(token, expires);
    }

    /**
     * Decode access token from JSONObject to object {@link AccessToken}
     *
     * @param serializedToken object in json format
     * @return object
     * @throws JSONException if error occurs
     */
    public static FBAccessToken createFromJSONObject(JSONObject serializedToken) throws JSONException {
        int version = serializedToken.getInt("version");
        // Only versions up to 1 are read; a missing "version" key already fails in getInt with a
        // JSONException.
        if (version > 1) {
            throw new PassportException("Unknown AccessToken serialization format.");
        }
        String token = serializedToken.getString("token");
        // expires_at is taken as epoch milliseconds.
        Date expires = new Date(serializedToken.getLong("expires_at"));
        return new FBAccessToken(token, expires);
    }

    public static FBAccessToken getCurrentAccessToken() {
        return AccessTokenStore.getInstance().getFacebookToken();
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        // The store accepts any AccessToken, not only Facebook ones; logout passes an
        // EmptyAccessToken here.
        AccessTokenStore.getInstance().setToken(accessToken);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof FBAccessToken)) {
            return false;
        }

        FBAccessToken other = (FBAccessToken) obj;

        // Equality uses only the expiry and the token string, so origin is not compared.
        return this.expires.equals(other.expires) && this.token.equals(other.token);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.token);
        // The expiry goes over as milliseconds and is turned back into a Date on read.
        out.writeLong(this.expires.getTime());
        out.writeSerializable(origin);
    }

    FBAccessToken(Parcel parcel) {
        super(parcel.readString(), new Date(parcel.readLong()));
        // The parcelled origin replaces whatever the superclass constructor left.
        origin = (TokenSource) parcel.readSerializable();
    }
}
