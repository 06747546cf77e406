package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The stand-in server's endpoints for the messages tab: the contacts (teachers with their groups, students with
 * their parents) and, on the IM host, the messages kept by ImMessages (offline ones, and the history of a chat).
 */
class ImEndpoints {

    /** Messages in one page of the history. */
    static final int HISTORY_PAGE = 10;

    static void register(final SchoolServer server) {
        final SchoolState state = server.state;

        server.route("im/teacher_list", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                Endpoints.schoolUser(state, request);
                JsonArray list = new JsonArray();
                for (JsonElement element : state.array("teachers")) {
                    JsonObject teacher = element.getAsJsonObject();
                    JsonObject entry = new JsonObject();
                    entry.add("user_id", teacher.get("user_id"));
                    entry.add("teacher_id", teacher.get("user_id"));
                    for (String key : new String[]{"name", "first_letter", "sex", "avatar"}) {
                        entry.add(key, teacher.get(key));
                    }
                    JsonArray groups = new JsonArray();
                    for (JsonElement g : teacher.getAsJsonArray("groups")) {
                        JsonObject group = new JsonObject();
                        group.addProperty("id", g.getAsJsonObject().get("group_id").getAsString());
                        group.add("name", g.getAsJsonObject().get("group_name"));
                        group.addProperty("type", 1);
                        groups.add(group);
                    }
                    entry.add("group", groups);
                    list.add(entry);
                }
                return Endpoints.listOf(list);
            }
        });

        server.route("im/parent_list", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                Endpoints.schoolUser(state, request);
                JsonArray list = new JsonArray();
                for (JsonElement element : state.array("students")) {
                    JsonObject student = element.getAsJsonObject();
                    JsonObject entry = new JsonObject();
                    entry.add("user_id", student.get("student_id"));
                    entry.add("name", student.get("student_name"));
                    entry.add("sex", student.get("sex"));
                    entry.addProperty("avatar", "");
                    entry.add("class_id", student.get("class_id"));
                    entry.addProperty("class_name", Endpoints.className(state, student.get("class_id").getAsInt()));
                    JsonArray parents = new JsonArray();
                    for (JsonElement p : student.getAsJsonArray("parents")) {
                        JsonObject parent = new JsonObject();
                        parent.add("user_id", p.getAsJsonObject().get("parent_id"));
                        parent.add("student_id", student.get("student_id"));
                        parent.add("identity", p.getAsJsonObject().get("relation"));
                        parent.add("mobile", p.getAsJsonObject().get("mobile"));
                        parents.add(parent);
                    }
                    entry.add("parent_list", parents);
                    list.add(entry);
                }
                JsonObject data = Endpoints.listOf(list);
                data.add("moving_list", new JsonArray());
                return data;
            }
        });

        // The messages kept for the user while he was not connected, one entry per sender; taken once.
        server.route("message/getofflineinfo.json", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                String me = imUser(state, request, "recid");
                JsonObject bySender = new JsonObject();
                JsonArray list = new JsonArray();
                synchronized (state) {
                    for (JsonElement element : state.array("messages")) {
                        JsonObject message = element.getAsJsonObject();
                        if (!ImMessages.text(message, "recid").equals(me) || !message.get("offline").getAsBoolean()) {
                            continue;
                        }
                        message.addProperty("offline", false);
                        String sender = ImMessages.text(message, "sendid");
                        if (!bySender.has(sender)) {
                            JsonObject entry = new JsonObject();
                            entry.add("sendtype", message.get("sendtype"));
                            entry.add("sendid", message.get("sendid"));
                            entry.add("sid", message.get("sid"));
                            entry.add("ptype", message.get("ptype"));
                            entry.add("record", new JsonArray());
                            bySender.add(sender, entry);
                            list.add(entry);
                        }
                        bySender.getAsJsonObject(sender).getAsJsonArray("record").add(message);
                    }
                }
                return Endpoints.listOf(list);
            }
        });

        // One page of a chat's messages, newest first: with a teacher (is_group 0, recid his id) or with the
        // parents of a student (is_group 1, recid the student). offset counts the messages already given; the
        // answer's offset is where the next page starts, -1 when none is left.
        server.route("message/gethistory.json", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                String me = imUser(state, request, "sendid");
                String other = request.require("recid");
                boolean group = request.intParam("is_group", 0) == 1;
                int offset = Math.max(0, request.intParam("offset", 0));
                List<JsonObject> chat = new ArrayList<JsonObject>();
                Set<String> seen = new HashSet<String>();
                synchronized (state) {
                    for (JsonElement element : state.array("messages")) {
                        JsonObject message = element.getAsJsonObject();
                        String from = ImMessages.text(message, "sendid");
                        String to = ImMessages.text(message, "recid");
                        String sid = ImMessages.text(message, "sid");
                        boolean mine = group
                                ? sid.equals(other) && (from.equals(me) || to.equals(me))
                                : sid.length() == 0 && (from.equals(me) && to.equals(other) || from.equals(other) && to.equals(me));
                        // a message to the parents of a student is kept once per parent
                        if (mine && seen.add(ImMessages.text(message, "msgid"))) {
                            chat.add(message);
                        }
                    }
                }
                JsonArray page = new JsonArray();
                for (int i = chat.size() - 1 - offset; i >= 0 && page.size() < HISTORY_PAGE; i--) {
                    JsonObject message = chat.get(i);
                    JsonObject row = new JsonObject();
                    for (String key : new String[]{"msgid", "sendid", "data", "type", "voice_length", "created", "ptype"}) {
                        row.add(key, message.get(key));
                    }
                    page.add(row);
                }
                int next = offset + page.size();
                JsonObject data = Endpoints.listOf(page);
                data.addProperty("offset", next < chat.size() ? next : -1);
                return data;
            }
        });
    }

    /**
     * The IM host takes the school token as the parameter token; the user named by the given parameter must be
     * its teacher.
     */
    static String imUser(SchoolState state, SchoolServer.Request request, String userParam) {
        JsonObject user = state.schoolUser(request.require("token"));
        if (user == null) {
            throw new SchoolServer.Fail(401, "登录已失效,请重新登录");
        }
        String me = request.require(userParam);
        if (!me.equals(user.get("user_id").getAsString())) {
            throw new SchoolServer.Fail(400, "无权查看他人的消息");
        }
        return me;
    }
}
