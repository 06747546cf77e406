/*
 * Drives the app's exercise screens end to end under Robolectric, from a logged-in home screen,
 * and checks both what the screens show and what the server's state records afterwards. Each test
 * opens its first screen through the private navigation helpers. Those helpers set the shared home
 * field, and later steps such as openClassListFrom and openGradeList rely on it. Screens started
 * by a click are fetched with next, and their results are handed back by returnTo, which must come
 * after the started screen has finished. Loads, layouts and replies are awaited through the
 * inherited waitUntil with Callable conditions, never assumed to be ready.
 */
package cn.alvarel.alvarel2bv3.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.AppTestCase;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.BLERecordWithoutPenActivity;
import cn.alvarel.alvarel2bv3.activity.IndexActivity_;
import cn.alvarel.alvarel2bv3.activity.LianxiAnsDetailActivity_;
import cn.alvarel.alvarel2bv3.activity.LianxiBeikeObjectActivity_;
import cn.alvarel.alvarel2bv3.activity.LianxiClassDetailActivity_;
import cn.alvarel.alvarel2bv3.activity.LianxiClassListActivity_;
import cn.alvarel.alvarel2bv3.activity.LianxiCorrectActivity_;
import cn.alvarel.alvarel2bv3.activity.LianxiGradeDetailActivity_;
import cn.alvarel.alvarel2bv3.activity.LianxiListActivity_;
import cn.alvarel.alvarel2bv3.activity.LianxiObjectActivity_;
import cn.alvarel.alvarel2bv3.activity.LianxiPiZhuActivity_;
import cn.alvarel.alvarel2bv3.activity.LianxiPiyueLiuchengActivity_;
import cn.alvarel.alvarel2bv3.activity.LianxiPublishActivity_;
import cn.alvarel.alvarel2bv3.activity.LianxiSetChildQuestionActivity_;
import cn.alvarel.alvarel2bv3.activity.LianxiSetQuestionTypeActivity_;
import cn.alvarel.alvarel2bv3.activity.WeiKeStemActivity_;
import cn.alvarel.alvarel2bv3.fragment.LianxiClassDetailFragment;
import cn.alvarel.alvarel2bv3.indicator.PageAdapter;
import cn.alvarel.alvarel2bv3.photopick.PhotoPickerActivity_;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Exercises (JOBS.md 19-20): publishing one, the lists of a class and a grade with their statistics, and the
 * marking of a class's answers, from the teaching and management menus, against the stand-in server.
 * A tall screen lays out every row of the short lists.
 */
@Config(qualifiers = "h2000dp")
public class ExerciseTest extends AppTestCase {

    /**
     * Fills every part of the publish form in order. It then checks the stored exercise, the
     * attachment record of its uploaded picture, and that a freshly opened class list shows the
     * new exercise.
     */
    @Test
    public void publishesAnExerciseToAClassWithItsQuestionsAndMarkingFlow() {
        // openPublish also sets home, which openClassListFrom reuses at the end of this test.
        LianxiPublishActivity_ publish = openPublish();
        ((EditText) publish.findViewById(R.id.lianxi_publish_edit_view)).setText("第二单元生字练习");

        // a picture of the questions, as the photo picker hands it back
        publish.findViewById(R.id.item_jiaxiao_publish_img_add).performClick();
        // The add-picture tap starts the photo picker; taking its intent off the application's
        // queue lets the test answer it as the picker would.
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PhotoPickerActivity_.class.getName(), picker.getComponent().getClassName());
        ArrayList<String> photos = new ArrayList<String>();
        // A real JPEG path is returned under the SELECTED_PHOTOS key, answering the same intent
        // that started the picker.
        photos.add(photo(publish).getAbsolutePath());
        shadowOf(publish).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", photos));

        // from now (the picker opens on it) to a year later
        publish.findViewById(R.id.lianxi_start_time_lt).performClick();
        // Passing -1 leaves the wheel untouched, so the start time is whatever the picker opened
        // on.
        confirmPicker(-1);
        publish.findViewById(R.id.lianxi_end_time_lt).performClick();
        // Only the first wheel changes, here to next year, so the end lies after the start; the
        // validation test passes last year to get the opposite.
        confirmPicker(Calendar.getInstance().get(Calendar.YEAR) + 1);

        // the classes the teacher teaches: 一(1)班
        publish.findViewById(R.id.lianxi_publish_object_lt).performClick();
        // The object screen keeps its groups in a pager, and page 0 holds the expandable list of
        // classes.
        LianxiObjectActivity_ objects = next(LianxiObjectActivity_.class);
        final View grade = pagerPage(objects, 0);
        waitForText(grade, "一(1)班");
        // Group 0, child 0 is the single class row; clickChild turns that pair into the list's
        // flat position.
        clickChild((ExpandableListView) grade.findViewById(R.id.lianxi_object_exlv), 0, 0);
        objects.findViewById(R.id.topbar_right_icon).performClick();
        // Without handing the result back, the publish screen would never update its object label.
        returnTo(publish, objects);
        assertEquals("一年级一(1)班", ((TextView) publish.findViewById(R.id.lianxi_publish_object_tv)).getText().toString());

