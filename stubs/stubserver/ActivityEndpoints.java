/*
 * Registers four handlers on the SchoolServer. Each handler first resolves the caller through
 * Endpoints.schoolUser, then reads or changes the seed arrays of the shared SchoolState. Rows are
 * matched through SchoolState.find by a key compared as text, so numeric ids are turned into
 * strings first. Publishing checks the type, the lengths, the caller's group, the subclass and
 * each target class before it takes the lock on the state. Inside that lock it appends the
 * activity and its feed row together.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The stand-in server's endpoints for school activities (活动): the school's activity categories, the
 * teacher's courses and the classes he teaches them in (任课), the courses of a class, and publishing an
 * activity, which then stands in the feed (module 2, function 7 学科 / 6 德育, in FeedEndpoints' shape).
 * A subject activity (type 2) is published by a member of group 102 (任课教师) to classes where he teaches
 * the chosen course; a moral-education one (type 1) by a member of group 106 (班主任) to the classes of
 * that group, with one of the school's categories.
 * Seed keys: activity_category (id, name), renke (user_id, course_id, class_id), layered_classes (分层走班:
 * class_id, grade_name, class_name), activities (the published ones).
 */
class ActivityEndpoints {

    static final int MAX_TITLE = 50;
    static final int MAX_PURPOSE = 100;

