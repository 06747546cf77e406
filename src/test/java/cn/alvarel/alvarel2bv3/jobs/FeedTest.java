/*
 * Drives the teacher's home screen and the screens it opens under Robolectric, checking views,
 * started intents, toasts and the JSON state held by the server object the app talks to. Each test
 * edits server.state() where it needs to, logs in through loginToHome, then acts on views and
 * waits on conditions through waitUntil from AppTestCase rather than asserting at once. Edits made
 * before login shape the first load, while edits made afterwards show only after a refresh, a tab
 * switch or a later request. Started activities and services are not run by Robolectric, so
 * nextStarted and nextStartedService pop their intents from the application's shadow queues, and
 * each call consumes one. The notice, leave and readBy helpers read the same state the app
 * changes, so a test can check what a tap stored.
 */
package cn.alvarel.alvarel2bv3.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.AppTestCase;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.HudongDetailActivity_;
import cn.alvarel.alvarel2bv3.activity.IndexActivity_;
import cn.alvarel.alvarel2bv3.activity.JiaXiaoDetailsActivity_;
import cn.alvarel.alvarel2bv3.activity.JiaXiaoPublishActivity_;
import cn.alvarel.alvarel2bv3.activity.KaoshiActivity_;
import cn.alvarel.alvarel2bv3.activity.LianxiListActivity_;
import cn.alvarel.alvarel2bv3.activity.StudentQingJiaListActivity_;
import cn.alvarel.alvarel2bv3.activity.VoteActivity_;
import cn.alvarel.alvarel2bv3.activity.WebViewActivity_;
import cn.alvarel.alvarel2bv3.activity.XiaoNeiDetailsActivity_;
import cn.alvarel.alvarel2bv3.activity.XiaoNeiUserActivity_;
import cn.alvarel.alvarel2bv3.activity.YueJuanJobListActivity_;
import cn.alvarel.alvarel2bv3.photopick.PhotoPagerActivity_;
import cn.alvarel.alvarel2bv3.service.DownLoaderService;
import cn.alvarel.alvarel2bv3.service.GetContactService;
import cn.alvarel.alvarel2bv3.utils.ImDatabaseUtils;
import cn.alvarel.alvarel2bv3.utils.ProgressWebView;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.cjj.MaterialRefreshLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The home feed (module tabs, the merged feed, refresh and paging), the notices with their
 * attachments and unread readers, school news, exams, activities, exercises and leave, each from the start.
 */
public class FeedTest extends AppTestCase {

    // ---- the feed

