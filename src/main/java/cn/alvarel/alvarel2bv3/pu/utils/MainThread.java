package cn.alvarel.alvarel2bv3.pu.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * The main thread's handler, for running push callbacks there.
 */
public class MainThread {

    public static Handler getHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
