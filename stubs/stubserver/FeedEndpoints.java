package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The stand-in server's endpoints for the home feed: the module tabs (pm/type), the merged and
 * per-module feed (pm_new/list_app_v3_1), the details of the notices in it (noticep/details,
 * noticep/comment_add, noticet/details) and the publishing of a 校内通知 (noticet/add; a 家校公告 is published by
 * NoticeEndpoints' noticep/add).
 * <p>
 * Seed key "modules": the tabs, [{module_id, module_name}] (4 家校, 6 校内, 2 活动, 1 考试, 14 练习, 22 学生请假).
 * <p>
 * Seed key "feed": the entries, oldest first; everyone who adds one (a published notice, exercise, activity …)
 * appends it with {@link #addEntry} or in this shape:
 * <pre>
 * {
 *   "id": 7,                      unique; a new entry takes the largest id + 1 (nextId)
 *   "module_id": 4,               the tab it is listed under (a module_id of "modules")
 *   "function_id": 1,             the row kind: 1 家校公告, 2 校内通知, 6/7 活动, 10 练习, 11 考试, 12 测验, 19 学生请假
 *   "teacher_id": 501,            the publisher (a teachers' user_id), with
 *   "teacher_name": "张老师", "sex": 1, "avatar": "",
 *   "create": 1718000000,         seconds
 *   "parameter": {"noticep": 7},  an object (sent as a JSON string): 1 {"noticep": id}, 2 {"noticet": id},
 *                                 10 {"exercise": exercise id}, 11 {"mode": 1} for the short exam row; else {}
 *   "url": "",                    6/7 the activity's page, 11/12 the exam's page (a path; the app adds the host)
 *   "detail": { … }               an object (sent as a JSON string), by function_id:
 *       1, 2   {content, object (the targets as text), exist_vote 0/1, zan_num}; the server adds thum (first
 *              picture), exist_voice, is_read and comment_num from the fields below
 *       6, 7   {type_name, title, start_end_time, target, object, subclass_name}
 *       10     {status 1 未开始 2 进行中 3 已结束, content, start_time, end_time (s), object}; an entry whose
 *              exercise is one of "exercises" gets it from that exercise
 *       11     {type_name, name, object, all_course_grade_avg_score [{id, score}],
 *               course_paper [{name, avg_score, paper_mode, total_num, describe [{name, num}]}]}
 *       12     {type_name, name, object, paper_mode, class [{name, class_avg_score, total_number, describe}]}
 *       19     {student_leave_id, student_name, begin_time, end_time, remark, class_id, class_name, status, permission};
 *              an entry with "student_leave_id" instead (a request of "student_leaves") gets it from that request
 *   notices only (function 1 and 2); the notice id (the parameter's noticep/noticet) is the entry's id:
 *   "class_ids": [11],            1: the classes it goes to (their students' parents read it)
 *   "teacher_ids": [502],         2: the teachers it goes to; only they and the publisher see it
 *   "class_type": 0,              0 administrative classes, 1 moving classes
 *   "attachment": [{"address": "files/3-a.jpg", "ftype": "jpg", "fsize": "12KB"}],   pictures, voice clips, files;
 *                                 a seeded one may carry "text" and "name" instead of an address: stored at
 *                                 start under that name (an ASCII one: stored paths are matched undecoded)
 *   "read_by": [9001],            1: the students whose parents read it; 2: the teachers who read it
 *   "comment": [{"user_id", "name", "sex", "avatar", "content", "create"}]
 * }
 * </pre>
 */
class FeedEndpoints {

    /** Entries in one page of the feed. */
    static final int PAGE_SIZE = 10;
    /** Longest comment on a notice. */
    static final int MAX_COMMENT = 200;

    static void register(final SchoolServer server) {
        final SchoolState state = server.state;
        storeSeededAttachments(server);

        server.route("pm/type", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                Endpoints.schoolUser(state, request);
                return Endpoints.listOf(state.array("modules"));
            }
        });

        // module_id 0 or none: every module (the 全部 page); last_id 0 or none: the newest page, else the entries
        // older than that id. Newest first; last_id of the answer is the last entry's id. The 全部 page's first
        // page also carries "task": the teacher's marking tasks (MarkingEndpoints.feedTasks).
        server.route("pm_new/list_app_v3_1", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                JsonObject viewer = Endpoints.schoolUser(state, request);
                int module = request.intParam("module_id", 0);
                int lastId = request.intParam("last_id", 0);
                if (module != 0 && SchoolState.find(state.array("modules"), "module_id", String.valueOf(module)) == null) {
                    throw new SchoolServer.Fail(404, "没有该模块");
                }
                JsonArray page = new JsonArray();
                int last = 0;
                synchronized (state) {
                    JsonArray feed = state.array("feed");
                    for (int i = feed.size() - 1; i >= 0 && page.size() < PAGE_SIZE; i--) {
                        JsonObject entry = feed.get(i).getAsJsonObject();
                        int id = entry.get("id").getAsInt();
                        if ((lastId <= 0 || id < lastId) && (module == 0 || entry.get("module_id").getAsInt() == module)
                                && sees(viewer, entry)) {
                            page.add(shown(state, viewer, entry));
                            last = id;
                        }
                    }
                }
                JsonObject data = Endpoints.listOf(page);
                data.addProperty("last_id", last);
                if (module == 0 && lastId <= 0) {
                    // the 全部 page heads its first page with the teacher's marking tasks
                    data.add("task", MarkingEndpoints.feedTasks(state, viewer));
                }
                return data;
            }
        });

        server.route("noticep/details", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                JsonObject viewer = Endpoints.schoolUser(state, request);
                synchronized (state) {
                    JsonObject entry = notice(state, viewer, 1, request.require("noticep_id"));
                    JsonObject data = noticeHead(entry);
                    data.add("unread", unread(state, entry));
                    JsonArray comments = new JsonArray();
                    for (JsonElement c : array(entry, "comment")) {
                        JsonObject comment = new JsonObject();
                        for (String key : new String[]{"name", "sex", "avatar", "content", "create"}) {
                            comment.add(key, c.getAsJsonObject().get(key));
                        }
                        comments.add(comment);
                    }
                    data.add("comment", comments);
                    return data;
                }
            }
        });

        server.route("noticep/comment_add", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                JsonObject viewer = Endpoints.schoolUser(state, request);
                String content = request.param("content") == null ? "" : request.param("content").trim();
                if (content.length() == 0) {
                    throw new SchoolServer.Fail(400, "请输入评论内容");
                }
                if (content.codePointCount(0, content.length()) > MAX_COMMENT) {
                    throw new SchoolServer.Fail(400, "评论不能超过" + MAX_COMMENT + "字");
                }
                synchronized (state) {
                    JsonObject entry = notice(state, viewer, 1, request.require("noticep_id"));
                    JsonObject teacher = Endpoints.teacher(state, viewer.get("user_id").getAsString());
                    JsonObject comment = new JsonObject();
                    comment.add("user_id", teacher.get("user_id"));
                    comment.add("name", teacher.get("name"));
                    comment.add("sex", teacher.get("sex"));
                    comment.add("avatar", teacher.get("avatar"));
                    comment.addProperty("content", content);
                    comment.addProperty("create", System.currentTimeMillis() / 1000);
                    array(entry, "comment").add(comment);
                    JsonObject data = new JsonObject();
                    data.addProperty("comment_num", array(entry, "comment").size());
                    return data;
                }
            }
        });

        // A 校内通知 to teachers: data {"object":"502,503","content":"…","vote":{type,max_num,option:[…]}|{},
        // "set_comment":1,"resources":["files/…"],"resource_hash":"…"}, the files recorded by attachment/add under
        // the hash with modules_type 6. It becomes a feed entry of module 6, function 2.
        server.route("noticet/add", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                String me = Endpoints.schoolUser(state, request).get("user_id").getAsString();
                JsonObject data;
                try {
                    data = new JsonParser().parse(request.require("data")).getAsJsonObject();
                } catch (RuntimeException e) {
                    throw new SchoolServer.Fail(400, "数据格式错误");
                }
                String content = data.has("content") ? data.get("content").getAsString().trim() : "";
                if (content.length() == 0) {
                    throw new SchoolServer.Fail(400, "请输入通知内容");
                }
                JsonArray teacherIds = new JsonArray();
                StringBuilder names = new StringBuilder();
                for (String id : data.has("object") && data.get("object").isJsonPrimitive()
                        ? data.get("object").getAsString().split(",") : new String[0]) {
                    if (id.trim().length() == 0) {
                        continue;
                    }
                    JsonObject target = Endpoints.teacher(state, id.trim());
                    teacherIds.add(target.get("user_id"));
                    names.append(names.length() > 0 ? "·" : "").append(target.get("name").getAsString());
                }
                if (teacherIds.size() == 0) {
                    throw new SchoolServer.Fail(400, "请选择发布对象");
                }
                String hash = data.has("resource_hash") ? data.get("resource_hash").getAsString() : "";
                JsonArray recorded = NoticeEndpoints.attachments(state, me, hash, "6");
                if (data.has("resources")) {
                    for (JsonElement resource : data.getAsJsonArray("resources")) {
                        if (SchoolState.find(recorded, "address", resource.getAsString()) == null) {
                            throw new SchoolServer.Fail(400, "附件未登记: " + resource.getAsString());
                        }
                    }
                }
                JsonObject vote = data.has("vote") && data.get("vote").isJsonObject() ? data.getAsJsonObject("vote") : new JsonObject();
                JsonObject entry;
                synchronized (state) {
                    entry = addEntry(state, Endpoints.teacher(state, me), 6, 2);
                    JsonObject detail = entry.getAsJsonObject("detail");
                    detail.addProperty("content", content);
                    detail.addProperty("object", names.toString());
                    detail.addProperty("exist_vote", vote.has("option") && vote.getAsJsonArray("option").size() > 0 ? 1 : 0);
                    detail.addProperty("zan_num", 0);
                    entry.add("vote", vote);
                    entry.add("teacher_ids", teacherIds);
                    entry.addProperty("class_type", 0);
                    JsonArray files = new JsonArray();
                    for (JsonElement a : recorded) {
                        JsonObject file = new JsonObject();
                        for (String key : new String[]{"address", "ftype", "fsize", "playtime"}) {
                            file.add(key, a.getAsJsonObject().get(key));
                        }
                        files.add(file);
                    }
                    entry.add("attachment", files);
                    entry.add("read_by", new JsonArray());
                    entry.add("comment", new JsonArray());
                }
                JsonObject answer = new JsonObject();
                answer.add("noticet_id", entry.get("id"));
                return answer;
            }
        });

        // Opening a 校内通知 marks it read for the viewer.
        server.route("noticet/details", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                JsonObject viewer = Endpoints.schoolUser(state, request);
                synchronized (state) {
                    JsonObject entry = notice(state, viewer, 2, request.require("noticet_id"));
                    JsonArray readBy = array(entry, "read_by");
                    if (!contains(readBy, viewer.get("user_id").getAsString())) {
                        readBy.add(viewer.get("user_id"));
                    }
                    return noticeHead(entry);
                }
            }
        });
    }

    /** The id a new entry takes. */
    static int nextId(SchoolState state) {
        int max = 0;
        for (JsonElement element : state.array("feed")) {
            max = Math.max(max, element.getAsJsonObject().get("id").getAsInt());
        }
        return max + 1;
    }

    /**
     * Appends a new entry of the teacher (a "teachers" element) in module and function, created now, with an empty
     * parameter and detail for the caller to fill; a notice's parameter is {noticep|noticet: its id}.
     */
    static JsonObject addEntry(SchoolState state, JsonObject teacher, int moduleId, int functionId) {
        synchronized (state) {
            JsonObject entry = new JsonObject();
            int id = nextId(state);
            entry.addProperty("id", id);
            entry.addProperty("module_id", moduleId);
            entry.addProperty("function_id", functionId);
            entry.add("teacher_id", teacher.get("user_id"));
            entry.add("teacher_name", teacher.get("name"));
            entry.add("sex", teacher.get("sex"));
            entry.add("avatar", teacher.get("avatar"));
            entry.addProperty("create", System.currentTimeMillis() / 1000);
            JsonObject parameter = new JsonObject();
            if (functionId == 1) {
                parameter.addProperty("noticep", id);
            } else if (functionId == 2) {
                parameter.addProperty("noticet", id);
            }
            entry.add("parameter", parameter);
            entry.addProperty("url", "");
            entry.add("detail", new JsonObject());
            state.array("feed").add(entry);
            return entry;
        }
    }

    /** A 校内通知 is seen by its publisher and the teachers it went to; everything else by every teacher. */
    private static boolean sees(JsonObject viewer, JsonObject entry) {
        if (entry.get("function_id").getAsInt() != 2) {
            return true;
        }
        String me = viewer.get("user_id").getAsString();
        return entry.get("teacher_id").getAsString().equals(me) || contains(array(entry, "teacher_ids"), me);
    }

    /** An entry as the app reads it: parameter and detail as JSON strings, the module's name. */
    private static JsonObject shown(SchoolState state, JsonObject viewer, JsonObject entry) {
        JsonObject out = new JsonObject();
        for (String key : new String[]{"id", "teacher_name", "avatar", "sex", "create", "function_id"}) {
            out.add(key, entry.get(key));
        }
        JsonObject module = SchoolState.find(state.array("modules"), "module_id", entry.get("module_id").getAsString());
        out.add("module_name", module != null ? module.get("module_name") : entry.get("module_name"));
        out.addProperty("parameter", entry.has("parameter") ? entry.get("parameter").toString() : "{}");
        out.addProperty("url", entry.has("url") ? entry.get("url").getAsString() : "");
        JsonObject detail = entry.getAsJsonObject("detail").deepCopy();
        int function = entry.get("function_id").getAsInt();
        if (function == 1 || function == 2) {
            String picture = null;
            boolean voice = false;
            for (JsonElement a : array(entry, "attachment")) {
                String type = a.getAsJsonObject().get("ftype").getAsString().toLowerCase();
                if (picture == null && isPicture(type)) {
                    picture = a.getAsJsonObject().get("address").getAsString();
                }
                voice |= isVoice(type);
            }
            detail.addProperty("thum", picture == null ? "" : picture);
            detail.addProperty("exist_voice", voice ? 1 : 0);
            String me = viewer.get("user_id").getAsString();
            boolean read = function == 1 || entry.get("teacher_id").getAsString().equals(me)
                    || contains(array(entry, "read_by"), me);
            detail.addProperty("is_read", read ? 1 : 0);
            detail.addProperty("comment_num", array(entry, "comment").size());
        } else if (function == 19 && entry.has("student_leave_id")) {
            detail = leaveDetail(state, viewer, entry.get("student_leave_id").getAsString());
        } else if (function == 10 && entry.getAsJsonObject("parameter").has("exercise")) {
            JsonObject exercise = SchoolState.find(state.array("exercises"), "exercise_id",
                    entry.getAsJsonObject("parameter").get("exercise").getAsString());
            if (exercise != null) {
                detail = exerciseDetail(state, exercise);
            }
        }
        out.addProperty("detail", detail.toString());
        return out;
    }

    /** An exercise of "exercises" as a 练习 entry's detail: its text, time span, state by now and classes. */
    private static JsonObject exerciseDetail(SchoolState state, JsonObject exercise) {
        long now = System.currentTimeMillis() / 1000;
        long start = exercise.get("start_time").getAsLong();
        long end = exercise.get("end_time").getAsLong();
        StringBuilder classes = new StringBuilder();
        for (JsonElement classId : array(exercise, "class_ids")) {
            classes.append(classes.length() > 0 ? "、" : "").append(Endpoints.className(state, classId.getAsInt()));
        }
        JsonObject detail = new JsonObject();
        detail.addProperty("status", now < start ? 1 : now <= end ? 2 : 3);
        detail.add("content", exercise.get("content"));
        detail.addProperty("start_time", start);
        detail.addProperty("end_time", end);
        detail.addProperty("object", classes.toString());
        return detail;
    }

    /** A student's leave request of "student_leaves" as a 学生请假 entry's detail; permission 1 for the class's teacher. */
    private static JsonObject leaveDetail(SchoolState state, JsonObject viewer, String leaveId) {
        JsonObject leave = SchoolState.find(state.array("student_leaves"), "student_leave_id", leaveId);
        if (leave == null) {
            return new JsonObject();
        }
        JsonObject detail = leave.deepCopy();
        JsonObject student = SchoolState.find(state.array("students"), "student_id", leave.get("student_id").getAsString());
        int classId = student.get("class_id").getAsInt();
        detail.add("student_name", student.get("student_name"));
        detail.addProperty("class_id", classId);
        detail.addProperty("class_name", Endpoints.className(state, classId));
        detail.addProperty("permission",
                AffairsEndpoints.isClassTeacher(state, viewer.get("user_id").getAsString(), classId) ? 1 : 0);
        return detail;
    }

    /** The notice of the function (1 家校公告, 2 校内通知) with the id, if the viewer may see it. */
    private static JsonObject notice(SchoolState state, JsonObject viewer, int function, String id) {
        String key = function == 1 ? "noticep" : "noticet";
        for (JsonElement element : state.array("feed")) {
            JsonObject entry = element.getAsJsonObject();
            JsonObject parameter = entry.getAsJsonObject("parameter");
            if (entry.get("function_id").getAsInt() == function && parameter != null && parameter.has(key)
                    && parameter.get(key).getAsString().equals(id)) {
                if (!sees(viewer, entry)) {
                    throw new SchoolServer.Fail(400, "您不是该通知的发布对象");
                }
                return entry;
            }
        }
        throw new SchoolServer.Fail(404, function == 1 ? "公告不存在" : "通知不存在");
    }

    /** What both notice details show: publisher, time, text, targets, class type and attachments. */
    private static JsonObject noticeHead(JsonObject entry) {
        JsonObject data = new JsonObject();
        JsonObject detail = entry.getAsJsonObject("detail");
        data.add("content", detail.get("content"));
        data.add("object", detail.get("object"));
        for (String key : new String[]{"teacher_name", "sex", "avatar", "create"}) {
            data.add(key, entry.get(key));
        }
        data.addProperty("class_type", entry.has("class_type") ? entry.get("class_type").getAsInt() : 0);
        JsonArray attachments = new JsonArray();
        for (JsonElement a : array(entry, "attachment")) {
            JsonObject attachment = new JsonObject();
            for (String key : new String[]{"address", "ftype", "fsize"}) {
                attachment.add(key, a.getAsJsonObject().get(key));
            }
            attachments.add(attachment);
        }
        data.add("attachment", attachments);
        return data;
    }

    /** The students of the notice's classes whose parents have not read it, by class; classes all read are left out. */
    private static JsonObject unread(SchoolState state, JsonObject entry) {
        JsonArray classes = new JsonArray();
        JsonArray readBy = array(entry, "read_by");
        for (JsonElement classId : array(entry, "class_ids")) {
            JsonArray students = new JsonArray();
            int seat = 0;
            for (JsonElement s : state.array("students")) {
                JsonObject student = s.getAsJsonObject();
                if (student.get("class_id").getAsInt() != classId.getAsInt()) {
                    continue;
                }
                seat++;
                if (contains(readBy, student.get("student_id").getAsString())) {
                    continue;
                }
                JsonObject out = new JsonObject();
                out.add("student_name", student.get("student_name"));
                out.addProperty("sequence_no", student.has("sequence_no") ? student.get("sequence_no").getAsInt() : seat);
                out.add("sex", student.get("sex"));
                out.addProperty("avatar", student.has("avatar") ? student.get("avatar").getAsString() : "");
                students.add(out);
            }
            if (students.size() > 0) {
                JsonObject c = new JsonObject();
                c.addProperty("class_name", Endpoints.className(state, classId.getAsInt()));
                c.add("list", students);
                classes.add(c);
            }
        }
        JsonObject unread = new JsonObject();
        unread.add("class_list", classes);
        return unread;
    }

    /** A seeded attachment with "text" becomes a stored file, served back under its address. */
    private static void storeSeededAttachments(SchoolServer server) {
        for (JsonElement element : server.state.array("feed")) {
            for (JsonElement a : array(element.getAsJsonObject(), "attachment")) {
                JsonObject attachment = a.getAsJsonObject();
                if (attachment.has("text")) {
                    String name = attachment.has("name") ? attachment.get("name").getAsString() : "file." + attachment.get("ftype").getAsString();
                    attachment.addProperty("address", server.store(name, attachment.get("text").getAsString().getBytes(SchoolServer.UTF8)));
                    attachment.remove("text");
                    attachment.remove("name");
                }
            }
        }
    }

    private static boolean isPicture(String type) {
        return type.equals("pic") || type.equals("jpg") || type.equals("jpeg") || type.equals("png") || type.equals("gif");
    }

    private static boolean isVoice(String type) {
        return type.equals("mp3") || type.equals("amr") || type.equals("aac") || type.equals("wav") || type.equals("m4a");
    }

    /** The entry's array under key, made empty when missing. */
    private static JsonArray array(JsonObject entry, String key) {
        if (!entry.has(key) || !entry.get(key).isJsonArray()) {
            entry.add(key, new JsonArray());
        }
        return entry.getAsJsonArray(key);
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement element : array) {
            if (element.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }
}
