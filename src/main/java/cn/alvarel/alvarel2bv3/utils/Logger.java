package cn.alvarel.alvarel2bv3.utils;

import android.util.Log;

/**
 * The app's log: one tag for every message, with a plain trace (log) and the debug, info and error
 * levels.
 */
public class Logger {

    public static final String TAG = "K12Teacher";

    /**
     * A plain trace line, written at the verbose level.
     */
    public static void log(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
