package com.evvodor.game.sdk.passport;

import org.json.JSONException;

/**
 * A token that cannot be read.
 */
public class PassportException extends JSONException {

    public PassportException() {
        this("Malformed access token.");
    }

    public PassportException(String message) {
        super(message);
    }
}
