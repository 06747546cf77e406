/*
 * A serializable holder of one push message, filled through setters and read through getters;
 * setExtra copies the map it gets and turns null into an empty map, while getExtra returns the
 * held map itself.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Xiaomi push message (com.xiaomi.mipush.sdk.MiPushMessage). It holds only the
 * members the app reads, plus the setters the push side fills it with. It travels in the
 * broadcast that PushMessageReceiver turns into a callback.
 */
public class MiPushMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String messageId;
    private String title;
    private String content;
    private String description;
    private String topic;
    private String alias;
    private String userAccount;
    private int notifyId;
    private int passThrough;
    private HashMap<String, String> extra = new HashMap<String, String>();

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public int getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(int notifyId) {
        this.notifyId = notifyId;
    }

    /**
     * 1 for a pass-through (custom) message, 0 for a notification.
     */
    public int getPassThrough() {
        return passThrough;
    }

    public void setPassThrough(int passThrough) {
        this.passThrough = passThrough;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    public void setExtra(Map<String, String> extra) {
        this.extra = extra == null ? new HashMap<String, String>() : new HashMap<String, String>(extra);
    }
}
