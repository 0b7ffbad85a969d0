/*
 * Sends tagged messages to android.util.Log by level, but only while the static enabled flag is
 * true; since it starts false, debug, info and warn calls print nothing.
 */
package com.example.blueberrybackplay.schedule;

import android.util.Log;

public class Logger {
    private static final int EVENT_LOG_TYPE_DEBUG = 111;
    private static final int EVENT_LOG_TYPE_ERROR = 112;
    private static final int EVENT_LOG_TYPE_INFO = 113;
    private static final int EVENT_LOG_TYPE_VERBOSE = 114;
    private static final int EVENT_LOG_TYPE_WARN = 115;

    /**
     * Master switch that log checks before anything else; while it is false, every call returns
     * before any level check.
     */
    private static boolean enabled = false;//调试信息
    private static boolean verboseEnabled = true;
    private static boolean debugEnabled = true;//调试信息

    /**
     * Level codes that match no case are dropped. Verbose and debug also need their own flags to
     * be true, while info, warn and error print whenever enabled is true.
     */
    private static void log(int level, String tag, String msg) {
        if (!enabled) {
            return;
        }

        switch (level) {
            case EVENT_LOG_TYPE_VERBOSE:
                if (verboseEnabled) {
                    Log.v(tag, msg);
                }
                break;
            case EVENT_LOG_TYPE_DEBUG:
                if (debugEnabled) {
                    Log.d(tag, msg);
                }
                break;
            case EVENT_LOG_TYPE_INFO:
                Log.i(tag, msg);
                break;
            case EVENT_LOG_TYPE_WARN:
                Log.w(tag, msg);
                break;
            case EVENT_LOG_TYPE_ERROR:
                Log.e(tag, msg);
                break;
            default:
        }
    }
    public static void debug(String tag, String msg) {
        log(EVENT_LOG_TYPE_DEBUG, tag, msg);
    }
    public static void info(String tag, String msg) {
        log(EVENT_LOG_TYPE_INFO, tag, msg);
    }
    public static void warn(String tag, String msg) {
        log(EVENT_LOG_TYPE_WARN, tag, msg);
    }
}
