package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Xiaomi push client (com.xiaomi.mipush.sdk.MiPushClient). It holds only the
 * register, alias and stop calls. The state lives in memory; each command's result is sent to
 * the app's PushMessageReceiver as the SDK does (action com.xiaomi.mipush.RECEIVE_MESSAGE).
 */
public class MiPushClient {

    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SET_ALIAS = "set-alias";
    public static final String COMMAND_UNSET_ALIAS = "unset-alias";

    private static String regId;
    private static final List<String> aliases = new ArrayList<String>();

    /**
     * Registers this install (once per process) and reports the "register" result with the id.
     */
    public static synchronized void registerPush(Context context, String appId, String appKey) {
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
        }
        sendCommand(context, COMMAND_REGISTER, regId);
    }

    public static synchronized void unregisterPush(Context context) {
        regId = null;
        aliases.clear();
    }

    public static synchronized String getRegId(Context context) {
        return regId;
    }

    public static synchronized void setAlias(Context context, String alias, String category) {
        if (!aliases.contains(alias)) {
            aliases.add(alias);
        }
        sendCommand(context, COMMAND_SET_ALIAS, alias);
    }

    public static synchronized void unsetAlias(Context context, String alias, String category) {
        aliases.remove(alias);
        sendCommand(context, COMMAND_UNSET_ALIAS, alias);
    }

    public static synchronized List<String> getAllAlias(Context context) {
        return new ArrayList<String>(aliases);
    }

    private static void sendCommand(Context context, String command, String argument) {
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.KEY_COMMAND,
                new MiPushCommandMessage(command, Collections.singletonList(argument), ErrorCode.SUCCESS));
        context.sendBroadcast(intent);
    }
}
