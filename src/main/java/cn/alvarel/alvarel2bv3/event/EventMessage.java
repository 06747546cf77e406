package cn.alvarel.alvarel2bv3.event;

import android.os.Bundle;

/**
 * An EventBus event: a code (e.g. 102 unread mark, 700001 send result, 1000001 logout) and an
 * optional Bundle of values.
 */
public class EventMessage {

    private final int code;
    private final Bundle data;

    public EventMessage(int code, Bundle data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    /** The event's values; null when the event carries none. */
    public Bundle getData() {
        return data;
    }
}
