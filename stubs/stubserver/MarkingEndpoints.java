package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The stand-in server's endpoints for exam marking: the papers of a grade, a paper's progress, a
 * teacher's marking tasks, the students' answer pictures and the marks.
 * <p>
 * Seed keys:
 * <ul>
 * <li>"exam_papers": [{exam_paper_id, exam_paper_name, grade_id, course_id, status (0 marking not started,
 * 1 marking, 2 marking ended), student_ids (in marking order),
 * subjects [{name, type, questions [{id, number, name, question_type, score, markers (teachers' user_ids),
 * child [{id, name, score}] (sub-questions, marked one by one)}]}]}].</li>
 * <li>"exam_marks": [{exam_paper_id, question_id, student_id, score, child_scores, postil_pic (the annotated
 * picture), teacher_id}], one per student and question marked.</li>
 * </ul>
 * Each student's answer sheet is a picture stored at start and served back. A marker's task is every student of
 * each question he marks, while the paper's marking is on; the home feed lists the papers he still has to mark
 * ({@link #feedTasks}). The last mark of a paper ends its marking.
 */
class MarkingEndpoints {

    static void register(final SchoolServer server) {
        final SchoolState state = server.state;
        final JsonObject sheets = storeAnswerSheets(server);

        server.route("marking_new/exam_paper_list", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                Endpoints.schoolUser(state, request);
                String gradeId = request.require("grade_id");
                int courseId = request.intParam("course_id", 0);
                JsonArray list = new JsonArray();
                synchronized (state) {
                    for (JsonElement p : state.array("exam_papers")) {
                        JsonObject paper = p.getAsJsonObject();
                        if (paper.get("grade_id").getAsString().equals(gradeId)
                                && (courseId == 0 || paper.get("course_id").getAsInt() == courseId)) {
                            JsonObject row = new JsonObject();
                            row.addProperty("exam_paper_id", paper.get("exam_paper_id").getAsString());
                            row.add("exam_paper_name", paper.get("exam_paper_name"));
                            row.addProperty("count", String.valueOf(paper.getAsJsonArray("student_ids").size()));
                            list.add(row);
                        }
                    }
                }
                return Endpoints.listOf(list);
            }
        });

        // Per subject part: its questions with the papers to mark, the papers marked and the markers.
        server.route("marking_new/question_detail", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                Endpoints.schoolUser(state, request);
                JsonArray subjects = new JsonArray();
                synchronized (state) {
                    JsonObject paper = paper(state, request.require("exam_paper_id"));
                    int papers = paper.getAsJsonArray("student_ids").size();
                    for (JsonElement s : paper.getAsJsonArray("subjects")) {
                        JsonObject subject = s.getAsJsonObject();
                        JsonArray items = new JsonArray();
                        int marked = 0;
                        for (JsonElement q : subject.getAsJsonArray("questions")) {
                            JsonObject question = q.getAsJsonObject();
                            JsonArray teachers = new JsonArray();
                            for (JsonElement id : question.getAsJsonArray("markers")) {
                                JsonObject teacher = Endpoints.teacher(state, id.getAsString());
                                JsonObject row = new JsonObject();
                                row.add("name", teacher.get("name"));
                                row.add("avatar", teacher.get("avatar"));
                                teachers.add(row);
                            }
                            JsonObject item = new JsonObject();
                            item.add("id", question.get("id"));
                            item.add("number", question.get("number"));
                            item.addProperty("is_choose", 0);
                            item.addProperty("count", papers);
                            item.addProperty("marking_count", markedCount(state, paper, question));
                            item.add("marking_teacher", teachers);
                            items.add(item);
                            marked += markedCount(state, paper, question);
                        }
                        JsonObject group = new JsonObject();
                        group.add("group", new JsonArray());
                        JsonObject row = new JsonObject();
                        row.add("name", subject.get("name"));
                        row.add("type", subject.get("type"));
                        row.addProperty("mode", 0);
                        row.addProperty("is_addition", 0);
                        row.addProperty("count", items.size());
                        row.addProperty("marking_count", marked);
                        row.add("marking_teacher", new JsonArray());
                        row.add("item", items);
                        row.add("question_group", group);
                        subjects.add(row);
                    }
                }
                JsonObject data = new JsonObject();
                data.add("subject", subjects);
                return data;
            }
        });

        // The teacher's task in a paper: his questions (the one being marked has select 1), the student whose paper
        // is shown and the counts of his task. id 0 takes his first question with papers left; no student_id (or
        // no type) the question's first paper left; type "0"/"1" the paper after/before student_id.
        server.route("marking_new/task", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                JsonObject viewer = Endpoints.schoolUser(state, request);
                int me = viewer.get("user_id").getAsInt();
                synchronized (state) {
                    JsonObject paper = markingPaper(state, request.require("exam_paper_id"));
                    List<JsonObject> mine = questionsOf(paper, me);
                    JsonObject data = new JsonObject();
                    JsonArray list = new JsonArray();
                    data.add("list", list);
                    if (mine.isEmpty()) {
                        data.addProperty("is_read", 0);
                        data.addProperty("have_read", 0);
                        return data;
                    }
                    JsonObject current = null;
                    int questionId = request.intParam("id", 0);
                    for (JsonObject question : mine) {
                        if (questionId == 0 ? current == null && firstLeft(state, paper, question) >= 0
                                : question.get("id").getAsInt() == questionId) {
                            current = question;
                        }
                    }
                    if (current == null && questionId != 0) {
                        throw new SchoolServer.Fail(400, "您不是该题的阅卷老师");
                    }
                    if (current == null) {
                        current = mine.get(0);
                    }
                    JsonArray students = paper.getAsJsonArray("student_ids");
                    int index = indexOf(students, request.param("student_id"));
                    String type = request.param("type");
                    if (index >= 0 && "0".equals(type)) {
                        index = Math.min(index + 1, students.size() - 1);
                    } else if (index >= 0 && "1".equals(type)) {
                        index = Math.max(index - 1, 0);
                    } else if (firstLeft(state, paper, current) >= 0 || index < 0) {
                        index = Math.max(firstLeft(state, paper, current), 0);
                    }
                    String studentId = students.get(index).getAsString();
                    int total = 0;
                    int marked = 0;
                    for (JsonObject question : mine) {
                        total += students.size();
                        marked += markedCount(state, paper, question);
                        JsonObject mark = mark(state, paper, question, studentId);
                        JsonObject row = new JsonObject();
                        row.add("id", question.get("id"));
                        row.add("name", question.get("name"));
                        row.addProperty("select", question == current ? 1 : 0);
                        row.add("question_type", question.get("question_type"));
                        row.addProperty("is_choose", 0);
                        row.addProperty("optional_number", 0);
                        row.add("score", question.get("score"));
                        row.addProperty("student_score", question == current && mark != null ? mark.get("score").getAsString() : "");
                        JsonArray children = new JsonArray();
                        JsonArray childMarks = mark == null ? new JsonArray() : mark.getAsJsonArray("child_scores");
                        for (int i = 0; i < question.getAsJsonArray("child").size(); i++) {
                            JsonObject child = question.getAsJsonArray("child").get(i).getAsJsonObject().deepCopy();
                            child.addProperty("student_score", question == current && i < childMarks.size()
                                    ? childMarks.get(i).getAsString() : "");
                            child.add("child", new JsonArray());
                            children.add(child);
                        }
                        row.add("child", children);
                        list.add(row);
                    }
                    data.addProperty("student_id", Integer.parseInt(studentId));
                    data.addProperty("is_read", total);
                    data.addProperty("have_read", marked);
                    data.addProperty("exist_last", index > 0 ? 1 : 0);
                    data.addProperty("exist_next", index < students.size() - 1 ? 1 : 0);
                    return data;
                }
            }
        });

        server.route("marking_new/student_answer", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                Endpoints.schoolUser(state, request);
                synchronized (state) {
                    JsonObject paper = paper(state, request.require("exam_paper_id"));
                    JsonObject question = question(paper, request.require("id"));
                    String studentId = paperStudent(paper, request.require("student_id"));
                    JsonObject mark = mark(state, paper, question, studentId);
                    JsonObject data = new JsonObject();
                    data.add("subject_answer_pic", sheets.get(studentId));
                    data.addProperty("postil_pic", mark == null ? "" : mark.get("postil_pic").getAsString());
                    return data;
                }
            }
        });

        // score: the question's score, or its sub-questions' scores joined with commas, each from 0 to its full
        // score. Answers is_completed 0 (papers of this question left), 2 (this question done, others of the
        // teacher's left), 1 (the teacher's task done) or 3 (every paper of the exam marked).
        server.route("marking_new/marking_answer", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                JsonObject viewer = Endpoints.schoolUser(state, request);
                int me = viewer.get("user_id").getAsInt();
                String score = request.param("score") == null ? "" : request.param("score").trim();
                if (score.length() == 0) {
                    throw new SchoolServer.Fail(400, "请输入分数");
                }
                synchronized (state) {
                    JsonObject paper = markingPaper(state, request.require("exam_paper_id"));
                    JsonObject question = question(paper, request.require("id"));
                    String studentId = paperStudent(paper, request.require("student_id"));
                    if (!contains(question.getAsJsonArray("markers"), me)) {
                        throw new SchoolServer.Fail(400, "您不是该题的阅卷老师");
                    }
                    JsonArray children = question.getAsJsonArray("child");
                    String[] parts = score.split(",");
                    if (children.size() > 1 ? parts.length != children.size() : parts.length != 1) {
                        throw new SchoolServer.Fail(400, "分数与小题数不符");
                    }
                    JsonArray childScores = new JsonArray();
                    BigDecimal sum = BigDecimal.ZERO;
                    for (int i = 0; i < parts.length; i++) {
                        String full = children.size() > 1 ? children.get(i).getAsJsonObject().get("score").getAsString()
                                : question.get("score").getAsString();
                        BigDecimal value = number(parts[i]);
                        if (value.signum() < 0 || value.compareTo(new BigDecimal(full)) > 0) {
                            throw new SchoolServer.Fail(400, "分数不能超过该题满分" + full + "分");
                        }
                        sum = sum.add(value);
                        if (children.size() > 1) {
                            childScores.add(text(value));
                        }
                    }
                    JsonObject mark = mark(state, paper, question, studentId);
                    if (mark == null) {
                        mark = new JsonObject();
                        mark.add("exam_paper_id", paper.get("exam_paper_id"));
                        mark.add("question_id", question.get("id"));
                        mark.addProperty("student_id", Integer.parseInt(studentId));
                        state.array("exam_marks").add(mark);
                    }
                    mark.addProperty("score", text(sum));
                    mark.add("child_scores", childScores);
                    mark.addProperty("postil_pic", request.param("postil_pic") == null ? "" : request.param("postil_pic"));
                    mark.addProperty("teacher_id", me);
                    int completed;
                    if (paperLeft(state, paper) == 0) {
                        paper.addProperty("status", 2);
                        completed = 3;
                    } else if (firstLeft(state, paper, question) >= 0) {
                        completed = 0;
                    } else if (taskLeft(state, paper, me)) {
                        completed = 2;
                    } else {
                        completed = 1;
                    }
                    JsonObject data = new JsonObject();
                    data.addProperty("is_completed", completed);
                    return data;
                }
            }
        });
    }

    /**
     * The home feed's marking tasks of the teacher: one per paper with papers left to mark in his questions,
     * {create, detail: "{exam_paper_id, name}"} (the detail as JSON text, as the feed sends it).
     */
    static JsonArray feedTasks(SchoolState state, JsonObject viewer) {
        int me = viewer.get("user_id").getAsInt();
        JsonArray tasks = new JsonArray();
        synchronized (state) {
            for (JsonElement p : state.array("exam_papers")) {
                JsonObject paper = p.getAsJsonObject();
                if (paper.get("status").getAsInt() == 1 && taskLeft(state, paper, me)) {
                    JsonObject detail = new JsonObject();
                    detail.add("exam_paper_id", paper.get("exam_paper_id"));
                    detail.add("name", paper.get("exam_paper_name"));
                    JsonObject task = new JsonObject();
                    task.addProperty("create", System.currentTimeMillis() / 1000);
                    task.addProperty("detail", detail.toString());
                    tasks.add(task);
                }
            }
        }
        return tasks;
    }

    /** Stores a picture of each student's answer sheet; student_id -> its address. */
    private static JsonObject storeAnswerSheets(SchoolServer server) {
        JsonObject sheets = new JsonObject();
        for (JsonElement p : server.state.array("exam_papers")) {
            for (JsonElement s : p.getAsJsonObject().getAsJsonArray("student_ids")) {
                if (!sheets.has(s.getAsString())) {
                    sheets.addProperty(s.getAsString(), server.store("answer-" + s.getAsString() + ".png", sheet(s.getAsInt())));
                }
            }
        }
        return sheets;
    }

    /** A plain answer sheet: ruled lines with a few strokes of handwriting, different for each student. */
    private static byte[] sheet(int studentId) {
        BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 300, 200);
        g.setColor(Color.LIGHT_GRAY);
        for (int y = 40; y < 200; y += 40) {
            g.drawLine(10, y, 290, y);
        }
        g.setColor(Color.DARK_GRAY);
        for (int i = 0; i < 4; i++) {
            int x = 20 + (studentId * 37 + i * 61) % 240;
            g.drawLine(x, 30 + i * 40, x + 30, 20 + i * 40);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static JsonObject paper(SchoolState state, String id) {
        JsonObject paper = SchoolState.find(state.array("exam_papers"), "exam_paper_id", id);
        if (paper == null) {
            throw new SchoolServer.Fail(404, "没有该试卷");
        }
        return paper;
    }

    /** A paper whose marking is on. */
    private static JsonObject markingPaper(SchoolState state, String id) {
        JsonObject paper = paper(state, id);
        if (paper.get("status").getAsInt() != 1) {
            throw new SchoolServer.Fail(400, paper.get("status").getAsInt() == 0 ? "阅卷尚未开始" : "本场阅卷已结束");
        }
        return paper;
    }

    private static JsonObject question(JsonObject paper, String id) {
        for (JsonElement s : paper.getAsJsonArray("subjects")) {
            JsonObject question = SchoolState.find(s.getAsJsonObject().getAsJsonArray("questions"), "id", id);
            if (question != null) {
                return question;
            }
        }
        throw new SchoolServer.Fail(404, "没有该题");
    }

    private static String paperStudent(JsonObject paper, String studentId) {
        if (indexOf(paper.getAsJsonArray("student_ids"), studentId) < 0) {
            throw new SchoolServer.Fail(404, "没有该学生的答卷");
        }
        return studentId;
    }

    private static List<JsonObject> questionsOf(JsonObject paper, int teacher) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement s : paper.getAsJsonArray("subjects")) {
            for (JsonElement q : s.getAsJsonObject().getAsJsonArray("questions")) {
                if (contains(q.getAsJsonObject().getAsJsonArray("markers"), teacher)) {
                    found.add(q.getAsJsonObject());
                }
            }
        }
        return found;
    }

    private static JsonObject mark(SchoolState state, JsonObject paper, JsonObject question, String studentId) {
        for (JsonElement m : state.array("exam_marks")) {
            JsonObject mark = m.getAsJsonObject();
            if (mark.get("exam_paper_id").getAsInt() == paper.get("exam_paper_id").getAsInt()
                    && mark.get("question_id").getAsInt() == question.get("id").getAsInt()
                    && mark.get("student_id").getAsString().equals(studentId)) {
                return mark;
            }
        }
        return null;
    }

    private static int markedCount(SchoolState state, JsonObject paper, JsonObject question) {
        int count = 0;
        for (JsonElement s : paper.getAsJsonArray("student_ids")) {
            if (mark(state, paper, question, s.getAsString()) != null) {
                count++;
            }
        }
        return count;
    }

    /** The index of the question's first paper not marked yet, or -1. */
    private static int firstLeft(SchoolState state, JsonObject paper, JsonObject question) {
        JsonArray students = paper.getAsJsonArray("student_ids");
        for (int i = 0; i < students.size(); i++) {
            if (mark(state, paper, question, students.get(i).getAsString()) == null) {
                return i;
            }
        }
        return -1;
    }

    private static boolean taskLeft(SchoolState state, JsonObject paper, int teacher) {
        for (JsonObject question : questionsOf(paper, teacher)) {
            if (firstLeft(state, paper, question) >= 0) {
                return true;
            }
        }
        return false;
    }

    /** The papers of every question not marked yet. */
    private static int paperLeft(SchoolState state, JsonObject paper) {
        int left = 0;
        for (JsonElement s : paper.getAsJsonArray("subjects")) {
            for (JsonElement q : s.getAsJsonObject().getAsJsonArray("questions")) {
                left += paper.getAsJsonArray("student_ids").size() - markedCount(state, paper, q.getAsJsonObject());
            }
        }
        return left;
    }

    private static int indexOf(JsonArray array, String value) {
        for (int i = 0; i < array.size(); i++) {
            if (array.get(i).getAsString().equals(value)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean contains(JsonArray array, int value) {
        return indexOf(array, String.valueOf(value)) >= 0;
    }

    private static BigDecimal number(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            throw new SchoolServer.Fail(400, "分数格式错误");
        }
    }

    /** A score as the app writes it: "8.0" is "8", "3.50" is "3.5". */
    private static String text(BigDecimal value) {
        BigDecimal plain = value.stripTrailingZeros();
        return plain.scale() < 0 ? plain.setScale(0).toPlainString() : plain.toPlainString();
    }
}
