package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The stand-in server's endpoints for publishing a 家校公告 (notice to the parents of classes or grades):
 * recording the uploaded files of a publication (attachment/add, also used by activities and exercises),
 * and the notice itself, which is a feed entry (module 4, function 1, in FeedEndpoints' shape) and so
 * shows in the feed and in its detail (noticep/details).
 * Also the grades and classes a teacher may address (school_public/grade_class_by_power).
 * Seed key: attachments (hash, address, filename, filekind 2 picture / 3 voice / 1 other, ftype, fsize,
 * playtime, sort, modules_type 4 notice / 2 activity / …, user_id).
 */
class NoticeEndpoints {

    static void register(final SchoolServer server) {
        final SchoolState state = server.state;

        server.route("attachment/add", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                String me = Endpoints.schoolUser(state, request).get("user_id").getAsString();
                JsonObject attachment = new JsonObject();
                attachment.addProperty("address", request.require("attachment"));
                attachment.addProperty("hash", request.require("hash"));
                attachment.addProperty("modules_type", request.require("modules_type"));
                attachment.addProperty("filekind", request.intParam("filekind", 1));
                attachment.addProperty("filename", request.param("filename"));
                attachment.addProperty("ftype", request.param("filetype"));
                attachment.addProperty("fsize", request.param("filesize"));
                attachment.addProperty("playtime", request.intParam("playtime", 0));
                attachment.addProperty("sort", request.intParam("sort", 0));
                attachment.addProperty("user_id", Integer.parseInt(me));
                synchronized (state) {
                    JsonArray attachments = state.array("attachments");
                    attachment.addProperty("id", attachments.size() + 1);
                    attachments.add(attachment);
                }
                JsonObject data = new JsonObject();
                data.add("id", attachment.get("id"));
                return data;
            }
        });

        // The grades with the classes the teacher may address (see addressable); grade_id narrows them to one.
        server.route("school_public/grade_class_by_power", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                String me = Endpoints.schoolUser(state, request).get("user_id").getAsString();
                String groupId = request.param("group_id");
                String gradeId = request.param("grade_id");
                java.util.Set<Integer> classIds = addressable(state, me, groupId);
                JsonArray list = new JsonArray();
                for (JsonElement g : state.array("grades")) {
                    JsonObject grade = g.getAsJsonObject();
                    if (gradeId != null && gradeId.length() > 0 && !grade.get("grade_id").getAsString().equals(gradeId)) {
                        continue;
                    }
                    JsonArray classes = new JsonArray();
                    for (JsonElement c : grade.getAsJsonArray("classes")) {
                        if (classIds.contains(c.getAsJsonObject().get("class_id").getAsInt())) {
                            classes.add(c.getAsJsonObject().deepCopy());
                        }
                    }
                    if (classes.size() > 0) {
                        JsonObject entry = new JsonObject();
                        entry.add("grade_id", grade.get("grade_id"));
                        entry.add("grade_name", grade.get("grade_name"));
                        entry.add("class", classes);
                        list.add(entry);
                    }
                }
                return list.size() == 0 ? null : Endpoints.listOf(list);
            }
        });

        // data: {"class_type":0,"object":{"class":"11,12","grade":""},"content":"…","vote":{},"set_comment":1,
        // "resources":["files/…"],"resource_hash":"…"}
        server.route("noticep/add", new SchoolServer.Handler() {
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
                    throw new SchoolServer.Fail(400, "请填写公告内容");
                }
                JsonObject object = data.has("object") ? data.getAsJsonObject("object") : new JsonObject();
                JsonArray classes = new JsonArray();
                JsonArray grades = new JsonArray();
                java.util.Set<Integer> mine = addressable(state, me, null);
                for (String id : ids(object, "class")) {
                    if (!mine.contains(Integer.parseInt(id))) {
                        throw new SchoolServer.Fail(400, "没有向该班级发布的权限");
                    }
                    classes.add(Integer.parseInt(id));
                }
                for (String id : ids(object, "grade")) {
                    JsonObject grade = SchoolState.find(state.array("grades"), "grade_id", id);
                    if (grade == null) {
                        throw new SchoolServer.Fail(404, "没有该年级");
                    }
                    for (JsonElement c : grade.getAsJsonArray("classes")) {
                        if (!mine.contains(c.getAsJsonObject().get("class_id").getAsInt())) {
                            throw new SchoolServer.Fail(400, "没有向该年级发布的权限");
                        }
                    }
                    grades.add(Integer.parseInt(id));
                }
                if (classes.size() + grades.size() == 0) {
                    throw new SchoolServer.Fail(400, "请选择发布对象");
                }
                String hash = data.has("resource_hash") ? data.get("resource_hash").getAsString() : "";
                JsonArray attachments = attachments(state, me, hash, "4");
                // every resource named must have been recorded under the notice's hash
                if (data.has("resources")) {
                    for (JsonElement resource : data.getAsJsonArray("resources")) {
                        if (SchoolState.find(attachments, "address", resource.getAsString()) == null) {
                            throw new SchoolServer.Fail(400, "附件未登记: " + resource.getAsString());
                        }
                    }
                }
                // the notice is its feed entry (see FeedEndpoints): a 家校公告 (function 1) of module 4
                JsonObject teacher = Endpoints.teacher(state, me);
                JsonObject notice;
                synchronized (state) {
                    notice = FeedEndpoints.addEntry(state, teacher, 4, 1);
                    JsonObject detail = notice.getAsJsonObject("detail");
                    detail.addProperty("content", content);
                    detail.addProperty("object", targetNames(state, classes, grades));
                    JsonObject vote = data.has("vote") && data.get("vote").isJsonObject() ? data.getAsJsonObject("vote") : new JsonObject();
                    detail.addProperty("exist_vote", vote.has("option") && vote.getAsJsonArray("option").size() > 0 ? 1 : 0);
                    detail.addProperty("zan_num", 0);
                    notice.add("vote", vote);
                    notice.addProperty("set_comment", data.has("set_comment") ? data.get("set_comment").getAsInt() : 0);
                    JsonArray classIds = classes.deepCopy();
                    for (JsonElement grade : grades) {
                        JsonObject g = SchoolState.find(state.array("grades"), "grade_id", grade.getAsString());
                        for (JsonElement c : g.getAsJsonArray("classes")) {
                            classIds.add(c.getAsJsonObject().get("class_id"));
                        }
                    }
                    notice.add("class_ids", classIds);
                    notice.addProperty("class_type", data.has("class_type") ? data.get("class_type").getAsInt() : 0);
                    JsonArray files = new JsonArray();
                    for (JsonElement a : attachments) {
                        JsonObject file = new JsonObject();
                        file.add("address", a.getAsJsonObject().get("address"));
                        file.add("ftype", a.getAsJsonObject().get("ftype"));
                        file.add("fsize", a.getAsJsonObject().get("fsize"));
                        file.add("playtime", a.getAsJsonObject().get("playtime"));
                        files.add(file);
                    }
                    notice.add("attachment", files);
                    notice.add("read_by", new JsonArray());
                    notice.add("comment", new JsonArray());
                }
                JsonObject answer = new JsonObject();
                answer.add("noticep_id", notice.get("id"));
                return answer;
            }
        });
    }

    /**
     * The classes the teacher may address: those of his groups (of the group groupId only, when given; a group
     * row with a grade and no class means the whole grade) and, without groupId, those where he teaches.
     */
    static java.util.Set<Integer> addressable(SchoolState state, String me, String groupId) {
        boolean oneGroup = groupId != null && groupId.length() > 0;
        java.util.Set<Integer> classIds = new java.util.HashSet<Integer>();
        boolean inGroup = false;
        for (JsonElement g : Endpoints.teacher(state, me).getAsJsonArray("groups")) {
            JsonObject group = g.getAsJsonObject();
            if (oneGroup && !group.get("group_id").getAsString().equals(groupId)) {
                continue;
            }
            inGroup = true;
            for (JsonElement d : group.getAsJsonArray("detail")) {
                JsonObject row = d.getAsJsonObject();
                if (row.has("class_id") && row.get("class_id").getAsInt() > 0) {
                    classIds.add(row.get("class_id").getAsInt());
                } else if (row.has("grade_id")) {
                    JsonObject grade = SchoolState.find(state.array("grades"), "grade_id", row.get("grade_id").getAsString());
                    for (JsonElement c : grade == null ? new JsonArray() : grade.getAsJsonArray("classes")) {
                        classIds.add(c.getAsJsonObject().get("class_id").getAsInt());
                    }
                }
            }
        }
        if (oneGroup && !inGroup) {
            throw new SchoolServer.Fail(400, "没有该分组的权限");
        }
        if (!oneGroup) {
            for (JsonElement r : state.array("renke")) {
                if (r.getAsJsonObject().get("user_id").getAsString().equals(me)) {
                    classIds.add(r.getAsJsonObject().get("class_id").getAsInt());
                }
            }
        }
        return classIds;
    }

    /** The targets as the feed shows them: the grades' and the classes' names. */
    static String targetNames(SchoolState state, JsonArray classes, JsonArray grades) {
        StringBuilder names = new StringBuilder();
        for (JsonElement grade : grades) {
            names.append(names.length() > 0 ? "、" : "")
                    .append(SchoolState.find(state.array("grades"), "grade_id", grade.getAsString()).get("grade_name").getAsString());
        }
        for (JsonElement classId : classes) {
            names.append(names.length() > 0 ? "、" : "").append(Endpoints.className(state, classId.getAsInt()));
        }
        return names.toString();
    }

    /** The ids in a comma-separated field of the object, without empty parts. */
    static java.util.List<String> ids(JsonObject object, String key) {
        java.util.List<String> ids = new java.util.ArrayList<String>();
        if (object.has(key) && !object.get(key).isJsonNull()) {
            for (String id : object.get(key).getAsString().split(",")) {
                if (!id.trim().matches("\\d*")) {
                    throw new SchoolServer.Fail(400, "发布对象错误");
                }
                if (id.trim().length() > 0) {
                    ids.add(id.trim());
                }
            }
        }
        return ids;
    }

    /** The files the user recorded under a hash for one module, in their order (sort). */
    static JsonArray attachments(SchoolState state, String userId, String hash, String module) {
        java.util.List<JsonObject> found = new java.util.ArrayList<JsonObject>();
        if (hash != null && hash.length() > 0) {
            synchronized (state) {
                for (JsonElement element : state.array("attachments")) {
                    JsonObject attachment = element.getAsJsonObject();
                    if (attachment.get("hash").getAsString().equals(hash)
                            && attachment.get("user_id").getAsString().equals(userId)
                            && attachment.get("modules_type").getAsString().equals(module)) {
                        found.add(attachment.deepCopy());
                    }
                }
            }
        }
        // the requests of one publication may arrive in any order
        java.util.Collections.sort(found, new java.util.Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return a.get("sort").getAsInt() - b.get("sort").getAsInt();
            }
        });
        JsonArray sorted = new JsonArray();
        for (JsonObject attachment : found) {
            sorted.add(attachment);
        }
        return sorted;
    }
}
