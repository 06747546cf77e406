/*
 * Writes push text to the debug log under one tag; a null message logs as "null".
 */
package cn.alvarel.alvarel2bv3.pu.utils;

import android.util.Log;

/**
 * The push code's log.
 */
public class Logger {

    private static final String TAG = "push";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