        // a choice type renamed, with two questions, answers B and D
        publish.findViewById(R.id.lianxi_publish_question_type_lt).performClick();
        // Adding a type opens an action sheet; the chosen type shows up as a group whose title
        // carries an ordinal prefix.
        LianxiSetQuestionTypeActivity_ types = next(LianxiSetQuestionTypeActivity_.class);
        types.findViewById(R.id.set_question_type_add_tv).performClick();
        chooseSheetItem("选择题");
        waitForText(types.getWindow().getDecorView(), "一、选择题");
        types.findViewById(R.id.question_group_change_title).performClick();
        LianxiSetChildQuestionActivity_ change = next(LianxiSetChildQuestionActivity_.class);
        ((EditText) change.findViewById(R.id.change_question_title_edit)).setText("单选题");
        change.findViewById(R.id.add_question_lt).performClick();
        // The count wheel is set to 2, and the count label then reads it back.
        confirmPicker(2);
        assertEquals("2题", ((TextView) change.findViewById(R.id.add_question_count_tv)).getText().toString());
        change.findViewById(R.id.topbar_right_icon).performClick();
        returnTo(types, change);
        waitForText(types.getWindow().getDecorView(), "一、单选题");
        option(types, 0, 1).performClick();
        option(types, 1, 3).performClick();
        types.findViewById(R.id.topbar_right_icon).performClick();
        returnTo(publish, types);
        assertEquals("已设置2题", ((TextView) publish.findViewById(R.id.lianxi_publish_question_type_tv)).getText().toString());

        // marked by the teacher, then corrected by the student
        publish.findViewById(R.id.lianxi_publish_piyue_lt).performClick();
        LianxiPiyueLiuchengActivity_ flow = next(LianxiPiyueLiuchengActivity_.class);
        // Ticking row 1 of the marking-flow list is what makes need_correct 1 in the stored
        // exercise.
        row(flow.getWindow().getDecorView(), R.id.lianxi_piyue_liucheng_rv, 1).findViewById(R.id.select_item_checkbox).performClick();
        flow.findViewById(R.id.topbar_right_icon).performClick();
        returnTo(publish, flow);
        assertEquals("需要学生订正", ((TextView) publish.findViewById(R.id.lianxi_publish_piyue_liucheng_tv)).getText().toString());

        publish.findViewById(R.id.topbar_right_icon).performClick();
        // Publishing first asks for confirmation; confirmDialog presses its positive button and
        // runs the main looper.
        confirmDialog();
        // The publish screen finishes only once the request has gone through, so its finishing
        // shows the exercise is stored.
        waitUntil("the publication", finished(publish));
        JsonObject stored = lastExercise();
        assertEquals("第二单元生字练习", stored.get("content").getAsString());
        // Gson's toString gives the exact JSON text, so the class list must be the single id 11
        // with no spacing.
        assertEquals("[11]", stored.get("class_ids").toString());
        assertEquals(1, stored.get("course_id").getAsInt());
        assertEquals(1, stored.get("need_correct").getAsInt());
        JsonObject type = stored.getAsJsonArray("question").get(0).getAsJsonObject();
        assertEquals("单选题", type.get("type_name").getAsString());
        assertEquals("[B, D]", answers(type));
        String picture = stored.get("picture").getAsString();
        // The picture is stored as a path under files/, and the upload's attachment hash must
        // equal the exercise's resource_hash.
        assertTrue(picture, picture.startsWith("files/"));
        JsonObject attachment = server.state().array("attachments").get(0).getAsJsonObject();
        assertEquals(stored.get("resource_hash").getAsString(), attachment.get("hash").getAsString());

