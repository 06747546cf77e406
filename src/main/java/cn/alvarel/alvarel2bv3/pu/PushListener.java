package cn.alvarel.alvarel2bv3.pu;

import android.content.Context;

/**
 * What the push receivers (JPushReceiver, MiuiReceiver) hand their events to.
 */
public interface PushListener {

    /** The push service gave this install its registration id. */
    void onRegister(Context context, String registrationId);

    /** A custom (pass-through) message arrived; no notification is shown for it. */
    void onMessageReceived(Context context, PushMessage message);

    /** A notification was shown. */
    void onNotificationReceived(Context context, PushMessage message);

    /** The user opened a notification. */
    void onNotificationOpened(Context context, PushMessage message);

    /** An alias was set for this install. */
    void onSetAlias(Context context, String alias);
}
