/*
 * Dispatches each broadcast by its extras: a message goes to the arrived callback for the arrived
 * action, else to pass-through or clicked by getPassThrough; a command goes to onCommandResult,
 * after onReceiveRegisterResult for register; every callback is empty.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Xiaomi push receiver base (com.xiaomi.mipush.sdk.PushMessageReceiver). It holds
 * only the callbacks the app overrides. It turns the push broadcasts (actions
 * com.xiaomi.mipush.RECEIVE_MESSAGE and com.xiaomi.mipush.MESSAGE_ARRIVED, with a MiPushMessage
 * under "key_message" or a MiPushCommandMessage under "key_command") into those callbacks.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    public static final String KEY_MESSAGE = "key_message";
    public static final String KEY_COMMAND = "key_command";

    @Override
    public final void onReceive(Context context, Intent intent) {
        Object message = intent.getSerializableExtra(KEY_MESSAGE);
        Object command = intent.getSerializableExtra(KEY_COMMAND);
        if (message instanceof MiPushMessage) {
            MiPushMessage pushMessage = (MiPushMessage) message;
            if (ACTION_MESSAGE_ARRIVED.equals(intent.getAction())) {
                onNotificationMessageArrived(context, pushMessage);
            } else if (pushMessage.getPassThrough() == 1) {
                onReceivePassThroughMessage(context, pushMessage);
            } else {
                onNotificationMessageClicked(context, pushMessage);
            }
        } else if (command instanceof MiPushCommandMessage) {
            MiPushCommandMessage commandMessage = (MiPushCommandMessage) command;
            if (MiPushClient.COMMAND_REGISTER.equals(commandMessage.getCommand())) {
                onReceiveRegisterResult(context, commandMessage);
            }
            onCommandResult(context, commandMessage);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
