package cn.alvarel.alvarel2bv3.pu;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import cn.alvarel.alvarel2bv3.K12Application;
import cn.alvarel.alvarel2bv3.pu.utils.Logger;
import cn.alvarel.alvarel2bv3.pu.utils.Target;

import cn.jpush.android.api.JPushInterface;

import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * The push settings: which push service this device uses (Xiaomi push on Xiaomi phones, JPush
 * elsewhere), its registration id, and the user's on/off choice, kept in SharedPreferences.
 */
public class SettingsPrefs {

    private static final String PREFS_NAME = "push_settings";
    private static final String KEY_PUSH_OFF = "push_off";
    /** Manifest meta-data holding the Xiaomi push app id and key. */
    private static final String META_MIUI_APP_ID = "MIUI_APP_ID";
    private static final String META_MIUI_APP_KEY = "MIUI_APP_KEY";

    private static SettingsPrefs instance;

    private final Context context;

    private SettingsPrefs(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized SettingsPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsPrefs(context);
        }
        return instance;
    }

    /** The push service of this device. */
    public Target getPushType() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER) ? Target.MIUI : Target.JPUSH;
    }

    /** The id the push service gave this install, "" before it has registered. */
    public String getRegistrationId() {
        String id;
        if (getPushType() == Target.MIUI) {
            id = MiPushClient.getRegId(context);
        } else {
            id = JPushInterface.getRegistrationID(context);
        }
        return id == null ? "" : id;
    }

    /** True when the user turned push off. */
    public static boolean isPushOff() {
        return prefs(K12Application.getInstance()).getBoolean(KEY_PUSH_OFF, false);
    }

    /** Turns push on and starts (or resumes) the device's push service. */
    public static void startPush(Context context) {
        prefs(context).edit().putBoolean(KEY_PUSH_OFF, false).apply();
        if (getInstance(context).getPushType() == Target.MIUI) {
            MiPushClient.registerPush(context, meta(context, META_MIUI_APP_ID), meta(context, META_MIUI_APP_KEY));
        } else {
            JPushInterface.init(context);
            if (JPushInterface.isPushStopped(context)) {
                JPushInterface.resumePush(context);
            }
        }
        Logger.log("push started: " + getInstance(context).getPushType());
    }

    /** Turns push off and stops the device's push service. */
    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean(KEY_PUSH_OFF, true).apply();
        if (getInstance(context).getPushType() == Target.MIUI) {
            MiPushClient.unregisterPush(context);
        } else {
            JPushInterface.stopPush(context);
        }
        Logger.log("push stopped: " + getInstance(context).getPushType());
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String meta(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
