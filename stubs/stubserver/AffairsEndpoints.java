/*
 * Registers the handlers for four request types: car 14, leave 15, repair 16 and going out 17.
 * Each function id maps to its path segment and to the seed key manage_ plus that segment. It also
 * registers the student-leave list and its confirmation. Each handler resolves the caller first;
 * all but teacher_list then work under a lock on the shared SchoolState. A request starts in state
 * 0 with an id one above the largest. Leave and car requests can be edited only by their author
 * while waiting. A teacher that mayDecide accepts decides each request once, and an agreed leave
 * can later be ended by its author with state 3.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The stand-in server's endpoints for school affairs (校务: leave, repair, car and going-out requests, their
 * approval) and for the students' leave requests. Seed keys: affairs_functions (function 14 car, 15 leave,
 * 16 repair, 17 out, with the teachers who approve each), manage_leave, manage_repair, manage_car, manage_out
 * (the requests; state 0 waiting, 1 agreed, 2 refused, 3 leave ended), student_leaves.
 */
class AffairsEndpoints {

    /** Path segment of each function id. */
    static String segment(int functionId) {
        switch (functionId) {
            case 14:
                return "car";
            case 15:
                return "leave";
            case 16:
                return "repair";
            case 17:
                return "out";
            default:
                return null;
        }
    }

    /**
     * Inverse of segment: any other text gives 0, and out gives 17.
     */
    static int functionId(String segment) {
        for (int id = 14; id <= 17; id++) {
            if (segment.equals(segment(id))) {
                return id;
            }
        }
        return 0;
    }

