package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in server's endpoints for exercises (练习): publishing one to classes (the targets a teacher may
 * choose, as a teaching teacher or as the grade's 备课组), the lists of a class or a grade by state, the
 * questions, and the marking: who handed in, a student's answer, the marks, and the statistics they make.
 * Seed keys: exercises (exercise_id, teacher_id, course_id, group_id "102" teaching / "105" 备课组, class_ids,
 * content, start_time, end_time (s), created, need_correct 0 once / 1 with correction / 2 self-marked,
 * exist_late, is_layered, picture / answer_pic / attachment (urls joined by commas), resource_hash, question:
 * types {type_id, number, type_name, list: questions {title, weike, knowledge, ability, answer: [{text,
 * is_answer}], child: [questions]}}); exercise_answers (exercise_id, student_id, status 1 handed in / 2 corrected /
 * 4 marked, to correct / 5 marked, late, objective: [{details: [{number}], error: [{number, color}]}], subject:
 * {details "3,4", error, answer / correct: [{original, postil}]}); a student without an answer has not handed in.
 * Also read: renke (who teaches which course in which class), layered_classes, grades, students, courses,
 * teachers, and manage_menu (the 备课组 rows, group 105, give the grade and course a teacher prepares).
 */
class ExerciseEndpoints {

    private static final int PAGE_SIZE = 10;

