/*
 * Drives the app's marking screens end to end against the test server by taps and touch events,
 * then checks what the screens show and what the server's state holds afterwards. Each test logs
 * in first, which sets the home field that feed and openManageItem read. It then walks from the
 * home feed's task through the task list to the marking screen, and openMark waits for the paper
 * to load before any tap. Results are read straight from server.state(): mark finds a stored mark
 * by question and student, and question lets a test change the seeded paper before or during
 * marking. Waits go through waitUntil, because loads and commits finish asynchronously.
 */
package cn.alvarel.alvarel2bv3.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static cn.alvarel.alvarel2bv3.jobs.ClassTest.fragment;
import static cn.alvarel.alvarel2bv3.jobs.ClassTest.hasRows;
import static cn.alvarel.alvarel2bv3.jobs.ClassTest.layout;
import static cn.alvarel.alvarel2bv3.jobs.ClassTest.row;
import static cn.alvarel.alvarel2bv3.jobs.ClassTest.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import cn.alvarel.alvarel2bv3.AppTestCase;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.IndexActivity_;
import cn.alvarel.alvarel2bv3.activity.LianxiPiZhuActivity_;
import cn.alvarel.alvarel2bv3.activity.YueJuanJobListActivity_;
import cn.alvarel.alvarel2bv3.activity.YueJuanMarkActivity_;
import cn.alvarel.alvarel2bv3.activity.YuejuanListActivity_;
import cn.alvarel.alvarel2bv3.activity.YuejuanXiangqingActivity_;
import cn.alvarel.alvarel2bv3.fragment.ManagerFragment;
import cn.alvarel.alvarel2bv3.widget.MyKeyboardView;
import cn.alvarel.alvarel2bv3.widget.canvasview.PinchZoomCanvasView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The exam papers of a grade with their marking progress (management menu), and marking from the home
 * feed's task: the task list, a student's answer picture, a score from the grid, the keyboard or the sub-question
 * pages, an annotation, the commit and the next student.
 */
public class MarkingTest extends AppTestCase {

    /**
     * The logged-in home screen, set by loginToHome in each test; feed() and openManageItem read
     * it, so they only work after a login.
     */
    private IndexActivity_ home;

    @Test
    public void examPapersOfAGradeShowTheirMarkingProgress() {
        home = loginToHome();
        // Group 105's item named 阅卷 in the management tab opens the list of exam papers.
        openManageItem(105, "阅卷");
        YuejuanListActivity_ papers = next(YuejuanListActivity_.class);
        // rows waits for exactly the one paper the seed holds before its row is read.
        RecyclerView list = rows(papers, R.id.yuejuan_list_rv, 1);
        assertEquals(Arrays.asList("一年级语文期中考试", "共2份试卷"), texts(row(list, 0).itemView));
        row(list, 0).itemView.performClick();

        YuejuanXiangqingActivity_ progress = next(YuejuanXiangqingActivity_.class);
        // Four rows: the paper's header, then one row per subject. Row 2 lists questions 2 and 3
        // with their share marked and their markers. Row 3 shows question 4 at 50.00%, one of its
        // 2 papers.
        RecyclerView subjects = rows(progress, R.id.yuejuan_xiangqing_rv, 4);
        assertEquals(Arrays.asList("一年级语文期中考试", "共2份试卷"), texts(row(subjects, 0).itemView));
        assertEquals(Arrays.asList("二、阅读", "共2题", "2、", "0%", "张老师", "王老师", "3、", "0%", "张老师"),
                texts(row(subjects, 2).itemView));
        assertEquals(Arrays.asList("三、作文", "共1题", "4、", "50.00%", "王老师"), texts(row(subjects, 3).itemView));
    }

