/*
 * Bridges JPush broadcasts to the app's push callbacks: onReceive reads the intent extras, logs
 * them through formatBundle, then picks a branch by the intent action. Registration,
 * custom-message, notification-arrived and notification-opened events become calls on the single
 * static PushListener. Message and notification events are first copied into a new PushMessage
 * tagged Target.JPUSH, while rich-push, connection-change and unknown actions are only logged.
 * Until setListener has been given a non-null listener, every event is logged and nothing is
 * forwarded.
 */
package cn.alvarel.alvarel2bv3.pu.jp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;
import cn.alvarel.alvarel2bv3.pu.PushMessage;
import cn.alvarel.alvarel2bv3.pu.PushListener;
import cn.alvarel.alvarel2bv3.pu.utils.Logger;
import cn.alvarel.alvarel2bv3.pu.utils.Target;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {

    /**
     * Static so the same listener serves every receiver instance; while it is null, events are
     * only logged and no PushMessage is built.
     */
    private static PushListener listener;

    public static void setListener(PushListener pushListener) {
        listener = pushListener;
    }

    public static PushListener getListener() {
        return listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        Logger.log("[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + formatBundle(bundle));
        // Read up front for every action; Bundle.getInt yields 0 when the extra is absent, so
        // non-notification actions just carry an unused 0.
        int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
        String msgId = bundle.getString(JPushInterface.EXTRA_MSG_ID);
        String msgExtra = bundle.getString(JPushInterface.EXTRA_EXTRA);

        // Only one branch runs per broadcast, chosen by comparing the action string against each
        // JPush constant in turn.
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Logger.log("[MyReceiver] 接收Registration Id : " + regId);
            if (listener != null) {
                listener.onRegister(context,regId);
            }
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Logger.log("[MyReceiver] 接收到推送下来的自定义消息: " + msgExtra);
            if (listener != null) {
                // Custom messages take their title and content from EXTRA_TITLE and EXTRA_MESSAGE
                // and carry no notification id, unlike the two notification branches below, which
                // use EXTRA_NOTIFICATION_TITLE and EXTRA_ALERT.
                PushMessage message = new PushMessage();
                message.setTitle(bundle.getString(JPushInterface.EXTRA_TITLE));
                message.setMessageId(msgId);
                message.setContent(bundle.getString(JPushInterface.EXTRA_MESSAGE));
                message.setExtra(msgExtra);
                message.setTarget(Target.JPUSH);

                listener.onMessageReceived(context, message);
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Logger.log("[MyReceiver] 接收到推送下来的通知");
            Logger.log("[MyReceiver] 接收到推送下来的通知的ID: " + notificationId);
            if (listener != null) {
                PushMessage message = new PushMessage();
                message.setNotifyId(notificationId);
                message.setMessageId(msgId);
                message.setTitle(bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
                message.setContent(bundle.getString(JPushInterface.EXTRA_ALERT));
                message.setExtra(msgExtra);
                message.setTarget(Target.JPUSH);

                listener.onNotificationReceived(context, message);
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Logger.log("[MyReceiver] 用户点击打开了通知");
            if (listener != null) {
                // Built exactly like the arrived case; only the listener callback differs, which
                // lets the app tell a displayed notification from a tapped one.
                PushMessage message = new PushMessage();
                message.setNotifyId(notificationId);
                message.setMessageId(msgId);
                message.setTitle(bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
                message.setContent(bundle.getString(JPushInterface.EXTRA_ALERT));
                message.setExtra(msgExtra);
                message.setTarget(Target.JPUSH);

                listener.onNotificationOpened(context, message);
            }
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Logger.log("[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            // The flag is read from the intent with a false default, so a missing extra is logged
            // as disconnected.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Logger.log("[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            Logger.log("[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    // 打印所有的 intent extra 数据
    private static String formatBundle(Bundle bundle) {
        // Produces one "\nkey:..." line per extra for the log line in onReceive; the notification
        // id and the connection flag use their typed getters, EXTRA_EXTRA is expanded as JSON, and
        // every other key is read with getString, so a non-string value shows as null.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:").append(key).append(", value:").append(bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:").append(key).append(", value:").append(bundle.getBoolean(key));
            } else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                // An empty extra payload adds no line at all; continue moves straight to the next
                // key.
                if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
                    Logger.log("This message has no Extra data");
                    continue;
                }

                try {
                    // Each top-level key of the JSON payload becomes its own line, e.g.
                    // {"a":1,"b":"x"} gives "key:<extra key>, value: [a - 1]" and "key:<extra
                    // key>, value: [b - x]".
                    JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    Iterator<String> it = json.keys();
                    while (it.hasNext()) {
                        String myKey = it.next().toString();
                        sb.append("\nkey:").append(key + ", value: [" + myKey).append(" - ")
                                .append(json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // Only the constructor can throw here, so a payload that is not a JSON object
                    // adds nothing to the returned text and is reported through Logger alone.
                    Logger.log("Get message extra JSON error!");
                }
            } else {
                sb.append("\nkey:").append(key).append(", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }
}
