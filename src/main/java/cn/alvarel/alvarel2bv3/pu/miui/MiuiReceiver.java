/*
 * Receives MiPush SDK callbacks and forwards them to the app's single static PushListener, using
 * the same callbacks as the JPush receiver. The three message callbacks first record the topic,
 * alias or user account the message was addressed to. Each then copies the message into a
 * PushMessage tagged Target.MIUI, serialises its extra map to JSON, with "{}" on failure, and
 * posts the listener call to the main thread through MainThread's handler. onCommandResult reads
 * the results of register, alias, topic and accept-time commands into instance fields and, for a
 * successful register or set-alias, notifies the listener on the main thread.
 */
package cn.alvarel.alvarel2bv3.pu.miui;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.alvarel.alvarel2bv3.pu.PushMessage;
import cn.alvarel.alvarel2bv3.pu.PushListener;
import cn.alvarel.alvarel2bv3.pu.utils.JsonUtil;
import cn.alvarel.alvarel2bv3.pu.utils.Logger;
import cn.alvarel.alvarel2bv3.pu.utils.MainThread;
import cn.alvarel.alvarel2bv3.pu.utils.Target;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MiuiReceiver extends PushMessageReceiver {
    /**
     * Per-instance state filled from message addressing and command results; regId and alias are
     * the values later handed to the listener.
     */
    private String regId;
    private long notifyId = -1;
    private String topic;
    private String alias;
    private String userAccount;
    private String content;

    private String acceptStart;
    private String acceptEnd;

    /**
     * Static so every receiver instance forwards to the same listener; while null, the callbacks
     * still update the fields but build and post nothing.
     */
    private static PushListener listener;

    public static void setListener(PushListener pushListener) {
        listener = pushListener;
    }

    public static PushListener getListener() {
        return listener;
    }

    @Override
    public void onReceivePassThroughMessage(final Context context, final MiPushMessage message) {
        // Only the first non-empty value among topic, alias and user account is stored, in that
        // order, so a message carrying both a topic and an alias updates topic alone.
        if (!TextUtils.isEmpty(message.getTopic())) {
            topic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            alias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            userAccount = message.getUserAccount();
        }

        if (listener != null) {
            final PushMessage pushMessage = new PushMessage();
            pushMessage.setMessageId(message.getMessageId());
            pushMessage.setTitle(message.getTitle());
            pushMessage.setContent(message.getContent());
            pushMessage.setTarget(Target.MIUI);
            // Any exception while JsonUtil converts the extra map leaves the extra as "{}" instead
            // of null, so the message is still delivered.
            try {
                //noinspection ConstantConditions
                String messageContent = JsonUtil.toJson(message.getExtra()).toString();
                Log.i("MiuiReceiver", "onNotificationMessage: " + messageContent);
                pushMessage.setExtra(messageContent);
            } catch (Exception e) {
                Logger.log("onReceivePassThroughMessage: " + e.toString());
                pushMessage.setExtra("{}");
            }
            // The listener runs on the main thread through a posted Runnable rather than on the
            // thread the SDK called this method on; the final parameters and pushMessage let the
            // Runnable capture them.
            MainThread.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    listener.onMessageReceived(context, pushMessage);
                }
            });
        }
    }

    @Override
    public void onNotificationMessageClicked(final Context context, final MiPushMessage message) {
        if (!TextUtils.isEmpty(message.getTopic())) {
            topic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            alias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            userAccount = message.getUserAccount();
        }

        if (listener != null) {
            final PushMessage pushMessage = new PushMessage();
            pushMessage.setNotifyId(message.getNotifyId());
            pushMessage.setMessageId(message.getMessageId());
            pushMessage.setTitle(message.getTitle());
            // A notification's visible text comes from getDescription, whereas the pass-through
            // handler uses getContent.
            pushMessage.setContent(message.getDescription());
            pushMessage.setTarget(Target.MIUI);
            try {
                String messageContent = JsonUtil.toJson(message.getExtra()).toString();
                Log.i("MiuiReceiver", "onNotificationMessageClicked: " + messageContent);
                pushMessage.setExtra(messageContent);
            } catch (Exception e) {
                Log.e("MiuiReceiver", "onNotificationMessageClicked: " + e.toString());
                pushMessage.setExtra("{}");
            }
            MainThread.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    listener.onNotificationOpened(context, pushMessage);
                }
            });
        }
    }

    @Override
    public void onNotificationMessageArrived(final Context context, final MiPushMessage message) {
        if (!TextUtils.isEmpty(message.getTopic())) {
            topic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            alias = message.getAlias();
        } else if (!TextUtils.isEmpty(message.getUserAccount())) {
            userAccount = message.getUserAccount();
        }

        // Same shape as the click handler, but arrival is reported through onNotificationReceived.
        if (listener != null) {
            final PushMessage pushMessage = new PushMessage();
            pushMessage.setTitle(message.getTitle());
            pushMessage.setMessageId(message.getMessageId());
            pushMessage.setNotifyId(message.getNotifyId());
            pushMessage.setContent(message.getDescription());
            pushMessage.setTarget(Target.MIUI);
            try {
                String string = JsonUtil.toJson(message.getExtra()).toString();
                pushMessage.setExtra(string);
            } catch (Exception e) {
                Logger.log("onReceivePassThroughMessage: " + e.toString());
                pushMessage.setExtra("{}");
            }
            MainThread.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    listener.onNotificationReceived(context, pushMessage);
                }
            });
        }
    }

    @Override
    public void onCommandResult(final Context context, final MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Arguments are optional: the first becomes param and the second extraParam, each null
        // when the list is null or too short; for accept-time, arguments [start, end] end up in
        // acceptStart and acceptEnd.
        String param = (arguments != null && arguments.size() > 0) ? arguments.get(0) : null;
        String extraParam = (arguments != null && arguments.size() > 1) ? arguments.get(1) : null;
        if ("register".equals(command)) {
            // A result code of 0 is treated as success; a failed command changes no field and
            // triggers no callback.
            if (message.getResultCode() == 0L) {
                regId = param;
                if (listener != null) {
                    MainThread.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            // regId is read from the field when the Runnable runs on the main
                            // thread, not when it is posted.
                            listener.onRegister(context, regId);
                        }
                    });
                }
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                alias = param;
                if (listener != null) {
                    MainThread.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSetAlias(context, alias);
                        }
                    });
                }
            }
        } else if ("unset-alias".equals(command)) {
            // Unset-alias and the topic commands only overwrite the stored field with the first
            // argument and do not notify the listener.
            if (message.getResultCode() == 0L) {
                alias = param;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                topic = param;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                topic = param;
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                acceptStart = param;
                acceptEnd = extraParam;
            }
        }

    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        // The registration outcome reaches the listener through the register branch of
        // onCommandResult; this override only defers to the SDK base class.
        super.onReceiveRegisterResult(context, message);
    }
}
