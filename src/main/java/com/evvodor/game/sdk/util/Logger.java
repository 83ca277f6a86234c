/*
 * The SDK's log filter: every helper passes its fixed Android priority to print, which writes only
 * when that priority is at least the shared logLevel, so raising or lowering logLevel silences or
 * opens all helpers at once.
 */
package com.evvodor.game.sdk.util;

import android.util.Log;

/**
 * The SDK's log: a message is written when its priority is at least logLevel, which
 * SDKSettings.enableDebugLogging sets.
 */
public class Logger {

    public static final int DEBUG_LEVEL = Log.VERBOSE;
    public static final int RELEASE_LEVEL = Log.WARN;

    /**
     * Public and mutable, so any code can change the filter; RELEASE_LEVEL (WARN) keeps warn and
     * error and drops verbose, debug and info.
     */
    public static int logLevel = RELEASE_LEVEL;

    public static void verbose(String tag, String msg) {
        print(Log.VERBOSE, tag, msg);
    }

    public static void debug(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void log(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void info(String tag, String msg) {
        print(Log.INFO, tag, msg);
    }

    public static void warn(String tag, String msg) {
        print(Log.WARN, tag, msg);
    }

    public static void error(String tag, String msg) {
        print(Log.ERROR, tag, msg);
    }

    /**
     * String.valueOf writes a null msg as "null" rather than passing null to Log.println.
     */
    private static void print(int priority, String tag, String msg) {
        if (priority >= logLevel) {
            Log.println(priority, tag, String.valueOf(msg));
        }
    }
}
