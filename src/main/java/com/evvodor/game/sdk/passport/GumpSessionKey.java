package com.evvodor.game.sdk.passport;

import androidx.annotation.Nullable;

import java.util.Date;

/**
 * The session key that the SDK's server gives at sign-in; the server tells when it has expired.
 */
public class GumpSessionKey extends AccessToken {

    public GumpSessionKey(String sessionKey, @Nullable Date expires) {
        super(sessionKey, expires);
        origin = TokenSource.GUMP_SESSION;
    }

    public static GumpSessionKey createFromString(String sessionKey) {
        return new GumpSessionKey(sessionKey, null);
    }
}
