package com.evvodor.game.sdk.passport;

import java.util.Date;

/**
 * What a logged-out source holds: no token, expired.
 */
public class EmptyAccessToken extends AccessToken {

    public EmptyAccessToken(TokenSource source) {
        super("", new Date(0));
        origin = source;
    }
}
