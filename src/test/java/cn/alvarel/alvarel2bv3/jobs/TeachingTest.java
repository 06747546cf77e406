/*
 * Robolectric tests that drive the teaching tab's homework, guided-learning, classroom and
 * exercise screens against a local school server, checking both the texts on screen and the JSON
 * the server holds afterwards. Each test logs in, opens a menu entry through openMenuItem or the
 * top grid, and follows the chain of started activities by hand. Results between activities are
 * forwarded with returnResult or receiveResult. Asynchronous loads are awaited with waitUntil and
 * the conditions built by rowsShown, textShown and stateIs. The camera is simulated:
 * takeCameraIntent captures the capture request, and takePhoto writes a drawn score sheet to the
 * file its output URI names.
 */
package cn.alvarel.alvarel2bv3.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.AppTestCase;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.DaoxueDetailActivity_;
import cn.alvarel.alvarel2bv3.activity.DaoxueListActivity_;
import cn.alvarel.alvarel2bv3.activity.DaoxueStatisticsActivity_;
import cn.alvarel.alvarel2bv3.activity.DaoxueStuDajuanActivity_;
import cn.alvarel.alvarel2bv3.activity.IndexActivity_;
import cn.alvarel.alvarel2bv3.activity.KeTangDetActivity_;
import cn.alvarel.alvarel2bv3.activity.KeTangTypeDetActivity_;
import cn.alvarel.alvarel2bv3.activity.KetangDetailActivity_;
import cn.alvarel.alvarel2bv3.activity.KetangListActivity_;
import cn.alvarel.alvarel2bv3.activity.LianxiClassDetailActivity_;
import cn.alvarel.alvarel2bv3.activity.LianxiClassListActivity_;
import cn.alvarel.alvarel2bv3.activity.PicturePixActivity_;
import cn.alvarel.alvarel2bv3.activity.ReleaseObjActivity_;
import cn.alvarel.alvarel2bv3.activity.WeiKePlayActivity_;
import cn.alvarel.alvarel2bv3.activity.WorkDetailActivity_;
import cn.alvarel.alvarel2bv3.activity.WorkListActivity_;
import cn.alvarel.alvarel2bv3.activity.WorkNewAcitivity_;
import cn.alvarel.alvarel2bv3.adapter.TeachMenuAdapter;
import cn.alvarel.alvarel2bv3.response.TeaMenuModel;
import cn.alvarel.alvarel2bv3.indicator.PageAdapter;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.SchoolServer;
import stubserver.SchoolState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * From the teaching tab's menu: homework (作业), guided learning (导学) and the classroom (课堂).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1200dp")
public class TeachingTest extends AppTestCase {

