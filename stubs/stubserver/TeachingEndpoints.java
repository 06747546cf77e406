package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * The stand-in server's endpoints for homework (作业, teaching menu 314), guided learning (导学, 308) and the
 * classroom (课堂, 309). A teacher reaches a class and course only through an item of that menu; the question
 * bank (question/public/question_details) serves both guided learning and the classroom.
 */
class TeachingEndpoints {

    static final int MENU_HOMEWORK = 314;
    static final int MENU_GUIDING = 308;
    static final int MENU_LESSON = 309;
    static final int TITLE_MAX = 30;
    static final int CONTENT_MAX = 500;
    static final String NOT_ANSWERED = "00-00 00:00";

    static void register(final SchoolServer server) {
        final SchoolState state = server.state;

        // ---------------------------------------------------------------- homework

        server.route("homework/list", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                Endpoints.schoolUser(state, request);
                int classId = Integer.parseInt(request.require("class_id"));
                int courseId = Integer.parseInt(request.require("course_id"));
                requireMenu(state, MENU_HOMEWORK, classId, courseId);
                JsonArray list = new JsonArray();
                JsonArray homeworks = state.array("homeworks");
                for (int i = homeworks.size() - 1; i >= 0; i--) {
                    JsonObject work = homeworks.get(i).getAsJsonObject();
                    if (work.get("class_id").getAsInt() == classId && work.get("course_id").getAsInt() == courseId) {
                        JsonObject row = new JsonObject();
                        for (String key : new String[]{"id", "title", "content", "time", "mode", "total"}) {
                            row.add(key, work.get(key));
                        }
                        list.add(row);
                    }
                }
                return Endpoints.listOf(list);
            }
        });

        server.route("homework/add", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                JsonObject teacher = Endpoints.schoolUser(state, request);
                int classId = Integer.parseInt(request.require("class_id"));
                int courseId = Integer.parseInt(request.require("course_id"));
                String title = request.require("title").trim();
                String content = request.require("content").trim();
                if (title.length() > TITLE_MAX) {
                    throw new SchoolServer.Fail(400, "作业标题不能超过" + TITLE_MAX + "个字");
                }
                if (content.length() > CONTENT_MAX) {
                    throw new SchoolServer.Fail(400, "作业内容不能超过" + CONTENT_MAX + "个字");
                }
                int mode = request.intParam("mode", 0);
                if (mode != 1 && mode != 2) {
                    throw new SchoolServer.Fail(400, "请选择批改方式");
                }
                requireMenu(state, MENU_HOMEWORK, classId, courseId);
                synchronized (state) {
                    JsonArray homeworks = state.array("homeworks");
                    int id = 0;
                    for (JsonElement element : homeworks) {
                        id = Math.max(id, element.getAsJsonObject().get("id").getAsInt());
                    }
                    JsonObject work = new JsonObject();
                    work.addProperty("id", id + 1);
                    work.addProperty("class_id", classId);
                    work.addProperty("course_id", courseId);
                    work.add("teacher_id", teacher.get("user_id"));
                    work.addProperty("title", title);
                    work.addProperty("content", content);
                    work.addProperty("time", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                    work.addProperty("mode", mode);
                    // the full score the answer sheet is read against (the recognizer's default)
                    work.addProperty("total", 40);
                    work.add("scores", new JsonArray());
                    work.add("sheets", new JsonArray());
                    homeworks.add(work);
                    JsonObject data = new JsonObject();
                    data.addProperty("id", id + 1);
                    return data;
                }
            }
        });

        server.route("homework/details", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                Endpoints.schoolUser(state, request);
                JsonObject work = homework(state, request.require("id"));
                int classId = work.get("class_id").getAsInt();
                requireMenu(state, MENU_HOMEWORK, classId, work.get("course_id").getAsInt());
                JsonArray list = new JsonArray();
                for (JsonElement element : roster(state, classId)) {
                    JsonObject student = element.getAsJsonObject();
                    JsonObject score = SchoolState.find(work.getAsJsonArray("scores"), "student_id",
                            student.get("student_id").getAsString());
                    JsonObject row = new JsonObject();
                    row.add("sequence_no", student.get("sequence_no"));
                    row.add("name", student.get("student_name"));
                    row.addProperty("score", score == null ? "" : score.get("score").getAsString());
                    row.addProperty("score_line", score == null ? 0 : score.get("score_line").getAsInt());
                    row.addProperty("evaluate", score == null ? "" : score.get("evaluate").getAsString());
                    row.addProperty("evaluate_pic", score == null ? "" : score.get("evaluate_pic").getAsString());
                    list.add(row);
                }
                JsonObject data = Endpoints.listOf(list);
                data.add("title", work.get("title"));
                data.add("content", work.get("content"));
                return data;
            }
        });

        server.route("homework/scan_entry", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                Endpoints.schoolUser(state, request);
                JsonObject work = homework(state, request.require("id"));
                int classId = work.get("class_id").getAsInt();
                if (Integer.parseInt(request.require("class_id")) != classId) {
                    throw new SchoolServer.Fail(400, "班级与作业不符");
                }
                requireMenu(state, MENU_HOMEWORK, classId, work.get("course_id").getAsInt());
                JsonArray pages;
                try {
                    pages = new JsonParser().parse(request.require("student_data")).getAsJsonArray();
                } catch (RuntimeException e) {
                    throw new SchoolServer.Fail(400, "成绩数据格式错误");
                }
                JsonArray roster = roster(state, classId);
                int total = work.get("total").getAsInt();
                // everything is checked before anything is kept
                for (JsonElement page : pages) {
                    JsonObject sheet = page.getAsJsonObject();
                    if (!sheet.has("url") || sheet.get("url").isJsonNull() || sheet.get("url").getAsString().isEmpty()) {
                        throw new SchoolServer.Fail(400, "答题卡图片未上传");
                    }
                    for (JsonElement element : sheet.getAsJsonArray("list")) {
                        JsonObject row = element.getAsJsonObject();
                        if (SchoolState.find(roster, "student_id", string(row, "student_id")) == null) {
                            throw new SchoolServer.Fail(400, "学生不在该班级");
                        }
                        String score = string(row, "score");
                        if (!score.isEmpty()) {
                            int value;
                            try {
                                value = Integer.parseInt(score);
                            } catch (NumberFormatException e) {
                                throw new SchoolServer.Fail(400, "分数格式错误");
                            }
                            if (value < 0 || value > total) {
                                throw new SchoolServer.Fail(400, "分数超出满分" + total);
                            }
                        }
                    }
                }
                int count = 0;
                synchronized (state) {
                    JsonArray scores = work.getAsJsonArray("scores");
                    for (JsonElement page : pages) {
                        JsonObject sheet = page.getAsJsonObject();
                        JsonObject kept = new JsonObject();
                        kept.add("order", sheet.get("order"));
                        kept.add("url", sheet.get("url"));
                        work.getAsJsonArray("sheets").add(kept);
                        for (JsonElement element : sheet.getAsJsonArray("list")) {
                            JsonObject row = element.getAsJsonObject();
                            String studentId = string(row, "student_id");
                            JsonObject score = SchoolState.find(scores, "student_id", studentId);
                            if (score == null) {
                                score = new JsonObject();
                                score.addProperty("student_id", Integer.parseInt(studentId));
                                score.addProperty("evaluate", "");
                                score.addProperty("evaluate_pic", "");
                                scores.add(score);
                            }
                            score.addProperty("score", string(row, "score"));
                            score.addProperty("score_line", row.has("score_line") ? row.get("score_line").getAsInt() : 0);
                            if (!string(row, "evaluate").isEmpty()) {
                                score.addProperty("evaluate", string(row, "evaluate"));
                            }
                            count++;
                        }
                    }
                }
                JsonObject data = new JsonObject();
                data.add("id", work.get("id"));
                data.addProperty("count", count);
                return data;
            }
        });

        server.route("school/setting/get_class_students", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                Endpoints.schoolUser(state, request);
                return Endpoints.listOf(roster(state, Integer.parseInt(request.require("class_id"))));
            }
        });

        // ---------------------------------------------------------------- guided learning

        server.route("guiding_new/guiding/list", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                Endpoints.schoolUser(state, request);
                int classId = Integer.parseInt(request.require("class_id"));
                int courseId = Integer.parseInt(request.require("course_id"));
                requireMenu(state, MENU_GUIDING, classId, courseId);
                JsonArray list = new JsonArray();
                for (JsonElement element : state.array("guiding_curricula")) {
                    JsonObject curricula = element.getAsJsonObject();
                    if (curricula.get("course_id").getAsInt() != courseId) {
                        continue;
                    }
                    JsonObject row = new JsonObject();
                    row.add("id", curricula.get("id"));
                    row.add("title", curricula.get("title"));
                    row.addProperty("status", task(state, curricula.get("id").getAsString(), classId) != null ? "1" : "0");
                    row.add("is_toa", curricula.get("is_toa"));
                    list.add(row);
                }
                return Endpoints.listOf(list);
            }
        });

        server.route("guiding_new/library/curricula/details", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                Endpoints.schoolUser(state, request);
                JsonObject curricula = curricula(state, request.require("id"));
                JsonObject data = new JsonObject();
                for (String key : new String[]{"number", "title", "introduce", "resource"}) {
                    data.add(key, curricula.get(key));
                }
                return data;
            }
        });

        server.route("guiding_new/library/curricula/question_list", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                Endpoints.schoolUser(state, request);
                JsonObject curricula = curricula(state, request.require("id"));
                return Endpoints.listOf(questions(state, curricula.getAsJsonArray("questions")));
            }
        });

        server.route("guiding_new/guiding/question_list", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                Endpoints.schoolUser(state, request);
                JsonObject task = classTask(state, request);
                JsonArray list = new JsonArray();
                for (JsonElement uuid : task.getAsJsonArray("questions")) {
                    JsonObject row = new JsonObject();
                    row.add("uuid", uuid);
                    list.add(row);
                }
                return Endpoints.listOf(list);
            }
        });

        server.route("question/public/question_details", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                Endpoints.schoolUser(state, request);
                JsonArray uuids = new JsonArray();
                for (String uuid : request.require("uuids").split(",")) {
                    uuids.add(uuid.trim());
                }
                return Endpoints.listOf(questions(state, uuids));
            }
        });

        server.route("guiding_new/guiding/statistics/name", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                Endpoints.schoolUser(state, request);
                JsonObject task = classTask(state, request);
                JsonArray uuids = task.getAsJsonArray("questions");
                JsonArray list = new JsonArray();
                for (JsonElement element : roster(state, task.get("class_id").getAsInt())) {
                    JsonObject student = element.getAsJsonObject();
                    JsonObject sheet = SchoolState.find(task.getAsJsonArray("answers"), "student_id",
                            student.get("student_id").getAsString());
                    int right = 0;
                    for (JsonElement uuid : uuids) {
                        if (sheet != null && isRight(state, uuid.getAsString(), answerOf(sheet, uuid.getAsString()))) {
                            right++;
                        }
                    }
                    JsonObject row = new JsonObject();
                    row.add("student_id", student.get("student_id"));
                    row.add("student_name", student.get("student_name"));
                    row.addProperty("post_time", sheet == null ? NOT_ANSWERED : sheet.get("post_time").getAsString());
                    row.addProperty("right_count", right);
                    list.add(row);
                }
                JsonObject data = Endpoints.listOf(list);
                data.addProperty("question_count", uuids.size());
                return data;
            }
        });

        server.route("guiding_new/guiding/statistics/number", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                Endpoints.schoolUser(state, request);
                JsonObject task = classTask(state, request);
                // the grade: every class of the task's grade that has the same lesson
                List<JsonObject> gradeTasks = new ArrayList<JsonObject>();
                int grade = gradeOf(state, task.get("class_id").getAsInt());
                for (JsonElement element : state.array("guiding_tasks")) {
                    JsonObject other = element.getAsJsonObject();
                    if (other.get("curricula_id").getAsString().equals(task.get("curricula_id").getAsString())
                            && gradeOf(state, other.get("class_id").getAsInt()) == grade) {
                        gradeTasks.add(other);
                    }
                }
                JsonArray list = new JsonArray();
                for (JsonElement element : task.getAsJsonArray("questions")) {
                    String uuid = element.getAsString();
                    JsonObject question = question(state, uuid);
                    Map<String, int[]> options = new LinkedHashMap<String, int[]>();
                    int[] classCounts = count(state, Collections.singletonList(task), uuid, options, 0);
                    int[] gradeCounts = count(state, gradeTasks, uuid, options, 1);
                    JsonObject row = new JsonObject();
                    row.addProperty("class_use_count", classCounts[0]);
                    row.addProperty("class_right_count", classCounts[1]);
                    row.addProperty("grade_use_count", gradeCounts[0]);
                    row.addProperty("grade_right_count", gradeCounts[1]);
                    JsonArray select = new JsonArray();
                    // a choice question shows how often each option was chosen; true/false only right and wrong
                    if (question.get("type").getAsInt() == 1) {
                        TreeSet<String> letters = new TreeSet<String>(options.keySet());
                        letters.add(question.get("answer").getAsString());
                        for (String letter : letters) {
                            int[] counts = options.containsKey(letter) ? options.get(letter) : new int[2];
                            JsonObject option = new JsonObject();
                            option.addProperty("option", letter);
                            option.addProperty("class_count", counts[0]);
                            option.addProperty("grade_count", counts[1]);
                            option.addProperty("is_right", letter.equals(question.get("answer").getAsString()) ? 1 : 0);
                            select.add(option);
                        }
                    }
                    row.add("select", select);
                    list.add(row);
                }
                return Endpoints.listOf(list);
            }
        });

        server.route("guiding_new/guiding/statistics/student", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                Endpoints.schoolUser(state, request);
                JsonObject task = classTask(state, request);
                String studentId = request.require("student_id");
                if (SchoolState.find(roster(state, task.get("class_id").getAsInt()), "student_id", studentId) == null) {
                    throw new SchoolServer.Fail(404, "该学生不在本班");
                }
                JsonObject sheet = SchoolState.find(task.getAsJsonArray("answers"), "student_id", studentId);
                JsonArray list = new JsonArray();
                int number = 0;
                for (JsonElement element : task.getAsJsonArray("questions")) {
                    String uuid = element.getAsString();
                    JsonObject question = question(state, uuid);
                    String answer = sheet == null ? "" : answerOf(sheet, uuid);
                    JsonObject row = new JsonObject();
                    row.addProperty("number", ++number);
                    row.add("type", question.get("type"));
                    row.addProperty("answer", answer);
                    row.add("right_answer", question.get("answer"));
                    row.addProperty("is_right", isRight(state, uuid, answer) ? 1 : 0);
                    list.add(row);
                }
                return Endpoints.listOf(list);
            }
        });

        // ---------------------------------------------------------------- classroom

        server.route("lesson_new/list", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                Endpoints.schoolUser(state, request);
                int classId = Integer.parseInt(request.require("class_id"));
                int courseId = Integer.parseInt(request.require("course_id"));
                requireMenu(state, MENU_LESSON, classId, courseId);
                JsonArray list = new JsonArray();
                JsonArray lessons = state.array("lessons");
                for (int i = lessons.size() - 1; i >= 0; i--) {
                    JsonObject lesson = lessons.get(i).getAsJsonObject();
                    if (lesson.get("class_id").getAsInt() == classId && lesson.get("course_id").getAsInt() == courseId) {
                        JsonObject row = new JsonObject();
                        for (String key : new String[]{"lesson_id", "uuid", "title", "create_time"}) {
                            row.add(key, lesson.get(key));
                        }
                        row.addProperty("question_count", lesson.getAsJsonArray("questions").size());
                        list.add(row);
                    }
                }
                return Endpoints.listOf(list);
            }
        });

        server.route("lesson_new/details", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                Endpoints.schoolUser(state, request);
                JsonObject lesson = lesson(state, request);
                JsonObject data = new JsonObject();
                for (String key : new String[]{"summary", "record_key", "course_standard_ids"}) {
                    data.add(key, lesson.get(key));
                }
                return data;
            }
        });

        server.route("lesson_new/resource_list", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                Endpoints.schoolUser(state, request);
                List<String> ids = Arrays.asList(request.require("course_standard_ids").split(","));
                JsonArray list = new JsonArray();
                for (JsonElement element : state.array("lesson_resources")) {
                    if (ids.contains(element.getAsJsonObject().get("course_standard_id").getAsString())) {
                        list.add(element);
                    }
                }
                return Endpoints.listOf(list);
            }
        });

        server.route("lesson_new/sp_question_analysis", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                Endpoints.schoolUser(state, request);
                SpChart chart = new SpChart(state, lesson(state, request));
                JsonArray questions = new JsonArray();
                for (int j = 0; j < chart.uuids.size(); j++) {
                    JsonObject row = new JsonObject();
                    row.addProperty("uuid", chart.uuids.get(j));
                    row.addProperty("cpj_area_name", chart.questionArea(j));
                    row.addProperty("right_count", chart.right[j]);
                    row.addProperty("error_count", chart.answered[j] - chart.right[j]);
                    row.addProperty("waiver_count", chart.students.size() - chart.answered[j]);
                    questions.add(row);
                }
                JsonObject data = new JsonObject();
                data.add("questions", questions);
                return data;
            }
        });

        server.route("lesson_new/sp_student_analysis_app", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                Endpoints.schoolUser(state, request);
                SpChart chart = new SpChart(state, lesson(state, request));
                Map<String, JsonArray> areas = new LinkedHashMap<String, JsonArray>();
                for (String area : SpChart.STUDENT_AREAS) {
                    areas.put(area, new JsonArray());
                }
                for (int i = 0; i < chart.students.size(); i++) {
                    JsonObject student = new JsonObject();
                    student.add("student_id", chart.students.get(i).get("student_id"));
                    student.add("student_name", chart.students.get(i).get("student_name"));
                    areas.get(chart.studentArea(i)).add(student);
                }
                JsonArray list = new JsonArray();
                for (Map.Entry<String, JsonArray> area : areas.entrySet()) {
                    if (area.getValue().size() > 0) {
                        JsonObject row = new JsonObject();
                        row.addProperty("csi_area_name", area.getKey());
                        row.add("student", area.getValue());
                        list.add(row);
                    }
                }
                return Endpoints.listOf(list);
            }
        });
    }

    /**
     * The S-P chart of a lesson: the students who took part, right (1) or not per question, and Sato's caution
     * indices, which place a question or a student in one of four areas by its rate (at least half) and its
     * caution (below 0.5).
     */
    static class SpChart {
        static final String[] QUESTION_AREAS = {"A 良好型", "A' 异质型", "B 难题型", "B' 异常型"};
        static final String[] STUDENT_AREAS = {"A 学习稳定型", "A' 粗心型", "B 努力不足型", "B' 学习不稳定型"};

        final List<String> uuids = new ArrayList<String>();
        final List<JsonObject> students = new ArrayList<JsonObject>();
        final int[][] u;
        final int[] right;
        final int[] answered;
        final int[] score;

        SpChart(SchoolState state, JsonObject lesson) {
            for (JsonElement uuid : lesson.getAsJsonArray("questions")) {
                uuids.add(uuid.getAsString());
            }
            JsonObject answers = lesson.getAsJsonObject("answers");
            for (JsonElement element : roster(state, lesson.get("class_id").getAsInt())) {
                if (answers.has(element.getAsJsonObject().get("student_id").getAsString())) {
                    students.add(element.getAsJsonObject());
                }
            }
            u = new int[students.size()][uuids.size()];
            right = new int[uuids.size()];
            answered = new int[uuids.size()];
            score = new int[students.size()];
            for (int i = 0; i < students.size(); i++) {
                JsonObject sheet = answers.getAsJsonObject(students.get(i).get("student_id").getAsString());
                for (int j = 0; j < uuids.size(); j++) {
                    String answer = answerOf(sheet, uuids.get(j));
                    if (!answer.isEmpty()) {
                        answered[j]++;
                    }
                    if (isRight(state, uuids.get(j), answer)) {
                        u[i][j] = 1;
                        right[j]++;
                        score[i]++;
                    }
                }
            }
        }

        String questionArea(int j) {
            double[] totals = new double[students.size()];
            double[] marks = new double[students.size()];
            for (int i = 0; i < students.size(); i++) {
                totals[i] = score[i];
                marks[i] = u[i][j];
            }
            double rate = students.isEmpty() ? 0 : (double) right[j] / students.size();
            return QUESTION_AREAS[area(rate, caution(totals, marks, right[j]))];
        }

        String studentArea(int i) {
            double[] totals = new double[uuids.size()];
            double[] marks = new double[uuids.size()];
            for (int j = 0; j < uuids.size(); j++) {
                totals[j] = right[j];
                marks[j] = u[i][j];
            }
            double rate = uuids.isEmpty() ? 0 : (double) score[i] / uuids.size();
            return STUDENT_AREAS[area(rate, caution(totals, marks, score[i]))];
        }

        static int area(double rate, double caution) {
            return (rate >= 0.5 ? 0 : 2) + (caution < 0.5 ? 0 : 1);
        }

        /**
         * Sato's caution index: how far the pattern of marks departs from the ideal one, in which the k right
         * marks fall on the k largest totals. 0 for the ideal pattern.
         */
        static double caution(double[] totals, double[] marks, int k) {
            Double[] sorted = new Double[totals.length];
            double mean = 0;
            double got = 0;
            for (int n = 0; n < totals.length; n++) {
                sorted[n] = totals[n];
                mean += totals[n];
                got += marks[n] * totals[n];
            }
            if (totals.length == 0) {
                return 0;
            }
            mean /= totals.length;
            Arrays.sort(sorted, Collections.<Double>reverseOrder());
            double ideal = 0;
            for (int n = 0; n < k; n++) {
                ideal += sorted[n];
            }
            double range = ideal - k * mean;
            return Math.abs(range) < 1e-9 ? 0 : (ideal - got) / range;
        }
    }

    /** The classes and courses that the items of a teaching menu entry give the teacher ("class_id=..&course_id=.."). */
    static void requireMenu(SchoolState state, int menuId, int classId, int courseId) {
        for (JsonElement element : state.data.getAsJsonObject("teach_menu").getAsJsonArray("menu")) {
            JsonObject menu = element.getAsJsonObject();
            if (menu.get("menu_id").getAsInt() != menuId) {
                continue;
            }
            for (JsonElement item : menu.getAsJsonArray("item_list")) {
                Map<String, String> params = new LinkedHashMap<String, String>();
                for (String pair : item.getAsJsonObject().get("parameter").getAsString().split("&")) {
                    String[] kv = pair.split("=", 2);
                    params.put(kv[0], kv.length > 1 ? kv[1] : "");
                }
                if (String.valueOf(classId).equals(params.get("class_id"))
                        && (courseId < 0 || String.valueOf(courseId).equals(params.get("course_id")))) {
                    return;
                }
            }
        }
        throw new SchoolServer.Fail(400, "您没有该班级的权限");
    }

    /** The students of a class in roster order, numbered from 1 where the seed gives no number. */
    static JsonArray roster(SchoolState state, int classId) {
        JsonArray list = new JsonArray();
        for (JsonElement element : state.array("students")) {
            JsonObject student = element.getAsJsonObject();
            if (student.get("class_id").getAsInt() != classId) {
                continue;
            }
            JsonObject row = new JsonObject();
            row.add("student_id", student.get("student_id"));
            row.addProperty("sequence_no", student.has("sequence_no")
                    ? student.get("sequence_no").getAsString() : String.valueOf(list.size() + 1));
            row.add("student_name", student.get("student_name"));
            list.add(row);
        }
        return list;
    }

    static int gradeOf(SchoolState state, int classId) {
        for (JsonElement grade : state.array("grades")) {
            for (JsonElement c : grade.getAsJsonObject().getAsJsonArray("classes")) {
                if (c.getAsJsonObject().get("class_id").getAsInt() == classId) {
                    return grade.getAsJsonObject().get("grade_id").getAsInt();
                }
            }
        }
        return -1;
    }

    static JsonObject homework(SchoolState state, String id) {
        JsonObject work = SchoolState.find(state.array("homeworks"), "id", id);
        if (work == null) {
            throw new SchoolServer.Fail(404, "作业不存在");
        }
        return work;
    }

    static JsonObject curricula(SchoolState state, String id) {
        JsonObject curricula = SchoolState.find(state.array("guiding_curricula"), "id", id);
        if (curricula == null) {
            throw new SchoolServer.Fail(404, "导学案不存在");
        }
        return curricula;
    }

    static JsonObject task(SchoolState state, String curriculaId, int classId) {
        for (JsonElement element : state.array("guiding_tasks")) {
            JsonObject task = element.getAsJsonObject();
            if (task.get("curricula_id").getAsString().equals(curriculaId) && task.get("class_id").getAsInt() == classId) {
                return task;
            }
        }
        return null;
    }

    /** The guiding task that the request's curricula_id and class_id name, for a class of the teacher's. */
    static JsonObject classTask(SchoolState state, SchoolServer.Request request) {
        String curriculaId = request.require("curricula_id");
        int classId = Integer.parseInt(request.require("class_id"));
        requireMenu(state, MENU_GUIDING, classId, -1);
        JsonObject task = task(state, curriculaId, classId);
        if (task == null) {
            throw new SchoolServer.Fail(404, "该班级未布置此导学案");
        }
        return task;
    }

    /** The lesson of the request's lesson_id, in a class of the teacher's. */
    static JsonObject lesson(SchoolState state, SchoolServer.Request request) {
        JsonObject lesson = SchoolState.find(state.array("lessons"), "lesson_id", request.require("lesson_id"));
        if (lesson == null) {
            throw new SchoolServer.Fail(404, "课堂不存在");
        }
        requireMenu(state, MENU_LESSON, lesson.get("class_id").getAsInt(), lesson.get("course_id").getAsInt());
        return lesson;
    }

    static JsonObject question(SchoolState state, String uuid) {
        JsonObject question = SchoolState.find(state.array("question_bank"), "uuid", uuid);
        if (question == null) {
            throw new SchoolServer.Fail(404, "题目不存在");
        }
        return question;
    }

    static JsonArray questions(SchoolState state, JsonArray uuids) {
        JsonArray list = new JsonArray();
        for (JsonElement uuid : uuids) {
            list.add(question(state, uuid.getAsString()));
        }
        return list;
    }

    static boolean isRight(SchoolState state, String uuid, String answer) {
        return !answer.isEmpty() && answer.equalsIgnoreCase(question(state, uuid).get("answer").getAsString());
    }

    /** A student's answer in an answer sheet ({"answers":{uuid: answer}} or {uuid: answer}), "" for none. */
    static String answerOf(JsonObject sheet, String uuid) {
        JsonObject answers = sheet.has("answers") ? sheet.getAsJsonObject("answers") : sheet;
        return answers.has(uuid) ? answers.get(uuid).getAsString().trim() : "";
    }

    /** How many answered the question and how many right in the tasks; each chosen option counted at index slot. */
    static int[] count(SchoolState state, List<JsonObject> tasks, String uuid, Map<String, int[]> options, int slot) {
        int[] counts = new int[2];
        for (JsonObject task : tasks) {
            for (JsonElement element : task.getAsJsonArray("answers")) {
                String answer = answerOf(element.getAsJsonObject(), uuid);
                if (answer.isEmpty()) {
                    continue;
                }
                counts[0]++;
                if (isRight(state, uuid, answer)) {
                    counts[1]++;
                }
                if (!options.containsKey(answer)) {
                    options.put(answer, new int[2]);
                }
                options.get(answer)[slot]++;
            }
        }
        return counts;
    }

    static String string(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }
}
