package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in server's endpoints for growth records, a student's practical activities and the interest classes.
 * The classes, their grades and rosters are the common "grades" and "students".
 * <p>
 * Seed keys:
 * <ul>
 * <li>"micro_blog_labels": the record labels, [{id, name, child [{id, name}]}] (a record carries a child's id).</li>
 * <li>"micro_blogs": the growth records, [{id, student_id, term, label_id, content, pics (csv), created
 * "yyyy-MM-dd HH:mm:ss", source, recommend 0/1, attachment [{uuid, name, file_type, key}]}].</li>
 * <li>"practice_records": practical activities, [{id, student_id, grade_id, title, subclass_name, teacher_id,
 * created (s), finished 0/1, is_recommend 0/1}].</li>
 * <li>"interest_courses": [{course_name, date, object, grade_ids, classes [{class_id, class_name, teacher_id,
 * max_num}]}]; "interest_selections": [{student_id, class_id, current (this term), mark 0 none, 1 合格, 2 不合格}];
 * "interest_select_end_date": the last day of choosing.</li>
 * </ul>
 */
class ClassEndpoints {

    /** Records in one page of micro_blog_new/list_app and activities in one page of record/activity. */
    static final int PAGE_SIZE = 10;

    static void register(final SchoolServer server) {
        final SchoolState state = server.state;

        // ---------------------------------------------------------------- growth records

        // One of student_id, class_id, grade_id gives the students; term, label_id (a label or its sub-label) and
        // recommend "1" narrow the records. Newest first, PAGE_SIZE from below last_id; last_id -1: no more.
        // The totals count the records of the students, term and label, recommended or not.
        server.route("micro_blog_new/list_app", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                Endpoints.schoolUser(state, request);
                List<Integer> students = studentsOf(state, request);
                String term = request.param("term");
                String label = request.param("label_id");
                boolean recommendedOnly = "1".equals(request.param("recommend"));
                int lastId = request.intParam("last_id", 0);
                int limit = request.intParam("limit", PAGE_SIZE);
                JsonArray page = new JsonArray();
                int shown = 0;
                int recommended = 0;
                boolean more = false;
                synchronized (state) {
                    JsonArray blogs = state.array("micro_blogs");
                    for (int i = blogs.size() - 1; i >= 0; i--) {
                        JsonObject blog = blogs.get(i).getAsJsonObject();
                        if (!students.contains(blog.get("student_id").getAsInt()) || !matches(term, blog.get("term"))
                                || !hasLabel(state, blog, label)) {
                            continue;
                        }
                        shown++;
                        boolean isRecommended = blog.get("recommend").getAsInt() == 1;
                        if (isRecommended) {
                            recommended++;
                        }
                        if ((recommendedOnly && !isRecommended) || (lastId > 0 && blog.get("id").getAsInt() >= lastId)) {
                            continue;
                        }
                        if (page.size() < limit) {
                            page.add(shownBlog(state, blog));
                        } else {
                            more = true;
                        }
                    }
                }
                JsonObject pagenation = new JsonObject();
                pagenation.addProperty("last_id", more ? page.get(page.size() - 1).getAsJsonObject().get("id").getAsInt() : -1);
                pagenation.addProperty("show_total", shown);
                pagenation.addProperty("recommend_total", recommended);
                JsonObject data = Endpoints.listOf(page);
                data.add("pagenation", pagenation);
                return data;
            }
        });

        // Without student_id the label tree alone; with it, each label's and sub-label's count of that student's
        // records in the term.
        server.route("micro_blog_new/label_list", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                Endpoints.schoolUser(state, request);
                String studentId = request.param("student_id");
                String term = request.param("term");
                JsonArray list = new JsonArray();
                synchronized (state) {
                    for (JsonElement l : state.array("micro_blog_labels")) {
                        JsonObject label = l.getAsJsonObject().deepCopy();
                        int groupCount = 0;
                        for (JsonElement c : label.getAsJsonArray("child")) {
                            JsonObject child = c.getAsJsonObject();
                            int count = 0;
                            for (JsonElement b : state.array("micro_blogs")) {
                                JsonObject blog = b.getAsJsonObject();
                                if (studentId != null && studentId.length() > 0
                                        && blog.get("student_id").getAsString().equals(studentId)
                                        && matches(term, blog.get("term"))
                                        && blog.get("label_id").getAsInt() == child.get("id").getAsInt()) {
                                    count++;
                                }
                            }
                            child.addProperty("count", count);
                            groupCount += count;
                        }
                        label.addProperty("count", groupCount);
                        list.add(label);
                    }
                }
                return Endpoints.listOf(list);
            }
        });

        // Recommending is for the teacher of the student's class (a group of his with that class or its grade).
        server.route("micro_blog_new/recommend", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                JsonObject viewer = Endpoints.schoolUser(state, request);
                String recommend = request.require("recommend");
                if (!recommend.equals("0") && !recommend.equals("1")) {
                    throw new SchoolServer.Fail(400, "推荐参数错误");
                }
                synchronized (state) {
                    JsonObject blog = SchoolState.find(state.array("micro_blogs"), "id", request.require("id"));
                    if (blog == null) {
                        throw new SchoolServer.Fail(404, "该记录已删除");
                    }
                    JsonObject student = student(state, blog.get("student_id").getAsString());
                    if (!managesClass(state, viewer, student.get("class_id").getAsInt())) {
                        throw new SchoolServer.Fail(400, "您没有推荐该记录的权限");
                    }
                    blog.addProperty("recommend", Integer.parseInt(recommend));
                    JsonObject data = new JsonObject();
                    data.add("id", blog.get("id"));
                    data.add("recommend", blog.get("recommend"));
                    return data;
                }
            }
        });

        // ---------------------------------------------------------------- practical activities

        // A student's activities (of one grade when grade_id is given), newest first below last_id (0: from the
        // newest), with the totals; last_id -1: no more pages.
        server.route("record/activity", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                Endpoints.schoolUser(state, request);
                String studentId = student(state, request.require("student_id")).get("student_id").getAsString();
                String gradeId = request.param("grade_id");
                int lastId = request.intParam("last_id", 0);
                JsonArray page = new JsonArray();
                int count = 0;
                int finished = 0;
                int recommended = 0;
                boolean more = false;
                synchronized (state) {
                    JsonArray records = state.array("practice_records");
                    for (int i = records.size() - 1; i >= 0; i--) {
                        JsonObject record = records.get(i).getAsJsonObject();
                        if (!record.get("student_id").getAsString().equals(studentId) || !matches(gradeId, record.get("grade_id"))) {
                            continue;
                        }
                        count++;
                        finished += record.get("finished").getAsInt();
                        recommended += record.get("is_recommend").getAsInt();
                        if (lastId > 0 && record.get("id").getAsInt() >= lastId) {
                            continue;
                        }
                        if (page.size() == PAGE_SIZE) {
                            more = true;
                            continue;
                        }
                        JsonObject row = new JsonObject();
                        row.add("id", record.get("id"));
                        row.add("title", record.get("title"));
                        row.add("subclass_name", record.get("subclass_name"));
                        row.add("teacher_name", Endpoints.teacher(state, record.get("teacher_id").getAsString()).get("name"));
                        row.add("created", record.get("created"));
                        row.add("is_recommend", record.get("is_recommend"));
                        page.add(row);
                    }
                }
                JsonObject data = Endpoints.listOf(page);
                data.addProperty("count", count);
                data.addProperty("finish", finished);
                data.addProperty("recommend", recommended);
                data.addProperty("last_id", more ? page.get(page.size() - 1).getAsJsonObject().get("id").getAsInt() : -1);
                return data;
            }
        });

        // ---------------------------------------------------------------- interest classes

        // The courses open to a grade, their classes with the numbers registered this term, and the counts.
        server.route("interest/group_list", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                Endpoints.schoolUser(state, request);
                int gradeId = Integer.parseInt(request.require("grade_id"));
                JsonArray list = new JsonArray();
                int classCount = 0;
                synchronized (state) {
                    for (JsonElement c : state.array("interest_courses")) {
                        JsonObject course = c.getAsJsonObject();
                        if (!contains(course.getAsJsonArray("grade_ids"), gradeId)) {
                            continue;
                        }
                        JsonArray classes = new JsonArray();
                        for (JsonElement k : course.getAsJsonArray("classes")) {
                            JsonObject interestClass = k.getAsJsonObject();
                            JsonObject row = new JsonObject();
                            row.addProperty("class_id", interestClass.get("class_id").getAsString());
                            row.add("class_name", interestClass.get("class_name"));
                            row.add("teacher_name", Endpoints.teacher(state, interestClass.get("teacher_id").getAsString()).get("name"));
                            row.addProperty("register_num", selections(state, "class_id", interestClass.get("class_id").getAsString(), true).size());
                            row.add("max_num", interestClass.get("max_num"));
                            classes.add(row);
                        }
                        JsonObject entry = new JsonObject();
                        entry.add("course_name", course.get("course_name"));
                        entry.add("date", course.get("date"));
                        entry.add("object", course.get("object"));
                        entry.add("class", classes);
                        list.add(entry);
                        classCount += classes.size();
                    }
                }
                JsonObject data = Endpoints.listOf(list);
                data.addProperty("course_num", String.valueOf(list.size()));
                data.addProperty("class_num", String.valueOf(classCount));
                return data;
            }
        });

        server.route("interest/get_select_end_date", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                Endpoints.schoolUser(state, request);
                JsonObject data = new JsonObject();
                data.add("select_end_date", state.data().get("interest_select_end_date"));
                return data;
            }
        });

        // The students in an interest class this term, with their (homeroom) class and mark.
        server.route("interest/class_details", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                Endpoints.schoolUser(state, request);
                String classId = request.require("class_id");
                JsonArray list = new JsonArray();
                synchronized (state) {
                    if (interestClass(state, classId) == null) {
                        throw new SchoolServer.Fail(404, "没有该兴趣班");
                    }
                    for (JsonObject selection : selections(state, "class_id", classId, true)) {
                        JsonObject student = student(state, selection.get("student_id").getAsString());
                        JsonObject row = new JsonObject();
                        row.add("student_id", student.get("student_id"));
                        row.add("student_name", student.get("student_name"));
                        row.addProperty("class_name", Endpoints.className(state, student.get("class_id").getAsInt()));
                        row.add("mark", selection.get("mark"));
                        list.add(row);
                    }
                }
                return Endpoints.listOf(list);
            }
        });

        // The students of a (homeroom) class with the number of interest courses each has chosen this term.
        server.route("interest/class_student_list", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                Endpoints.schoolUser(state, request);
                int classId = Integer.parseInt(request.require("class_id"));
                JsonArray list = new JsonArray();
                synchronized (state) {
                    for (JsonElement s : state.array("students")) {
                        JsonObject student = s.getAsJsonObject();
                        if (student.get("class_id").getAsInt() != classId) {
                            continue;
                        }
                        JsonObject row = new JsonObject();
                        row.addProperty("student_id", student.get("student_id").getAsString());
                        row.add("student_name", student.get("student_name"));
                        row.addProperty("course_count", selections(state, "student_id", student.get("student_id").getAsString(), true).size());
                        list.add(row);
                    }
                }
                return Endpoints.listOf(list);
            }
        });

        server.route("interest/student_select_details", studentSelections(state, true));
        server.route("interest/student_history_select_details", studentSelections(state, false));
    }

    /** A student's interest classes of this term (current) or of earlier terms, with course, class and mark. */
    private static SchoolServer.Handler studentSelections(final SchoolState state, final boolean current) {
        return new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                Endpoints.schoolUser(state, request);
                String studentId = student(state, request.require("student_id")).get("student_id").getAsString();
                JsonArray list = new JsonArray();
                synchronized (state) {
                    for (JsonObject selection : selections(state, "student_id", studentId, current)) {
                        for (JsonElement c : state.array("interest_courses")) {
                            JsonObject interestClass = SchoolState.find(c.getAsJsonObject().getAsJsonArray("classes"),
                                    "class_id", selection.get("class_id").getAsString());
                            if (interestClass != null) {
                                JsonObject row = new JsonObject();
                                row.add("course_name", c.getAsJsonObject().get("course_name"));
                                row.add("class_name", interestClass.get("class_name"));
                                row.add("mark", selection.get("mark"));
                                list.add(row);
                            }
                        }
                    }
                }
                return Endpoints.listOf(list);
            }
        };
    }

    /** The students a list request is about: one student, a class's or a grade's. */
    private static List<Integer> studentsOf(SchoolState state, SchoolServer.Request request) {
        String studentId = request.param("student_id");
        String classId = request.param("class_id");
        String gradeId = request.param("grade_id");
        List<Integer> classes = new ArrayList<Integer>();
        if (classId != null && classId.length() > 0) {
            classes.add(Integer.parseInt(classId));
        } else if (gradeId != null && gradeId.length() > 0) {
            JsonObject grade = SchoolState.find(state.array("grades"), "grade_id", gradeId);
            if (grade == null) {
                throw new SchoolServer.Fail(404, "没有该年级");
            }
            for (JsonElement c : grade.getAsJsonArray("classes")) {
                classes.add(c.getAsJsonObject().get("class_id").getAsInt());
            }
        } else if (studentId == null || studentId.length() == 0) {
            throw new SchoolServer.Fail(400, "缺少参数student_id");
        }
        List<Integer> students = new ArrayList<Integer>();
        for (JsonElement s : state.array("students")) {
            JsonObject student = s.getAsJsonObject();
            if (studentId != null && studentId.length() > 0 ? student.get("student_id").getAsString().equals(studentId)
                    : classes.contains(student.get("class_id").getAsInt())) {
                students.add(student.get("student_id").getAsInt());
            }
        }
        return students;
    }

    /** A record as the list shows it: with the student's name, sex and avatar and the label names. */
    private static JsonObject shownBlog(SchoolState state, JsonObject blog) {
        JsonObject student = student(state, blog.get("student_id").getAsString());
        JsonObject row = new JsonObject();
        for (String key : new String[]{"id", "content", "pics", "created", "source", "recommend", "attachment"}) {
            row.add(key, blog.get(key));
        }
        row.add("student_name", student.get("student_name"));
        row.add("sex", student.get("sex"));
        row.addProperty("avatar", "");
        for (JsonElement l : state.array("micro_blog_labels")) {
            JsonObject child = SchoolState.find(l.getAsJsonObject().getAsJsonArray("child"), "id", blog.get("label_id").getAsString());
            if (child != null) {
                row.add("label_name", l.getAsJsonObject().get("name"));
                row.add("sub_label_name", child.get("name"));
            }
        }
        return row;
    }

    /** Whether the record's sub-label is the label asked for or one of its sub-labels; no label: every record. */
    private static boolean hasLabel(SchoolState state, JsonObject blog, String label) {
        if (label == null || label.length() == 0 || label.equals(blog.get("label_id").getAsString())) {
            return true;
        }
        JsonObject group = SchoolState.find(state.array("micro_blog_labels"), "id", label);
        return group != null && SchoolState.find(group.getAsJsonArray("child"), "id", blog.get("label_id").getAsString()) != null;
    }

    /** Whether one of the teacher's groups covers the class, by the class or by its grade. */
    private static boolean managesClass(SchoolState state, JsonObject viewer, int classId) {
        for (JsonElement g : Endpoints.teacher(state, viewer.get("user_id").getAsString()).getAsJsonArray("groups")) {
            for (JsonElement d : g.getAsJsonObject().getAsJsonArray("detail")) {
                JsonObject row = d.getAsJsonObject();
                if (row.has("class_id") && row.get("class_id").getAsInt() == classId) {
                    return true;
                }
                if (!row.has("class_id") && row.has("grade_id")) {
                    JsonObject grade = SchoolState.find(state.array("grades"), "grade_id", row.get("grade_id").getAsString());
                    if (grade != null && SchoolState.find(grade.getAsJsonArray("classes"), "class_id", String.valueOf(classId)) != null) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static JsonObject student(SchoolState state, String studentId) {
        JsonObject student = SchoolState.find(state.array("students"), "student_id", studentId);
        if (student == null) {
            throw new SchoolServer.Fail(404, "没有该学生");
        }
        return student;
    }

    private static JsonObject interestClass(SchoolState state, String classId) {
        for (JsonElement c : state.array("interest_courses")) {
            JsonObject found = SchoolState.find(c.getAsJsonObject().getAsJsonArray("classes"), "class_id", classId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The interest selections whose field has the value, of this term (current) or of earlier ones. */
    private static List<JsonObject> selections(SchoolState state, String field, String value, boolean current) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement s : state.array("interest_selections")) {
            JsonObject selection = s.getAsJsonObject();
            if (selection.get(field).getAsString().equals(value) && selection.get("current").getAsBoolean() == current) {
                found.add(selection);
            }
        }
        return found;
    }

    /** No filter value (null or empty) matches everything; else the value must equal the field. */
    private static boolean matches(String filter, JsonElement field) {
        return filter == null || filter.length() == 0 || (field != null && field.getAsString().equals(filter));
    }

    private static boolean contains(JsonArray array, int value) {
        for (JsonElement element : array) {
            if (element.getAsInt() == value) {
                return true;
            }
        }
        return false;
    }
}
