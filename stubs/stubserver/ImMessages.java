package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * The IM host: relays cmd "message" frames to their recipients as cmd "fromMsg", answers the sender with cmd
 * "sendStatus" (status 1 taken, 0 refused), and keeps every message for the history, and for the offline list
 * while the recipient is not connected. rectype 1 addresses teachers (recid "id,id"); rectype 2 and 3 address the
 * parents of students (recid the student ids), whose messages carry the student as sid.
 * A message kept one row per recipient: msgid, sendtype, sendid, sid, recid, data, type, is_group, voice_length,
 * created (ms), offline.
 */
class ImMessages {

    static void relay(SchoolServer server, String fromUid, String frame) {
        JsonObject in;
        try {
            in = new JsonParser().parse(frame).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        String msgId = text(in, "msgid");
        if (!"message".equals(text(in, "cmd")) || msgId.length() == 0) {
            return;
        }
        SchoolState state = server.state;
        String refused = null;
        boolean known = false;
        // recipient user id and the student the message is about ("" between teachers)
        List<String[]> recipients = new ArrayList<String[]>();
        synchronized (state) {
            for (JsonElement element : state.array("messages")) {
                JsonObject kept = element.getAsJsonObject();
                if (msgId.equals(text(kept, "msgid")) && fromUid.equals(text(kept, "sendid"))) {
                    known = true;
                }
            }
            int recType = number(in, "rectype", 1);
            for (String id : text(in, "recid").split(",")) {
                id = id.trim();
                if (id.length() == 0) {
                    continue;
                }
                if (recType == 1) {
                    if (SchoolState.find(state.array("teachers"), "user_id", id) == null) {
                        refused = "没有该教师";
                    } else {
                        recipients.add(new String[]{id, ""});
                    }
                } else {
                    JsonObject student = SchoolState.find(state.array("students"), "student_id", id);
                    if (student == null) {
                        refused = "没有该学生";
                        continue;
                    }
                    for (JsonElement parent : student.getAsJsonArray("parents")) {
                        recipients.add(new String[]{text(parent.getAsJsonObject(), "parent_id"), id});
                    }
                }
            }
        }
        if (text(in, "data").length() == 0) {
            refused = "消息内容为空";
        } else if (refused == null && recipients.isEmpty()) {
            refused = "没有可接收消息的家长";
        }
        // a resend of a message already taken is answered again, not kept twice
        if (refused == null && !known) {
            for (String[] recipient : recipients) {
                JsonObject out = new JsonObject();
                out.addProperty("cmd", "fromMsg");
                out.addProperty("msgid", msgId);
                out.addProperty("sendtype", 1);
                out.addProperty("sendid", fromUid);
                out.addProperty("sid", recipient[1]);
                out.addProperty("ptype", 0);
                out.addProperty("data", text(in, "data"));
                out.addProperty("type", number(in, "type", 1));
                out.addProperty("is_group", number(in, "is_group", 0));
                out.addProperty("voice_length", number(in, "voice_length", 0));
                out.addProperty("created", System.currentTimeMillis());
                boolean delivered = server.im.send(recipient[0], out.toString());
                JsonObject stored = out.deepCopy();
                stored.remove("cmd");
                stored.addProperty("recid", recipient[0]);
                stored.addProperty("offline", !delivered);
                synchronized (state) {
                    state.array("messages").add(stored);
                }
            }
        }
        JsonObject status = new JsonObject();
        status.addProperty("cmd", "sendStatus");
        status.addProperty("msgid", msgId);
        status.addProperty("status", refused == null ? 1 : 0);
        if (refused != null) {
            status.addProperty("msg", refused);
        }
        server.im.send(fromUid, status.toString());
    }

    static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** A number sent as a number or as a string ("type":"1"). */
    static int number(JsonObject object, String key, int defaultValue) {
        try {
            return Integer.parseInt(text(object, key));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
