/*
 * Drives the teacher app under Robolectric against a stub school server, tapping through real
 * screens and then checking both what the screens show and what the server state recorded. The
 * publishing tests walk SportPublishActivity_ through its type chooser, target chooser and,
 * optionally, the photo picker, then read the stored activity back as the newest entry of the
 * server's "activities" array. One test checks refusals made on the device before any request and
 * one made by the server after the teacher's group is removed. The other tests open web-backed
 * pages of the teaching menu through openMenuItem and followLink, checking each loaded address and
 * the school headers sent with it.
 */
package cn.alvarel.alvarel2bv3.jobs;

import static cn.alvarel.alvarel2bv3.jobs.NoticeTest.last;
import static cn.alvarel.alvarel2bv3.jobs.NoticeTest.pickPhotos;
import static cn.alvarel.alvarel2bv3.jobs.NoticeTest.returnTo;
import static cn.alvarel.alvarel2bv3.jobs.NoticeTest.row;
import static cn.alvarel.alvarel2bv3.jobs.NoticeTest.teachingMenu;
import static cn.alvarel.alvarel2bv3.jobs.NoticeTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.AppTestCase;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.HuodongFeedbackAcitivty_;
import cn.alvarel.alvarel2bv3.activity.HuodongIndexActivity_;
import cn.alvarel.alvarel2bv3.activity.IndexActivity_;
import cn.alvarel.alvarel2bv3.activity.PingJiaIndexActivity_;
import cn.alvarel.alvarel2bv3.activity.PingjiaWebListActivity_;
import cn.alvarel.alvarel2bv3.activity.SportChooseTargetActivity_;
import cn.alvarel.alvarel2bv3.activity.SportChooseTargetDeYuActivity_;
import cn.alvarel.alvarel2bv3.activity.SportChooseTypeActivity_;
import cn.alvarel.alvarel2bv3.activity.SportPublishActivity_;
import cn.alvarel.alvarel2bv3.activity.TiZhiActivity_;
import cn.alvarel.alvarel2bv3.activity.YunDongActivity_;
import cn.alvarel.alvarel2bv3.indicator.PageAdapter;
import cn.alvarel.alvarel2bv3.photopick.PhotoPickerActivity_;
import cn.alvarel.alvarel2bv3.response.SportTargetParentModel;
import cn.alvarel.alvarel2bv3.utils.Utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.SchoolState;

/**
 * Publishing an activity from the teaching tab; the activities, fitness, sports-guide and evaluation
 * pages of the teaching menu, and the pages their links open.
 */
public class ActivityTest extends AppTestCase {

