package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The IM host: relays cmd "message" frames to their recipients (recid "id,id") as cmd "fromMsg", answers the sender
 * with cmd "sendStatus", and keeps every message for
 * the history, and for the offline list while the recipient is not connected.
 */
class ImMessages {

    static void relay(SchoolServer server, String fromUid, String frame) {
        JsonObject in;
        try {
            in = new JsonParser().parse(frame).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        if (!"message".equals(in.has("cmd") ? in.get("cmd").getAsString() : null) || !in.has("recid")) {
            return;
        }
        JsonObject out = new JsonObject();
        out.addProperty("cmd", "fromMsg");
        out.add("msgid", in.get("msgid"));
        out.addProperty("sendtype", 1);
        out.addProperty("sendid", fromUid);
        out.addProperty("sid", "");
        out.add("data", in.get("data"));
        out.add("type", in.get("type"));
        out.add("is_group", in.get("is_group"));
        out.add("voice_length", in.get("voice_length"));
        out.addProperty("created", System.currentTimeMillis());
        for (String to : in.get("recid").getAsString().split(",")) {
            boolean delivered = server.im.send(to, out.toString());
            JsonObject stored = out.deepCopy();
            stored.addProperty("recid", to);
            stored.addProperty("offline", !delivered);
            synchronized (server.state) {
                server.state.array("messages").add(stored);
            }
        }
        JsonObject status = new JsonObject();
        status.addProperty("cmd", "sendStatus");
        status.add("msgid", in.get("msgid"));
        status.addProperty("status", 1);
        server.im.send(fromUid, status.toString());
    }
}