    @Test
    public void aTaskOfTheHomeFeedIsMarkedWithTheGridAnAnnotationAndACommit() throws Exception {
        startMarking();
        final YueJuanJobListActivity_ tasks = openFeedTask();
        // Three questions make up the teacher's task; with two students that is 6 papers to mark,
        // none marked yet.
        RecyclerView questions = rows(tasks, R.id.yuejuan_job_rv, 3);
        assertEquals("应阅 6 份    已阅 0 份", text(tasks, R.id.yuejuan_job_count));
        assertEquals(Arrays.asList("第2题", "满分10分"), texts(row(questions, 1).itemView));
        row(questions, 1).itemView.performClick();

        final YueJuanMarkActivity_ mark = openMark();
        assertEquals("第2题", text(mark, R.id.tvNum));
        assertAnswerShown(mark);
        // The score grid has 12 cells counting down from the full score of 10, so cell 2 is 8 and
        // the header reads 8 of 10.
        RecyclerView grid = rows(mark, R.id.rlvTwelve, 12);
        assertEquals(Arrays.asList("10", "9", "8"), texts(grid).subList(0, 3));
        row(grid, 2).itemView.performClick();
        assertEquals("得分 8 分 / 满分 10 分", text(mark, R.id.tvScore));

        mark.findViewById(R.id.imgPiZhu).performClick();
        LianxiPiZhuActivity_ note = next(LianxiPiZhuActivity_.class);
        assertAnswerShownIn((PinchZoomCanvasView) note.findViewById(R.id.canvas_view));
        note.findViewById(R.id.pen_layout).performClick();
        stroke(note.findViewById(R.id.canvas_view));
        note.findViewById(R.id.finish).performClick();
        // The annotation screen ends with result code 2. Robolectric does not deliver it to the
        // marking screen, so it is handed over with the note screen's result intent; the commit
        // below then uploads the annotated picture that postil_pic shows.
        assertEquals(2, shadowOf(note).getResultCode());
        shadowOf(mark).receiveResult(new Intent(mark, LianxiPiZhuActivity_.class), 2, shadowOf(note).getResultIntent());

        // Committing moves to the next student's paper; tvHaveMark turns to 1 once the commit has
        // gone through.
        mark.findViewById(R.id.tvCommit).performClick();
        waitUntil("the next paper", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(mark, R.id.tvHaveMark).equals("1");
            }
        });
        // The mark of question 102 for student 9001 in the server's state, holding the 8 chosen
        // from the grid.
        JsonObject stored = mark(102, 9001);
        assertEquals("8", stored.get("score").getAsString());
        // the annotated picture, uploaded; not the answer sheet
        assertTrue(stored.get("postil_pic").getAsString().startsWith("files/"));
        assertFalse(stored.get("postil_pic").getAsString().contains("answer-"));
        // The next paper starts at the full score of 10, not at the 8 of the previous one.
        assertEquals("得分 10 分 / 满分 10 分", text(mark, R.id.tvScore));
        // The task list still open behind the marking screen refreshes its count to 1 marked of 6.
        waitUntil("the task counts", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(tasks, R.id.yuejuan_job_count).equals("应阅 6 份    已阅 1 份");
            }
        });

        // back to the marked paper: its score is shown, and committed again as it is
        mark.findViewById(R.id.tvPrevious).performClick();
        waitForScore(mark, "得分 8 分 / 满分 10 分");
        mark.findViewById(R.id.tvCommit).performClick();
        // Committing the revisited paper moves on to the next one at full score again, while the
        // stored mark keeps its 8.
        waitForScore(mark, "得分 10 分 / 满分 10 分");
        assertEquals("8", mark(102, 9001).get("score").getAsString());
    }

    /**
     * Waits until the score header reads exactly score, e.g. 得分 8 分 / 满分 10 分 after going back.
     */
    private void waitForScore(final YueJuanMarkActivity_ mark, final String score) {
        waitUntil(score, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(mark, R.id.tvScore).equals(score);
            }
        });
    }

    @Test
    public void theKeyboardTakesAScoreUpToTheFullScoreAndNoneIsRefused() {
        startMarking();
        YueJuanJobListActivity_ tasks = openFeedTask();
        // Row 2 is the question with a full score of 20, which the keyboard field shows at first.
        row(rows(tasks, R.id.yuejuan_job_rv, 3), 2).itemView.performClick();
        final YueJuanMarkActivity_ mark = openMark();
        assertEquals(View.VISIBLE, mark.findViewById(R.id.rl_input_layout).getVisibility());
        assertEquals("20", text(mark, R.id.inputScore));
        mark.findViewById(R.id.inputScore).performClick();
        assertEquals(View.VISIBLE, mark.findViewById(R.id.hideKeyLayout).getVisibility());

        MyKeyboardView keyboard = (MyKeyboardView) mark.findViewById(R.id.view_keyboard);
        // Two deletes empty the field of 20. Committing then only shows the enter-a-score toast,
        // and the unchanged request count proves nothing was sent.
        press(keyboard, "删除", "删除");
        int requests = server.requestCount();
        mark.findViewById(R.id.hide_tvCommit).performClick();
        assertEquals("请输入分数", ShadowToast.getTextOfLatestToast());
        assertEquals(requests, server.requestCount());

        // From the empty field, 2 then 5 makes 25, above the full score of 20: the app toasts and
        // the field reads 20 again, not 2 or 25.
        press(keyboard, "2", "5");
        assertEquals("不能超过该题总分!", ShadowToast.getTextOfLatestToast());
        assertEquals("20", text(mark, R.id.inputScore));
        // Clearing the 20 and typing 1, 5, '.', 5 gives 15.5, which is under the limit and is
        // stored by the server as the string 15.5.
        press(keyboard, "删除", "删除", "1", "5", ".", "5");
        assertEquals("15.5", text(mark, R.id.inputScore));
        mark.findViewById(R.id.hide_tvCommit).performClick();
        waitUntil("the mark", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mark(103, 9001) != null;
            }
        });
        assertEquals("15.5", mark(103, 9001).get("score").getAsString());
    }

    @Test
    public void aHalfPointFullScoreIsTakenWithTheKeyboard() {
        startMarking();
        // Question 102's full score becomes 8.5 in the server's state before the task list opens.
        // With that half-point full score the screen offers the keyboard and hides the 12-cell
        // grid that the full score of 10 gets.
        question(102).addProperty("score", "8.5");
        YueJuanJobListActivity_ tasks = openFeedTask();
        row(rows(tasks, R.id.yuejuan_job_rv, 3), 1).itemView.performClick();
        YueJuanMarkActivity_ mark = openMark();
        assertEquals("第2题", text(mark, R.id.tvNum));
        assertEquals(View.VISIBLE, mark.findViewById(R.id.rl_input_layout).getVisibility());
        assertEquals(View.GONE, mark.findViewById(R.id.rlvTwelve).getVisibility());
    }

    @Test
    public void subQuestionsAreMarkedRightWrongOrWithAScoreOnTheirPage() {
        startMarking();
        YueJuanJobListActivity_ tasks = openFeedTask();
        row(rows(tasks, R.id.yuejuan_job_rv, 3), 0).itemView.performClick();
        final YueJuanMarkActivity_ mark = openMark();
        // Question 101 starts at its full score of 6: three sub-questions worth 2 each, as the
        // page's rows show.
        assertEquals("得分 6 分 / 满分 6 分", text(mark, R.id.tvScore));
        RecyclerView page = rows(mark, R.id.yuejuan_vp_rv, 3);
        // Wrong on sub-question 2 drops its 2 points, so 6 - 2 = 4, and its row shows 0/2分.
        row(page, 1).itemView.findViewById(R.id.item_yuejuan_vp_wrong).performClick();
        assertEquals("得分 4 分 / 满分 6 分", text(mark, R.id.tvScore));
        assertEquals(Arrays.asList("2", "0/2分", "对", "错"), texts(row(page, 1).itemView));

        // Tapping the third sub-question's score opens a popup of half-point steps from 0 to its 2
        // points. The popup is taken from the application's latest PopupWindow and laid out so its
        // rows exist.
        row(page, 2).itemView.findViewById(R.id.item_yuejuan_vp_num).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView scores = (RecyclerView) popup.getContentView().findViewById(R.id.rlvPopSocre);
        layout(scores);
        assertEquals(Arrays.asList("0分", "0.5分", "1分", "1.5分", "2分"), texts(scores));
        // Cell 3 is 1.5, so the total becomes 2 + 0 + 1.5 = 3.5.
        row(scores, 3).itemView.performClick();
        assertEquals("得分 3.5 分 / 满分 6 分", text(mark, R.id.tvScore));

        mark.findViewById(R.id.tvCommit).performClick();
        waitUntil("the mark", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mark(101, 9001) != null;
            }
        });
        assertEquals("3.5", mark(101, 9001).get("score").getAsString());
        // child_scores keeps one string per sub-question, in page order.
        assertEquals("[\"2\",\"0\",\"1.5\"]", mark(101, 9001).get("child_scores").toString());
    }

    @Test
    public void aMarkOfATeacherNoLongerMarkingTheQuestionIsRefused() {
        startMarking();
        YueJuanJobListActivity_ tasks = openFeedTask();
        row(rows(tasks, R.id.yuejuan_job_rv, 3), 1).itemView.performClick();
        YueJuanMarkActivity_ mark = openMark();
        // The first marker of question 102 is removed after the paper has loaded, so only the
        // server's check at commit time can catch it: it refuses with a toast and stores no mark.
        question(102).getAsJsonArray("markers").remove(0);
        mark.findViewById(R.id.tvCommit).performClick();
        waitUntil("the refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "您不是该题的阅卷老师".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertNull(mark(102, 9001));
    }

    @Test
    public void theLastPaperEndsTheMarkingAndItsTaskLeavesTheFeed() {
        startMarking();
        // Seeds a mark of 1 for every question and student pair that has none, except question 102
        // for student 9002, so one paper is left in the whole marking.
        for (int question : new int[]{101, 102, 103, 104}) {
            for (int student : new int[]{9001, 9002}) {
                if (mark(question, student) == null && !(question == 102 && student == 9002)) {
                    JsonObject done = new JsonObject();
                    done.addProperty("exam_paper_id", 1);
                    done.addProperty("question_id", question);
                    done.addProperty("student_id", student);
                    done.addProperty("score", "1");
                    done.add("child_scores", new JsonArray());
                    done.addProperty("postil_pic", "");
                    server.state().array("exam_marks").add(done);
                }
            }
        }
        final YueJuanJobListActivity_ tasks = openFeedTask();
        rows(tasks, R.id.yuejuan_job_rv, 3);
        // Of the 6 papers in this teacher's task, 5 are now marked.
        assertEquals("应阅 6 份    已阅 5 份", text(tasks, R.id.yuejuan_job_count));
        // The top-bar button opens the marking screen straight at the one remaining paper,
        // question 2.
        tasks.findViewById(R.id.topbar_right_icon).performClick();
        final YueJuanMarkActivity_ mark = openMark();
        assertEquals("第2题", text(mark, R.id.tvNum));
        // Committing the last paper, unchanged at its full score, ends the marking with a dialog;
        // the mark is already stored with 10 before the dialog is confirmed.
        mark.findViewById(R.id.tvCommit).performClick();
        waitUntil("the end of the marking", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && dialog.isShowing()
                        && "本场阅卷已结束，点击确定返回首页。".equals(String.valueOf(shadowOf(dialog).getMessage()));
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("10", mark(102, 9002).get("score").getAsString());
        // Confirming closes both the marking screen and the task list, and the home feed drops the
        // task.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("the feed without the task", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mark.isFinishing() && tasks.isFinishing() && !texts(feed()).toString().contains("阅卷任务");
            }
        });
    }

    // ------------------------------------------------------------------ the app's screens

    /** The marking of the seed's paper is under way: the home feed shows the teacher's task. */
    private void startMarking() {
        home = loginToHome();
    }

    /**
     * The feed loads after login, so its adapter can be null or empty at first. This waits for the
     * first row to show the seeded paper's title, checks that it announces one marking task, and
     * taps its layout to open the task list.
     */
    private YueJuanJobListActivity_ openFeedTask() {
        waitUntil("the marking task", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return feed() != null && feed().getAdapter() != null && feed().getAdapter().getItemCount() > 0
                        && texts(row(feed(), 0).itemView).contains("一年级语文期中考试");
            }
        });
        assertTrue(texts(row(feed(), 0).itemView).contains("您有1条阅卷任务"));
        row(feed(), 0).itemView.findViewById(R.id.item_yuejuan_index_layout).performClick();
        return next(YueJuanJobListActivity_.class);
    }

    /**
     * Looked up anew on each call from the home screen.
     */
    private RecyclerView feed() {
        return (RecyclerView) home.findViewById(R.id.dongtai_index_rv);
    }

    /**
     * The marking screen loads its paper after it starts; text in tvIsMark shows the load is done,
     * so callers read the paper's views only after this.
     */
    private YueJuanMarkActivity_ openMark() {
        final YueJuanMarkActivity_ mark = next(YueJuanMarkActivity_.class);
        waitUntil("the paper", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(mark, R.id.tvIsMark).length() > 0;
            }
        });
        return mark;
    }

    private void assertAnswerShown(YueJuanMarkActivity_ mark) {
        assertAnswerShownIn((PinchZoomCanvasView) mark.findViewById(R.id.imgView));
    }

    /** The student's answer sheet, a 300 x 200 picture on the server, is loaded into the canvas. */
    private void assertAnswerShownIn(final PinchZoomCanvasView canvas) {
        // Only a bitmap 300 pixels wide passes, so any other drawable keeps the wait going until
        // it times out.
        waitUntil("the answer picture", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return canvas.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) canvas.getDrawable()).getBitmap().getWidth() == 300;
            }
        });
    }

    /** Taps an item of the management tab: the one named name in a section of the group. */
    private void openManageItem(int groupId, String name) {
        home.findViewById(R.id.index_guanli).performClick();
        // ClassTest.manageRow gives, from the server's seed data, the item's position at index 0
        // and the row count to wait for at index 1.
        RecyclerView menu = fragment(home, ManagerFragment.class).getView().findViewById(R.id.recycler_view);
        int[] row = ClassTest.manageRow(server.state().data(), groupId, name);
        waitUntil("the management menu", hasRows(menu, row[1]));
        row(menu, row[0]).itemView.performClick();
    }

    /**
     * Linear search of the server's stored marks: returns the first match, or null when the pair
     * has none. Tests use the null both to wait for a commit and to prove a refusal.
     */
    private JsonObject mark(int question, int student) {
        for (JsonElement m : server.state().array("exam_marks")) {
            JsonObject mark = m.getAsJsonObject();
            if (mark.get("question_id").getAsInt() == question && mark.get("student_id").getAsInt() == student) {
                return mark;
            }
        }
        return null;
    }

    /**
     * Searches the subjects of the first exam paper only. It returns the live JSON object, so
     * changes to it reach the server's state; an unknown id fails the test.
     */
    private JsonObject question(int id) {
        for (JsonElement s : server.state().array("exam_papers").get(0).getAsJsonObject().getAsJsonArray("subjects")) {
            for (JsonElement q : s.getAsJsonObject().getAsJsonArray("questions")) {
                if (q.getAsJsonObject().get("id").getAsInt() == id) {
                    return q.getAsJsonObject();
                }
            }
        }
        throw new AssertionError("no question " + id);
    }

    // ------------------------------------------------------------------ touches and views

    /** A pen stroke across the middle of the canvas. */
    private static void stroke(View canvas) {
        // Laid out first so the canvas has a size. The stroke goes down at (100, 300), moves
        // through (300, 400) and comes up at (500, 500), 10 ms apart with one down time.
        layout(canvas);
        long now = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 300, 400, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 500, 500, 0));
    }

    /** Taps the keys of the score keyboard (3 columns of 1-9, then ".", "0", "删除"). */
    private static void press(MyKeyboardView keyboard, String... keys) {
        layout(keyboard);
        // Keys in reading order on a 3 x 4 grid: a key's index gives its column as index % 3 and
        // its row as index / 3.
        List<String> order = Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", ".", "0", "删除");
        for (String key : keys) {
            int index = order.indexOf(key);
            // Aims at the key's centre. For 5, index 4 gives column 1 and row 1, so x = 1.5 *
            // width / 3 and y = 1.5 * height / 4.
            float x = (index % 3 + 0.5f) * keyboard.getWidth() / 3;
            float y = (index / 3 + 0.5f) * keyboard.getHeight() / 4;
            long now = SystemClock.uptimeMillis();
            // A down and an up at the same point make a tap.
            keyboard.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            keyboard.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    /** The list of the screen once it shows count rows. */
    private RecyclerView rows(Activity screen, int id, int count) {
        // Waits for count rows, then lays the list out so view holders exist for row().
        RecyclerView list = screen.findViewById(id);
        waitUntil(count + " rows", hasRows(list, count));
        layout(list);
        return list;
    }
}