    static void register(final SchoolServer server) {
        final SchoolState state = server.state;

        server.route("school_public/school_info", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                Endpoints.schoolUser(state, request);
                JsonObject school = state.data.getAsJsonObject("school");
                JsonObject info = new JsonObject();
                info.add("school_code", school.get("school_code"));
                info.add("school_name", school.get("school_name"));
                info.add("activity_category", state.array("activity_category"));
                return info;
            }
        });

        // Without course_id: the teacher's courses; with it: his classes of that course, administrative and layered.
        server.route("school_public/renke_course_class_linkage", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                String me = Endpoints.schoolUser(state, request).get("user_id").getAsString();
                int courseId = request.intParam("course_id", 0);
                JsonArray courses = new JsonArray();
                JsonArray classes = new JsonArray();
                JsonArray layered = new JsonArray();
                for (JsonElement element : state.array("renke")) {
                    JsonObject row = element.getAsJsonObject();
                    if (!row.get("user_id").getAsString().equals(me)) {
                        continue;
                    }
                    int course = row.get("course_id").getAsInt();
                    if (SchoolState.find(courses, "course_id", String.valueOf(course)) == null) {
                        JsonObject entry = new JsonObject();
                        entry.addProperty("course_id", course);
                        entry.addProperty("course_name", courseName(state, course));
                        courses.add(entry);
                    }
                    if (course == courseId) {
                        int classId = row.get("class_id").getAsInt();
                        JsonObject layeredClass = SchoolState.find(state.array("layered_classes"), "class_id",
                                String.valueOf(classId));
                        if (layeredClass != null) {
                            layered.add(layeredClass.deepCopy());
                        } else {
                            classes.add(classEntry(state, classId));
                        }
                    }
                }
                // With course_id the answer is null when he has no class of that course; without
                // it, null when he teaches no course.
                if (courseId != 0 ? classes.size() + layered.size() == 0 : courses.size() == 0) {
                    return null;
                }
                JsonObject data = new JsonObject();
                data.add("course", courses);
                data.add("class_list", classes);
                data.add("layered_class_list", layered);
                return data;
            }
        });

        server.route("school_public/class_course", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                Endpoints.schoolUser(state, request);
                String classId = request.require("class_id");
                JsonArray list = new JsonArray();
                for (JsonElement element : state.array("renke")) {
                    JsonObject row = element.getAsJsonObject();
                    String course = row.get("course_id").getAsString();
                    if (row.get("class_id").getAsString().equals(classId)
                            && SchoolState.find(list, "course_id", course) == null) {
                        JsonObject entry = new JsonObject();
                        entry.addProperty("course_id", row.get("course_id").getAsInt());
                        entry.addProperty("course_name", courseName(state, row.get("course_id").getAsInt()));
                        list.add(entry);
                    }
                }
                return Endpoints.listOf(list);
            }
        });

        server.route("activity/add", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                JsonObject relation = Endpoints.schoolUser(state, request);
                String me = relation.get("user_id").getAsString();
                int type = request.intParam("type", 0);
                if (type != 1 && type != 2) {
                    throw new SchoolServer.Fail(400, "活动类型错误");
                }
                String title = request.require("title").trim();
                if (title.length() > MAX_TITLE) {
                    throw new SchoolServer.Fail(400, "活动标题不能超过50个字");
                }
                String purpose = request.require("target").trim();
                if (purpose.length() > MAX_PURPOSE) {
                    throw new SchoolServer.Fail(400, "活动目的不能超过100个字");
                }
                String group = type == 2 ? "102" : "106";
                JsonObject teacher = Endpoints.teacher(state, me);
                if (!group.equals(request.param("group"))
                        || SchoolState.find(teacher.getAsJsonArray("groups"), "group_id", group) == null) {
                    throw new SchoolServer.Fail(400, "没有发布该类活动的权限");
                }
                int subclass = request.intParam("subclass_id", 0);
                String subclassName = type == 2 ? taughtCourseName(state, me, subclass) : categoryName(state, subclass);
                if (subclassName == null) {
                    throw new SchoolServer.Fail(400, "活动类型不能为空");
                }
                JsonArray allowed = type == 2 ? taughtClasses(state, me, subclass)
                        : SchoolState.find(teacher.getAsJsonArray("groups"), "group_id", group).getAsJsonArray("detail");
                JsonArray objects = new JsonArray();
                JsonArray names = new JsonArray();
                for (String id : request.require("object").split(",")) {
                    JsonObject target = SchoolState.find(allowed, "class_id", id.trim());
                    if (target == null) {
                        throw new SchoolServer.Fail(400, "没有向该班级发布活动的权限");
                    }
                    objects.add(target.get("class_id").getAsInt());
                    names.add(target.get("class_name").getAsString());
                }
                String content = request.require("content");
                String hash = request.param("resource_hash");
                JsonObject activity = new JsonObject();
                synchronized (state) {
                    JsonArray activities = state.array("activities");
                    // Ids are the list's size plus one, so the first activity gets 1; taking the
                    // size under the lock keeps two publishes from sharing an id.
                    activity.addProperty("activity_id", activities.size() + 1);
                    activity.addProperty("type", type);
                    activity.addProperty("title", title);
                    activity.addProperty("target", purpose);
                    activity.addProperty("subclass_id", subclass);
                    activity.addProperty("subclass_name", subclassName);
                    activity.add("object", objects);
                    activity.add("object_name", names);
                    activity.addProperty("content", content);
                    activity.addProperty("is_comment", request.intParam("is_comment", 0) > 0 ? 1 : 0);
                    activity.addProperty("is_layered", type == 2 ? request.intParam("is_layered", 0) : 0);
                    activity.add("images", NoticeEndpoints.attachments(state, me, hash, "2"));
                    activity.addProperty("user_id", Integer.parseInt(me));
                    activity.add("user_name", teacher.get("name"));
                    activity.addProperty("created", System.currentTimeMillis() / 1000);
                    activities.add(activity);
                    // the feed's row: function 6 德育, 7 学科 (FeedEndpoints' shape); its page is the activity's
                    JsonObject entry = FeedEndpoints.addEntry(state, teacher, 2, type == 2 ? 7 : 6);
                    entry.addProperty("url", "app/activity/app_activity_detail?activity_id=" + activity.get("activity_id"));
                    JsonObject detail = entry.getAsJsonObject("detail");
                    detail.addProperty("type_name", type == 2 ? "学科活动" : "德育活动");
                    detail.addProperty("title", title);
                    detail.addProperty("start_end_time", "");
                    detail.addProperty("target", purpose);
                    detail.addProperty("object", join(names));
                    detail.addProperty("subclass_name", subclassName);
                }
                JsonObject data = new JsonObject();
                data.add("activity_id", activity.get("activity_id"));
                return data;
            }
        });
    }

    static String join(JsonArray names) {
        StringBuilder text = new StringBuilder();
        for (JsonElement name : names) {
            // Names are joined by 、 with nothing before the first, so 一班 and 二班 give 一班、二班.
            text.append(text.length() > 0 ? "、" : "").append(name.getAsString());
        }
        return text.toString();
    }

    static String courseName(SchoolState state, int courseId) {
        JsonObject course = SchoolState.find(state.array("courses"), "course_id", String.valueOf(courseId));
        return course == null ? "" : course.get("course_name").getAsString();
    }

    static String categoryName(SchoolState state, int id) {
        JsonObject category = SchoolState.find(state.array("activity_category"), "id", String.valueOf(id));
        return category == null ? null : category.get("name").getAsString();
    }

    /** The course's name when the teacher teaches it, else null. */
    static String taughtCourseName(SchoolState state, String userId, int courseId) {
        for (JsonElement element : state.array("renke")) {
            JsonObject row = element.getAsJsonObject();
            if (row.get("user_id").getAsString().equals(userId) && row.get("course_id").getAsInt() == courseId) {
                return courseName(state, courseId);
            }
        }
        return null;
    }

    /** The classes (administrative and layered) where the teacher teaches the course. */
    static JsonArray taughtClasses(SchoolState state, String userId, int courseId) {
        JsonArray classes = new JsonArray();
        for (JsonElement element : state.array("renke")) {
            JsonObject row = element.getAsJsonObject();
            if (row.get("user_id").getAsString().equals(userId) && row.get("course_id").getAsInt() == courseId) {
                int classId = row.get("class_id").getAsInt();
                JsonObject layered = SchoolState.find(state.array("layered_classes"), "class_id", String.valueOf(classId));
                classes.add(layered != null ? layered.deepCopy() : classEntry(state, classId));
            }
        }
        return classes;
    }

    /** An administrative class with its grade's name. */
    static JsonObject classEntry(SchoolState state, int classId) {
        for (JsonElement g : state.array("grades")) {
            JsonObject grade = g.getAsJsonObject();
            for (JsonElement c : grade.getAsJsonArray("classes")) {
                if (c.getAsJsonObject().get("class_id").getAsInt() == classId) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("class_id", classId);
                    entry.add("grade_name", grade.get("grade_name"));
                    entry.add("class_name", c.getAsJsonObject().get("class_name"));
                    return entry;
                }
            }
        }
        // A class id found in no grade fails the whole request with 404.
        throw new SchoolServer.Fail(404, "没有该班级");
    }
}
