package cn.alvarel.alvarel2bv3.pu;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.LauncherActivity_;
import cn.alvarel.alvarel2bv3.pu.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The receivers' listener (set by K12Application): a pushed message (JPush custom message, Xiaomi
 * pass-through) is shown as a notification, and opening a notification starts LauncherActivity
 * with the "push" scheme, whose query carries the message's extra values (jpush = the type, id,
 * url …), so that LauncherActivity opens the screen the type names.
 */
public class PushNotifier implements PushListener {

    private static final String CHANNEL_ID = "push";

    @Override
    public void onRegister(Context context, String registrationId) {
        Logger.log("push registered: " + registrationId);
    }

    @Override
    public void onMessageReceived(Context context, PushMessage message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O. Creating a channel again with the same id does no
        // harm, so this runs on every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The same id is used as the notification id and the PendingIntent request code. A
        // repeated messageId gives the same hash, so the new notification replaces the old one.
        // Without a messageId, the clock value cut to int makes each notification distinct.
        int id = TextUtils.isEmpty(message.getMessageId()) ? (int) System.currentTimeMillis()
                : message.getMessageId().hashCode();
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Newer Android versions require a mutability flag on a PendingIntent, and the
            // immutable flag exists only from M.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // An empty title falls back to the app name, and auto-cancel removes the notification once
        // it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.launcher_small)
                .setContentTitle(TextUtils.isEmpty(message.getTitle()) ? context.getString(R.string.app_name) : message.getTitle())
                .setContentText(message.getContent())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, openIntent(context, message), flags));
        manager.notify(id, builder.build());
    }

    @Override
    public void onNotificationReceived(Context context, PushMessage message) {
        // the push service has shown this one itself
        Logger.log("push notification shown: " + message);
    }

    @Override
    public void onNotificationOpened(Context context, PushMessage message) {
        // openIntent adds FLAG_ACTIVITY_NEW_TASK, which startActivity needs when context is not an
        // Activity.
        context.startActivity(openIntent(context, message));
    }

    @Override
    public void onSetAlias(Context context, String alias) {
        Logger.log("push alias: " + alias);
    }

    /** push://open?jpush=…&id=… with every extra value, for LauncherActivity. */
    static Intent openIntent(Context context, PushMessage message) {
        Uri.Builder uri = new Uri.Builder().scheme("push").authority("open");
        if (!TextUtils.isEmpty(message.getExtra())) {
            try {
                JSONObject extra = new JSONObject(message.getExtra());
                for (Iterator<String> keys = extra.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    uri.appendQueryParameter(key, extra.optString(key));
                }
            } catch (JSONException e) {
                // The JSONObject constructor throws before any key is appended, so an extra that
                // is not JSON still opens LauncherActivity_, just with no query.
                Logger.log("push extra is not JSON: " + message.getExtra());
            }
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri.build());
        // setClass makes the intent explicit, so only LauncherActivity_ receives it, whatever
        // other apps declare for the push scheme.
        intent.setClass(context, LauncherActivity_.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
