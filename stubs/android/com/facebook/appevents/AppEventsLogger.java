/*
 * Stand-in for Facebook's App Events logger (the Facebook SDK is not served by the registry
 * reached here). Each event is logged under the tag "AppEventsLogger" instead of being sent.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {

    public static final String TAG = "AppEventsLogger";

    private final String packageName;

    private AppEventsLogger(Context context) {
        packageName = context.getPackageName();
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context);
    }

    public void logEvent(String eventName) {
        Log.i(TAG, packageName + " " + eventName);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        StringBuilder sb = new StringBuilder(packageName + " " + eventName + " value=" + valueToSum);
        for (String key : parameters.keySet()) {
            sb.append(" ").append(key).append("=").append(parameters.get(key));
        }
        Log.i(TAG, sb.toString());
    }
}