    /**
     * Creates a homework through the new-homework form, checks what the server stored, then opens
     * it from the first class's homework list.
     */
    @Test
    public void newHomeworkAppearsInTheClassListAndItsDetailShowsTheRoster() {
        IndexActivity_ home = loginToHome();
        showTeachingTab(home);
        // Position 2 of the top grid opens the new-homework form.
        RecyclerView topMenu = (RecyclerView) home.findViewById(R.id.new_grid);
        clickRow(topMenu, 2); // 新作业
        WorkNewAcitivity_ form = next(WorkNewAcitivity_.class);
        ((EditText) form.findViewById(R.id.work_new_title_et)).setText("看图写话");
        ((EditText) form.findViewById(R.id.work_new_content_et)).setText("写三句话");
        // Choosing the release object starts a separate activity; the first row there is the class
        // that later appears in the form and in the stored class_id.
        form.findViewById(R.id.work_new_obj_lt).performClick();
        ReleaseObjActivity_ objects = next(ReleaseObjActivity_.class);
        clickRow((RecyclerView) objects.findViewById(R.id.recycler_obj), 0);
        objects.findViewById(R.id.topbar_right_icon).performClick();
        // Robolectric does not hand one activity's result to another by itself, so the chosen
        // object is forwarded to the form here.
        returnResult(objects, form);
        assertTrue(texts(form).contains("一(1)班语文"));
        // Submitting finishes the form only after the server accepts it, so waiting for the finish
        // also waits for the request.
        form.findViewById(R.id.topbar_right_icon).performClick();
        waitFinished(form);
        // The server state starts with one homework (the refused-title test checks a size of 1),
        // so the new one is at index 1.
        JsonObject added = server.state().array("homeworks").get(1).getAsJsonObject();
        assertEquals("看图写话", added.get("title").getAsString());
        assertEquals(11, added.get("class_id").getAsInt());

        // Menu entry 314, class 0, is the homework list of the class picked above; it now holds
        // the original homework and the new one, hence two rows.
        openMenuItem(home, 314, 0);
        WorkListActivity_ list = next(WorkListActivity_.class);
        RecyclerView rows = waitForRows(list, R.id.work_list_rv, 2);
        clickRow(rows, 0);
        WorkDetailActivity_ detail = next(WorkDetailActivity_.class);
        // Three rows: the homework header and one row per student of the roster, numbered 1 and 2.
        waitForRows(detail, R.id.zuoye_detail_recycleview, 3);
        assertTrue(texts(detail).containsAll(Arrays.asList("看图写话", "写三句话", "1", "刘小明", "2", "陈小红")));
    }

