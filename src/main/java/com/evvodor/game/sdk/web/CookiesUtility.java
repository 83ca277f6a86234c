/*
 * Expires third-party sign-in cookies: each public method hands its fixed list of site URLs to
 * clearCookies, which reads each URL's cookies, overwrites every named cookie with an already-past
 * expiry, then flushes the change to storage.
 */
package com.evvodor.game.sdk.web;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

/**
 * Clears a third-party sign-in's web cookies, so the next web login asks for the account again.
 */
public class CookiesUtility {

    private static final String[] FACEBOOK_URLS = {"https://facebook.com", "https://www.facebook.com", "https://m.facebook.com"};
    private static final String[] GOOGLE_URLS = {"https://google.com", "https://www.google.com", "https://accounts.google.com"};

    public static void clearFacebookCookies(Context context) {
        clearCookies(context, FACEBOOK_URLS);
    }

    public static void clearGoogleCookies(Context context) {
        clearCookies(context, GOOGLE_URLS);
    }

    /**
     * createInstance is called before CookieManager.getInstance, as older Android versions
     * require.
     */
    private static void clearCookies(Context context, String[] urls) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        // A URL with no cookies gives null and is skipped.
        for (String url : urls) {
            String cookies = cookieManager.getCookie(url);
            if (cookies == null) {
                continue;
            }
            for (String cookie : cookies.split(";")) {
                // A header like "a=1; b=2" splits into "a=1" and " b=2"; the text before "="
                // trimmed gives the names "a" and "b".
                String name = cookie.split("=")[0].trim();
                cookieManager.setCookie(url, name + "=; Expires=Thu, 01 Jan 1970 00:00:00 GMT");
            }
        }
        cookieManager.flush();
    }
}