    @Test
    public void publishSubjectActivityWithPictures() throws Exception {
        // The gallery is prepared before login so the picker opened later has photos to list; the
        // count matches pickPhotos(picker, 2) below and the two images asserted on the server.
        NoticeTest.Gallery.install(2);
        IndexActivity_ index = loginToHome();
        final SportPublishActivity_ publish = openPublish(index, R.id.guide_first_option);
        // The title comes from the guide option tapped in openPublish: the first option gives
        // 学科活动, the second 德育活动.
        assertEquals("学科活动", publish.getTitleView().getText().toString());
        ((EditText) publish.findViewById(R.id.sport_publish_title)).setText("春季朗读比赛");
        ((EditText) publish.findViewById(R.id.sport_publish_purpose)).setText("提高朗读能力");
        ((EditText) publish.findViewById(R.id.sport_publish_content_et)).setText("每班选三名同学参加");

        // the type is one of the teacher's courses, the targets his classes of that course
        publish.findViewById(R.id.sport_publish_type_add).performClick();
        SportChooseTypeActivity_ types = next(SportChooseTypeActivity_.class);
        // Row 0 of the course list is tapped and confirmed; returnTo hands the chooser's result
        // back so the publish screen shows 语文.
        row((RecyclerView) types.findViewById(R.id.sport_publish_type_rv), 0).performClick();
        types.findViewById(R.id.topbar_right_icon).performClick();
        returnTo(publish, types);
        assertEquals("语文", text(publish, R.id.sport_publish_type_content));

        publish.findViewById(R.id.sport_publish_target_add).performClick();
        SportChooseTargetActivity_ targets = next(SportChooseTargetActivity_.class);
        final ExpandableListView classes = (ExpandableListView) targets.findViewById(R.id.sport_publish_target);
        // ExpandableListView counts flat rows, group headers and shown children together; with two
        // group titles, 4 rows means two child rows are visible, so waiting for it means the
        // classes have loaded.
        waitUntil("the classes", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return classes.getCount() == 4;
            }
        });
        assertEquals("[行政班级, 分层走班]", groupTitles(classes.getExpandableListAdapter()));
        // performItemClick takes flat positions: 0 is the first group header, so 1 and 2 are the
        // rows under it, which the target text and the object [11,12] asserted later show to be
        // the two classes chosen.
        classes.performItemClick(null, 1, 0);
        classes.performItemClick(null, 2, 0);
        targets.findViewById(R.id.topbar_right_icon).performClick();
        returnTo(publish, targets);
        assertEquals("一年级一(1)班,一年级一(2)班", text(publish, R.id.sport_publish_target_content));

        publish.findViewById(R.id.sport_publish_buttom_choose_img).performClick();
        PhotoPickerActivity_ picker = next(PhotoPickerActivity_.class);
        pickPhotos(picker, 2);
        returnTo(publish, picker);
        // Two photos were picked, yet the adapter reports three items: it counts one item beyond
        // the picked photos.
        assertEquals(3, ((RecyclerView) publish.findViewById(R.id.sport_publish_imgs)).getAdapter().getItemCount());

        // One tap flips the comment switch; its label then reads 开启评论 and the stored activity
        // later has is_comment 1.
        publish.findViewById(R.id.sport_publish_buttom_comment_state).performClick();
        assertEquals("开启评论", text(publish, R.id.sport_publish_buttom_comment_state));

        publish.findViewById(R.id.topbar_right_icon).performClick();
        // Publishing runs in the background; the screen finishing is the sign it succeeded, so the
        // server state is read only after this wait.
        waitUntil("the activity to be published", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return publish.isFinishing();
            }
        });
        JsonObject activity = last(server.state().array("activities"));
        // Type 2 is the subject activity; the moral one published in the next test is stored with
        // type 1.
        assertEquals(2, activity.get("type").getAsInt());
        assertEquals("春季朗读比赛", activity.get("title").getAsString());
        assertEquals("提高朗读能力", activity.get("target").getAsString());
        assertEquals("语文", activity.get("subclass_name").getAsString());
        // The targets are stored as a JSON array of class ids, here the two classes chosen above.
        assertEquals("[11,12]", activity.get("object").toString());
        assertEquals(1, activity.get("is_comment").getAsInt());
        JsonArray images = activity.getAsJsonArray("images");
        assertEquals(2, images.size());
        // The body is HTML: the typed text as a paragraph, then image tags; checking that the
        // second image's stored address appears in it ties the uploaded images to the body.
        String content = activity.get("content").getAsString();
        assertTrue(content, content.startsWith("<p>每班选三名同学参加</p><p> <img src=")
                && content.contains(images.get(1).getAsJsonObject().get("address").getAsString()));

        // the home screen's 活动 page refreshes with it
        // (the feed's state view has the id of the home tab too: the tab is the one in the bottom bar)
        ((View) index.findViewById(R.id.index_jiaoxue).getParent()).findViewById(R.id.index_dongtai).performClick();
        ViewPager pages = (ViewPager) index.findViewById(R.id.viewpager);
        PageAdapter adapter = (PageAdapter) pages.getAdapter();
        // The 活动 page is found by its module id rather than by position; the loop does not stop,
        // so if several pages had id 2 the last of them would be shown.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getPageModel(i).getModele_id() == 2) {
                pages.setCurrentItem(i);
            }
        }
        // A final alias of index for the anonymous Callable below.
        final IndexActivity_ home = index;
        waitUntil("the activity on the 活动 page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list belongs to a page that may not be built yet, so a missing view or
                // missing first row means keep waiting rather than fail.
                RecyclerView list = (RecyclerView) home.findViewById(R.id.huodong_index_rv);
                return list != null && list.findViewHolderForAdapterPosition(0) != null
                        && texts(list.findViewHolderForAdapterPosition(0).itemView).contains("春季朗读比赛");
            }
        });
    }

    @Test
    public void publishMoralEducationActivity() {
        IndexActivity_ index = loginToHome();
        final SportPublishActivity_ publish = openPublish(index, R.id.guide_second_option);
        assertEquals("德育活动", publish.getTitleView().getText().toString());
        ((EditText) publish.findViewById(R.id.sport_publish_title)).setText("感恩主题班会");
        ((EditText) publish.findViewById(R.id.sport_publish_purpose)).setText("学会感恩");
        ((EditText) publish.findViewById(R.id.sport_publish_content_et)).setText("周五第一节课，主题<感恩>");

        // the type is one of the school's categories, the targets the classes he is 班主任 of
        publish.findViewById(R.id.sport_publish_type_add).performClick();
        SportChooseTypeActivity_ types = next(SportChooseTypeActivity_.class);
        RecyclerView categories = (RecyclerView) types.findViewById(R.id.sport_publish_type_rv);
        // The school's categories list 社会实践 at row 1; row 0 is the one tapped, 主题班会.
        assertTrue(texts(row(categories, 1)).contains("社会实践"));
        row(categories, 0).performClick();
        types.findViewById(R.id.topbar_right_icon).performClick();
        returnTo(publish, types);
        assertEquals("主题班会", text(publish, R.id.sport_publish_type_content));

        publish.findViewById(R.id.sport_publish_target_add).performClick();
        // Moral-education targets come from a different chooser, a flat RecyclerView of the
        // classes, not the grouped list used for subject activities.
        SportChooseTargetDeYuActivity_ targets = next(SportChooseTargetDeYuActivity_.class);
        row((RecyclerView) targets.findViewById(R.id.sport_publish_target), 0).performClick();
        targets.findViewById(R.id.topbar_right_icon).performClick();
        returnTo(publish, targets);
        assertEquals("一年级一(1)班", text(publish, R.id.sport_publish_target_content));

        publish.findViewById(R.id.topbar_right_icon).performClick();
        waitUntil("the activity to be published", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return publish.isFinishing();
            }
        });
        JsonObject activity = last(server.state().array("activities"));
        assertEquals(1, activity.get("type").getAsInt());
        assertEquals("主题班会", activity.get("subclass_name").getAsString());
        assertEquals("[11]", activity.get("object").toString());
        // the typed text is escaped in the HTML body, so its angle brackets are not read as markup
        assertEquals("<p>周五第一节课，主题&lt;感恩&gt;</p>", activity.get("content").getAsString());
        // The comment switch was not touched here, so is_comment stays 0.
        assertEquals(0, activity.get("is_comment").getAsInt());
        // Publishing also adds a feed entry, with function_id 6, that carries the activity's title
        // in its detail.
        JsonObject entry = last(server.state().array("feed"));
        assertEquals(6, entry.get("function_id").getAsInt());
        assertEquals("感恩主题班会", entry.getAsJsonObject("detail").get("title").getAsString());
    }

    @Test
    public void activityFieldsAreCheckedAndTheServerChecksTheRights() {
        IndexActivity_ index = loginToHome();
        SportPublishActivity_ publish = openPublish(index, R.id.guide_first_option);
        EditText title = (EditText) publish.findViewById(R.id.sport_publish_title);
        EditText purpose = (EditText) publish.findViewById(R.id.sport_publish_purpose);
        // Snapshot of the request count; the check at 826 shows that none of the refusals up to
        // there reached the server.
        int requests = server.requestCount();
        publish.findViewById(R.id.topbar_right_icon).performClick();
        // With every field empty, the title is the first one refused.
        assertEquals("活动标题不能为空", ShadowToast.getTextOfLatestToast());

        // a 51st character typed is taken out again
        type(title, repeat("赛", 50) + "事");
        // The 51st character typed is refused with a toast and removed, leaving exactly 50.
        assertEquals("活动标题不能超过50个字", ShadowToast.getTextOfLatestToast());
        assertEquals(repeat("赛", 50), title.getText().toString());
        // The same rule holds for the purpose field at 100 characters: a 101st is taken out again.
        type(purpose, repeat("学", 100) + "习");
        assertEquals("活动目的不能超过100个字", ShadowToast.getTextOfLatestToast());
        assertEquals(100, purpose.getText().length());

        // With title and purpose filled, the next missing field reported is the target.
        publish.findViewById(R.id.topbar_right_icon).performClick();
        assertEquals("活动对象不能为空", ShadowToast.getTextOfLatestToast());
        publish.findViewById(R.id.sport_publish_target_add).performClick();
        // The target chooser cannot open before a type is chosen.
        assertEquals("请先选择活动类型", ShadowToast.getTextOfLatestToast());
        assertEquals(requests, server.requestCount());

        publish.findViewById(R.id.sport_publish_type_add).performClick();
        SportChooseTypeActivity_ types = next(SportChooseTypeActivity_.class);
        RecyclerView courses = (RecyclerView) types.findViewById(R.id.sport_publish_type_rv);
        // Row 0 is reached but not tapped, so the confirm below has nothing chosen and is refused
        // with 至少选一项.
        row(courses, 0);
        types.findViewById(R.id.topbar_right_icon).performClick();
        assertEquals("至少选一项", ShadowToast.getTextOfLatestToast());
        row(courses, 0).performClick();
        types.findViewById(R.id.topbar_right_icon).performClick();
        returnTo(publish, types);

        // the teacher's course has no classes left: an empty choice
        JsonArray renke = server.state().array("renke");
        JsonArray kept = renke.deepCopy();
        while (renke.size() > 0) {
            renke.remove(0);
        }
        publish.findViewById(R.id.sport_publish_target_add).performClick();
        SportChooseTargetActivity_ targets = next(SportChooseTargetActivity_.class);
        waitForToast("暂无数据");
        targets.findViewById(R.id.topbar_right_icon).performClick();
        assertEquals("暂无选中数据", ShadowToast.getTextOfLatestToast());
        // The empty chooser is closed without returning a result, so the publish screen still has
        // no target.
        targets.finish();
        renke.addAll(kept);

        publish.findViewById(R.id.sport_publish_target_add).performClick();
        targets = next(SportChooseTargetActivity_.class);
        final ExpandableListView classes = (ExpandableListView) targets.findViewById(R.id.sport_publish_target);
        waitUntil("the classes", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // As in the first test, four flat rows mean the first group's two classes are
                // shown; position 1 below picks the first of them.
                return classes.getCount() == 4;
            }
        });
        classes.performItemClick(null, 1, 0);
        targets.findViewById(R.id.topbar_right_icon).performClick();
        returnTo(publish, targets);
        publish.findViewById(R.id.topbar_right_icon).performClick();
        // Type and target are now set, but the content and the images are both empty, which is
        // refused.
        assertEquals("活动内容或者图片只能有一个为空", ShadowToast.getTextOfLatestToast());

        // no longer a 任课教师: the server refuses a subject activity
        ((EditText) publish.findViewById(R.id.sport_publish_content_et)).setText("内容");
        // Teacher 501 loses group 102, and with it the server's permission for subject activities.
        JsonArray groups = SchoolState.find(server.state().array("teachers"), "user_id", "501").getAsJsonArray("groups");
        // Walking backward keeps removal from skipping entries: removing index i shifts only later
        // entries down, and those were already checked.
        for (int i = groups.size() - 1; i >= 0; i--) {
            if (groups.get(i).getAsJsonObject().get("group_id").getAsInt() == 102) {
                groups.remove(i);
            }
        }
        // A server refusal must leave both the screen open and the activities count unchanged.
        int activities = server.state().array("activities").size();
        publish.findViewById(R.id.topbar_right_icon).performClick();
        waitForToast("没有发布该类活动的权限");
        assertFalse(publish.isFinishing());
        assertEquals(activities, server.state().array("activities").size());
    }

    @Test
    public void activitiesPageLoadsWithTheChosenFilterAndOpensTheFeedback() throws Exception {
        IndexActivity_ index = loginToHome();
        HuodongIndexActivity_ page = (HuodongIndexActivity_) openMenuItem(index, 305, HuodongIndexActivity_.class);
        WebView web = (WebView) page.findViewById(R.id.huodong_index_webview);
        // The activities page opens for the teacher's class 11; the filter later extends this
        // address.
        String base = "http://b.school-portal.example/app/activity/app_activity?class_id=11";
        assertEquals(base, shadowOf(web).getLastLoadedUrl());
        assertSchoolHeaders(shadowOf(web).getLastAdditionalHttpHeaders());

        // the filter drawer lists the school's categories
        RecyclerView filters = (RecyclerView) page.findViewById(R.id.tizhi_recycler);
        // The drawer shows the categories one row lower than the type chooser (社会实践 is row 1
        // there); tapping row 1 below appends subclass_id=1 and reloads with the same headers.
        assertEquals("社会实践", ((TextView) row(filters, 2).findViewById(R.id.name)).getText().toString());
        // (the drawer slides open by animation, which Robolectric does not draw)
        page.findViewById(R.id.topbar_right_icon).performClick();
        row(filters, 1).performClick();
        assertEquals(base + "&subclass_id=1", shadowOf(web).getLastLoadedUrl());
        assertSchoolHeaders(shadowOf(web).getLastAdditionalHttpHeaders());

        // a feedback link of the page opens the feedback screen on its address
        String feedback = "http://b.school-portal.example/app/activity/feedback?activity_id=3";
        HuodongFeedbackAcitivty_ screen = (HuodongFeedbackAcitivty_) followLink(web, "k12tob://feedback?" + feedback);
        assertEquals(feedback, shadowOf((WebView) screen.findViewById(R.id.huodong_detail_webview)).getLastLoadedUrl());
    }

    @Test
    public void fitnessSportsGuideAndEvaluationPagesLoadForTheMenuItem() throws Exception {
        IndexActivity_ index = loginToHome();
        // Each menu id opens its own screen, and the three pages load from different hosts, each
        // with class_id=11.
        Activity fitness = openMenuItem(index, 302, TiZhiActivity_.class);
        WebView web = (WebView) fitness.findViewById(R.id.tizhi_webview);
        assertEquals("http://b.school-portal.example/app/sports/app_physical_test/index?class_id=11", shadowOf(web).getLastLoadedUrl());
        assertSchoolHeaders(shadowOf(web).getLastAdditionalHttpHeaders());

        Activity guide = openMenuItem(index, 303, YunDongActivity_.class);
        web = (WebView) guide.findViewById(R.id.yundong_webview);
        assertEquals("http://b.school-cloud.example/app/sports/app_sports_guide/index?class_id=11", shadowOf(web).getLastLoadedUrl());
        assertSchoolHeaders(shadowOf(web).getLastAdditionalHttpHeaders());

        Activity evaluation = openMenuItem(index, 312, PingJiaIndexActivity_.class);
        web = (WebView) evaluation.findViewById(R.id.pingjia_webview);
        assertEquals("http://b.example/app/evaluate/index?class_id=11", shadowOf(web).getLastLoadedUrl());
        assertSchoolHeaders(shadowOf(web).getLastAdditionalHttpHeaders());

        // a list link of the evaluation page opens the evaluation list screen
        Activity list = followLink(web, "k12tob://pingjia?app/evaluate/list?class_id=11");
        assertTrue(list instanceof PingjiaWebListActivity_);
        web = (WebView) list.findViewById(R.id.pingjia_list_webview);
        assertEquals("http://b.example/app/evaluate/list?class_id=11", shadowOf(web).getLastLoadedUrl());
        assertSchoolHeaders(shadowOf(web).getLastAdditionalHttpHeaders());
    }

    /** The teaching tab's 新活动, then the guide's option (first 学科活动, second 德育活动). */
    private SportPublishActivity_ openPublish(final IndexActivity_ index, int option) {
        // The teaching tab builds its grid after the tap, so the grid is waited for before tapping
        // its first entry.
        index.findViewById(R.id.index_jiaoxue).performClick();
        waitUntil("the teaching tab", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return index.findViewById(R.id.new_grid) != null;
            }
        });
        row((RecyclerView) index.findViewById(R.id.new_grid), 0).performClick();
        // The first entry opens the guide dialog; the option id chosen in it decides which kind of
        // activity is published.
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        return next(SportPublishActivity_.class);
    }

    /** Taps the first item of the teaching menu's group with the menu id. */
    private <T extends Activity> T openMenuItem(IndexActivity_ index, int menuId, Class<T> screen) {
        // The menu's group index is taken from the server's teach_menu data by menu_id, so the
        // list's groups must be in the same order as that data.
        ExpandableListView menu = teachingMenu(index);
        JsonArray groups = server.state().data().getAsJsonObject("teach_menu").getAsJsonArray("menu");
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).getAsJsonObject().get("menu_id").getAsInt() == menuId) {
                // The child view is built fresh (no view to reuse) and its grid's first item is
                // clicked; if no group has the id, nothing is clicked before next(screen).
                View child = menu.getExpandableListAdapter().getChildView(i, 0, true, null, menu);
                ((AdapterView<?>) child.findViewById(R.id.child_gridview)).performItemClick(null, 0, 0);
            }
        }
        return next(screen);
    }

    /** A tap on an app link in a page: the screen the system finds for it. */
    private Activity followLink(WebView web, String link) throws Exception {
        // A true return means the page's client handled the app link itself instead of loading it
        // in the page.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started intent names no class, so it is resolved through the package manager and
        // made explicit, letting Robolectric build the resolved screen with that intent.
        ActivityInfo screen = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo;
        intent.setClassName(screen.packageName, screen.name);
        return Robolectric.buildActivity(Class.forName(screen.name).asSubclass(Activity.class), intent).setup().get();
    }

    /** The school's code and the teacher's school token go with every page. */
    private static void assertSchoolHeaders(Map<String, String> headers) {
        // Every page must carry the school code S1001 and the school token stored for the
        // logged-in teacher.
        assertEquals("S1001", headers.get("k12code"));
        assertEquals(Utils.getRelation(RuntimeEnvironment.getApplication()).getSchool_token(), headers.get("k12token"));
    }

    private static String groupTitles(ExpandableListAdapter adapter) {
        StringBuilder titles = new StringBuilder("[");
        // Titles are joined in the adapter's group order as "[a, b]", each group read as a
        // SportTargetParentModel.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            titles.append(i > 0 ? ", " : "").append(((SportTargetParentModel) adapter.getGroup(i)).getTitle());
        }
        return titles.append("]").toString();
    }

    /** Types the text's last character after the rest, as a keyboard does. */
    private static void type(EditText edit, String text) {
        // All but the last character are set, the cursor goes to the end, and the last character
        // is inserted there; for 50 × 赛 plus 事, 事 is inserted at index 50, so the app's text
        // checks see one added character as they would from a keypress.
        edit.setText(text.substring(0, text.length() - 1));
        edit.setSelection(text.length() - 1);
        edit.getText().insert(text.length() - 1, text.substring(text.length() - 1));
    }

    private static String repeat(String s, int times) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < times; i++) {
            out.append(s);
        }
        return out.toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