    @Test
    public void tabsComeFromTheServerAndTheMergedFeedRefreshesPagesAndOpensAnEntry() {
        // the marking of a paper the teacher marks has begun
        JsonObject paper = server.state().array("exam_papers").get(0).getAsJsonObject();
        // The feed list must hold at least ten rows before its rows are read.
        IndexActivity_ home = loginToHome();
        RecyclerView feed = list(home, R.id.dongtai_index_rv, 10);
        waitForTab(home, "全部");
        // The tab titles and their order come from the server's module list, not from the app.
        assertEquals(Arrays.asList("全部", "家校", "校内", "活动", "考试", "练习", "学生请假"), tabTitles(home));
        // the marking task heads the feed, then the entries newest first: the two notices … the exam last
        View task = row(feed, 0);
        // Row 0 is the marking task, shown only while the paper's status leaves it open.
        assertTrue(texts(task).containsAll(Arrays.asList("您有1条阅卷任务", "一年级语文期中考试")));
        task.findViewById(R.id.item_yuejuan_index_layout).performClick();
        // The marking row opens the task list with the paper's id as an int extra.
        assertEquals(1, nextStarted(YueJuanJobListActivity_.class).getIntExtra("exam_paper_id", 0));
        assertTrue(texts(row(feed, 1)).contains("下周一起冬季作息时间调整，早上8点到校。"));
        assertTrue(texts(row(feed, 2)).contains("本周五下午家长会，请家长准时参加。"));
        assertTrue(texts(row(feed, 9)).contains("期中考试"));

        // the marking ends and ten newer notices arrive: a pull shows the newest ten, a pull up at the end the
        // older nine, then no more
        paper.addProperty("status", 2);
        // Ids 10 to 19 give ten entries newer than the seed ones, so after a refresh 通知19 heads
        // the list and 通知10 sits at row 9.
        for (int id = 10; id <= 19; id++) {
            addNotice(id, "通知" + id);
        }
        MaterialRefreshLayout refresh = (MaterialRefreshLayout) home.findViewById(R.id.dongtai_index_refresh);
        // Scrolling to row 0 puts the list at its top, where a downward drag is taken as a refresh
        // and not as a scroll.
        row(feed, 0); // back at the top, where a pull down refreshes
        // A positive distance pulls down, which reloads the first page.
        pull(refresh, 300);
        waitForRow(feed, 0, "通知19");
        // The marking task is gone now that its status is 2, so the first page is exactly the ten
        // new notices.
        assertEquals(10, feed.getAdapter().getItemCount());
        // scrolled to the end (row 9), a pull up loads the next page
        assertTrue(texts(row(feed, 9)).contains("通知10"));
        // A negative distance pulls up from the bottom, loading the next page after row 9.
        pull(refresh, -300);
        // 19 rows are the ten new notices plus the nine older entries, which earlier filled rows 1
        // to 9 under the marking task, so the exam moves from row 9 to row 18.
        waitForCount(feed, 19);
        assertTrue(texts(row(feed, 18)).contains("期中考试"));
        // The count is copied into a final local so the anonymous Callable can read it.
        final int requests = server.requestCount();
        pull(refresh, -300);
        // The third pull must still send one request, which returns the empty page that marks the
        // end.
        waitUntil("the empty last page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.requestCount() > requests;
            }
        });
        // Once the end is known, a fourth pull must send nothing and leave the 19 rows as they
        // are.
        int afterEnd = server.requestCount();
        pull(refresh, -300);
        idle();
        assertEquals(19, feed.getAdapter().getItemCount());
        assertEquals("no request once the end is reached", afterEnd, server.requestCount());

        // Row 0 is now 通知19, and its details screen shows the same entry in its head row.
        row(feed, 0).performClick();
        JiaXiaoDetailsActivity_ details = next(JiaXiaoDetailsActivity_.class);
        RecyclerView detailList = list(details, R.id.jiaxiao_details_recyclerview, 1);
        assertTrue(texts(row(detailList, 0)).contains("通知19"));
    }

    // ---- notices

    @Test
    public void aNoticeShowsItsAttachmentsDownloadsAFileAndListsWhoHasNotReadIt() throws Exception {
        // Robolectric reports external storage as mounted, so the later download has storage to
        // write to.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        IndexActivity_ home = loginToHome();
        tab(home, "家校");
        RecyclerView notices = list(home, R.id.jiaxiao_index_rv, 2);
        row(notices, 1).performClick();
        JiaXiaoDetailsActivity_ details = next(JiaXiaoDetailsActivity_.class);
        // The head row is row 0 of the details list, the only row this test waits for.
        View head = row(list(details, R.id.jiaxiao_details_recyclerview, 1), 0);
        // the seeded file is stored by the server, under the address the notice gives
        String address = notice(8).getAsJsonArray("attachment").get(2).getAsJsonObject().get("address").getAsString();
        String fileName = address.substring(address.lastIndexOf('/') + 1);
        List<String> shown = texts(head);
        // The shown texts are passed as the failure message, so a failing run lists what the head
        // row did show.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("张老师", "本周五下午家长会，请家长准时参加。", "一(1)班",
                "meeting.jpg", "voice.mp3", fileName, "1人未读")));

        // The attachment views are laid out in the same order as the entry's attachment array:
        // picture, voice, file.
        LinearLayout attachments = (LinearLayout) head.findViewById(R.id.notice_head_attachments);
        // the picture opens in the pager
        attachments.getChildAt(0).performClick();
        Intent pager = nextStarted(PhotoPagerActivity_.class);
        // The pager receives a one-element list holding the picture's full URL built by
        // Utils.getImageUrl.
        assertEquals(Arrays.asList(Utils.getImageUrl(details, "notice/2025/12/meeting.jpg")),
                pager.getStringArrayListExtra("files"));
        // the voice clip opens in the viewer
        attachments.getChildAt(1).performClick();
        // The voice clip goes to the web viewer with its key and path at the end of the URL.
        assertTrue(nextStarted(WebViewActivity_.class).getStringExtra("url").endsWith("key=mp3&id=notice/2025/12/voice.mp3"));
        // the file is downloaded by DownLoaderService into the attachment folder
        attachments.getChildAt(2).performClick();
        // Robolectric only records the service start, so the test pops that intent and runs
        // handleIntent itself.
        Intent download = nextStartedService(DownLoaderService.class);
        Robolectric.buildIntentService(DownLoaderService.class, download).create().handleIntent();
        // The download must land in the attachment folder under the name taken from the address.
        final File file = new File(Utils.getAttachmentDir(details), fileName);
        // Both checks are needed because no toast may exist yet, and the success toast only has to
        // contain the phrase.
        waitUntil("the download", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("下载成功");
            }
        });
        // The file's bytes are read as UTF-8 and must equal the seeded text exactly, newlines
        // included.
        assertEquals("1. 班主任讲话\n2. 任课教师介绍\n3. 自由交流\n",
                new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        // the one class's students who have not read it: 陈小红's parent has
        head.findViewById(R.id.notice_head_unread).performClick();
        idle();
        RecyclerView grid = (RecyclerView) details.findViewById(R.id.unread_gridRv);
        // One student of that class has not read the notice, so the grid settles at exactly one
        // cell.
        waitForCount(grid, 1);
        assertEquals(Arrays.asList("刘小明", "1"), texts(row(grid, 0)));
    }

    // ---- school news

    @Test
    public void schoolNewsIsMarkedUnreadUntilOpenedAndItsPublishingPicksTeachersAndAVote() {
        IndexActivity_ home = loginToHome();
        // The teacher picker used later reads the teachers that GetContactService stores, so that
        // service must run first.
        runGetContactService();
        tab(home, "校内");
        RecyclerView news = list(home, R.id.xiaonei_index_rv, 1);
        // The tab title carries the unread count while the one news item is unopened.
        waitForTab(home, "校内(1)");
        row(news, 0).performClick();
        XiaoNeiDetailsActivity_ details = next(XiaoNeiDetailsActivity_.class);
        waitForText(details, "周三下午三点在会议室召开全体教师会议。");
        assertTrue(texts(details).contains("李老师"));
        // Opening the item must record reader "501" on entry 7 in the server's state.
        assertTrue(readBy(7).contains("501"));
        // With the item read, the count drops out of the tab title.
        waitForTab(home, "校内");

        // publishing one: the teachers it goes to and its vote
        home.findViewById(R.id.index_top_add).performClick();
        // The add button shows a popup, and the test takes Robolectric's latest popup to reach its
        // second choice.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.pop_two).performClick();
        JiaXiaoPublishActivity_ publish = next(JiaXiaoPublishActivity_.class);
        publish.findViewById(R.id.jiaxiao_publish_target_layout).performClick();
        XiaoNeiUserActivity_ users = next(XiaoNeiUserActivity_.class);
        RecyclerView teachers = list(users, R.id.xiaonei_user_rv, 2);
        // Rows are found by their text, so the clicks do not depend on the order in which the
        // teachers are listed.
        row(teachers, indexOf(teachers, "王老师")).performClick();
        row(teachers, indexOf(teachers, "李老师")).performClick();
        users.findViewById(R.id.topbar_right_icon).performClick();
        // The picker is finished and must have set a result, which is handed back to the publish
        // screen.
        returnResult(users, publish);
        // The expected text puts 李老师 before 王老师 although 王老师 was tapped first.
        assertEquals("李老师·王老师", text(publish, R.id.jiaxiao_publish_target_classes));

        publish.findViewById(R.id.jiaxiao_publish_target_select_vote).performClick();
        VoteActivity_ vote = next(VoteActivity_.class);
        // The vote screen starts with two option fields.
        List<EditText> options = optionEdits(vote);
        options.get(0).setText("周三");
        options.get(1).setText("周四");
        // Adding an option creates a third field, so the fields are read again because the earlier
        // list is a fixed snapshot.
        vote.findViewById(R.id.vote_add).performClick();
        optionEdits(vote).get(2).setText("周五");
        vote.findViewById(R.id.topbar_right_icon).performClick();
        returnResult(vote, publish);
        RecyclerView votes = list(publish, R.id.jiaxiao_publish_vote_recyclerview, 3);
        assertEquals(Arrays.asList("1.周三", "2.周四", "3.周五"),
                Arrays.asList(texts(row(votes, 0)).get(0), texts(row(votes, 1)).get(0), texts(row(votes, 2)).get(0)));
        // With nothing else set, the vote allows one choice.
        assertEquals("最多选1项", text(publish, R.id.jiaxiao_publish_vote_max));

        // published, it goes to the two teachers and stands first on the page
        ((EditText) publish.findViewById(R.id.jiaxiao_publish_edit_view)).setText("下周二教研活动时间投票");
        publish.findViewById(R.id.topbar_right_icon).performClick();
        // The publish screen must show the success toast and finish.
        waitForToast("提交成功");
        assertTrue(publish.isFinishing());
        // The new entry is looked up under id 10 in the server's feed.
        JsonObject published = notice(10);
        // The stored teacher ids and vote options are compared as JSON text, so their order
        // counts.
        assertEquals("[502,503]", published.getAsJsonArray("teacher_ids").toString());
        assertEquals("[\"周三\",\"周四\",\"周五\"]", published.getAsJsonObject("vote").getAsJsonArray("option").toString());
        // The news list grows from one row to two, with the new entry first and tagged as a vote.
        waitForCount(news, 2);
        assertTrue(texts(row(news, 0)).containsAll(Arrays.asList("下周二教研活动时间投票", "[投票]")));
    }

    // ---- exams and quizzes

    @Test
    public void examsPageListsQuizAndExamAndOpensTheExamsPage() {
        IndexActivity_ home = loginToHome();
        tab(home, "考试");
        RecyclerView exams = list(home, R.id.kaoshi_index_rv, 2);
        List<String> quiz = texts(row(exams, 0));
        // Values carry a leading space, and a class with no average shows " -" instead of a score.
        assertTrue(quiz.toString(), quiz.containsAll(Arrays.asList("单元测验", "语文第三单元测验", "一(1)班均分", " 90.5分", "一(2)班均分", " -")));
        List<String> exam = texts(row(exams, 1));
        assertTrue(exam.toString(), exam.containsAll(Arrays.asList("期中考试", "全科", " 86.5分", "语文", " 88分", "体育", " 合格/不合格", " 3/0(人)")));
        row(exams, 1).performClick();
        KaoshiActivity_ page = next(KaoshiActivity_.class);
        ProgressWebView web = (ProgressWebView) page.findViewById(R.id.webview);
        // The exam row opens the report page for exam 1 in the web view.
        assertEquals("http://b.exam-portal.example/app/exam/report?exam_id=1", shadowOf(web).getLastLoadedUrl());
        page.findViewById(R.id.topbar_right_icon).performClick();
        // The top bar button loads a javascript: URL, which calls a function in the loaded page
        // instead of navigating.
        assertEquals("javascript:exam_filter_url()", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Entry 1 gets a second grade average before login, so the first load shows two stream
     * averages in place of the one for all courses.
     */
    @Test
    public void anExamWithAGradeAverageForEachStreamShowsThemOnTheFeedAndTheExamsPage() {
        // the exam has a 文科 (id 1) and a 理科 (id 2) grade average instead of the one of all courses
        JsonObject science = new JsonObject();
        science.addProperty("id", 2);
        science.addProperty("score", "90");
        // The added object has id 2 and score "90", and is appended after the existing average,
        // which is then labelled 文科 with 86.5.
        notice(1).getAsJsonObject("detail").getAsJsonArray("all_course_grade_avg_score").add(science);
        IndexActivity_ home = loginToHome();
        RecyclerView feed = list(home, R.id.dongtai_index_rv, 10);
        List<String> inFeed = texts(row(feed, indexOf(feed, "期中考试")));
        assertTrue(inFeed.toString(), inFeed.containsAll(Arrays.asList("文科", "年级均分", " 86.5分", "理科", " 90分", "语文", " 88分")));
        assertFalse(inFeed.contains("全科"));
        tab(home, "考试");
        RecyclerView exams = list(home, R.id.kaoshi_index_rv, 2);
        List<String> exam = texts(row(exams, 1));
        assertTrue(exam.toString(), exam.containsAll(Arrays.asList("文科", "年级均分", " 86.5分", "理科", " 90分", "语文", " 88分")));
        assertFalse(exam.contains("全科"));
    }

    // ---- activities

    @Test
    public void activitiesPageListsAnActivityAndOpensItsPageAsTheTeacher() {
        IndexActivity_ home = loginToHome();
        tab(home, "活动");
        RecyclerView activities = list(home, R.id.huodong_index_rv, 1);
        assertTrue(texts(row(activities, 0)).containsAll(Arrays.asList("李老师", "体育", "冬季趣味运动会",
                "2025-12-20 至 2025-12-21", "一年级", "运动会")));
        row(activities, 0).performClick();
        HudongDetailActivity_ page = next(HudongDetailActivity_.class);
        ProgressWebView web = (ProgressWebView) page.findViewById(R.id.huodong_detail_webview);
        // The activity page loads the detail URL for activity 4.
        assertEquals("http://app.school.example/app/activity/detail?activity_id=4", shadowOf(web).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
        // The request carries the school code and the school token from Utils.getRelation as extra
        // headers.
        assertEquals("S1001", headers.get("k12code"));
        assertEquals(Utils.getRelation(page).getSchool_token(), headers.get("k12token"));
    }

    // ---- exercises and leave

    @Test
    public void exercisesAndLeavePagesListWhatTheServerHoldsConfirmALeaveAndOpenTheirLists() {
        IndexActivity_ home = loginToHome();
        tab(home, "练习");
        RecyclerView exercises = list(home, R.id.lianxi_index_rv, 1);
        assertTrue(texts(row(exercises, 0)).containsAll(Arrays.asList("第一单元字词练习", "进行中", "一(1)班")));
        row(exercises, 0).performClick();
        Intent exercise = nextStarted(LianxiListActivity_.class);
        // The exercise id is passed as a String extra, not an int.
        assertEquals("7001", exercise.getStringExtra("exercise_id"));

        tab(home, "学生请假");
        final RecyclerView leaves = list(home, R.id.student_qingjia_index_rv, 2);
        assertTrue(texts(row(leaves, 0)).contains("赵小刚"));
        final View liu = row(leaves, 1);
        assertTrue(texts(liu).containsAll(Arrays.asList("刘小明", "一(1)班", "请假事由：发烧，在家休息", "确认")));
        // Confirming sends a request, and the test waits for the exact success toast.
        liu.findViewById(R.id.item_student_qingjia_confirm).performClick();
        waitUntil("the confirmation", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "确认成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Leave 1 must be stored with status 1, and the row must switch its label to 已确认.
        assertEquals(1, leave(1).get("status").getAsInt());
        assertTrue(texts(row(leaves, 1)).contains("已确认"));
        row(leaves, 1).performClick();
        Intent list = nextStarted(StudentQingJiaListActivity_.class);
        // The leave row opens the class's leave list with an int id of 11 and a title naming the
        // class.
        assertEquals(11, list.getIntExtra("id", 0));
        assertEquals("一(1)班请假学生", list.getStringExtra("title"));
    }

    // ---- rules

    @Test
    public void anEmptyFeedShowsItsEmptyPageAndAPageTheServerRefusesItsError() {
        // An empty feed array replaces the seeded one before login, so the first load has no
        // entries and shows the empty page text.
        server.state().data().add("feed", new JsonArray());
        IndexActivity_ home = loginToHome();
        waitForText(home, "暂无动态");
        // the 考试 module is withdrawn after the tabs came: its page is refused
        JsonArray modules = server.state().array("modules");
        // The module with id 1 is removed by index; the loop breaks right away so the shifted
        // indices are never read.
        for (int i = 0; i < modules.size(); i++) {
            if (modules.get(i).getAsJsonObject().get("module_id").getAsInt() == 1) {
                modules.remove(i);
                break;
            }
        }
        // The tab is still present because the titles were loaded before the removal, so its page
        // request meets the withdrawn module.
        tab(home, "考试");
        final MultiStateView exams = (MultiStateView) home.findViewById(R.id.kaoshi_index_mv);
        waitUntil("the refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The page's MultiStateView must reach its ERROR state.
                return exams.getViewState() == MultiStateView.ViewState.ERROR;
            }
        });
    }

    @Test
    public void aCommentMustBeGivenAndAtMost200Characters() {
        IndexActivity_ home = loginToHome();
        tab(home, "家校");
        row(list(home, R.id.jiaxiao_index_rv, 2), 0).performClick();
        JiaXiaoDetailsActivity_ details = next(JiaXiaoDetailsActivity_.class);
        // Two rows are the notice head and the one comment entry 9 already holds.
        RecyclerView comments = list(details, R.id.jiaxiao_details_recyclerview, 2);
        EditText edit = (EditText) details.findViewById(R.id.jiaxiao_details_buttom_et);
        int before = server.requestCount();
        // A blank comment of only spaces is refused with a toast, and the request count shows
        // nothing was sent.
        edit.setText("  ");
        details.findViewById(R.id.jiaxiao_details_buttom_commit).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.requestCount());

        // new char[201] holds 201 zero chars, which the replace turns into 201 copies of one
        // character, one more than allowed.
        edit.setText(new String(new char[201]).replace('\0', '好'));
        details.findViewById(R.id.jiaxiao_details_buttom_commit).performClick();
        // The over-long comment gets its toast and is not stored, so entry 9 still has one
        // comment.
        waitForToast("评论不能超过200字");
        assertEquals(1, notice(9).getAsJsonArray("comment").size());

        edit.setText("已转告家长");
        details.findViewById(R.id.jiaxiao_details_buttom_commit).performClick();
        // A valid comment adds a third row at index 2 and becomes the second element of the stored
        // comment array.
        waitForCount(comments, 3);
        assertTrue(texts(row(comments, 2)).containsAll(Arrays.asList("张老师", "已转告家长")));
        assertEquals("已转告家长", notice(9).getAsJsonArray("comment").get(1).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void aLeaveOfAnotherClassIsNotConfirmedFromTheFeed() {
        IndexActivity_ home = loginToHome();
        // Nine rows are waited for here.
        RecyclerView feed = list(home, R.id.dongtai_index_rv, 9);
        // The leave row is found by its text and not by a fixed position.
        int position = indexOf(feed, "赵小刚家长");
        row(feed, position).findViewById(R.id.item_qingjia_bottom_state).performClick();
        // Tapping the state area of another class's leave only shows the refusal toast.
        waitForToast("只有班主任可以确认请假");
        idle();
        // After the pause, the row still offers 确认 and leave 3 keeps status 0.
        assertTrue(texts(row(feed, position)).contains("确认"));
        assertEquals(0, leave(3).get("status").getAsInt());
    }

    @Test
    public void schoolNewsNotSentToTheTeacherIsNeitherListedNorOpened() {
        // The copy of entry 7 gets id 10, its own noticet parameter, a single teacher id 503 and
        // new content, and is added before login.
        JsonObject other = notice(7).deepCopy();
        other.addProperty("id", 10);
        other.getAsJsonObject("parameter").addProperty("noticet", 10);
        other.add("teacher_ids", new JsonArray());
        other.getAsJsonArray("teacher_ids").add(503);
        other.getAsJsonObject("detail").addProperty("content", "只给王老师的通知");
        server.state().array("feed").add(other);
        IndexActivity_ home = loginToHome();
        tab(home, "校内");
        RecyclerView news = list(home, R.id.xiaonei_index_rv, 1);
        idle();
        // The list still shows exactly one row, so the added entry is not listed for this teacher.
        assertEquals(1, news.getAdapter().getItemCount());

        // as a push would open it
        Intent intent = new Intent(home, XiaoNeiDetailsActivity_.class).putExtra("id", 10);
        // Starting the details screen directly with id 10 bypasses the list, and the screen must
        // refuse with a toast and not show the content.
        XiaoNeiDetailsActivity_ details = Robolectric.buildActivity(XiaoNeiDetailsActivity_.class, intent).setup().get();
        waitForToast("您不是该通知的发布对象");
        assertFalse(texts(details).contains("只给王老师的通知"));
    }

    @Test
    public void aVoteNeedsTwoOptionsAndSchoolNewsOneTeacher() {
        loginToHome();
        // The vote screen is built with no intent; with only one option filled, saving is refused
        // and the screen stays open.
        VoteActivity_ vote = Robolectric.buildActivity(VoteActivity_.class).setup().get();
        optionEdits(vote).get(0).setText("周三");
        vote.findViewById(R.id.topbar_right_icon).performClick();
        assertEquals("请至少填写两个选项", ShadowToast.getTextOfLatestToast());
        assertFalse(vote.isFinishing());

        // With no teacher selected, confirming the picker is refused and the screen stays open.
        XiaoNeiUserActivity_ users = Robolectric.buildActivity(XiaoNeiUserActivity_.class).setup().get();
        users.findViewById(R.id.topbar_right_icon).performClick();
        assertEquals("请选择发布对象", ShadowToast.getTextOfLatestToast());
        assertFalse(users.isFinishing());
    }

    // ---- helpers

    private void idle() {
        waitUntil("a moment", new Callable<Boolean>() {
            // Each idle call makes a fresh Callable, so its counter starts at 0 and returns true
            // on the eleventh evaluation.
            private int rounds;

            @Override
            public Boolean call() {
                return ++rounds > 10;
            }
        });
    }

    /** The list once it holds at least count rows. */
    private RecyclerView list(final Activity screen, final int id, final int count) {
        waitUntil("at least " + count + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The view is looked up on each check, since it or its adapter may not exist yet.
                RecyclerView list = (RecyclerView) screen.findViewById(id);
                return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() >= count;
            }
        });
        return (RecyclerView) screen.findViewById(id);
    }

    private void waitForRow(final RecyclerView list, final int position, final String text) {
        waitUntil("row " + position + " showing " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // row waits for the holder itself, so this check can block inside the outer wait.
                return texts(row(list, position)).contains(text);
            }
        });
    }

    private void waitForCount(final RecyclerView list, final int count) {
        waitUntil(count + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count must match exactly, not just reach the value as in list.
                return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
            }
        });
    }

    /** The row at position, scrolled into view and laid out. */
    private View row(final RecyclerView list, final int position) {
        // RecyclerView only has view holders for laid-out positions, so the row is scrolled to
        // before it is looked up.
        list.scrollToPosition(position);
        waitUntil("row " + position, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.findViewHolderForAdapterPosition(position) != null;
            }
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The position of the first row showing the text. */
    private int indexOf(RecyclerView list, String text) {
        // Each row is scrolled into view in turn, and the first match wins; no match fails the
        // test.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (texts(row(list, i)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private List<String> tabTitles(IndexActivity_ home) {
        // The indicator's first child holds one TextView per tab, in display order.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.indicator)).getChildAt(0);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.add(((TextView) tabs.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    private void tab(IndexActivity_ home, String title) {
        // Waiting for the title first keeps indexOf from returning -1.
        waitForTab(home, title);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.indicator)).getChildAt(0);
        tabs.getChildAt(tabTitles(home).indexOf(title)).performClick();
        idle();
    }

    private void waitForTab(final IndexActivity_ home, final String title) {
        waitUntil("the tab " + title, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tabTitles(home).contains(title);
            }
        });
    }

    private void waitForText(final Activity screen, final String text) {
        waitUntil(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(screen).contains(text);
            }
        });
    }

    private void waitForToast(final String text) {
        waitUntil(text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A pull on the refresh layout: down (dy > 0) refreshes, up loads more at the end of the list. */
    private void pull(MaterialRefreshLayout layout, int dy) {
        long now = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        // A pull down starts 10 pixels below the top and a pull up 10 pixels above the bottom;
        // with dy -300 and height H, the finger goes H-10, H-160, H-310.
        float y = dy > 0 ? 10 : layout.getHeight() - 10;
        // The gesture is down, two moves at half and full distance 10 ms apart, then up at the
        // final point.
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x, y + dy / 2f, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** The next screen started, of that class, without creating it. */
    private Intent nextStarted(Class<? extends Activity> screen) {
        // Each call pops one intent from the application's queue, so calls must match the order
        // the app started screens.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Hands what the finished screen set as its result to the screen that started it for one. */
    private void returnResult(Activity finished, Activity caller) {
        // The finished screen must be finishing; its result code and intent are fed to the caller
        // with the intent the caller started for a result.
        assertTrue(finished.isFinishing());
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** IndexActivity starts GetContactService, which fills the teachers the pickers read. */
    private void runGetContactService() {
        // The GetContactService intent is popped and run by hand, then the test waits until the
        // teachers it stores can be read.
        Robolectric.buildIntentService(GetContactService.class, nextStartedService(GetContactService.class))
                .create().handleIntent();
        waitUntil("the teachers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ImDatabaseUtils.getTeachers(RuntimeEnvironment.getApplication()).size() > 0;
            }
        });
    }

    /** The next service started, of that class; others started before are passed over. */
    private Intent nextStartedService(Class<?> service) {
        Intent intent;
        // Intents of other services are popped and discarded while searching, so they cannot be
        // found by a later call.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        throw new AssertionError(service.getSimpleName() + " was not started");
    }

    private static List<EditText> optionEdits(VoteActivity_ vote) {
        ViewGroup options = (ViewGroup) vote.findViewById(R.id.vote_options_layout);
        List<EditText> edits = new ArrayList<EditText>();
        for (int i = 0; i < options.getChildCount(); i++) {
            // Each child of the options layout is expected to hold one option field.
            edits.add((EditText) options.getChildAt(i).findViewById(R.id.vote_option_et));
        }
        return edits;
    }

    /** Adds a 家校公告 of the seed teacher to the server's feed, as a publication would. */
    private void addNotice(int id, String content) {
        // The copy of entry 8 keeps its author and class but gets a new id, a matching noticep
        // parameter, new content and no attachments.
        JsonObject entry = notice(8).deepCopy();
        entry.addProperty("id", id);
        entry.getAsJsonObject("parameter").addProperty("noticep", id);
        entry.getAsJsonObject("detail").addProperty("content", content);
        entry.add("attachment", new JsonArray());
        server.state().array("feed").add(entry);
    }

    private JsonObject notice(int id) {
        // The first feed entry with that id is returned as a live object, so edits to it change
        // the server's state.
        for (JsonElement element : server.state().array("feed")) {
            if (element.getAsJsonObject().get("id").getAsInt() == id) {
                return element.getAsJsonObject();
            }
        }
        throw new AssertionError("no feed entry " + id);
    }

    private List<String> readBy(int id) {
        List<String> out = new ArrayList<String>();
        for (JsonElement element : notice(id).getAsJsonArray("read_by")) {
            // Each reader id is read as a string, so numbers appear as their text.
            out.add(element.getAsString());
        }
        return out;
    }

    private JsonObject leave(int id) {
        for (JsonElement element : server.state().array("student_leaves")) {
            // Leaves are matched on student_leave_id, not on an id field.
            if (element.getAsJsonObject().get("student_leave_id").getAsInt() == id) {
                return element.getAsJsonObject();
            }
        }
        throw new AssertionError("no leave " + id);
    }
}
