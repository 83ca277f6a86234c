package com.evvodor.game.sdk;

import java.util.Locale;

/**
 * The version of the payment pages; its text is the path part before "/p/", as "/v4".
 */
public enum PaymentVersion {
    V4;

    @Override
    public String toString() {
        return "/" + name().toLowerCase(Locale.ROOT);
    }
}
