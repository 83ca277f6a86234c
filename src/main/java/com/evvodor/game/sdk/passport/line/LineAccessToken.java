/*
 * Extends AccessToken with a refresh token and a LINE user id, with origin LINE_TOKEN. Instances
 * are built from a four-part '@' string, from versioned JSON, from a LINE API response, or from a
 * Parcel. toJSONObject adds the two extra fields under the same keys that fromJSONObject reads.
 * The Parcel is written as token, expiry in milliseconds, origin, refresh token, user id, and the
 * Parcel constructor reads it in that order. isRefreshDue allows a grace period after expiry,
 * which LineLoginHandler uses to decide whether the token can still be sent.
 */
package com.evvodor.game.sdk.passport.line;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evvodor.game.sdk.ApiConstants;
import com.evvodor.game.sdk.passport.AccessToken;
import com.evvodor.game.sdk.passport.AccessTokenStore;
import com.evvodor.game.sdk.passport.PassportException;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LineAccessToken extends AccessToken implements Parcelable {

    /**
     * Shared by toJSONObject and fromJSONObject, so renaming one key breaks reading back earlier
     * output.
     */
    private static final String REFRESH_TOKEN_KEY = "refresh_token";
    private static final String USER_ID_KEY = "user_id";

    /**
     * LineLoginHandler sends this in place of the access token once the access token has expired.
     */
    private String refreshToken;
    private String userId;

    public static final Parcelable.Creator<LineAccessToken> CREATOR = new Parcelable.Creator<LineAccessToken>() {
        public LineAccessToken createFromParcel(Parcel in) {
            return new LineAccessToken(in);
        }

        public LineAccessToken[] newArray(int size) {
            return new LineAccessToken[size];
        }
    };

    /**
     * The user id comes first here, unlike the string format, where the access token leads.
     */
    public LineAccessToken(String userId, String accessToken, String refreshToken, @Nullable Date expires) {
        super(accessToken, expires);
        this.origin = TokenSource.LINE_TOKEN;
        this.refreshToken = refreshToken;
        this.userId = userId;

    }

    public static LineAccessToken getCurrentAccessToken() {
        return AccessTokenStore.getInstance().getLineToken();
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessTokenStore.getInstance().setToken(accessToken);
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Returns true once more than ten days have passed since the token's expiry date.
     */
    public boolean isRefreshDue() {
        // 864000000 ms is 10 × 86,400,000 ms. A token whose expiry passed three days ago is
        // therefore not yet due, so LineLoginHandler.login still sends it, using the refresh
        // token.
        Date deadline = new Date(getExpires().getTime() + 864000000L);
        return new Date().after(deadline);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (!(obj instanceof LineAccessToken)) {
            return false;
        }

        LineAccessToken other = (LineAccessToken) obj;

        // The user id and origin are not part of equality.
        return this.expires.equals(other.expires) && this.refreshToken.equals(other.refreshToken) && this.token.equals(other.token);
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        // If the superclass yields null, no fields are added and null is returned.
        JSONObject object = super.toJSONObject();
        if (object != null) {
            // org.json's put removes the key when the value is null, so a null refresh token or
            // user id leaves the key absent, and fromJSONObject then fails on it.
            object.put(REFRESH_TOKEN_KEY, refreshToken);
            object.put(USER_ID_KEY, userId);
        }
        return object;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.token);
        out.writeLong(this.expires.getTime());
        out.writeSerializable(origin);
        out.writeString(refreshToken);
        out.writeString(userId);
    }

    public static LineAccessToken fromJSONObject(JSONObject serializedToken) throws JSONException {
        int version = serializedToken.getInt("version");
        if (version > 1) {
            throw new PassportException("Unknown AccessToken serialization format.");
        }
        String token = serializedToken.getString("token");
        Date expires = new Date(serializedToken.getLong("expires_at"));
        // Both extra keys are required, and getString throws JSONException if either is missing.
        String refreshToken = serializedToken.getString(REFRESH_TOKEN_KEY);
        String userId = serializedToken.getString(USER_ID_KEY);

        return new LineAccessToken(userId, token, refreshToken, expires);
    }

    public static LineAccessToken fromLineApiResponse(JSONObject serializedToken) {
        // Returns null unless the response has the success code. A missing code reads as 0 through
        // optInt.
        if (serializedToken == null || serializedToken.optInt("code") != ApiConstants.ResultCode.SUCCESS) {
            return null;
        }

        // optString returns an empty string for missing keys, so an incomplete success response
        // still builds a token with blank fields.
        String userId = serializedToken.optString("line_user_id");
        String token = serializedToken.optString("access_token");
        String refreshToken = serializedToken.optString("refresh_token");
        // The expires_in text is converted by the inherited getStringAsDate, with the current time
        // as its second argument.
        Date expires = getStringAsDate(serializedToken.optString("expires_in"), new Date());
        return new LineAccessToken(userId, token, refreshToken, expires);
    }

    LineAccessToken(Parcel parcel) {
        super(parcel.readString(), new Date(parcel.readLong()));
        origin = (TokenSource) parcel.readSerializable();
        // Read after the origin to match the order in writeToParcel.
        refreshToken = parcel.readString();
        userId = parcel.readString();
    }

    /**
     * Decode access token from string to object {@link AccessToken}
     *
     * @param tokenStr access token as string
     * @return object
     * @throws PassportException if decode error occurs
     */
    public static LineAccessToken createAccessTokenFromString(String tokenStr) throws PassportException {
        if (TextUtils.isEmpty(tokenStr)) {
            throw new PassportException();
        }
        // For "a@b@c@d" the token is "a", the user id "b", the refresh token "c", and "d" is the
        // expiry text.
        String[] tokenElements = tokenStr.split("@");
        // Fewer than four pieces throw, and any pieces beyond the fourth are ignored.
        if (tokenElements.length <= 3) {
            throw new PassportException();
        }
        String token = tokenElements[0];
        String userId = tokenElements[1];
        String refreshToken = tokenElements[2];
        Date expires = getStringAsDate(tokenElements[3], new Date());
        return new LineAccessToken(userId, token, refreshToken, expires);
    }
}