    static void register(final SchoolServer server) {
        final SchoolState state = server.state;

        server.route("manage/type", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                String me = Endpoints.schoolUser(state, request).get("user_id").getAsString();
                JsonArray list = new JsonArray();
                synchronized (state) {
                    for (JsonElement element : state.array("affairs_functions")) {
                        JsonObject function = element.getAsJsonObject();
                        int id = function.get("function_id").getAsInt();
                        boolean admin = isAdmin(state, id, me);
                        JsonObject entry = new JsonObject();
                        entry.addProperty("function_id", id);
                        entry.add("function_name", function.get("function_name"));
                        entry.addProperty("is_admin", admin ? 1 : 0);
                        entry.addProperty("untreated", admin ? waitingFor(state, segment(id), me).size() : 0);
                        list.add(entry);
                    }
                }
                return Endpoints.listOf(list);
            }
        });

        server.route("manage/teacher_list", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                String me = Endpoints.schoolUser(state, request).get("user_id").getAsString();
                JsonObject function = function(state, request.intParam("function_id", 0));
                JsonArray list = new JsonArray();
                for (JsonElement admin : function.getAsJsonArray("admins")) {
                    if (admin.getAsString().equals(me)) {
                        continue;
                    }
                    JsonObject entry = new JsonObject();
                    entry.addProperty("teacher_id", admin.getAsInt());
                    entry.add("teacher_name", Endpoints.teacher(state, admin.getAsString()).get("name"));
                    list.add(entry);
                }
                return Endpoints.listOf(list);
            }
        });

        // Each pass registers the list and audit routes of one type; segment and key are final
        // copies, so the handlers keep this pass's values.
        for (int id = 14; id <= 17; id++) {
            final String segment = segment(id);
            final String key = "manage_" + segment;

            server.route("manage/" + segment + "/list", new SchoolServer.Handler() {
                @Override
                public Object handle(SchoolServer.Request request) {
                    String me = Endpoints.schoolUser(state, request).get("user_id").getAsString();
                    synchronized (state) {
                        // is_audit=1 lists what waits for the caller's decision and requires him
                        // to be an approver; otherwise the handler lists his own requests of that
                        // type.
                        if ("1".equals(request.param("is_audit"))) {
                            if (!isAdmin(state, functionId(segment), me)) {
                                throw new SchoolServer.Fail(400, "没有审批权限");
                            }
                            return Endpoints.listOf(newestFirst(waitingFor(state, segment, me)));
                        }
                        JsonArray mine = new JsonArray();
                        for (JsonElement element : state.array(key)) {
                            if (element.getAsJsonObject().get("teacher_id").getAsString().equals(me)) {
                                mine.add(element);
                            }
                        }
                        return Endpoints.listOf(newestFirst(mine));
                    }
                }
            });

            server.route("manage/" + segment + "/audit", new SchoolServer.Handler() {
                @Override
                public Object handle(SchoolServer.Request request) {
                    String me = Endpoints.schoolUser(state, request).get("user_id").getAsString();
                    String decision = request.require("state");
                    String remark = request.param("remark") == null ? "" : request.param("remark").trim();
                    if (!decision.equals("1") && !decision.equals("2")) {
                        throw new SchoolServer.Fail(400, "审批结果无效");
                    }
                    if (decision.equals("2") && remark.length() == 0) {
                        throw new SchoolServer.Fail(400, "请输入拒绝理由");
                    }
                    if (remark.length() > 200) {
                        throw new SchoolServer.Fail(400, "审批意见不能超过200字");
                    }
                    synchronized (state) {
                        JsonObject record = record(state, key, request.require("manage_" + segment + "_id"));
                        if (!mayDecide(state, segment, record, me)) {
                            throw new SchoolServer.Fail(400, "没有审批权限");
                        }
                        if (record.get("state").getAsInt() != 0) {
                            throw new SchoolServer.Fail(400, "该申请已处理");
                        }
                        record.addProperty("state", Integer.parseInt(decision));
                        record.addProperty("audit_remark", remark);
                        // Leave and repair keep the approver chosen at creation; for car and going
                        // out, the deciding teacher is recorded here.
                        if (!record.has("auditor_teacher_id") || record.get("auditor_teacher_id").isJsonNull()) {
                            record.addProperty("auditor_teacher_id", me);
                            record.add("auditor_teacher_name", Endpoints.teacher(state, me).get("name"));
                        }
                        return idOf(record);
                    }
                }
            });
        }

        server.route("manage/leave/add", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                String me = Endpoints.schoolUser(state, request).get("user_id").getAsString();
                synchronized (state) {
                    JsonObject record = newRecord(state, "manage_leave", me);
                    fillLeave(state, request, me, record);
                    state.array("manage_leave").add(record);
                    return idOf(record);
                }
            }
        });

        server.route("manage/leave/edit", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                String me = Endpoints.schoolUser(state, request).get("user_id").getAsString();
                synchronized (state) {
                    JsonObject record = ownWaiting(state, "manage_leave", request.require("manage_leave_id"), me);
                    fillLeave(state, request, me, record);
                    return idOf(record);
                }
            }
        });

        server.route("manage/leave/cancel", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                String me = Endpoints.schoolUser(state, request).get("user_id").getAsString();
                long end = seconds(request, "end_time");
                synchronized (state) {
                    JsonObject record = record(state, "manage_leave", request.require("manage_leave_id"));
                    if (!record.get("teacher_id").getAsString().equals(me)) {
                        throw new SchoolServer.Fail(400, "只能销自己的假");
                    }
                    if (record.get("state").getAsInt() != 1) {
                        throw new SchoolServer.Fail(400, "只有已同意的请假可以销假");
                    }
                    if (end < record.get("begin_time").getAsLong()) {
                        throw new SchoolServer.Fail(400, "结束时间不能早于开始时间");
                    }
                    record.addProperty("end_time", end);
                    record.addProperty("state", 3);
                    return idOf(record);
                }
            }
        });

        server.route("manage/repair/add", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                String me = Endpoints.schoolUser(state, request).get("user_id").getAsString();
                String remark = remark(request, "报修内容");
                int level = request.intParam("level", 0);
                if (level < 1 || level > 3) {
                    throw new SchoolServer.Fail(400, "请选择优先级");
                }
                synchronized (state) {
                    JsonObject record = newRecord(state, "manage_repair", me);
                    record.addProperty("remark", remark);
                    record.addProperty("level", level);
                    setAuditor(state, 16, request, me, record);
                    state.array("manage_repair").add(record);
                    return idOf(record);
                }
            }
        });

        server.route("manage/car/add", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                String me = Endpoints.schoolUser(state, request).get("user_id").getAsString();
                synchronized (state) {
                    JsonObject record = newRecord(state, "manage_car", me);
                    fillCar(request, record);
                    state.array("manage_car").add(record);
                    return idOf(record);
                }
            }
        });

        server.route("manage/car/edit", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                String me = Endpoints.schoolUser(state, request).get("user_id").getAsString();
                synchronized (state) {
                    JsonObject record = ownWaiting(state, "manage_car", request.require("manage_car_id"), me);
                    fillCar(request, record);
                    return idOf(record);
                }
            }
        });

        server.route("manage/out/add", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                String me = Endpoints.schoolUser(state, request).get("user_id").getAsString();
                String remark = remark(request, "外出事由");
                long begin = seconds(request, "begin_time");
                long end = seconds(request, "end_time");
                if (end < begin) {
                    throw new SchoolServer.Fail(400, "结束时间必须大于开始时间");
                }
                synchronized (state) {
                    JsonObject record = newRecord(state, "manage_out", me);
                    record.addProperty("remark", remark);
                    record.addProperty("begin_time", begin);
                    record.addProperty("end_time", end);
                    state.array("manage_out").add(record);
                    return idOf(record);
                }
            }
        });

        server.route("student_leave/list", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                String me = Endpoints.schoolUser(state, request).get("user_id").getAsString();
                int type = request.intParam("type", 0);
                int id = request.intParam("id", 0);
                if (type != 1 && type != 2) {
                    throw new SchoolServer.Fail(400, "缺少参数type");
                }
                JsonArray list = new JsonArray();
                synchronized (state) {
                    for (JsonElement element : state.array("student_leaves")) {
                        JsonObject leave = element.getAsJsonObject();
                        JsonObject student = SchoolState.find(state.array("students"), "student_id",
                                leave.get("student_id").getAsString());
                        int classId = student.get("class_id").getAsInt();
                        // Type 1 filters by class id, and type 2 by the class's grade id taken
                        // from the grades seed.
                        if (type == 1 ? classId != id : gradeOf(state, classId) != id) {
                            continue;
                        }
                        JsonObject entry = leave.deepCopy();
                        entry.add("student_name", student.get("student_name"));
                        entry.addProperty("class_id", classId);
                        entry.addProperty("class_name", Endpoints.className(state, classId));
                        entry.addProperty("permission", isClassTeacher(state, me, classId) ? 1 : 0);
                        list.add(entry);
                    }
                }
                return Endpoints.listOf(newestFirst(list));
            }
        });

        server.route("student_leave/handle", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                String me = Endpoints.schoolUser(state, request).get("user_id").getAsString();
                synchronized (state) {
                    JsonObject leave = SchoolState.find(state.array("student_leaves"), "student_leave_id",
                            request.require("student_leave_id"));
                    if (leave == null) {
                        throw new SchoolServer.Fail(404, "请假记录不存在");
                    }
                    JsonObject student = SchoolState.find(state.array("students"), "student_id",
                            leave.get("student_id").getAsString());
                    if (!isClassTeacher(state, me, student.get("class_id").getAsInt())) {
                        throw new SchoolServer.Fail(400, "只有班主任可以确认请假");
                    }
                    if (leave.get("status").getAsInt() == 1) {
                        throw new SchoolServer.Fail(400, "该请假已确认");
                    }
                    leave.addProperty("status", 1);
                    leave.addProperty("confirm_teacher_id", Integer.parseInt(me));
                    JsonObject data = new JsonObject();
                    data.add("student_leave_id", leave.get("student_leave_id"));
                    return data;
                }
            }
        });
    }

    static JsonObject function(SchoolState state, int functionId) {
        JsonObject function = SchoolState.find(state.array("affairs_functions"), "function_id",
                String.valueOf(functionId));
        if (function == null) {
            throw new SchoolServer.Fail(404, "没有该校务功能");
        }
        return function;
    }

    static boolean isAdmin(SchoolState state, int functionId, String userId) {
        for (JsonElement admin : function(state, functionId).getAsJsonArray("admins")) {
            if (admin.getAsString().equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the teacher decides on the request: its chosen approver, or (car and going out, where none is
     * chosen) any approver of the function; never one's own request.
     */
    static boolean mayDecide(SchoolState state, String segment, JsonObject record, String userId) {
        if (record.get("teacher_id").getAsString().equals(userId)) {
            return false;
        }
        if (record.has("auditor_teacher_id") && !record.get("auditor_teacher_id").isJsonNull()) {
            return record.get("auditor_teacher_id").getAsString().equals(userId);
        }
        return isAdmin(state, functionId(segment), userId);
    }

    /** The requests of the type that wait for the teacher's decision. */
    static JsonArray waitingFor(SchoolState state, String segment, String userId) {
        JsonArray out = new JsonArray();
        for (JsonElement element : state.array("manage_" + segment)) {
            JsonObject record = element.getAsJsonObject();
            if (record.get("state").getAsInt() == 0 && mayDecide(state, segment, record, userId)) {
                out.add(record);
            }
        }
        return out;
    }

    static JsonArray newestFirst(JsonArray list) {
        JsonArray out = new JsonArray();
        for (int i = list.size() - 1; i >= 0; i--) {
            out.add(list.get(i));
        }
        return out;
    }

    static JsonObject record(SchoolState state, String key, String id) {
        JsonObject record = SchoolState.find(state.array(key), "id", id);
        if (record == null) {
            throw new SchoolServer.Fail(404, "申请不存在");
        }
        return record;
    }

    /** The teacher's own request that still waits for a decision: only those may be changed. */
    static JsonObject ownWaiting(SchoolState state, String key, String id, String userId) {
        JsonObject record = record(state, key, id);
        if (!record.get("teacher_id").getAsString().equals(userId)) {
            throw new SchoolServer.Fail(400, "只能修改自己的申请");
        }
        if (record.get("state").getAsInt() != 0) {
            throw new SchoolServer.Fail(400, "已审批的申请不能修改");
        }
        return record;
    }

    static JsonObject newRecord(SchoolState state, String key, String userId) {
        // The new id is one above the largest present, not the count: ids 1 and 3 give 4, and an
        // empty list gives 1.
        int id = 0;
        for (JsonElement element : state.array(key)) {
            id = Math.max(id, element.getAsJsonObject().get("id").getAsInt());
        }
        JsonObject record = new JsonObject();
        record.addProperty("id", id + 1);
        record.addProperty("teacher_id", Integer.parseInt(userId));
        record.add("teacher_name", Endpoints.teacher(state, userId).get("name"));
        record.addProperty("create", System.currentTimeMillis() / 1000);
        record.addProperty("state", 0);
        record.addProperty("audit_remark", "");
        return record;
    }

    static void fillLeave(SchoolState state, SchoolServer.Request request, String userId, JsonObject record) {
        String remark = remark(request, "请假理由");
        long begin = seconds(request, "begin_time");
        long end = seconds(request, "end_time");
        if (end < begin) {
            throw new SchoolServer.Fail(400, "结束时间必须大于开始时间");
        }
        String mobile = mobile(request);
        setAuditor(state, 15, request, userId, record);
        record.addProperty("remark", remark);
        record.addProperty("begin_time", begin);
        record.addProperty("end_time", end);
        record.addProperty("mobile", mobile);
    }

    static void fillCar(SchoolServer.Request request, JsonObject record) {
        String remark = remark(request, "用车描述");
        int type = request.intParam("type", 0);
        if (type < 1 || type > 3) {
            throw new SchoolServer.Fail(400, "请选择行程类型");
        }
        // Trip type 1 needs only go_time and type 2 only return_time, the other stored as 0; type
        // 3 needs both, with the return not before the departure.
        long go = type == 2 ? 0 : seconds(request, "go_time");
        long back = type == 1 ? 0 : seconds(request, "return_time");
        if (type == 3 && back < go) {
            throw new SchoolServer.Fail(400, "返程时间必须大于去程时间");
        }
        String mobile = mobile(request);
        record.addProperty("type", type);
        record.addProperty("go_time", go);
        record.addProperty("return_time", back);
        record.addProperty("remark", remark);
        record.addProperty("mobile", mobile);
    }

    /** The chosen approver: one of the function's approvers, not the teacher himself. */
    static void setAuditor(SchoolState state, int functionId, SchoolServer.Request request, String userId,
                           JsonObject record) {
        String auditor = request.param("auditor_teacher_id");
        if (auditor == null || auditor.length() == 0) {
            throw new SchoolServer.Fail(400, "请选择审核人");
        }
        if (auditor.equals(userId)) {
            throw new SchoolServer.Fail(400, "不能选择自己为审核人");
        }
        if (!isAdmin(state, functionId, auditor)) {
            throw new SchoolServer.Fail(400, "审核人无效");
        }
        record.addProperty("auditor_teacher_id", auditor);
        record.add("auditor_teacher_name", Endpoints.teacher(state, auditor).get("name"));
    }

    static String remark(SchoolServer.Request request, String what) {
        String remark = request.param("remark") == null ? "" : request.param("remark").trim();
        if (remark.length() == 0) {
            throw new SchoolServer.Fail(400, "请填写" + what);
        }
        if (remark.length() > 200) {
            throw new SchoolServer.Fail(400, what + "不能超过200字");
        }
        return remark;
    }

    static String mobile(SchoolServer.Request request) {
        String mobile = request.param("mobile") == null ? "" : request.param("mobile").trim();
        // Eleven digits: 1, then 3 to 9, then nine more, with no spaces or prefix left after
        // trimming.
        if (!mobile.matches("1[3-9][0-9]{9}")) {
            throw new SchoolServer.Fail(400, "请填写正确的手机号");
        }
        return mobile;
    }

    /** A time in seconds; required and positive. */
    static long seconds(SchoolServer.Request request, String key) {
        try {
            long value = Long.parseLong(request.require(key));
            // Zero, negatives and non-numbers all end in the same 400 refusal.
            if (value > 0) {
                return value;
            }
        } catch (NumberFormatException e) {
            // falls through to the refusal
        }
        throw new SchoolServer.Fail(400, "时间无效: " + key);
    }

    static JsonObject idOf(JsonObject record) {
        JsonObject data = new JsonObject();
        data.add("id", record.get("id"));
        return data;
    }

    static int gradeOf(SchoolState state, int classId) {
        for (JsonElement grade : state.array("grades")) {
            for (JsonElement c : grade.getAsJsonObject().getAsJsonArray("classes")) {
                if (c.getAsJsonObject().get("class_id").getAsInt() == classId) {
                    return grade.getAsJsonObject().get("grade_id").getAsInt();
                }
            }
        }
        return 0;
    }

    /** A class's teacher (班主任): one of his groups lists the class. */
    static boolean isClassTeacher(SchoolState state, String userId, int classId) {
        JsonObject teacher = Endpoints.teacher(state, userId);
        for (JsonElement group : teacher.getAsJsonArray("groups")) {
            if (!"班主任".equals(group.getAsJsonObject().get("group_name").getAsString())) {
                continue;
            }
            for (JsonElement c : group.getAsJsonObject().getAsJsonArray("detail")) {
                if (c.getAsJsonObject().get("class_id").getAsInt() == classId) {
                    return true;
                }
            }
        }
        return false;
    }
}
