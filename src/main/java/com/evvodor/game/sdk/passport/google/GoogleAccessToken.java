package com.evvodor.game.sdk.passport.google;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evvodor.game.sdk.passport.AccessToken;
import com.evvodor.game.sdk.passport.PassportException;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a class for wrapping google access_token's info.
 */


public final class GoogleAccessToken extends AccessToken implements Parcelable {

    public static final Creator<GoogleAccessToken> CREATOR = new Creator<GoogleAccessToken>() {
        public GoogleAccessToken createFromParcel(Parcel in) {
            return new GoogleAccessToken(in);
        }

        public GoogleAccessToken[] newArray(int size) {
            return new GoogleAccessToken[size];
        }
    };


    public GoogleAccessToken(String accessToken, @Nullable Date expires) {
        super(accessToken, expires);
        // Set after the superclass constructor runs, so every instance built here is tagged
        // GOOGLE_TOKEN.
        origin = TokenSource.GOOGLE_TOKEN;
    }

    /**
     * Decode access token from JSONObject to object {@link AccessToken}
     *
     * @param serializedToken object in json format
     * @return object
     * @throws JSONException if error occurs
     */
    public static GoogleAccessToken fromJSONObject(JSONObject serializedToken) throws JSONException {
        int version = serializedToken.getInt("version");
        // Versions 0 and 1 are accepted, and anything higher is rejected.
        if (version > 1) {
            throw new PassportException("Unknown AccessToken serialization format.");
        }
        String token = serializedToken.getString("token");
        // expires_at is taken as epoch milliseconds, because Date(long) expects milliseconds.
        Date expires = new Date(serializedToken.getLong("expires_at"));

        return new GoogleAccessToken(token, expires);
    }

    /**
     * compare as two object
     *
     * @param other other GoogleAccessToken object
     * @return true|false
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof GoogleAccessToken)) {
            return false;
        }

        GoogleAccessToken otherContents = (GoogleAccessToken) other;

        // Two tokens are equal when both expiry and token string match. origin is not compared.
        return this.expires.equals(otherContents.expires) && this.token.equals(otherContents.token);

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
        // The write order (token, expiry millis, origin) must match the read order in the Parcel
        // constructor.
        out.writeString(this.token);
        out.writeLong(this.expires.getTime());
        out.writeSerializable(origin);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    GoogleAccessToken(Parcel parcel) {
        super(parcel.readString(), new Date(parcel.readLong()));
        origin = (TokenSource) parcel.readSerializable();
    }

    /**
     * Decode access token from string to object {@link GoogleAccessToken}
     *
     * @param tokenStr access token as string
     * @return object
     * @throws PassportException if decode error occurs
     */
    public static GoogleAccessToken createAccessTokenFromString(String tokenStr) throws PassportException {
        if (TextUtils.isEmpty(tokenStr)) {
            throw new PassportException();
        }
        // The expected format is token@expiry. This uses '@', whereas the Facebook token uses '_'.
        // Parts after the second one are ignored.
        String[] tokenElements = tokenStr.split("@");
        // "abc@" splits to one element, because trailing empty strings are dropped, so it is
        // rejected like a string without '@'.
        if (tokenElements.length <= 1) {
            throw new PassportException();
        }
        String accessToken = tokenElements[0];
        Date expires = getStringAsDate(tokenElements[1], new Date());
        return new GoogleAccessToken(accessToken, expires);
    }
}