    /**
     * Photographs a score sheet from the list's scan button, lets the marking screen recognise it,
     * and checks the preview, the stored scores and the stored sheet.
     */
    @Test
    public void photographedScoreSheetIsMarkedUploadedAndShownInTheDetail() throws Exception {
        IndexActivity_ home = loginToHome();
        openMenuItem(home, 314, 0);
        WorkListActivity_ list = next(WorkListActivity_.class);
        RecyclerView rows = waitForRows(list, R.id.work_list_rv, 1);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_work_list_scan).performClick();
        Intent camera = takeCameraIntent(list);
        // the camera app: a sheet with the header mark on the left (page 1) and one mark per student at
        // 90 % and 65 % of the score scale, which starts after the name column (the left fifth)
        takePhoto((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 0.9f, 0.65f);
        // The result carries no data intent, so the app has to read the photo from the output URI
        // it put in the capture request.
        shadowOf(list).receiveResult(camera, Activity.RESULT_OK, null);

        final PicturePixActivity_ marking = next(PicturePixActivity_.class);
        // The bottom bar becomes visible once recognition has finished, and only then can the
        // marking be finished.
        waitUntil("the recognition", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return marking.findViewById(R.id.bottom_state).getVisibility() == View.VISIBLE;
            }
        });
        marking.findViewById(R.id.finish).performClick();
        WorkDetailActivity_ preview = next(WorkDetailActivity_.class);
        waitForRows(preview, R.id.zuoye_detail_recycleview, 3);
        // The marks at 90 % and 65 % give 36 and 26, which are 90 % and 65 % of 40, graded A and
        // C.
        assertTrue(texts(preview).containsAll(Arrays.asList("刘小明", "36", "A", "陈小红", "26", "C")));
        preview.findViewById(R.id.topbar_right_icon).performClick();
        waitFinished(preview);
        // The scanned homework is the one at index 0, the one the list starts with.
        JsonObject work = server.state().array("homeworks").get(0).getAsJsonObject();
        // Scores are stored as strings; student 9002 is the one whose mark was at 65 %.
        assertEquals("26", SchoolState.find(work.getAsJsonArray("scores"), "student_id", "9002").get("score").getAsString());
        assertTrue(work.getAsJsonArray("sheets").get(0).getAsJsonObject().get("url").getAsString().startsWith("files/"));

        // The list activity is still alive, so its row can be tapped again; the remark in this
        // detail never appeared on the sheet, which shows the detail is read back from the server.
        clickRow(waitForRows(list, R.id.work_list_rv, 1), 0);
        WorkDetailActivity_ detail = next(WorkDetailActivity_.class);
        waitForRows(detail, R.id.zuoye_detail_recycleview, 3);
        assertTrue(texts(detail).containsAll(Arrays.asList("刘小明", "36", "书写工整", "陈小红", "26")));
    }

    /**
     * A second page whose photo was never written must not spoil the first page's recognised
     * scores.
     */
    @Test
    public void anUnreadableSecondPhotoLeavesTheFirstPageToSubmit() throws Exception {
        IndexActivity_ home = loginToHome();
        openMenuItem(home, 314, 0);
        WorkListActivity_ list = next(WorkListActivity_.class);
        waitForRows(list, R.id.work_list_rv, 1).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.item_work_list_scan).performClick();
        Intent camera = takeCameraIntent(list);
        takePhoto((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), 0.9f, 0.65f);
        shadowOf(list).receiveResult(camera, Activity.RESULT_OK, null);
        final PicturePixActivity_ marking = next(PicturePixActivity_.class);
        waitUntil("the recognition", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return marking.findViewById(R.id.bottom_state).getVisibility() == View.VISIBLE;
            }
        });
        // a second page, but the camera app saves no photo
        marking.findViewById(R.id.go_photo).performClick();
        // No takePhoto call here, so the file behind the second capture request never exists.
        shadowOf(marking).receiveResult(takeCameraIntent(marking), Activity.RESULT_OK, null);
        marking.findViewById(R.id.finish).performClick();
        WorkDetailActivity_ preview = next(WorkDetailActivity_.class);
        waitForRows(preview, R.id.zuoye_detail_recycleview, 3);
        // The preview still holds exactly the first page's results.
        assertTrue(texts(preview).containsAll(Arrays.asList("刘小明", "36", "A", "陈小红", "26", "C")));
    }

    /**
     * Walks the first guided lesson question by question, plays one of its resources, and then
     * reads the per-student and per-question statistics.
     */
    @Test
    public void guidingLessonShowsItsQuestionsOneAtATimeAndWhoAnsweredWhat() {
        IndexActivity_ home = loginToHome();
        openMenuItem(home, 308, 0);
        DaoxueListActivity_ list = next(DaoxueListActivity_.class);
        RecyclerView lessons = waitForRows(list, R.id.daoxue_list_rv, 2);
        assertTrue(texts(list).containsAll(Arrays.asList("静夜思", "已布置", "统计", "春晓", "资源库")));
        clickRow(lessons, 0);
        final DaoxueDetailActivity_ lesson = next(DaoxueDetailActivity_.class);
        // Three header rows with the details collapsed and two question indicators; the answer
        // view shows the current question's answer.
        RecyclerView header = waitForRows(lesson, R.id.rv_daoxue_timu_det, 3);
        waitForRows(lesson, R.id.rv_daoxue_timu_indicator, 2);
        final TextView answer = (TextView) lesson.findViewById(R.id.inflater_answer);
        assertTrue(texts(lesson).containsAll(Arrays.asList("第3课 静夜思", "读懂李白望月思乡的心情", "展开详情")));
        assertEquals("B", answer.getText().toString());
        // Header row 2 toggles the details; expanding adds the two resources, so the header grows
        // to five rows and the toggle reads 收起详情.
        clickRow(header, 2);
        header = waitForRows(lesson, R.id.rv_daoxue_timu_det, 5);
        assertTrue(texts(lesson).containsAll(Arrays.asList("朗读视频", "静夜思课件", "收起详情")));
        // Indicator 1 switches to the second question, whose answer is √.
        clickRow((RecyclerView) lesson.findViewById(R.id.rv_daoxue_timu_indicator), 1);
        assertEquals("√", answer.getText().toString());
        clickRow(header, 2);
        // The tap asks for confirmation first; idling the main looper runs the work posted after
        // accepting, which shows the player and hides the header list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, lesson.findViewById(R.id.jc_daoxue_timu_video).getVisibility());
        assertEquals(View.GONE, header.getVisibility());

        // The statistics button sits in the lesson list's row, and the list activity is still
        // alive behind the lesson.
        list.findViewById(R.id.item_daoxue_list_statistics).performClick();
        DaoxueStatisticsActivity_ statistics = next(DaoxueStatisticsActivity_.class);
        // A header row plus one row per student; the second student's row holds only the name,
        // with no result or time.
        RecyclerView byStudent = waitForRows(statistics, R.id.daoxue_finish_rv, 3);
        assertTrue(texts(byStudent.getChildAt(1)).containsAll(Arrays.asList("刘小明", "全部正确", "03-05 19:20")));
        assertEquals(Arrays.asList("陈小红"), texts(byStudent.getChildAt(2)));
        statistics.findViewById(R.id.daoxue_statistics_by_number).performClick();
        // The by-number view is a fragment added under the tag by_number, so its rows are found
        // through the fragment's own view.
        View byQuestion = statistics.getFragmentManager().findFragmentByTag("by_number").getView();
        RecyclerView questions = (RecyclerView) byQuestion.findViewById(R.id.daoxue_finish_rv);
        waitUntil("the questions", rowsShown(questions, 3));
        // class (grade) counts: the class's answer to 1 is B, class 12's is A
        assertTrue(texts(questions.getChildAt(1)).containsAll(Arrays.asList("1.", "A", "0人(1人)", "B", "1人(1人)", "100.0%", "50.0%")));
        assertTrue(texts(questions.getChildAt(2)).containsAll(Arrays.asList("2.", "答对", "1人(2人)", "答错", "0人(0人)")));
        // Switching back to the by-name view makes byStudent's rows current again before the first
        // student's answer sheet is opened.
        statistics.findViewById(R.id.daoxue_statistics_by_name).performClick();
        clickRow(byStudent, 1);
        DaoxueStuDajuanActivity_ sheet = next(DaoxueStuDajuanActivity_.class);
        waitForRows(sheet, R.id.daoxue_stu_dajuan_rv, 2);
        assertTrue(texts(sheet).containsAll(Arrays.asList("第1题", "作答: B    答案: B", "第2题", "作答: √    答案: √")));
    }

    /**
     * Opens the first lesson and checks its per-question analysis, the per-student analysis behind
     * the header switch, and the playing of a recorded file.
     */
    @Test
    public void lessonShowsItsSpAnalysisStudentsAndResources() {
        IndexActivity_ home = loginToHome();
        openMenuItem(home, 309, 0);
        KetangListActivity_ list = next(KetangListActivity_.class);
        clickRow(waitForRows(list, R.id.ketang_list_rv, 1), 0);
        KetangDetailActivity_ lesson = next(KetangDetailActivity_.class);
        RecyclerView analysis = waitForRows(lesson, R.id.ketang_detail_recyclerview, 5);
        waitForRows(lesson, R.id.ketang_file_rv, 2);
        assertTrue(texts(lesson).containsAll(Arrays.asList("课堂小结: 学生能背诵全诗", "第3课 静夜思", "3个题目",
                "2024-03-01  静夜思课件.pdf", "课堂录屏1.mp4")));
        // 刘小明 answered all three right; 陈小红 got 1 wrong, 2 right and left 3 out
        assertEquals(Arrays.asList("1", "A 良好型", "50%", "1", "1", "0"), texts(analysis.getChildAt(2)));
        assertEquals(Arrays.asList("3", "A 良好型", "100%", "1", "0", "1"), texts(analysis.getChildAt(4)));
        clickRow(analysis, 2);
        KeTangDetActivity_ question = next(KeTangDetActivity_.class);
        // The question screen repeats the same numbers, 1 right of 2 answers is 50%.
        waitUntil("the question's analysis", textShown(question, "答对 1 人,答错 1 人,未作答 0 人,正确率 50%"));
        assertTrue(texts(question).contains("答案: B"));

        // The header's right-hand switch replaces the question rows with the student analysis,
        // which has four rows.
        analysis.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.right_statistics_lt).performClick();
        waitUntil("the student analysis", rowsShown(analysis, 4));
        assertEquals("B 努力不足型", texts(analysis.getChildAt(3)).get(0));
        clickRow(analysis, 2);
        KeTangTypeDetActivity_ area = next(KeTangTypeDetActivity_.class);
        assertEquals(Arrays.asList("<", "一(1)班语文", "A 学习稳定型", "刘小明"), texts(area));

        // File row 1 is the screen recording; after confirming, it plays in the lesson's own
        // player and the top layout is hidden.
        clickRow((RecyclerView) lesson.findViewById(R.id.ketang_file_rv), 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, lesson.findViewById(R.id.jc_daoxue_timu_video).getVisibility());
        assertEquals(View.GONE, lesson.findViewById(R.id.top_layout).getVisibility());
    }

    /**
     * The student analysis fails once after the lesson's other parts have loaded; tapping the
     * error view must reload everything and show the resource list exactly once.
     */
    @Test
    public void retryAfterAFailedStudentAnalysisShowsTheResourcesOnce() {
        // the student analysis fails once, answering after the lesson's other answers are shown
        final CountDownLatch othersShown = new CountDownLatch(1);
        final AtomicInteger calls = new AtomicInteger();
        // The first call blocks until the other parts are shown and then fails with 500; every
        // later call answers with an empty list.
        server.route("lesson_new/sp_student_analysis_app", new SchoolServer.Handler() {
            @Override
            public Object handle(SchoolServer.Request request) {
                if (calls.getAndIncrement() > 0) {
                    JsonObject data = new JsonObject();
                    data.add("list", new JsonArray());
                    return data;
                }
                try {
                    // The wait is bounded so the server thread cannot hang; if it times out, the
                    // call still fails.
                    othersShown.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                throw new SchoolServer.Fail(500, "服务器繁忙");
            }
        });
        IndexActivity_ home = loginToHome();
        openMenuItem(home, 309, 0);
        KetangListActivity_ list = next(KetangListActivity_.class);
        clickRow(waitForRows(list, R.id.ketang_list_rv, 1), 0);
        KetangDetailActivity_ lesson = next(KetangDetailActivity_.class);
        waitForRows(lesson, R.id.ketang_detail_recyclerview, 5);
        RecyclerView files = waitForRows(lesson, R.id.ketang_file_rv, 2);
        // Releases the failing call only now, so the error arrives after the resources are already
        // shown.
        othersShown.countDown();
        waitUntil("the error", stateIs(lesson, R.id.ketang_detail_mv, MultiStateView.ViewState.ERROR));
        // renamed meanwhile, so that the reloaded list can be told from the first
        server.state().array("lesson_resources").get(0).getAsJsonObject().addProperty("title", "静夜思课件二");
        // Tapping the error view retries the whole load.
        lesson.findViewById(R.id.error_root_layout).performClick();
        waitUntil("the reloaded resources", textShown(lesson, "2024-03-01  静夜思课件二.pdf"));
        // Exactly two rows with the new title: the reloaded list must replace the old one, not be
        // added to it.
        assertEquals(Arrays.asList("2024-03-01  静夜思课件二.pdf", "课堂录屏1.mp4"), texts(files));
    }

    /**
     * A submit without a title or a release object is stopped before any request; an over-long
     * title goes to the server and is refused there.
     */
    @Test
    public void homeworkNeedsATitleAndAClassAndTheServerRefusesAnOverLongTitle() {
        IndexActivity_ home = loginToHome();
        showTeachingTab(home);
        clickRow((RecyclerView) home.findViewById(R.id.new_grid), 2);
        final WorkNewAcitivity_ form = next(WorkNewAcitivity_.class);
        // Baseline for checking that the two failing submits send nothing.
        int requests = server.requestCount();
        form.findViewById(R.id.topbar_right_icon).performClick();
        assertEquals("作业标题不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.work_new_title_et)).setText("古诗默写");
        ((EditText) form.findViewById(R.id.work_new_content_et)).setText("默写《春晓》");
        form.findViewById(R.id.topbar_right_icon).performClick();
        assertEquals("请选择发布对象", ShadowToast.getTextOfLatestToast());
        assertEquals(requests, server.requestCount());

        form.findViewById(R.id.work_new_obj_lt).performClick();
        ReleaseObjActivity_ objects = next(ReleaseObjActivity_.class);
        // Release object row 1 is a different class from the one the first test picks.
        clickRow((RecyclerView) objects.findViewById(R.id.recycler_obj), 1);
        objects.findViewById(R.id.topbar_right_icon).performClick();
        returnResult(objects, form);
        ((EditText) form.findViewById(R.id.work_new_title_et)).setText("默写《春晓》《静夜思》，并写出两首诗中描写的景物、季节、时间和诗人的心情");
        form.findViewById(R.id.topbar_right_icon).performClick();
        waitUntil("the refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "作业标题不能超过30个字".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The refused form stays open, and the server still holds only its one starting homework.
        assertFalse(form.isFinishing());
        assertEquals(1, server.state().array("homeworks").size());
    }

    /**
     * A blank photo is refused by the recognizer with a low-contrast message; the bottom bar stays
     * hidden and no sheet reaches the server.
     */
    @Test
    public void unreadablePhotoIsReportedAndNothingIsSubmitted() throws Exception {
        IndexActivity_ home = loginToHome();
        openMenuItem(home, 314, 0);
        WorkListActivity_ list = next(WorkListActivity_.class);
        waitForRows(list, R.id.work_list_rv, 1).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.item_work_list_scan).performClick();
        Intent camera = takeCameraIntent(list);
        // With no marks, takePhoto draws a plain white 500 by 100 page.
        takePhoto((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(list).receiveResult(camera, Activity.RESULT_OK, null);
        final PicturePixActivity_ marking = next(PicturePixActivity_.class);
        waitUntil("the recognizer's answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "图片对比度太低，请重新拍照".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(View.GONE, marking.findViewById(R.id.bottom_state).getVisibility());
        assertEquals(0, server.state().array("homeworks").get(0).getAsJsonObject().getAsJsonArray("sheets").size());
    }

    /**
     * Class 1 has neither homework nor lessons, so both lists settle in the empty state, whose
     * text is the shared empty-state string.
     */
    @Test
    public void classesWithoutHomeworkOrLessonsShowTheEmptyState() {
        IndexActivity_ home = loginToHome();
        openMenuItem(home, 314, 1);
        final WorkListActivity_ works = next(WorkListActivity_.class);
        waitUntil("the empty homework list", stateIs(works, R.id.work_list_mv, MultiStateView.ViewState.EMPTY));
        openMenuItem(home, 309, 1);
        final KetangListActivity_ lessons = next(KetangListActivity_.class);
        waitUntil("the empty lesson list", stateIs(lessons, R.id.ketang_list_mv, MultiStateView.ViewState.EMPTY));
        assertTrue(texts(lessons).contains(lessons.getString(R.string.widgets_state_empty)));
    }

    /**
     * Finds an exercise among the pages of the exercise list, opens the action sheet of its first
     * question and plays the recorded micro lesson.
     */
    @Test
    public void recordedMicroLessonOfAnExerciseQuestionPlays() throws Exception {
        // question 1 of 第一单元字词练习 (exercise 7001) was recorded with the pen beforehand
        IndexActivity_ home = loginToHome();
        openMenuItem(home, 306, 0);
        final LianxiClassListActivity_ exercises = next(LianxiClassListActivity_.class);
        // One-element array, so the anonymous Callable can hand back the row it finds.
        final View[] row = new View[1];
        waitUntil("the exercise", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each page fragment has its own list; only a shown row counts, so a copy on a
                // page that is not visible is skipped.
                for (Fragment page : exercises.getFragmentManager().getFragments()) {
                    RecyclerView rows = page.getView() == null ? null : (RecyclerView) page.getView().findViewById(R.id.lianxi_index_rv);
                    for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
                        if (rows.getChildAt(i).isShown() && texts(rows.getChildAt(i)).contains("第一单元字词练习")) {
                            row[0] = rows.getChildAt(i);
                        }
                    }
                }
                return row[0] != null;
            }
        });
        row[0].performClick();
        final LianxiClassDetailActivity_ detail = next(LianxiClassDetailActivity_.class);
        waitUntil("the recorded question", textShown(detail, "已录微课"));
        // The question list lives in the view pager's first page fragment.
        View questions = ((PageAdapter) ((ViewPager) detail.findViewById(R.id.viewpager)).getAdapter()).getPageFragment(0).getView();
        clickRow((RecyclerView) questions.findViewById(R.id.lianxi_class_detail_rv), 1);
        final View[] play = new View[1];
        waitUntil("the action sheet", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog sheet = ShadowDialog.getLatestDialog();
                // The action sheet is the latest dialog, and the entry is searched by its exact
                // label in the dialog's view tree.
                play[0] = sheet == null || !sheet.isShowing() ? null : find(sheet.getWindow().getDecorView(), "播放微课");
                return play[0] != null;
            }
        });
        // The label itself may not be clickable, so the tap goes to the nearest clickable
        // ancestor.
        for (View item = play[0]; item != null; item = (View) item.getParent()) {
            if (item.isClickable()) {
                item.performClick();
                break;
            }
        }
        WeiKePlayActivity_ player = next(WeiKePlayActivity_.class);
        assertEquals("第1题微课", ((TextView) player.findViewById(R.id.topbar_center_title)).getText().toString());
        JCVideoPlayerStandard video = (JCVideoPlayerStandard) player.findViewById(R.id.wei_ke_play_video);
        // The player gets the file's URL on the local server.
        assertEquals(server.url() + "/files/weike-7001-1.mp4", video.url);
        // Fetching that URL must answer 200, so the file really exists on the server.
        assertEquals(200, new OkHttpClient().newCall(new Request.Builder().url(video.url).build()).execute().code());
    }

    // ---------------------------------------------------------------- helpers

    private static View find(View view, String text) {
        // Depth-first search returning the first TextView whose text equals the given text
        // exactly, or null when none does.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Condition that holds once the MultiStateView with that id reaches the given state.
     */
    private Callable<Boolean> stateIs(final Activity activity, final int id, final MultiStateView.ViewState state) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((MultiStateView) activity.findViewById(id)).getViewState() == state;
            }
        };
    }

    /**
     * Waits for the activity's camera request and returns it.
     */
    private Intent takeCameraIntent(final Activity activity) {
        final Intent[] camera = new Intent[1];
        waitUntil("the camera", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ShadowActivity.IntentForResult started;
                // Drains every pending request for a result, so other requests are thrown away and
                // the last capture request wins.
                while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
                    if (MediaStore.ACTION_IMAGE_CAPTURE.equals(started.intent.getAction())) {
                        camera[0] = started.intent;
                    }
                }
                return camera[0] != null;
            }
        });
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera[0].getAction());
        return camera[0];
    }

    /**
     * Condition that holds once any text in the activity equals the given text.
     */
    private Callable<Boolean> textShown(final Activity activity, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(activity).contains(text);
            }
        };
    }

    /**
     * Draws a score sheet: a header line, then per student a name and a mark at that share of the scale
     * (no marks: a blank page).
     */
    private void takePhoto(Uri output, float... marks) throws Exception {
        // Height is 100 + 60 per mark: two marks give 220. The header block spans y 20 to 40, and
        // student i's row starts at 80 + 60 i, with a name block at x 20 to 80.
        int width = 500;
        Bitmap sheet = Bitmap.createBitmap(width, 100 + 60 * marks.length, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(sheet);
        canvas.drawColor(Color.WHITE);
        Paint ink = new Paint();
        ink.setColor(Color.BLACK);
        if (marks.length > 0) {
            canvas.drawRect(20, 20, 80, 40, ink);
        }
        for (int i = 0; i < marks.length; i++) {
            int top = 80 + 60 * i;
            canvas.drawRect(20, top, 80, top + 20, ink);
            // The scale starts after the first fifth of the width: a share of 0.9 puts the centre
            // at 100 + 400 × 0.9 = 460, so the mark spans 455 to 465.
            float centre = width * 0.2f + width * 0.8f * marks[i];
            canvas.drawRect(centre - 5, top, centre + 5, top + 20, ink);
        }
        // the file provider's "external" root is the external storage
        assertEquals("external", output.getPathSegments().get(0));
        // The photo goes to the external storage directory under the URI's last segment, where the
        // app reads it back.
        OutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), output.getLastPathSegment()));
        sheet.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /**
     * Opens the teaching tab and waits until both its menu list and its top grid have adapters and
     * the grid's first row is bound.
     */
    private void showTeachingTab(final IndexActivity_ home) {
        home.findViewById(R.id.index_jiaoxue).performClick();
        waitUntil("the teaching menu", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ExpandableListView list = (ExpandableListView) home.findViewById(R.id.expand_listview);
                RecyclerView top = (RecyclerView) home.findViewById(R.id.new_grid);
                return list.getExpandableListAdapter() != null && top.getAdapter() != null
                        && top.findViewHolderForAdapterPosition(0) != null;
            }
        });
    }

    /** Taps a class of the teaching menu entry with that menu_id. */
    private void openMenuItem(IndexActivity_ home, int menuId, int item) {
        // Reads the groups straight from the adapter and builds the group's child view directly,
        // so the tap does not depend on the list having laid out its rows.
        showTeachingTab(home);
        ExpandableListView list = (ExpandableListView) home.findViewById(R.id.expand_listview);
        TeachMenuAdapter adapter = (TeachMenuAdapter) list.getExpandableListAdapter();
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            if (((TeaMenuModel.MenuEntity) adapter.getGroup(group)).getMenu_id() == menuId) {
                list.expandGroup(group);
                // A fresh child view without a view to reuse; item is passed as both position and
                // id of the grid click.
                View child = adapter.getChildView(group, 0, true, null, list);
                AdapterView<?> grid = (AdapterView<?>) child.findViewById(R.id.child_gridview);
                grid.performItemClick(null, item, item);
                return;
            }
        }
        // Fails the test when no group carries the menu id.
        throw new AssertionError("no menu " + menuId);
    }

    /**
     * Waits until the RecyclerView with that id shows exactly count rows, and returns it for
     * clicking.
     */
    private RecyclerView waitForRows(Activity activity, int id, int count) {
        RecyclerView rows = (RecyclerView) activity.findViewById(id);
        waitUntil(count + " rows", rowsShown(rows, count));
        return rows;
    }

    private Callable<Boolean> rowsShown(final RecyclerView rows, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Requires the exact item count, not a minimum, and a bound last row, so the rows
                // are laid out before anyone taps them.
                return rows.getAdapter() != null && rows.getAdapter().getItemCount() == count
                        && rows.findViewHolderForAdapterPosition(count - 1) != null;
            }
        };
    }

    private void clickRow(RecyclerView rows, int position) {
        // Only rows that are bound have a holder, so the row must already be shown, as waitForRows
        // ensures.
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Forwards the finished activity's result to the one that started it, matched by the intent
     * that started it.
     */
    private void returnResult(Activity from, Activity to) {
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /**
     * Condition wrapper: waits until the activity has called finish.
     */
    private void waitFinished(final Activity activity) {
        waitUntil(activity.getClass().getSimpleName() + " to finish", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }
}
