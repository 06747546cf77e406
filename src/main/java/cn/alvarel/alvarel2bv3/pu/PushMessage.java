/*
 * Plain holder for one push message's fields, filled through setters and read by PushNotifier; it
 * has no logic beyond toString. Being Serializable, it can travel in an Intent extra or a Bundle.
 * Every field is a primitive, a String or an enum, so none of them stops serialization.
 */
package cn.alvarel.alvarel2bv3.pu;

import cn.alvarel.alvarel2bv3.pu.utils.Target;

import java.io.Serializable;

/**
 * One push message or notification, whichever service (Target) it came through; extra is the
 * message's extra values as a JSON object string.
 */
public class PushMessage implements Serializable {

    /**
     * Stays 0 until set. PushNotifier bases its own notification ids on messageId, not on this
     * value.
     */
    private long notifyId;
    private String messageId;
    private String title;
    private String content;
    private String extra;
    private Target target;

    public long getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(long notifyId) {
        this.notifyId = notifyId;
    }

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

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public Target getTarget() {
        return target;
    }

    public void setTarget(Target target) {
        this.target = target;
    }

    @Override
    public String toString() {
        // PushNotifier logs this when the push service has shown a notification itself. A null
        // field prints as "null".
        return "PushMessage{target=" + target + ", notifyId=" + notifyId + ", messageId=" + messageId
                + ", title=" + title + ", content=" + content + ", extra=" + extra + "}";
    }
}
