/*
 * Stand-in for a Google Analytics tracker: each hit is logged under the tag "GoogleAnalytics"
 * with the tracking id instead of being sent.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    public static final String TAG = "GoogleAnalytics";

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> hit) {
        Log.i(TAG, trackingId + " " + hit);
    }
}