        // it is listed for the class
        LianxiClassListActivity_ list = openClassListFrom(home);
        View all = pagerPage(list, 0);
        waitForText(all, "第二单元生字练习");
        assertTrue(texts(row(all, R.id.lianxi_index_rv, 0)).contains("第二单元生字练习"));
    }

    /**
     * Checks the class list's order, its count cells and its state tab. It then checks the grade
     * list and how its per-class counts add up to the grade-wide detail.
     */
    @Test
    public void classAndGradeListsShowTheExercisesByStateWithTheirStatistics() {
        // the class's exercises, newest first, with the counts of its students
        LianxiClassListActivity_ list = openClassList();
        View all = pagerPage(list, 0);
        waitForText(all, "第一单元字词练习");
        assertEquals("一(1)班语文练习", ((TextView) list.findViewById(R.id.topbar_center_title)).getText().toString());
        List<String> shown = texts(all);
        // Comparing indexes checks the display order of the three seeded titles.
        assertTrue(shown.indexOf("一年级语文周测") < shown.indexOf("拼音复习"));
        assertTrue(shown.indexOf("拼音复习") < shown.indexOf("第一单元字词练习"));
        assertTrue(texts(row(all, R.id.lianxi_index_rv, 2)).contains("第一单元字词练习"));
        // cells drops every text before the first count label. What remains alternates label,
        // count and unit, and ends with the class name.
        assertEquals("[已批阅, 0, 人, 已订正, 0, 人, 未订正, 0, 人, 已提交, 1, 人, 未提交, 1, 人, 一年级一(1)班]",
                cells(row(all, R.id.lianxi_index_rv, 2)));

        // The tab is chosen by tapping its text; page 3 is the last of the four pages named in
        // pagerPage's comment.
        clickText(list.findViewById(R.id.indicator), "已结束");
        View ended = pagerPage(list, 3);
        waitForText(ended, "拼音复习");
        // Only one of the seeded exercises falls under this tab.
        assertEquals(1, recycler(ended, R.id.lianxi_index_rv).getAdapter().getItemCount());

        // the grade's list, from the 备课组 row of the management menu; the grade exercise's classes and the grade
        list.finish();
        LianxiClassListActivity_ gradeList = openGradeList();
        assertEquals("一年级语文练习", ((TextView) gradeList.findViewById(R.id.topbar_center_title)).getText().toString());
        View gradeAll = pagerPage(gradeList, 0);
        waitForText(gradeAll, "一年级语文周测");
        row(gradeAll, R.id.lianxi_index_rv, 0).performClick();
        LianxiListActivity_ statistic = next(LianxiListActivity_.class);
        waitForText(statistic.getWindow().getDecorView(), "一年级一(2)班");
        assertEquals("[一年级一(1)班, 已批阅, 0, 人, 已提交, 0, 人, 未提交, 2, 人]",
                texts(row(statistic.getWindow().getDecorView(), R.id.lianxi_list_index_rv, 1)).toString());
        assertEquals("[一年级一(2)班, 已批阅, 1, 人, 已提交, 1, 人, 未提交, 0, 人]",
                texts(row(statistic.getWindow().getDecorView(), R.id.lianxi_list_index_rv, 2)).toString());

        row(statistic.getWindow().getDecorView(), R.id.lianxi_list_index_rv, 0).performClick();
        LianxiGradeDetailActivity_ grade = next(LianxiGradeDetailActivity_.class);
        waitForText(grade.getWindow().getDecorView(), "一年级语文（全年级）");
        // The grade totals are the two class rows added up: marked 0+1=1, submitted 0+1=1, not
        // submitted 2+0=2.
        assertTrue(texts(grade).contains("已批阅 1人   已提交 1人   未提交 2人"));
    }

    /**
     * Marks one submitted answer with a stroke on its picture and marks question 3. It then checks
     * the stored answer, the refreshed marking row, the class list's counts and the answer detail.
     */
    @Test
    public void marksAHandedInAnswerWithANoteAndTheStatisticsChange() {
        LianxiClassListActivity_ list = openClassList();
        View all = pagerPage(list, 0);
        waitForText(all, "第一单元字词练习");
        // Row 2 is the exercise that has seeded answers.
        row(all, R.id.lianxi_index_rv, 2).performClick();
        LianxiClassDetailActivity_ detail = next(LianxiClassDetailActivity_.class);
        waitForText(detail.findViewById(R.id.indicator), "批阅");
        // The marking tab is page 1 of the detail pager, and it loads only after the tab is
        // chosen.
        clickText(detail.findViewById(R.id.indicator), "批阅");

        // who handed in: 刘小明 (question 2 wrong by the objective marking), 陈小红 not yet
        View marking = pagerPage(detail, 1);
        waitForText(marking, "刘小明");
        // The trailing numbers in a student row are the questions marked wrong; here that is
        // question 2, from the objective marking.
        assertEquals("[1, 刘小明, 已提交, 2]", texts(row(marking, R.id.lianxi_class_piyue_rv, 1)).toString());
        assertEquals("[2, 陈小红, 未提交]", texts(row(marking, R.id.lianxi_class_piyue_rv, 2)).toString());

        // question 3 half wrong, a stroke on the answer picture
        row(marking, R.id.lianxi_class_piyue_rv, 1).performClick();
        LianxiCorrectActivity_ correct = next(LianxiCorrectActivity_.class);
        waitForText(correct.getWindow().getDecorView(), "主观题");
        clickText(correct.getWindow().getDecorView(), "3");
        row(correct.getWindow().getDecorView(), R.id.lianxi_correct_img_rv, 0).performClick();
        LianxiPiZhuActivity_ note = next(LianxiPiZhuActivity_.class);
        // The pen is picked before the stroke reaches the canvas, and finish then saves the note
        // and closes the screen.
        note.findViewById(R.id.pen_layout).performClick();
        draw(note.findViewById(R.id.canvas_view));
        note.findViewById(R.id.finish).performClick();
        returnTo(correct, note);
        correct.findViewById(R.id.topbar_right_icon).performClick();
        // The marking screen closes only after the marks are sent, so waiting on it orders the
        // server checks that follow.
        waitUntil("the marks", finished(correct));
        returnTo(detail, correct);

        // answerOf finds the answer by exercise id and student id, and fails if none matches.
        JsonObject answer = answerOf(7001, 9001);
        assertEquals(4, answer.get("status").getAsInt());
        assertEquals("[{\"number\":\"3\",\"color\":2}]", answer.getAsJsonObject("subject").get("error").toString());
        // The drawn note is stored as a postil path under files/ on the first answer picture.
        String noted = answer.getAsJsonObject("subject").getAsJsonArray("answer").get(0).getAsJsonObject().get("postil").getAsString();
        assertTrue(noted, noted.startsWith("files/"));

        // the class's marking and the exercise's statistics
        waitForText(marking, "未订正");
        // Once the marking page reloads, the row lists questions 2 and 3 as wrong.
        assertEquals("[1, 刘小明, 未订正, 2, 3]", texts(row(marking, R.id.lianxi_class_piyue_rv, 1)).toString());
        // The class list reloads on its own. waitForRow polls until marked goes 0 to 1 and
        // uncorrected goes 0 to 1, and otherwise reports the last row it saw.
        waitForRow(all, R.id.lianxi_index_rv, 2, "[已批阅, 1, 人, 已订正, 0, 人, 未订正, 1, 人, 已提交, 1, 人, 未提交, 1, 人, 一年级一(1)班]");

        // the marked answer: its numbers and pictures
        row(marking, R.id.lianxi_class_piyue_rv, 1).performClick();
        LianxiAnsDetailActivity_ answerDetail = next(LianxiAnsDetailActivity_.class);
        waitForText(answerDetail.getWindow().getDecorView(), "3");
        // The first text is skipped, and the four after it are the student's name and the question
        // numbers 1 to 3.
        assertEquals("[刘小明, 1, 2, 3]", texts(answerDetail).subList(1, 5).toString());
    }

    /**
     * Robolectric's WebView renders nothing and keeps no frame: this one takes the frame its parent gives it and
     * reports the page as a browser would have laid it out.
     */
    @Implements(WebView.class)
    public static class RenderedWebView extends ShadowWebView {
        @ForType(View.class)
        interface ViewFrame {
            @Direct
            boolean setFrame(int left, int top, int right, int bottom);
        }

        @Implementation
        protected boolean setFrame(int left, int top, int right, int bottom) {
            // Without this the WebView's width stays 0, and the wait in the stem test below would
            // never end.
            return reflector(ViewFrame.class, realView).setFrame(left, top, right, bottom);
        }

        @Implementation
        protected int getContentHeight() {
            // A fixed content height of 400 at a scale of 1 gives the stem screen a page size to
            // lay out.
            return 400;
        }

        @Implementation
        protected float getScale() {
            return 1f;
        }
    }

    /**
     * The WebView shadow is installed for this test only.
     */
    @Test
    @Config(shadows = RenderedWebView.class)
    public void showsTheQuestionsAndAnswersAndTakesAStemToAMicroLessonRecording() {
        LianxiClassListActivity_ list = openClassList();
        View all = pagerPage(list, 0);
        waitForText(all, "第一单元字词练习");
        row(all, R.id.lianxi_index_rv, 2).performClick();
        LianxiClassDetailActivity_ detail = next(LianxiClassDetailActivity_.class);
        View questions = pagerPage(detail, 0);
        waitForText(questions, "写出三个带“口”字旁的字");
        // Row 3 of the question list is question 3; its texts end with the micro-lesson action.
        assertEquals("[3. 解答题, 写出三个带“口”字旁的字, 录微课]", texts(row(questions, R.id.lianxi_class_detail_rv, 3)).toString());
        View answers = pagerPage(detail, 2);
        // Page 2 lists the answer key by type, and question 3 has no standard answer.
        waitForText(answers, "一、选择题\n1. C  2. A");
        assertTrue(texts(answers).contains("二、解答题\n3. 无标准答案"));

        row(questions, R.id.lianxi_class_detail_rv, 3).performClick();
        chooseSheetItem("录制微课");
        final WeiKeStemActivity_ stem = next(WeiKeStemActivity_.class);
        // A width above 0 proves the stem WebView got a frame, which depends on RenderedWebView's
        // setFrame.
        waitUntil("the stem shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return stem.findViewById(R.id.mStemWebView).getWidth() > 0;
            }
        });
        // The question list passes the stem to the stem screen through a static field on the
        // fragment, so it can be read directly.
        assertEquals("<p>写出三个带“口”字旁的字</p>", LianxiClassDetailFragment.stemHtml);
        stem.findViewById(R.id.topbar_right_icon).performClick();
        BLERecordWithoutPenActivity recording = next(BLERecordWithoutPenActivity.class);
        // Every extra is a string: exercise 7001, question 3, and class 11, the same class id
        // published earlier.
        assertEquals("7001", recording.getIntent().getStringExtra("exercise_id"));
        assertEquals("3", recording.getIntent().getStringExtra("number"));
        assertEquals("11", recording.getIntent().getStringExtra("class_id"));
        // The extra names a background image file; a non-zero length shows it was written before
        // the recording screen opened.
        assertTrue(new File(recording.getIntent().getStringExtra("bleCoreVedioRecordBg")).length() > 0);
        assertTrue(texts(recording).contains("第3题"));
    }

    /**
     * Walks through each validation message of the publish form and the type-name screen. It
     * checks that none of them sends a request.
     */
    @Test
    public void theFormsCheckWhatIsTypedBeforeAnythingIsSent() {
        LianxiPublishActivity_ publish = openPublish();
        int requests = server.requestCount();
        publish.findViewById(R.id.topbar_right_icon).performClick();
        confirmDialog();
        assertEquals("练习说明不能为空", ShadowToast.getTextOfLatestToast());

        EditText description = (EditText) publish.findViewById(R.id.lianxi_publish_edit_view);
        // The field is filled to its 500-character limit, and the 501st character is refused: a
        // toast appears and the text stays at 500.
        description.setText(repeat("练", 500));
        description.setSelection(500);
        description.getText().append("习");
        assertEquals("练习说明不能超过500字", ShadowToast.getTextOfLatestToast());
        assertEquals(repeat("练", 500), description.getText().toString());

        publish.findViewById(R.id.lianxi_start_time_lt).performClick();
        confirmPicker(-1);
        publish.findViewById(R.id.lianxi_end_time_lt).performClick();
        // An end year one year back puts the end before the start.
        confirmPicker(Calendar.getInstance().get(Calendar.YEAR) - 1);
        publish.findViewById(R.id.topbar_right_icon).performClick();
        confirmDialog();
        assertEquals("结束时间必须大于开始时间", ShadowToast.getTextOfLatestToast());

        publish.findViewById(R.id.lianxi_end_time_lt).performClick();
        // With the dates fixed, the next missing input is the publish object.
        confirmPicker(Calendar.getInstance().get(Calendar.YEAR) + 1);
        publish.findViewById(R.id.topbar_right_icon).performClick();
        confirmDialog();
        assertEquals("请选择发布对象", ShadowToast.getTextOfLatestToast());
        assertEquals(requests, server.requestCount());

        // a question type needs a name of at most 15 characters
        publish.findViewById(R.id.lianxi_publish_question_type_lt).performClick();
        LianxiSetQuestionTypeActivity_ types = next(LianxiSetQuestionTypeActivity_.class);
        types.findViewById(R.id.set_question_type_add_tv).performClick();
        chooseSheetItem("判断题");
        waitForText(types.getWindow().getDecorView(), "一、判断题");
        types.findViewById(R.id.question_group_change_title).performClick();
        LianxiSetChildQuestionActivity_ change = next(LianxiSetChildQuestionActivity_.class);
        EditText title = (EditText) change.findViewById(R.id.change_question_title_edit);
        // A single space counts as an empty name, and the change screen stays open.
        title.setText(" ");
        change.findViewById(R.id.topbar_right_icon).performClick();
        assertEquals("题型名称不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());
        // The same pattern as the description, at a limit of 15: the 16th character brings a toast
        // and is dropped.
        title.setText(repeat("判", 15));
        title.setSelection(15);
        title.getText().append("断");
        assertEquals("你输入的字数超过了15个限制", ShadowToast.getTextOfLatestToast());
        assertEquals(repeat("判", 15), title.getText().toString());
    }

    /**
     * Publishes a grade exercise to both administrative classes. It checks that the server refuses
     * it until a marking flow is chosen, and that the grade list then shows it.
     */
    @Test
    public void aGradeExerciseGoesToTheChosenClassesOnceItHasAMarkingFlow() {
        // home is set directly because openGradeList navigates from home without logging in.
        home = loginToHome();
        LianxiClassListActivity_ gradeList = openGradeList();
        View gradeAll = pagerPage(gradeList, 0);
        waitForText(gradeAll, "一年级语文周测");
        gradeList.findViewById(R.id.topbar_right_icon).performClick();
        LianxiPublishActivity_ publish = next(LianxiPublishActivity_.class);
        ((EditText) publish.findViewById(R.id.lianxi_publish_edit_view)).setText("一年级语文单元测");
        publish.findViewById(R.id.lianxi_start_time_lt).performClick();
        confirmPicker(-1);
        publish.findViewById(R.id.lianxi_end_time_lt).performClick();
        confirmPicker(Calendar.getInstance().get(Calendar.YEAR) + 1);

        // the grade's classes, all of the administrative ones
        publish.findViewById(R.id.lianxi_publish_object_lt).performClick();
        LianxiBeikeObjectActivity_ objects = next(LianxiBeikeObjectActivity_.class);
        waitForText(objects.getWindow().getDecorView(), "分层走班");
        assertTrue(texts(objects).containsAll(Arrays.asList("行政班", "全选", "一(1)班", "一(2)班", "语文A层")));
        clickChild((ExpandableListView) objects.findViewById(R.id.lianxi_beike_object_exlv), 0, 0);
        objects.findViewById(R.id.topbar_right_icon).performClick();
        returnTo(publish, objects);
        assertEquals("一年级一(1)班、一年级一(2)班", ((TextView) publish.findViewById(R.id.lianxi_publish_object_tv)).getText().toString());

        publish.findViewById(R.id.lianxi_publish_question_type_lt).performClick();
        LianxiSetQuestionTypeActivity_ types = next(LianxiSetQuestionTypeActivity_.class);
        types.findViewById(R.id.set_question_type_add_tv).performClick();
        chooseSheetItem("填空题");
        waitForText(types.getWindow().getDecorView(), "+ 添加题目");
        // One blank fill-in question is added, so the exercise has a question.
        clickText(types.getWindow().getDecorView(), "+ 添加题目");
        types.findViewById(R.id.topbar_right_icon).performClick();
        returnTo(publish, types);

        // without a marking flow the server refuses it
        int stored = server.state().array("exercises").size();
        publish.findViewById(R.id.topbar_right_icon).performClick();
        confirmDialog();
        // The refusal comes back as a toast after the reply, so it is awaited; the publish screen
        // stays open.
        waitUntil("the refusal", toast("请选择批阅流程"));
        assertFalse(publish.isFinishing());
        assertEquals(stored, server.state().array("exercises").size());

        publish.findViewById(R.id.lianxi_publish_piyue_lt).performClick();
        LianxiPiyueLiuchengActivity_ flow = next(LianxiPiyueLiuchengActivity_.class);
        // Row 2 of the flow list gives need_correct 0, where row 1 gave 1 in the first test.
        row(flow.getWindow().getDecorView(), R.id.lianxi_piyue_liucheng_rv, 2).findViewById(R.id.select_item_checkbox).performClick();
        flow.findViewById(R.id.topbar_right_icon).performClick();
        returnTo(publish, flow);
        publish.findViewById(R.id.topbar_right_icon).performClick();
        confirmDialog();
        waitUntil("the publication", finished(publish));
        JsonObject exercise = lastExercise();
        assertEquals("[11,12]", exercise.get("class_ids").toString());
        assertEquals("105", exercise.get("group_id").getAsString());
        assertEquals(0, exercise.get("need_correct").getAsInt());
        // The grade list picks up the new exercise without being reopened.
        waitForText(gradeAll, "一年级语文单元测");
    }

    /**
     * Adds ten exercises so the class list needs a second page. It then pulls up at the list's end
     * and waits for the rest.
     */
    @Test
    public void theClassListComesTenAtATimeAndLoadsMoreAtItsEnd() {
        JsonArray exercises = server.state().array("exercises");
        // The ten copies of the first exercise get ids 7101 to 7110. With the three seeded
        // exercises that makes 13: the first page shows 10 and the next page adds 3.
        for (int i = 1; i <= 10; i++) {
            JsonObject copy = exercises.get(0).getAsJsonObject().deepCopy();
            copy.addProperty("exercise_id", 7100 + i);
            copy.addProperty("content", "课堂练习" + i);
            exercises.add(copy);
        }
        LianxiClassListActivity_ list = openClassList();
        View all = pagerPage(list, 0);
        waitForText(all, "课堂练习10");
        final RecyclerView rows = recycler(all, R.id.lianxi_index_rv);
        assertEquals(10, rows.getAdapter().getItemCount());

        // Scrolling to row 9 and waiting for its layout puts the list at its end before the pull.
        rows.scrollToPosition(9);
        row(all, R.id.lianxi_index_rv, 9);
        pullUp(all.findViewById(R.id.lianxi_index_refresh));
        waitUntil("the next page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter().getItemCount() == 13;
            }
        });
        rows.scrollToPosition(12);
        // Row 12, the last after loading more, is the oldest seeded exercise.
        waitForText(row(all, R.id.lianxi_index_rv, 12), "第一单元字词练习");
    }

    /**
     * Empties the exercises and the teacher's classes, then checks the empty-state texts of the
     * class list and the object screen.
     */
    @Test
    public void listsWithNothingInThemSayWhy() {
        // no exercise, and the teacher teaches no class
        server.state().data().add("exercises", new JsonArray());
        // The iterator's remove drops every renke entry whose user_id is 501 while it walks the
        // list.
        for (Iterator<JsonElement> renke = server.state().array("renke").iterator(); renke.hasNext(); ) {
            if (renke.next().getAsJsonObject().get("user_id").getAsInt() == 501) {
                renke.remove();
            }
        }
        LianxiClassListActivity_ list = openClassList();
        waitForText(pagerPage(list, 0), "暂无练习");

        list.finish();
        LianxiPublishActivity_ publish = openPublishFrom(home);
        publish.findViewById(R.id.lianxi_publish_object_lt).performClick();
        LianxiObjectActivity_ objects = next(LianxiObjectActivity_.class);
        waitForText(objects.getWindow().getDecorView(), "暂无发布对象");
        // Confirming with nothing to choose gives the same toast as publishing without an object.
        objects.findViewById(R.id.topbar_right_icon).performClick();
        assertEquals("请选择发布对象", ShadowToast.getTextOfLatestToast());
    }

    // ---- the screens as the app joins them

    private IndexActivity_ home;

    /** 教学 tab, 新练习 of its top menu. */
    private LianxiPublishActivity_ openPublish() {
        // Sets home for any later navigation within the same test.
        home = loginToHome();
        return openPublishFrom(home);
    }

    private LianxiPublishActivity_ openPublishFrom(IndexActivity_ home) {
        // The menu text appears only after the tab switches, so it is awaited before the tap.
        home.findViewById(R.id.index_jiaoxue).performClick();
        waitForText(home.getWindow().getDecorView(), "新练习");
        clickText(home.getWindow().getDecorView(), "新练习");
        return next(LianxiPublishActivity_.class);
    }

    /** 管理 tab, 练习 of the 备课组 (一年级语文). */
    private LianxiClassListActivity_ openGradeList() {
        // Needs home already set, from openClassList, openPublish or a direct login.
        home.findViewById(R.id.index_guanli).performClick();
        waitForText(home.getWindow().getDecorView(), "练习");
        clickText(home.getWindow().getDecorView(), "练习");
        return next(LianxiClassListActivity_.class);
    }

    /** 教学 tab, 练习 row of the teaching menu, its class item (一(1)班语文). */
    private LianxiClassListActivity_ openClassList() {
        home = loginToHome();
        return openClassListFrom(home);
    }

    private LianxiClassListActivity_ openClassListFrom(final IndexActivity_ home) {
        home.findViewById(R.id.index_jiaoxue).performClick();
        // The teaching menu fills in asynchronously, so the wait lasts until its adapter has at
        // least one group.
        waitUntil("the teaching menu", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ExpandableListView menu = (ExpandableListView) home.findViewById(R.id.expand_listview);
                return menu != null && menu.getExpandableListAdapter() != null && menu.getExpandableListAdapter().getGroupCount() > 0;
            }
        });
        ExpandableListView menu = (ExpandableListView) home.findViewById(R.id.expand_listview);
        // A fresh child view is built for group 0, child 0, and item 0 of its grid is clicked with
        // no item view.
        View child = menu.getExpandableListAdapter().getChildView(0, 0, true, null, menu);
        AdapterView<?> grid = (AdapterView<?>) child.findViewById(R.id.child_gridview);
        grid.performItemClick(null, 0, 0);
        return next(LianxiClassListActivity_.class);
    }

    // ---- helpers

    /** A photo in the app's files. */
    private static File photo(Context context) {
        // A fixed name in the files directory, so each call overwrites the same file.
        File file = new File(context.getFilesDir(), "questions.jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // A blank 120×80 bitmap compressed at quality 90 is enough to give a readable,
            // non-empty JPEG.
            Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            // A write failure fails the test rather than going unchecked.
            throw new AssertionError(e);
        }
        return file;
    }

    private JsonObject answerOf(int exerciseId, int studentId) {
        // Linear scan: the first answer matching both ids wins.
        for (JsonElement element : server.state().array("exercise_answers")) {
            JsonObject answer = element.getAsJsonObject();
            if (answer.get("exercise_id").getAsInt() == exerciseId && answer.get("student_id").getAsInt() == studentId) {
                return answer;
            }
        }
        throw new AssertionError("no answer");
    }

    /** A finger drawing the list up from its end. */
    private static void pullUp(View view) {
        // Every event shares the same down time. The finger moves from y=1000 to 600 over 60 ms in
        // two 200-pixel steps.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 1000, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, 100, 800, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_MOVE, 100, 600, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 60, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    /** A stroke across the view, as a finger draws it. */
    private static void draw(View canvas) {
        // One stroke from (40,60) through (90,100) to (160,120), over 60 ms.
        long time = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 40, 60, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, 90, 100, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_MOVE, 160, 120, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(time, time + 60, MotionEvent.ACTION_UP, 160, 120, 0));
    }

    /** Hands the finished screen's result to the screen that started it. */
    private static void returnTo(Activity caller, Activity callee) {
        // A result exists only once the callee has finished. The callee's own start intent lets
        // the caller match the result to its request.
        assertTrue(callee.isFinishing());
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    private static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares the latest toast; when there is none, equals gives false, so the wait
                // goes on.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    private static String repeat(String text, int times) {
        StringBuilder builder = new StringBuilder();
        // A count of zero or less gives an empty string.
        for (int i = 0; i < times; i++) {
            builder.append(text);
        }
        return builder.toString();
    }

    private static Callable<Boolean> finished(final Activity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    /** Sets the first wheel of the shown picker (when value is not -1) and confirms it. */
    private static void confirmPicker(int value) {
        // The picker is the latest alert dialog, and its first wheel is the first NumberPicker
        // found depth first.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        NumberPicker wheel = (NumberPicker) first(dialog.getWindow().getDecorView(), NumberPicker.class);
        if (value != -1) {
            wheel.setValue(value);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper applies what the positive button posted before the caller reads
        // the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirmDialog() {
        // Presses the latest alert dialog's positive button and runs the main looper, as
        // confirmPicker does.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps an item of the shown action sheet. */
    private void chooseSheetItem(String item) {
        // The sheet appears asynchronously, so the wait lasts until a dialog exists and is
        // showing.
        waitUntil("the action sheet", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
    }

    /** Taps a child of an expanded group, as a tap on its row would. */
    private static void clickChild(ExpandableListView list, int group, int child) {
        // Flat positions count the expanded group headers too, so group 0, child 0 is flat
        // position 1. Subtracting the first visible position gives the index among the list's
        // child views.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, list.getItemIdAtPosition(flat));
    }

    /** A page of the screen's pager (of LianxiClassListActivity: 全部, 进行中, 未开始, 已结束), once it is made. */
    private View pagerPage(final Activity activity, final int index) {
        // A one-element array lets the anonymous Callable hand the page out.
        final View[] page = new View[1];
        waitUntil("page " + index, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
                // While there is no adapter or the page index is beyond its count, the wait goes
                // on; a page whose fragment has no view yet also keeps it waiting.
                if (pager.getAdapter() == null || index >= pager.getAdapter().getCount()) {
                    return false;
                }
                page[0] = ((PageAdapter) pager.getAdapter()).getPageFragment(index).getView();
                return page[0] != null;
            }
        });
        return page[0];
    }

    /** The answer option of a question of the first type on the question type screen. */
    private View option(Activity types, int question, int option) {
        // Questions are rows of question_set_recyclerview, and each one holds its options in its
        // own question_item_answer list.
        View type = row(types.getWindow().getDecorView(), R.id.question_set_recyclerview, question);
        return row(type, R.id.question_item_answer, option);
    }

    private JsonObject lastExercise() {
        JsonArray exercises = server.state().array("exercises");
        // Takes the last stored exercise, which is the one just published; an empty array throws.
        return exercises.get(exercises.size() - 1).getAsJsonObject();
    }

    /** The options marked as answers of each question of a stored type. */
    private static String answers(JsonObject type) {
        List<String> answers = new ArrayList<String>();
        for (JsonElement question : type.getAsJsonArray("list")) {
            for (JsonElement option : question.getAsJsonObject().getAsJsonArray("answer")) {
                // Only options flagged with is_answer 1 are collected, in question order and then
                // option order.
                if (option.getAsJsonObject().get("is_answer").getAsInt() == 1) {
                    answers.add(option.getAsJsonObject().get("text").getAsString());
                }
            }
        }
        return answers.toString();
    }

    /**
     * Pre-order depth-first search that returns the first view of the type, or null when there is
     * none.
     */
    private static View first(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until the row of the exercise list shows the counts. */
    private void waitForRow(final View root, final int id, final int position, final String expected) {
        // The last text seen is kept so a timeout fails with an expected-versus-shown message
        // rather than waitUntil's own.
        final String[] shown = new String[1];
        try {
            waitUntil("row " + position, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // A row not laid out yet counts as null and keeps the wait going.
                    RecyclerView.ViewHolder holder = recycler(root, id).findViewHolderForAdapterPosition(position);
                    shown[0] = holder == null ? null : cells(holder.itemView);
                    return expected.equals(shown[0]);
                }
            });
        } catch (AssertionError e) {
            assertEquals(expected, shown[0]);
        }
    }

    /** The texts of an exercise row from its count cells on. */
    private static String cells(View row) {
        List<String> texts = texts(row);
        // A row without the first count label makes indexOf return -1, and subList then throws.
        return texts.subList(texts.indexOf("已批阅"), texts.size()).toString();
    }

    private static RecyclerView recycler(View root, int id) {
        return (RecyclerView) root.findViewById(id);
    }

    /** The row of the list, laid out. */
    private View row(final View root, final int id, final int position) {
        // Waits until the row has a view holder, which means it is laid out, before returning its
        // item view.
        waitUntil("row " + position, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = recycler(root, id);
                return list.findViewHolderForAdapterPosition(position) != null;
            }
        });
        return recycler(root, id).findViewHolderForAdapterPosition(position).itemView;
    }

    private void waitForText(final View view, final String text) {
        try {
            waitUntil("\"" + text + "\"", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return texts(view).contains(text);
                }
            });
        } catch (AssertionError e) {
            // The timeout message is extended with every text currently shown, to show what was on
            // screen instead.
            throw new AssertionError(e.getMessage() + "; shown: " + texts(view));
        }
    }

    /** Taps the shown view with the text, through its nearest clickable parent. */
    private static void clickText(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in " + texts(root));
        }
        // The climb stops at the first clickable ancestor; if there is none, the topmost view
        // reached gets the click.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        // Subtrees that are not VISIBLE are skipped, whether GONE or INVISIBLE, and a match needs
        // exact text equality.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