    static void register(final SchoolServer server) {
        final SchoolState state = server.state;

        // The exercises of a class (class_id) or of a grade (grade_id) in a course, newest first, ten a page
        // after last_id; status 1 not started / 2 running / 3 ended filters them.
        server.route("exercise/list_app_tob", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                Endpoints.schoolUser(state, request);
                int courseId = Integer.parseInt(request.require("course_id"));
                int classId = request.intParam("class_id", 0);
                int gradeId = request.intParam("grade_id", 0);
                if (classId == 0 && gradeId == 0) {
                    request.require("class_id");
                }
                int lastId = request.intParam("last_id", 0);
                int status = request.intParam("status", 0);
                JsonArray page = new JsonArray();
                int last = 0;
                synchronized (state) {
                    List<JsonObject> exercises = newestFirst(state);
                    for (JsonObject exercise : exercises) {
                        int id = exercise.get("exercise_id").getAsInt();
                        if (page.size() == PAGE_SIZE || (lastId > 0 && id >= lastId)
                                || exercise.get("course_id").getAsInt() != courseId
                                || (status > 0 && status(exercise) != status)) {
                            continue;
                        }
                        List<Integer> classes = classIds(exercise);
                        if (classId != 0 ? !classes.contains(classId) : !inGrade(state, classes, gradeId)) {
                            continue;
                        }
                        page.add(listEntry(state, exercise, classId != 0 ? single(classId) : gradeClasses(state, classes, gradeId)));
                        last = id;
                    }
                }
                JsonObject data = Endpoints.listOf(page);
                data.addProperty("last_id", last);
                return data;
            }
        });

        // The classes a teacher may give a teaching (任课) exercise: per grade, the courses he teaches with their
        // administrative and layered classes.
        server.route("exercise/object_app", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                String me = Endpoints.schoolUser(state, request).get("user_id").getAsString();
                JsonArray grades = new JsonArray();
                for (JsonElement element : state.array("renke")) {
                    JsonObject row = element.getAsJsonObject();
                    if (!row.get("user_id").getAsString().equals(me)) {
                        continue;
                    }
                    int classId = row.get("class_id").getAsInt();
                    JsonObject layered = SchoolState.find(state.array("layered_classes"), "class_id", String.valueOf(classId));
                    String gradeName = layered != null ? layered.get("grade_name").getAsString() : gradeNameOf(state, classId);
                    JsonObject grade = SchoolState.find(grades, "grade_name", gradeName);
                    if (grade == null) {
                        grade = new JsonObject();
                        grade.addProperty("grade_name", gradeName);
                        grade.add("course", new JsonArray());
                        grade.add("layeredclass_course", new JsonArray());
                        grades.add(grade);
                    }
                    JsonArray courses = grade.getAsJsonArray(layered != null ? "layeredclass_course" : "course");
                    JsonObject course = SchoolState.find(courses, "course_id", row.get("course_id").getAsString());
                    if (course == null) {
                        course = new JsonObject();
                        course.add("course_id", row.get("course_id"));
                        course.add("class_list", new JsonArray());
                        courses.add(course);
                    }
                    course.getAsJsonArray("class_list").add(classRow(classId, className(state, classId)));
                }
                return Endpoints.listOf(grades);
            }
        });

        // The classes a grade's 备课组 exercise may go to: the grade's classes and its layered classes.
        server.route("exercise/object", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                Endpoints.schoolUser(state, request);
                int gradeId = Integer.parseInt(request.require("grade_id"));
                int courseId = Integer.parseInt(request.require("course_id"));
                if (!preparesCourse(state, gradeId, courseId)) {
                    throw new SchoolServer.Fail(400, "您不是该年级的备课组成员");
                }
                JsonObject grade = SchoolState.find(state.array("grades"), "grade_id", String.valueOf(gradeId));
                JsonObject data = new JsonObject();
                data.add("grade_name", grade.get("grade_name"));
                JsonArray classes = new JsonArray();
                for (JsonElement c : grade.getAsJsonArray("classes")) {
                    classes.add(classRow(c.getAsJsonObject().get("class_id").getAsInt(), c.getAsJsonObject().get("class_name").getAsString()));
                }
                JsonArray layered = new JsonArray();
                for (JsonElement element : state.array("layered_classes")) {
                    JsonObject c = element.getAsJsonObject();
                    if (c.get("grade_name").getAsString().equals(grade.get("grade_name").getAsString())) {
                        layered.add(classRow(c.get("class_id").getAsInt(), c.get("class_name").getAsString()));
                    }
                }
                data.add("class_list", classes);
                data.add("layeredclass_list", layered);
                return data;
            }
        });

        server.route("exercise/add_v3_1", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                String me = Endpoints.schoolUser(state, request).get("user_id").getAsString();
                String content = request.param("content") == null ? "" : request.param("content").trim();
                if (content.length() == 0) {
                    throw new SchoolServer.Fail(400, "练习说明不能为空");
                }
                if (content.length() > 500) {
                    throw new SchoolServer.Fail(400, "练习说明不能超过500字");
                }
                long start = Long.parseLong(request.require("start_time"));
                long end = Long.parseLong(request.require("end_time"));
                if (start >= end) {
                    throw new SchoolServer.Fail(400, "结束时间必须大于开始时间");
                }
                int needCorrect = request.intParam("need_correct", -1);
                if (needCorrect < 0 || needCorrect > 2) {
                    throw new SchoolServer.Fail(400, "请选择批阅流程");
                }
                int courseId = request.intParam("course_id", 0);
                if (courseId == 0) {
                    throw new SchoolServer.Fail(400, "请选择发布对象");
                }
                String groupId = request.param("group_id") == null ? "" : request.param("group_id");
                JsonArray classIds = new JsonArray();
                for (String id : (request.param("object") == null ? "" : request.param("object")).split(",")) {
                    if (id.trim().length() == 0) {
                        continue;
                    }
                    int classId = Integer.parseInt(id.trim());
                    boolean allowed = "105".equals(groupId)
                            ? preparesCourse(state, gradeIdOf(state, classId), courseId)
                            : teaches(state, me, classId, courseId);
                    if (!allowed) {
                        throw new SchoolServer.Fail(400, "没有向" + className(state, classId) + "发布练习的权限");
                    }
                    classIds.add(classId);
                }
                if (classIds.size() == 0) {
                    throw new SchoolServer.Fail(400, "请选择发布对象");
                }
                JsonArray question = readQuestions(request.param("question_data"));
                if (question.size() == 0) {
                    throw new SchoolServer.Fail(400, "请设置题目");
                }
                JsonObject exercise = new JsonObject();
                exercise.addProperty("teacher_id", Integer.parseInt(me));
                exercise.addProperty("course_id", courseId);
                exercise.addProperty("group_id", groupId);
                exercise.addProperty("object_type", request.intParam("object_type", 2));
                exercise.add("class_ids", classIds);
                exercise.addProperty("content", content);
                exercise.addProperty("start_time", start);
                exercise.addProperty("end_time", end);
                exercise.addProperty("created", System.currentTimeMillis() / 1000);
                exercise.addProperty("need_correct", needCorrect);
                exercise.addProperty("exist_late", request.intParam("exist_late", 0));
                exercise.addProperty("is_layered", request.intParam("is_layered", 0));
                for (String key : new String[]{"picture", "answer_pic", "attachment", "resource_hash"}) {
                    exercise.addProperty(key, request.param(key) == null ? "" : request.param(key));
                }
                exercise.add("question", question);
                synchronized (state) {
                    int id = 7001;
                    for (JsonElement e : state.array("exercises")) {
                        id = Math.max(id, e.getAsJsonObject().get("exercise_id").getAsInt() + 1);
                    }
                    exercise.addProperty("exercise_id", id);
                    state.array("exercises").add(exercise);
                }
                JsonObject data = new JsonObject();
                data.add("exercise_id", exercise.get("exercise_id"));
                return data;
            }
        });

        // The exercise as published: description, question images and the questions with their answers.
        server.route("exercise/question_info_v3_1", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                Endpoints.schoolUser(state, request);
                JsonObject exercise = exercise(state, request.require("exercise_id"));
                JsonObject data = new JsonObject();
                data.add("content", exercise.get("content"));
                data.add("picture", exercise.get("picture"));
                data.add("answer_pic", exercise.get("answer_pic"));
                data.add("question", exercise.get("question"));
                return data;
            }
        });

        // 1 when the teacher may mark the class's answers (he published the exercise or teaches its course
        // there), else 0.
        server.route("exercise/power", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                String me = Endpoints.schoolUser(state, request).get("user_id").getAsString();
                JsonObject exercise = exercise(state, request.require("exercise_id"));
                int classId = Integer.parseInt(request.require("class_id"));
                JsonObject data = new JsonObject();
                data.addProperty("power", mayMark(state, me, exercise, classId) ? 1 : 0);
                return data;
            }
        });

        // Per class of the exercise (one class with class_id, a grade's with grade_id) the counts
        // "marked/handed in/not handed in", or with need_correct 1 "marked/corrected/to correct/handed in/not
        // handed in". A grade exercise of the 备课组 asked for without a class has the grade row (grade_statistic).
        server.route("exercise/marking_statistic", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                Endpoints.schoolUser(state, request);
                JsonObject exercise = find(state, request.require("exercise_id"));
                if (exercise == null) {
                    return null;
                }
                int classId = request.intParam("class_id", 0);
                int gradeId = request.intParam("grade_id", 0);
                List<Integer> classes = classIds(exercise);
                if (classId != 0) {
                    classes = classes.contains(classId) ? single(classId) : new ArrayList<Integer>();
                } else if (gradeId != 0) {
                    classes = gradeClasses(state, classes, gradeId);
                }
                int courseId = exercise.get("course_id").getAsInt();
                int needCorrect = exercise.get("need_correct").getAsInt();
                int firstClass = classes.isEmpty() ? classIds(exercise).get(0) : classes.get(0);
                JsonObject data = new JsonObject();
                data.addProperty("grade_statistic", classId == 0 && "105".equals(exercise.get("group_id").getAsString()) ? 1 : 0);
                data.addProperty("need_correct", needCorrect);
                data.addProperty("grade_id", gradeIdOf(state, firstClass));
                data.addProperty("grade_name", gradeNameOf(state, firstClass));
                data.addProperty("course_id", courseId);
                data.addProperty("course_name", courseName(state, courseId));
                JsonArray list = new JsonArray();
                for (int id : classes) {
                    int[] counts = counts(state, exercise, single(id));
                    JsonObject row = new JsonObject();
                    row.addProperty("class_id", id);
                    row.addProperty("class_name", className(state, id));
                    row.addProperty("count", needCorrect == 1
                            ? counts[0] + "/" + counts[1] + "/" + counts[2] + "/" + counts[3] + "/" + counts[4]
                            : counts[0] + "/" + counts[3] + "/" + counts[4]);
                    list.add(row);
                }
                data.add("list", list);
                return data;
            }
        });

        // The classes of the exercise the teacher marks.
        server.route("exercise/my_marking_class", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                String me = Endpoints.schoolUser(state, request).get("user_id").getAsString();
                JsonObject exercise = exercise(state, request.require("exercise_id"));
                JsonArray classes = new JsonArray();
                String gradeName = "";
                for (int classId : classIds(exercise)) {
                    if (mayMark(state, me, exercise, classId)) {
                        classes.add(classRow(classId, className(state, classId)));
                        gradeName = gradeNameOf(state, classId);
                    }
                }
                JsonObject data = new JsonObject();
                data.addProperty("grade_name", gradeName);
                data.add("class_list", classes);
                return data;
            }
        });

        // The students of the class with their state and the numbers marked wrong.
        server.route("exercise/class_marking_details", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                String me = Endpoints.schoolUser(state, request).get("user_id").getAsString();
                JsonObject exercise = exercise(state, request.require("exercise_id"));
                int classId = Integer.parseInt(request.require("class_id"));
                checkMarker(state, me, exercise, classId);
                JsonArray list = new JsonArray();
                synchronized (state) {
                    int sequence = 0;
                    for (JsonElement s : state.array("students")) {
                        JsonObject student = s.getAsJsonObject();
                        if (student.get("class_id").getAsInt() != classId) {
                            continue;
                        }
                        sequence++;
                        JsonObject answer = answer(state, exercise, student.get("student_id").getAsInt());
                        JsonObject row = new JsonObject();
                        row.add("student_id", student.get("student_id"));
                        row.add("student_name", student.get("student_name"));
                        row.addProperty("sequence_no", sequence);
                        row.addProperty("status", answer == null ? 3 : answer.get("status").getAsInt());
                        row.addProperty("late", answer == null ? 0 : answer.get("late").getAsInt());
                        JsonArray errors = new JsonArray();
                        if (answer != null) {
                            for (JsonElement part : answer.getAsJsonArray("objective")) {
                                errors.addAll(part.getAsJsonObject().getAsJsonArray("error"));
                            }
                            errors.addAll(answer.getAsJsonObject("subject").getAsJsonArray("error"));
                        }
                        row.add("error", errors);
                        list.add(row);
                    }
                }
                return Endpoints.listOf(list);
            }
        });

        // A student's answer: the objective parts, the subjective numbers, marks and images; none before he
        // handed it in.
        server.route("exercise/student_answer", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                Endpoints.schoolUser(state, request);
                JsonObject exercise = exercise(state, request.require("exercise_id"));
                int studentId = Integer.parseInt(request.require("student_id"));
                request.require("class_id");
                synchronized (state) {
                    JsonObject answer = answer(state, exercise, studentId);
                    if (answer == null) {
                        return null;
                    }
                    JsonObject data = new JsonObject();
                    data.add("objective", answer.get("objective").deepCopy());
                    data.add("subject", answer.get("subject").deepCopy());
                    return data;
                }
            }
        });

        // The marks of a student's answer (objective parts and the wrong subjective numbers) and the images
        // with their notes: "answer", or "correct" when a correction is marked. Wrong or half-wrong marks in
        // an exercise that asks for a correction leave it to be corrected (4), else it is marked (5).
        server.route("exercise/marking", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                String me = Endpoints.schoolUser(state, request).get("user_id").getAsString();
                JsonObject exercise = exercise(state, request.require("exercise_id"));
                int studentId = Integer.parseInt(request.require("student_id"));
                checkMarker(state, me, exercise, Integer.parseInt(request.require("class_id")));
                JsonArray objective = jsonArray(request.param("objective"));
                JsonArray subjectErrors = jsonArray(request.param("subject_error"));
                synchronized (state) {
                    JsonObject answer = answer(state, exercise, studentId);
                    if (answer == null) {
                        throw new SchoolServer.Fail(400, "该学生还未提交");
                    }
                    if (objective.size() != answer.getAsJsonArray("objective").size()) {
                        throw new SchoolServer.Fail(400, "客观题批阅与作答不符");
                    }
                    for (int i = 0; i < objective.size(); i++) {
                        answer.getAsJsonArray("objective").get(i).getAsJsonObject()
                                .add("error", errorsOf(objective.get(i).getAsJsonObject().getAsJsonArray("error")));
                    }
                    JsonObject subject = answer.getAsJsonObject("subject");
                    subject.add("error", errorsOf(subjectErrors));
                    for (String key : new String[]{"answer", "correct"}) {
                        if (request.param(key) != null) {
                            JsonArray images = jsonArray(request.param(key));
                            if (images.size() != subject.getAsJsonArray(key).size()) {
                                throw new SchoolServer.Fail(400, "批注图片与作答不符");
                            }
                            subject.add(key, images);
                        }
                    }
                    boolean wrong = false;
                    for (JsonElement part : answer.getAsJsonArray("objective")) {
                        wrong |= hasWrong(part.getAsJsonObject().getAsJsonArray("error"));
                    }
                    wrong |= hasWrong(subject.getAsJsonArray("error"));
                    answer.addProperty("status", wrong && exercise.get("need_correct").getAsInt() == 1 ? 4 : 5);
                    JsonObject data = new JsonObject();
                    data.addProperty("student_id", studentId);
                    data.add("status", answer.get("status"));
                    return data;
                }
            }
        });
    }

    /** The stored question types from the app's question_data (LianxiUsePublishModel: answers as "A,C" / "1"). */
    static JsonArray readQuestions(String json) {
        JsonArray types = new JsonArray();
        JsonArray sent = jsonArray(json);
        for (int i = 0; i < sent.size(); i++) {
            JsonObject in = sent.get(i).getAsJsonObject();
            int typeId = Integer.parseInt(text(in, "type_id"));
            JsonArray questions = new JsonArray();
            for (JsonElement q : in.has("list") ? in.getAsJsonArray("list") : new JsonArray()) {
                questions.add(question(typeId, q.getAsJsonObject()));
            }
            if (questions.size() == 0) {
                continue;
            }
            JsonObject type = new JsonObject();
            type.addProperty("type_id", typeId);
            type.addProperty("number", types.size() + 1);
            type.addProperty("type_name", text(in, "type_name"));
            type.add("list", questions);
            types.add(type);
        }
        return types;
    }

    private static JsonObject question(int typeId, JsonObject in) {
        JsonObject out = new JsonObject();
        for (String key : new String[]{"title", "weike", "knowledge", "ability"}) {
            out.addProperty(key, text(in, key));
        }
        JsonArray answers = new JsonArray();
        String answer = text(in, "answer");
        if (typeId == 1) {
            int options = text(in, "option").length() == 0 ? 0 : Integer.parseInt(text(in, "option"));
            List<String> chosen = new ArrayList<String>();
            for (String a : answer.split(",")) {
                chosen.add(a.trim());
            }
            for (int i = 0; i < options; i++) {
                String letter = String.valueOf((char) ('A' + i));
                answers.add(option(letter, chosen.contains(letter)));
            }
        } else if (typeId == 2 && answer.length() > 0) {
            answers.add(option("√", "1".equals(answer)));
            answers.add(option("X", "0".equals(answer)));
        }
        JsonArray children = new JsonArray();
        for (JsonElement c : in.has("child") && in.get("child").isJsonArray() ? in.getAsJsonArray("child") : new JsonArray()) {
            children.add(question(typeId, c.getAsJsonObject()));
        }
        out.add("answer", children.size() > 0 ? new JsonArray() : answers);
        out.add("child", children);
        return out;
    }

    private static JsonObject option(String text, boolean isAnswer) {
        JsonObject option = new JsonObject();
        option.addProperty("text", text);
        option.addProperty("is_answer", isAnswer ? 1 : 0);
        return option;
    }

    /** One row of the exercise lists, with the counts of the given classes. */
    private static JsonObject listEntry(SchoolState state, JsonObject exercise, List<Integer> classes) {
        JsonObject teacher = SchoolState.find(state.array("teachers"), "user_id", exercise.get("teacher_id").getAsString());
        JsonObject row = new JsonObject();
        row.add("exercise_id", exercise.get("exercise_id"));
        row.addProperty("status", status(exercise));
        row.add("teacher_name", teacher.get("name"));
        row.add("sex", teacher.get("sex"));
        row.add("avatar", teacher.get("avatar"));
        row.add("created", exercise.get("created"));
        row.add("content", exercise.get("content"));
        StringBuilder object = new StringBuilder();
        for (int classId : classIds(exercise)) {
            object.append(object.length() == 0 ? "" : "、").append(gradeNameOf(state, classId)).append(className(state, classId));
        }
        row.addProperty("object", object.toString());
        row.addProperty("start_time", exercise.get("start_time").getAsString());
        row.addProperty("end_time", exercise.get("end_time").getAsString());
        int[] counts = counts(state, exercise, classes);
        String[] names = exercise.get("need_correct").getAsInt() == 1
                ? new String[]{"已批阅", "已订正", "未订正", "已提交", "未提交"}
                : new String[]{"已批阅", "已提交", "未提交"};
        int[] picked = exercise.get("need_correct").getAsInt() == 1
                ? counts : new int[]{counts[0], counts[3], counts[4]};
        JsonArray details = new JsonArray();
        for (int i = 0; i < names.length; i++) {
            JsonObject cell = new JsonObject();
            cell.addProperty("name", names[i]);
            cell.addProperty("count", picked[i]);
            details.add(cell);
        }
        row.add("details", details);
        return row;
    }

    /** marked, corrected, to correct, handed in, not handed in: over the students of the classes. */
    private static int[] counts(SchoolState state, JsonObject exercise, List<Integer> classes) {
        int[] counts = new int[5];
        for (JsonElement s : state.array("students")) {
            JsonObject student = s.getAsJsonObject();
            if (!classes.contains(student.get("class_id").getAsInt())) {
                continue;
            }
            JsonObject answer = answer(state, exercise, student.get("student_id").getAsInt());
            if (answer == null) {
                counts[4]++;
                continue;
            }
            int status = answer.get("status").getAsInt();
            counts[3]++;
            if (status == 4 || status == 5) {
                counts[0]++;
            }
            if (status == 2) {
                counts[1]++;
            }
            if (status == 4) {
                counts[2]++;
            }
        }
        return counts;
    }

    /** 1 not started, 2 running, 3 ended. */
    private static int status(JsonObject exercise) {
        long now = System.currentTimeMillis() / 1000;
        if (now < exercise.get("start_time").getAsLong()) {
            return 1;
        }
        return now <= exercise.get("end_time").getAsLong() ? 2 : 3;
    }

    private static List<JsonObject> newestFirst(SchoolState state) {
        List<JsonObject> exercises = new ArrayList<JsonObject>();
        for (JsonElement e : state.array("exercises")) {
            exercises.add(e.getAsJsonObject());
        }
        java.util.Collections.sort(exercises, new java.util.Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return b.get("exercise_id").getAsInt() - a.get("exercise_id").getAsInt();
            }
        });
        return exercises;
    }

    private static JsonObject find(SchoolState state, String exerciseId) {
        return SchoolState.find(state.array("exercises"), "exercise_id", exerciseId);
    }

    private static JsonObject exercise(SchoolState state, String exerciseId) {
        JsonObject exercise = find(state, exerciseId);
        if (exercise == null) {
            throw new SchoolServer.Fail(404, "此练习不存在或已被删除");
        }
        return exercise;
    }

    private static JsonObject answer(SchoolState state, JsonObject exercise, int studentId) {
        for (JsonElement e : state.array("exercise_answers")) {
            JsonObject answer = e.getAsJsonObject();
            if (answer.get("exercise_id").getAsInt() == exercise.get("exercise_id").getAsInt()
                    && answer.get("student_id").getAsInt() == studentId) {
                return answer;
            }
        }
        return null;
    }

    private static List<Integer> classIds(JsonObject exercise) {
        List<Integer> ids = new ArrayList<Integer>();
        for (JsonElement id : exercise.getAsJsonArray("class_ids")) {
            ids.add(id.getAsInt());
        }
        return ids;
    }

    private static List<Integer> single(int classId) {
        List<Integer> ids = new ArrayList<Integer>();
        ids.add(classId);
        return ids;
    }

    private static List<Integer> gradeClasses(SchoolState state, List<Integer> classes, int gradeId) {
        List<Integer> ids = new ArrayList<Integer>();
        for (int id : classes) {
            if (gradeIdOf(state, id) == gradeId) {
                ids.add(id);
            }
        }
        return ids;
    }

    private static boolean inGrade(SchoolState state, List<Integer> classes, int gradeId) {
        return !gradeClasses(state, classes, gradeId).isEmpty();
    }

    /** The grade of an administrative class, or of a layered class by its grade's name; 0 when none. */
    private static int gradeIdOf(SchoolState state, int classId) {
        String gradeName = gradeNameOf(state, classId);
        for (JsonElement g : state.array("grades")) {
            if (g.getAsJsonObject().get("grade_name").getAsString().equals(gradeName)) {
                return g.getAsJsonObject().get("grade_id").getAsInt();
            }
        }
        return 0;
    }

    private static String gradeNameOf(SchoolState state, int classId) {
        JsonObject layered = SchoolState.find(state.array("layered_classes"), "class_id", String.valueOf(classId));
        if (layered != null) {
            return layered.get("grade_name").getAsString();
        }
        for (JsonElement g : state.array("grades")) {
            for (JsonElement c : g.getAsJsonObject().getAsJsonArray("classes")) {
                if (c.getAsJsonObject().get("class_id").getAsInt() == classId) {
                    return g.getAsJsonObject().get("grade_name").getAsString();
                }
            }
        }
        return "";
    }

    private static String className(SchoolState state, int classId) {
        JsonObject layered = SchoolState.find(state.array("layered_classes"), "class_id", String.valueOf(classId));
        return layered != null ? layered.get("class_name").getAsString() : Endpoints.className(state, classId);
    }

    private static String courseName(SchoolState state, int courseId) {
        JsonObject course = SchoolState.find(state.array("courses"), "course_id", String.valueOf(courseId));
        return course == null ? "" : course.get("course_name").getAsString();
    }

    private static JsonObject classRow(int classId, String className) {
        JsonObject row = new JsonObject();
        row.addProperty("class_id", classId);
        row.addProperty("class_name", className);
        return row;
    }

    private static boolean teaches(SchoolState state, String userId, int classId, int courseId) {
        for (JsonElement element : state.array("renke")) {
            JsonObject row = element.getAsJsonObject();
            if (row.get("user_id").getAsString().equals(userId) && row.get("class_id").getAsInt() == classId
                    && row.get("course_id").getAsInt() == courseId) {
                return true;
            }
        }
        return false;
    }

    /** Whether the teacher's 备课组 rows (manage menu, group 105) hold the grade and course. */
    private static boolean preparesCourse(SchoolState state, int gradeId, int courseId) {
        JsonObject menu = state.data().getAsJsonObject("manage_menu");
        for (JsonElement g : menu == null ? new JsonArray() : menu.getAsJsonArray("group")) {
            if (g.getAsJsonObject().get("group_id").getAsInt() != 105) {
                continue;
            }
            for (JsonElement d : g.getAsJsonObject().getAsJsonArray("detail")) {
                JsonObject row = d.getAsJsonObject();
                if (row.get("grade_id").getAsInt() == gradeId && row.get("course_id").getAsInt() == courseId) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean mayMark(SchoolState state, String userId, JsonObject exercise, int classId) {
        return classIds(exercise).contains(classId)
                && (exercise.get("teacher_id").getAsString().equals(userId)
                || teaches(state, userId, classId, exercise.get("course_id").getAsInt()));
    }

    private static void checkMarker(SchoolState state, String userId, JsonObject exercise, int classId) {
        if (!mayMark(state, userId, exercise, classId)) {
            throw new SchoolServer.Fail(400, "没有批阅该班级的权限");
        }
    }

    /** The entries of a mark list that are wrong (1), half wrong (2) or corrected (3); right ones are not kept. */
    private static JsonArray errorsOf(JsonArray sent) {
        JsonArray errors = new JsonArray();
        for (JsonElement e : sent == null ? new JsonArray() : sent) {
            JsonObject in = e.getAsJsonObject();
            int color = in.has("color") ? in.get("color").getAsInt() : 0;
            if (color < 0 || color > 3) {
                throw new SchoolServer.Fail(400, "批阅标记有误");
            }
            if (color != 0) {
                JsonObject error = new JsonObject();
                error.addProperty("number", text(in, "number"));
                error.addProperty("color", color);
                errors.add(error);
            }
        }
        return errors;
    }

    private static boolean hasWrong(JsonArray errors) {
        for (JsonElement e : errors) {
            int color = e.getAsJsonObject().get("color").getAsInt();
            if (color == 1 || color == 2) {
                return true;
            }
        }
        return false;
    }

    private static JsonArray jsonArray(String json) {
        if (json == null || json.trim().length() == 0) {
            return new JsonArray();
        }
        try {
            JsonElement element = new JsonParser().parse(json);
            return element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
        } catch (RuntimeException e) {
            throw new SchoolServer.Fail(400, "数据格式错误");
        }
    }

    private static String text(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }
}
