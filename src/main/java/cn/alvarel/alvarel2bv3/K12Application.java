package cn.alvarel.alvarel2bv3;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * The app: starts Fresco and keeps the signed-in account for the screens.
 */
public class K12Application extends Application {

    private static K12Application instance;

    public static K12Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Fresco.initialize(this);
    }
}
