package cn.alvarel.alvarel2bv3.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The app's small persistent store, one SharedPreferences file: strings, booleans and
 * Serializable objects (kept as Base64 of their Java serialisation). It holds the saved login
 * ("login_username", "login_password"), the account ("Login_Info", "User_Info", "Relation"),
 * cached lists and flags; clear empties all of it.
 */
public class CacheUtils {

    private static final String PREFS_NAME = "k12_cache";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores a Serializable object (a list of Serializable entries included) under key. null
     * removes the key. An object that cannot be serialised is not stored and the old value is
     * removed, so readObject never returns stale data for it.
     */
    public static void saveObject(Context context, String key, Object object) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (object == null) {
            editor.remove(key).apply();
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            editor.putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
        } catch (Exception e) {
            Logger.error("saveObject " + key + " failed: " + e);
            editor.remove(key).apply();
        }
    }

    /**
     * The object saved under key, or null when there is none or it no longer reads back (for
     * example after its class changed).
     */
    public static Object readObject(Context context, String key) {
        String encoded = prefs(context).getString(key, null);
        if (encoded == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(encoded, Base64.NO_WRAP)));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Logger.error("readObject " + key + " failed: " + e);
            return null;
        }
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    /**
     * Removes every stored value: login, account, cached lists and flags.
     */
    public static void clear(Context context) {
        prefs(context).edit().clear().apply();
    }
}
