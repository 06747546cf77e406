/*
 * Drives the management tab and its 校务 grid under Robolectric by clicking real views, then checks
 * the screens that open and the records that land in the test server's state. Each test gets to
 * the home screen, opens a list or a form, fills it with type, pickTime, pickOption,
 * chooseApprover or chooseTripType, and submits with the top bar's right icon. Saving and loading
 * finish after the click, so the tests poll server.state() or the list rows through waitUntil.
 * When a child screen finishes, returnResult passes its result to the screen that started it
 * before the test goes on. Rows are read through row, which lays the RecyclerView out so the
 * holder for a position exists.
 */
package cn.alvarel.alvarel2bv3.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.AppTestCase;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.CancleLeaveActivity_;
import cn.alvarel.alvarel2bv3.activity.ChengZhangJiLuActivity_;
import cn.alvarel.alvarel2bv3.activity.ClassStudentActivity_;
import cn.alvarel.alvarel2bv3.activity.FixPublishActivity_;
import cn.alvarel.alvarel2bv3.activity.GradeClassActivity_;
import cn.alvarel.alvarel2bv3.activity.HuodongIndexActivity_;
import cn.alvarel.alvarel2bv3.activity.IndexActivity_;
import cn.alvarel.alvarel2bv3.activity.KaoshiActivity_;
import cn.alvarel.alvarel2bv3.activity.LeaveManagerActivity_;
import cn.alvarel.alvarel2bv3.activity.LeavePublishActivity_;
import cn.alvarel.alvarel2bv3.activity.LianxiClassListActivity_;
import cn.alvarel.alvarel2bv3.activity.MyUserCarActivity_;
import cn.alvarel.alvarel2bv3.activity.OutPublishActivity_;
import cn.alvarel.alvarel2bv3.activity.PingJiaIndexActivity_;
import cn.alvarel.alvarel2bv3.activity.QingjiaManagerDealActivity_;
import cn.alvarel.alvarel2bv3.activity.StudentQingJiaGroupListActivity_;
import cn.alvarel.alvarel2bv3.activity.StudentQingJiaListActivity_;
import cn.alvarel.alvarel2bv3.activity.TiZhiActivity_;
import cn.alvarel.alvarel2bv3.activity.XiaoWuListActivity_;
import cn.alvarel.alvarel2bv3.activity.XingquClassIndexActivity_;
import cn.alvarel.alvarel2bv3.activity.XingquClassStuActivity_;
import cn.alvarel.alvarel2bv3.activity.YuejuanListActivity_;
import cn.alvarel.alvarel2bv3.activity.YunDongActivity_;
import cn.alvarel.alvarel2bv3.fragment.ManagerFragment;
import cn.alvarel.alvarel2bv3.fragment.SchoolFragment;
import cn.alvarel.alvarel2bv3.widget.ActionSheet;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The management tab's menu and school affairs: leave, repair, car and going-out requests published,
 * listed, edited, approved and ended through SchoolFragment's grid; the students' leave by class and by grade.
 */
public class AffairsTest extends AppTestCase {

    /**
     * Home screen after login, used by every navigation helper. JUnit 4 makes a new instance for
     * each test, so this starts null, and openSchoolAffairs logs in when a test has not.
     */
    private IndexActivity_ home;

    @Test
    public void managementMenuItemsAndAffairTilesOpenTheirScreens() {
        home = loginToHome();
        RecyclerView menu = openMenu();
        // one header per section detail, then its items, as the server holds them
        final List<JsonObject> rows = new ArrayList<JsonObject>();
        // Expected rows are rebuilt from the server's manage_menu in adapter order, with null
        // standing for each header row. Each item is deep-copied before group_id is added, so the
        // server's own data is not changed while screenOf can still see the item's group.
        for (JsonElement group : server.state().data().getAsJsonObject("manage_menu").getAsJsonArray("group")) {
            for (JsonElement detail : group.getAsJsonObject().getAsJsonArray("detail")) {
                rows.add(null);
                for (JsonElement item : detail.getAsJsonObject().getAsJsonArray("item_list")) {
                    JsonObject row = item.getAsJsonObject().deepCopy();
                    row.add("group_id", group.getAsJsonObject().get("group_id"));
                    rows.add(row);
                }
            }
        }
        // Waits for an exact count: the menu must hold one row per header and item and no extra
        // rows.
        waitForRows(menu, rows.size());
        // Two named rows are checked as headers (view type 1) before the full walk.
        assertEquals(1, menu.getAdapter().getItemViewType(positionOf(menu, "一年级一(1)班班主任")));
        assertEquals(1, menu.getAdapter().getItemViewType(positionOf(menu, "一年级年级组")));
        // A null entry expects view type 1 and is not clicked. An item expects type 0, shows its
        // item_name, and its click must start the screen screenOf names. getNextStartedActivity
        // consumes the intent, so one click's intent cannot satisfy the next check.
        for (int i = 0; i < rows.size(); i++) {
            assertEquals(rows.get(i) == null ? 1 : 0, menu.getAdapter().getItemViewType(i));
            if (rows.get(i) == null) {
                continue;
            }
            View item = row(menu, i).itemView;
            assertEquals(rows.get(i).get("item_name").getAsString(), text(item, R.id.name));
            item.performClick();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // For an item_id that screenOf does not map, expected is null, so that click must
            // start no activity at all.
            String expected = screenOf(rows.get(i));
            // The item's JSON is the failure message, so a mismatch names the item.
            assertEquals(rows.get(i).toString(), expected, started == null ? null : started.getComponent().getClassName());
        }

        // the 校务 entry of the tab's top bar: the functions with the requests waiting for this teacher
        TextView entry = (TextView) home.findViewById(R.id.index_top_add);
        assertEquals("校务", entry.getText().toString());
        RecyclerView tiles = openSchoolAffairs();
        assertEquals("校务", home.getTitleView().getText().toString());
        // Parallel arrays indexed by tile position: label, badge count, type extra and permission
        // extra. For example, tile 1 (请假) shows the badge "2" and opens the list with type 1 and
        // user_permission 1. Tile 3 (外出) shows no badge and passes permission 0.
        String[] names = {"用车", "请假", "报修", "外出"};
        int[] badges = {0, 2, 1, 0};
        int[] types = {3, 1, 2, 4};
        int[] admin = {1, 1, 1, 0};
        for (int i = 0; i < names.length; i++) {
            View tile = row(tiles, i).itemView;
            assertEquals(names[i], text(tile, R.id.item_name));
            TextView badge = (TextView) tile.findViewById(R.id.item_hint);
            // The badge is visible exactly when the count is above zero, and its text is checked
            // only then.
            assertEquals(badges[i] > 0, badge.getVisibility() == View.VISIBLE);
            if (badges[i] > 0) {
                assertEquals(String.valueOf(badges[i]), badge.getText().toString());
            }
            tile.performClick();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(XiaoWuListActivity_.class.getName(), started.getComponent().getClassName());
            assertEquals(types[i], started.getIntExtra("type", 0));
            // The defaults (0 for type, -1 for permission) differ from every expected value, so a
            // missing extra fails instead of matching.
            assertEquals(admin[i], started.getIntExtra("user_permission", -1));
        }
    }

    @Test
    public void leaveIsPublishedListedAndLoadedBackForEditing() {
        XiaoWuListActivity_ list = openAffair("请假");
        RecyclerView mine = page(list, "xiaowu_mine");
        // The server already holds one leave for this teacher, so publishing must raise the count
        // to two.
        waitForRows(mine, 1);

        list.findViewById(R.id.topbar_right_icon).performClick();
        LeavePublishActivity_ form = next(LeavePublishActivity_.class);
        form.findViewById(R.id.begin_time_lt).performClick();
        // pickTime returns local milliseconds while the server stores seconds, hence the division
        // by 1000 below.
        long begin = pickTime(2027, 1, 11, 8, 0);
        form.findViewById(R.id.end_time_lt).performClick();
        long end = pickTime(2027, 1, 12, 17, 30);
        type(form, R.id.leave_edit, "孩子发烧，需在家照顾");
        type(form, R.id.phone_number_edittext, "13912345678");
        chooseApprover(form, "李老师");
        form.findViewById(R.id.topbar_right_icon).performClick();
        // The form is waited on until it finishes before the server state is read.
        waitFinished(form);

        // The newest manage_leave record is the one just saved.
        JsonObject stored = last("manage_leave");
        assertEquals(501, stored.get("teacher_id").getAsInt());
        assertEquals("孩子发烧，需在家照顾", stored.get("remark").getAsString());
        assertEquals(begin / 1000, stored.get("begin_time").getAsLong());
        assertEquals(end / 1000, stored.get("end_time").getAsLong());
        assertEquals("13912345678", stored.get("mobile").getAsString());
        // The approver's id is stored as a string, while teacher_id is read as a number.
        assertEquals("502", stored.get("auditor_teacher_id").getAsString());

        // The new leave is listed first, above the one held before.
        waitForRows(mine, 2);
        View row = row(mine, 0).itemView;
        assertEquals("待审核", text(row, R.id.item_xiaowu_state));
        assertEquals("2027.01.11 08:00 至 2027.01.12 17:30", text(row, R.id.item_xiaowu_time));
        assertEquals("事由：孩子发烧，需在家照顾", text(row, R.id.item_xiaowu_remark));
        assertEquals("审核人：李老师", text(row, R.id.item_xiaowu_auditor));

        // a waiting leave opens its form again with what was stored; the change is saved to the same leave
        row.performClick();
        LeavePublishActivity_ edit = next(LeavePublishActivity_.class);
        assertEquals("2027.01.11 08:00", text(edit, R.id.begin_time_tv));
        assertEquals("2027.01.12 17:30", text(edit, R.id.end_time_tv));
        assertEquals("孩子发烧，需在家照顾", text(edit, R.id.leave_edit));
        assertEquals("13912345678", text(edit, R.id.phone_number_edittext));
        assertEquals("李老师", text(edit, R.id.shenheren_tv));
        type(edit, R.id.leave_edit, "孩子发烧");
        edit.findViewById(R.id.topbar_right_icon).performClick();
        waitFinished(edit);
        // The newest record still has the stored record's id, so the edit appended nothing. stored
        // is the object the server state holds, so its remark now reading the new text shows that
        // record was changed in place.
        assertEquals(stored.get("id"), last("manage_leave").get("id"));
        assertEquals("孩子发烧", stored.get("remark").getAsString());
        // The list refresh follows the save, so the row text is polled.
        waitUntilText(mine, 0, R.id.item_xiaowu_remark, "事由：孩子发烧");
    }

    @Test
    public void leaveIsApprovedWithACommentAndAnOngoingOneIsEnded() {
        XiaoWuListActivity_ list = openAffair("请假");
        list.findViewById(R.id.xiaowu_list_audit).performClick();
        // The audit tab's page holds the two leaves waiting for this teacher's decision.
        RecyclerView audit = page(list, "xiaowu_audit");
        waitForRows(audit, 2);
        View row = rowOf(audit, "李老师");
        // Both sides format the held seconds with the same pattern in the default time zone, so
        // the expectation follows the row.
        assertEquals(shown(1799020800) + " 至 " + shown(1799143200), text(row, R.id.item_xiaowu_time));
        row.findViewById(R.id.item_xiaowu_agree).performClick();
        QingjiaManagerDealActivity_ deal = next(QingjiaManagerDealActivity_.class);
        assertEquals("同意", text(deal, R.id.topbar_center_title));
        type(deal, R.id.qingjiamanager_deal_et, "同意，注意休息");
        deal.findViewById(R.id.topbar_right_icon).performClick();
        // The deal screen's result goes back to the list that started it, and the decision is
        // checked in the server state afterwards.
        returnResult(deal, list);
        // record returns the live object the server holds, so the Callable sees state change to 1
        // without fetching it again.
        final JsonObject leave = record("manage_leave", 1);
        waitUntil("the decision stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return leave.get("state").getAsInt() == 1;
            }
        });
        assertEquals("同意，注意休息", leave.get("audit_remark").getAsString());
        // The decided leave drops out of the audit page, leaving the other waiting one.
        waitForRows(audit, 1);
        assertEquals("王老师", text(row(audit, 0).itemView, R.id.item_xiaowu_name));

        // the teacher's own agreed leave that has begun is ended now
        list.findViewById(R.id.xiaowu_list_mine).performClick();
        RecyclerView mine = page(list, "xiaowu_mine");
        waitForRows(mine, 1);
        View own = row(mine, 0).itemView;
        assertEquals("已同意", text(own, R.id.item_xiaowu_state));
        // The cancel button of the agreed leave opens the end screen with the leave's stored begin
        // time.
        own.findViewById(R.id.item_xiaowu_cancel).performClick();
        CancleLeaveActivity_ cancel = next(CancleLeaveActivity_.class);
        assertEquals(shown(1796083200), text(cancel, R.id.begin_time_tv));
        // Taken before the click: the stored end_time is the moment of ending in seconds, accepted
        // within 120 seconds of this.
        long before = System.currentTimeMillis() / 1000;
        cancel.findViewById(R.id.topbar_right_icon).performClick();
        waitFinished(cancel);
        // Ending the leave sets state 3, which the refreshed row shows as 已销假.
        JsonObject ended = record("manage_leave", 3);
        assertEquals(3, ended.get("state").getAsInt());
        assertTrue(Math.abs(ended.get("end_time").getAsLong() - before) < 120);
        returnResult(cancel, list);
        waitUntilText(mine, 0, R.id.item_xiaowu_state, "已销假");
    }

    @Test
    public void repairIsStoredAndListed() {
        XiaoWuListActivity_ list = openAffair("报修");
        list.findViewById(R.id.topbar_right_icon).performClick();
        FixPublishActivity_ form = next(FixPublishActivity_.class);
        type(form, R.id.leave_edit, "二楼饮水机漏水");
        // The counter shows 200 minus the text length: the seven characters typed here leave 193.
        assertEquals("还可以输入193字", text(form, R.id.count_tv));
        form.findViewById(R.id.priority_level_lt).performClick();
        // Picker index 1 shows 紧急 and is stored as level 2.
        pickOption(1);
        assertEquals("紧急", text(form, R.id.priority_level_tv));
        chooseApprover(form, "王老师");
        form.findViewById(R.id.topbar_right_icon).performClick();
        waitFinished(form);

        JsonObject stored = last("manage_repair");
        assertEquals("二楼饮水机漏水", stored.get("remark").getAsString());
        assertEquals(2, stored.get("level").getAsInt());
        assertEquals("503", stored.get("auditor_teacher_id").getAsString());
        RecyclerView mine = page(list, "xiaowu_mine");
        waitForRows(mine, 1);
        View row = row(mine, 0).itemView;
        // Repair rows reuse the time view for the priority and the remark view for the content,
        // each with its own label.
        assertEquals("优先级：紧急", text(row, R.id.item_xiaowu_time));
        assertEquals("报修内容：二楼饮水机漏水", text(row, R.id.item_xiaowu_remark));
    }

    @Test
    public void carRequestIsStoredListedAndLoadedBackForEditing() {
        XiaoWuListActivity_ list = openAffair("用车");
        RecyclerView mine = page(list, "xiaowu_mine");
        waitForRows(mine, 1);

        list.findViewById(R.id.topbar_right_icon).performClick();
        MyUserCarActivity_ form = next(MyUserCarActivity_.class);
        // The action sheet's first option is the one-way 去程, which hides the return-time row.
        chooseTripType(form, 0);
        assertEquals("去程", text(form, R.id.xingcheng_type_tv));
        assertEquals(View.GONE, form.findViewById(R.id.back_time_lt).getVisibility());
        form.findViewById(R.id.go_time_lt).performClick();
        long go = pickTime(2027, 1, 20, 7, 30);
        type(form, R.id.use_car_edit, "接送参赛学生");
        type(form, R.id.phone_number_edittext, "13912345678");
        form.findViewById(R.id.topbar_right_icon).performClick();
        waitFinished(form);

        JsonObject stored = last("manage_car");
        // The one-way trip chosen at sheet index 0 is stored as type 1.
        assertEquals(1, stored.get("type").getAsInt());
        assertEquals(go / 1000, stored.get("go_time").getAsLong());
        assertEquals("接送参赛学生", stored.get("remark").getAsString());
        assertEquals("13912345678", stored.get("mobile").getAsString());
        waitForRows(mine, 2);
        // The time view shows the trip type, two spaces, then the labelled go time.
        assertEquals("去程  去程：2027.01.20 07:30", text(row(mine, 0).itemView, R.id.item_xiaowu_time));

        // the waiting round trip held by the server opens in its form
        row(mine, 1).itemView.performClick();
        // The round trip held by the server is the second row, and its times are compared through
        // shown.
        MyUserCarActivity_ edit = next(MyUserCarActivity_.class);
        assertEquals("往返程", text(edit, R.id.xingcheng_type_tv));
        assertEquals(shown(1799364600), text(edit, R.id.go_time_tv));
        assertEquals(shown(1799398800), text(edit, R.id.back_time_tv));
        assertEquals("带学生参加区运动会", text(edit, R.id.use_car_edit));
        assertEquals("13800000001", text(edit, R.id.phone_number_edittext));
    }

    @Test
    public void goingOutIsStoredAndListed() {
        // The 外出 tile passed user_permission 0 in the first test, and its list shows no tabs, only
        // the teacher's own page.
        XiaoWuListActivity_ list = openAffair("外出");
        // not an approver of going out: only the teacher's own requests
        assertEquals(View.GONE, list.findViewById(R.id.xiaowu_list_tabs).getVisibility());
        list.findViewById(R.id.topbar_right_icon).performClick();
        OutPublishActivity_ form = next(OutPublishActivity_.class);
        form.findViewById(R.id.begin_time_lt).performClick();
        long begin = pickTime(2027, 1, 6, 13, 0);
        form.findViewById(R.id.end_time_lt).performClick();
        long end = pickTime(2027, 1, 6, 16, 30);
        type(form, R.id.leave_edit, "带学生参观科技馆");
        form.findViewById(R.id.topbar_right_icon).performClick();
        waitFinished(form);

        JsonObject stored = last("manage_out");
        assertEquals(begin / 1000, stored.get("begin_time").getAsLong());
        assertEquals(end / 1000, stored.get("end_time").getAsLong());
        assertEquals("带学生参观科技馆", stored.get("remark").getAsString());
        RecyclerView mine = page(list, "xiaowu_mine");
        // Two rows: the new request at the top and the held agreed one below it.
        waitForRows(mine, 2);
        View row = row(mine, 0).itemView;
        assertEquals("2027.01.06 13:00 至 2027.01.06 16:30", text(row, R.id.item_xiaowu_time));
        assertEquals("事由：带学生参观科技馆", text(row, R.id.item_xiaowu_remark));
        assertEquals("已同意", text(row(mine, 1).itemView, R.id.item_xiaowu_state));
    }

    @Test
    public void studentLeavesByClassAreConfirmedAndByGradeGroupedPerClass() {
        home = loginToHome();
        RecyclerView menu = openMenu();
        // The first 学生请假 item opens one class's leaves, and the second opens the grade's list (see
        // menuRow).
        menuRow(menu, "学生请假", 0).performClick();
        StudentQingJiaListActivity_ byClass = next(StudentQingJiaListActivity_.class);
        assertEquals("一年级一(1)班请假学生", text(byClass, R.id.topbar_center_title));
        RecyclerView leaves = (RecyclerView) byClass.findViewById(R.id.student_qingjia_list_rv);
        waitForRows(leaves, 2);
        // Rows are found by the name they show, so the test does not depend on their order.
        View first = rowOf(leaves, "刘小明");
        assertEquals("请假事由：发烧，在家休息", text(first, R.id.item_student_qingjia_reason));
        assertEquals("已确认", text(rowOf(leaves, "陈小红"), R.id.item_student_qingjia_confirm));
        assertEquals("确认", text(first, R.id.item_student_qingjia_confirm));
        first.findViewById(R.id.item_student_qingjia_confirm).performClick();
        // Student leaves are keyed by student_leave_id, not id.
        final JsonObject leave = record("student_leaves", "student_leave_id", 1);
        waitUntil("the leave confirmed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return leave.get("status").getAsInt() == 1;
            }
        });
        // The row is found again by name after the change, so the check does not rely on its
        // earlier position.
        waitUntilText(leaves, positionOf(leaves, "刘小明"), R.id.item_student_qingjia_confirm, "已确认");

        // the grade's leaves, one row per class, each opening that class's leaves
        menuRow(menu, "学生请假", 1).performClick();
        StudentQingJiaGroupListActivity_ byGrade = next(StudentQingJiaGroupListActivity_.class);
        RecyclerView classes = (RecyclerView) byGrade.findViewById(R.id.student_qingjia_group_rv);
        waitForRows(classes, 2);
        // Each class row shows how many of its students are on leave.
        assertEquals("2人请假", text(rowOf(classes, "一(1)班"), R.id.item_student_qingjia_group_count));
        rowOf(classes, "一(2)班").performClick();
        StudentQingJiaListActivity_ other = next(StudentQingJiaListActivity_.class);
        RecyclerView otherLeaves = (RecyclerView) other.findViewById(R.id.student_qingjia_list_rv);
        waitForRows(otherLeaves, 1);
        assertEquals("赵小刚", text(row(otherLeaves, 0).itemView, R.id.item_student_qingjia_name));
    }

    @Test
    public void formsRefuseMissingOverLongAndWrongFields() {
        XiaoWuListActivity_ list = openAffair("请假");
        // Counted first, so the end of this part can show that no refused submission saved
        // anything.
        int leaves = server.state().array("manage_leave").size();
        list.findViewById(R.id.topbar_right_icon).performClick();
        LeavePublishActivity_ form = next(LeavePublishActivity_.class);
        // An empty form is refused on the begin time first.
        form.findViewById(R.id.topbar_right_icon).performClick();
        assertEquals("请填写开始时间", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.begin_time_lt).performClick();
        pickTime(2027, 2, 3, 8, 0);
        form.findViewById(R.id.end_time_lt).performClick();
        // With the end before the begin and no reason yet, the reason message comes first, so the
        // reason is checked before the time order.
        pickTime(2027, 2, 2, 8, 0);
        form.findViewById(R.id.topbar_right_icon).performClick();
        assertEquals("请填写请假理由", ShadowToast.getTextOfLatestToast());

        // a reason over 200 characters is cut to 200
        StringBuilder longReason = new StringBuilder();
        // 210 characters are typed, the field keeps 200, and the counter reaches 0.
        for (int i = 0; i < 210; i++) {
            longReason.append('事');
        }
        type(form, R.id.leave_edit, longReason.toString());
        assertEquals(200, text(form, R.id.leave_edit).length());
        assertEquals("还可以输入0字", text(form, R.id.count_tv));
        type(form, R.id.phone_number_edittext, "13912345678");
        chooseApprover(form, "李老师");
        form.findViewById(R.id.topbar_right_icon).performClick();
        // With every field filled, only the time order is still wrong.
        assertEquals("结束时间必须大于开始时间", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.end_time_lt).performClick();
        pickTime(2027, 2, 4, 8, 0);
        // The end time is now after the begin, and a seven-digit phone number is refused.
        type(form, R.id.phone_number_edittext, "1391234");
        form.findViewById(R.id.topbar_right_icon).performClick();
        assertEquals("请填写正确的手机号", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        // The record count is unchanged after four refused submissions.
        assertEquals(leaves, server.state().array("manage_leave").size());

        // the car form: a wrong phone is refused, a valid one accepted
        MyUserCarActivity_ car = next(openAffair("用车"), MyUserCarActivity_.class);
        chooseTripType(car, 0);
        car.findViewById(R.id.go_time_lt).performClick();
        pickTime(2027, 3, 1, 9, 0);
        type(car, R.id.use_car_edit, "外出培训");
        // A ten-digit number is refused. The eleven-digit one below is accepted, and the form
        // finishes and saves.
        type(car, R.id.phone_number_edittext, "2391234567");
        car.findViewById(R.id.topbar_right_icon).performClick();
        assertEquals("请填写正确的手机号", ShadowToast.getTextOfLatestToast());
        assertFalse(car.isFinishing());
        type(car, R.id.phone_number_edittext, "13912345678");
        car.findViewById(R.id.topbar_right_icon).performClick();
        waitFinished(car);
        assertEquals("外出培训", last("manage_car").get("remark").getAsString());
    }

    @Test
    public void refusalNeedsAReasonAndAnotherClassesLeaveIsNotConfirmed() {
        XiaoWuListActivity_ list = openAffair("报修");
        list.findViewById(R.id.xiaowu_list_audit).performClick();
        RecyclerView audit = page(list, "xiaowu_audit");
        waitForRows(audit, 1);
        // The refuse button opens the same deal screen used for agreeing.
        row(audit, 0).itemView.findViewById(R.id.item_xiaowu_refuse).performClick();
        QingjiaManagerDealActivity_ deal = next(QingjiaManagerDealActivity_.class);
        // Submitting without a reason shows a toast and keeps the screen open.
        deal.findViewById(R.id.topbar_right_icon).performClick();
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(deal.isFinishing());
        type(deal, R.id.qingjiamanager_deal_et, "投影仪已在保修期内，请联系厂家");
        deal.findViewById(R.id.topbar_right_icon).performClick();
        returnResult(deal, list);
        // A refusal is stored as state 2 together with the typed reason.
        final JsonObject repair = record("manage_repair", 1);
        waitUntil("the refusal stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return repair.get("state").getAsInt() == 2;
            }
        });
        assertEquals("投影仪已在保修期内，请联系厂家", repair.get("audit_remark").getAsString());

        // the teacher of class 1 may not confirm a leave of class 2: the server refuses, the row stays
        RecyclerView menu = openMenu();
        menuRow(menu, "学生请假", 1).performClick();
        RecyclerView classes = (RecyclerView) next(StudentQingJiaGroupListActivity_.class).findViewById(R.id.student_qingjia_group_rv);
        waitForRows(classes, 2);
        rowOf(classes, "一(2)班").performClick();
        RecyclerView leaves = (RecyclerView) next(StudentQingJiaListActivity_.class).findViewById(R.id.student_qingjia_list_rv);
        waitForRows(leaves, 1);
        // The toast arrives after the server answers, so it is polled. Afterwards the record's
        // status is still 0 and the button still reads 确认.
        row(leaves, 0).itemView.findViewById(R.id.item_student_qingjia_confirm).performClick();
        waitUntil("the refusal shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "只有班主任可以确认请假".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(0, record("student_leaves", "student_leave_id", 3).get("status").getAsInt());
        assertEquals("确认", text(row(leaves, 0).itemView, R.id.item_student_qingjia_confirm));
    }

    @Test
    public void emptyListsShowTheirHints() {
        XiaoWuListActivity_ repairs = openAffair("报修");
        // Each list page shows its own empty hint: the mine page and the audit page differ.
        assertEmpty(repairs, "xiaowu_mine", "暂无申请");
        XiaoWuListActivity_ cars = openAffair("用车");
        cars.findViewById(R.id.xiaowu_list_audit).performClick();
        assertEmpty(cars, "xiaowu_audit", "暂无待审批的申请");
    }

    // ------------------------------------------------------------------ the way there

    /** The 管理 tab's menu, filled. */
    private RecyclerView openMenu() {
        // The fragment lookup returns the visible ManagerFragment. The wait only asks for at least
        // one row, since the count depends on the server's menu.
        home.findViewById(R.id.index_guanli).performClick();
        RecyclerView menu = (RecyclerView) fragment(home, ManagerFragment.class).getView().findViewById(R.id.recycler_view);
        waitUntil("the menu", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return menu.getAdapter() != null && menu.getAdapter().getItemCount() > 0;
            }
        });
        return menu;
    }

    /** 管理 tab, its top bar's 校务 entry: the grid of school-affairs functions. */
    private RecyclerView openSchoolAffairs() {
        // Logs in only when the test has not, so openAffair can be the test's first step.
        if (home == null) {
            home = loginToHome();
        }
        home.findViewById(R.id.index_guanli).performClick();
        // Pending fragment transactions are run after each click, so the tab switch is applied
        // before the next click and before the lookup.
        home.getFragmentManager().executePendingTransactions();
        home.findViewById(R.id.index_top_add).performClick();
        home.getFragmentManager().executePendingTransactions();
        RecyclerView tiles = (RecyclerView) fragment(home, SchoolFragment.class).getView().findViewById(R.id.recycler_view);
        // The grid holds exactly four tiles.
        waitForRows(tiles, 4);
        return tiles;
    }

    /** The function's tile of the 校务 grid: its list of requests. */
    private XiaoWuListActivity_ openAffair(String name) {
        RecyclerView tiles = openSchoolAffairs();
        // The tile is found by its label, not its position.
        rowOf(tiles, name).performClick();
        return next(XiaoWuListActivity_.class);
    }

    /** The list's 申请: the type's form. */
    private <T extends Activity> T next(XiaoWuListActivity_ list, Class<T> form) {
        // Overload of next that first clicks the list's right icon to open the form.
        list.findViewById(R.id.topbar_right_icon).performClick();
        return next(form);
    }

    private void chooseApprover(Activity form, String name) {
        // Opens the teacher chooser, waits for its list and clicks the named teacher, whose tick
        // must then show on the row laid out again at that position.
        form.findViewById(R.id.shenheren_lt).performClick();
        LeaveManagerActivity_ chooser = next(LeaveManagerActivity_.class);
        RecyclerView teachers = (RecyclerView) chooser.findViewById(R.id.choose_target);
        waitForRows(teachers, 1);
        View row = rowOf(teachers, name);
        row.performClick();
        assertEquals(View.VISIBLE, row(teachers, positionOf(teachers, name)).itemView
                .findViewById(R.id.shenheren_is_choose).getVisibility());
        // The left icon closes the chooser, and returnResult asserts it is finishing before
        // passing its result back to the form.
        chooser.findViewById(R.id.topbar_left_icon).performClick();
        returnResult(chooser, form);
        assertEquals(name, text(form, R.id.shenheren_tv));
    }

    private void chooseTripType(Activity form, int index) {
        // The sheet is a fragment tagged actionSheet. Transactions run first so it is attached
        // when looked up, and options are picked by child index in its dialog.
        form.findViewById(R.id.xingcheng_type_lt).performClick();
        form.getFragmentManager().executePendingTransactions();
        ActionSheet sheet = (ActionSheet) form.getFragmentManager().findFragmentByTag("actionSheet");
        ViewGroup items = (ViewGroup) sheet.getDialog().findViewById(R.id.action_sheet_items);
        items.getChildAt(index).performClick();
        form.getFragmentManager().executePendingTransactions();
    }

    /** Sets the open time picker's wheels and confirms; the time in milliseconds. */
    private long pickTime(int year, int month, int day, int hour, int minute) {
        // Wheels are collected depth-first from the latest dialog and taken as year, month, day,
        // hour, minute. The month wheel takes 1 to 12, while Calendar months start at 0, hence
        // month - 1 below. clear() zeroes the milliseconds, so the result divided by 1000 equals
        // the stored seconds. Idling the main looper lets the confirm's work run before returning.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> wheels = new ArrayList<NumberPicker>();
        collectWheels(dialog.getWindow().getDecorView(), wheels);
        int[] values = {year, month, day, hour, minute};
        for (int i = 0; i < values.length; i++) {
            wheels.get(i).setValue(values[i]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Calendar time = Calendar.getInstance();
        time.clear();
        time.set(year, month - 1, day, hour, minute, 0);
        return time.getTimeInMillis();
    }

    private void pickOption(int index) {
        // Single-wheel picker: the option index is set as the wheel's value.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> wheels = new ArrayList<NumberPicker>();
        collectWheels(dialog.getWindow().getDecorView(), wheels);
        wheels.get(0).setValue(index);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first in child order, so wheels come out in the order they are laid out in the view
     * tree.
     */
    private static void collectWheels(View view, List<NumberPicker> out) {
        if (view instanceof NumberPicker) {
            out.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectWheels(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Hands the finished screen's result to the screen (or its fragment) that started it. */
    private static void returnResult(Activity from, Activity to) {
        // Fails if the screen has not finished. Its own start intent is passed so Robolectric can
        // match the request it answers.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private void waitFinished(final Activity screen) {
        // The screen's class name labels the wait.
        waitUntil(screen.getLocalClassName() + " to finish", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
    }

    private static <T> T fragment(Activity activity, Class<T> type) {
        // Pending transactions run first so a fragment just shown is found. The visibility check
        // skips hidden instances of the same class, and the first visible match is returned.
        activity.getFragmentManager().executePendingTransactions();
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isVisible()) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static RecyclerView page(Activity list, String tag) {
        // The tag picks the page fragment (xiaowu_mine or xiaowu_audit). An unknown tag gives a
        // null fragment.
        return (RecyclerView) list.getFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.xiaowu_list_rv);
    }

    private void assertEmpty(Activity list, final String tag, String hint) {
        // Waits until the page's MultiStateView reaches EMPTY, then reads the hint on the empty
        // state's view.
        final MultiStateView state = (MultiStateView) list.getFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.xiaowu_list_mv);
        waitUntil(tag + " empty", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return state.getViewState() == MultiStateView.ViewState.EMPTY;
            }
        });
        assertEquals(hint, text(state.getViewForState(MultiStateView.ViewState.EMPTY), R.id.empty_text));
    }

    // ------------------------------------------------------------------ rows

    private void waitForRows(final RecyclerView list, final int count) {
        // Needs an exact count and an attached adapter, so a longer list does not pass.
        waitUntil(count + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
            }
        });
    }

    private void waitUntilText(final RecyclerView list, final int position, final int id, final String expected) {
        // The row is laid out and read again on each poll, so a rebound holder is picked up.
        waitUntil(expected, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(text(row(list, position).itemView, id));
            }
        });
    }

    /** The row at the position, laid out. */
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Scrolling alone binds nothing. Measuring and laying out at the current size makes the
        // holder for the position exist, and a missing holder fails the test.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder;
    }

    private static int positionOf(RecyclerView list, String shown) {
        // Returns the first row whose texts include the string, laying out each row in turn. If no
        // row matches, it throws.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (texts(row(list, i).itemView).contains(shown)) {
                return i;
            }
        }
        throw new AssertionError("no row shows " + shown);
    }

    private static View rowOf(RecyclerView list, String shown) {
        return row(list, positionOf(list, shown)).itemView;
    }

    /** The nth menu row named so. */
    private static View menuRow(RecyclerView menu, String name, int nth) {
        // Only item rows (type 0) with that name count. The check nth-- == 0 compares before
        // decrementing, and it runs only once the name matches, so nth 1 passes the first match (1
        // becomes 0) and returns the second.
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
            View item = row(menu, i).itemView;
            if (menu.getAdapter().getItemViewType(i) == 0 && name.equals(text(item, R.id.name)) && nth-- == 0) {
                return item;
            }
        }
        throw new AssertionError("no menu item " + name);
    }

    // ------------------------------------------------------------------ the screen a menu item names

    private static String screenOf(JsonObject item) {
        // Every item must carry parameter. Some ids pick the screen from group_id or from the
        // parameter's prefix or content. The default null means the click is expected to start
        // nothing.
        String parameter = item.get("parameter").getAsString();
        switch (item.get("item_id").getAsInt()) {
            case 301:
            case 302:
                return TiZhiActivity_.class.getName();
            case 303:
                return YunDongActivity_.class.getName();
            case 304:
            case 305:
                return HuodongIndexActivity_.class.getName();
            case 306:
                return LianxiClassListActivity_.class.getName();
            case 307:
                return KaoshiActivity_.class.getName();
            case 310:
                return (item.get("group_id").getAsInt() == 106 ? XingquClassStuActivity_.class : XingquClassIndexActivity_.class).getName();
            case 311:
                return (parameter.startsWith("class_id") ? StudentQingJiaListActivity_.class : StudentQingJiaGroupListActivity_.class).getName();
            case 312:
                return PingJiaIndexActivity_.class.getName();
            case 313:
                return YuejuanListActivity_.class.getName();
            case 315:
                return (parameter.contains("class") ? ClassStudentActivity_.class : GradeClassActivity_.class).getName();
            case 316:
                return (parameter.startsWith("grade_id") ? GradeClassActivity_.class : ChengZhangJiLuActivity_.class).getName();
            default:
                return null;
        }
    }

    // ------------------------------------------------------------------ views and server state

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A time the server holds (seconds), as the app shows it. */
    private static String shown(long seconds) {
        // Seconds times 1000 give milliseconds, formatted in the default time zone with the app's
        // displayed pattern.
        return new SimpleDateFormat("yyyy.MM.dd HH:mm").format(new Date(seconds * 1000));
    }

    private JsonObject last(String key) {
        // The last element of the array. An empty array makes get fail.
        JsonArray records = server.state().array(key);
        return records.get(records.size() - 1).getAsJsonObject();
    }

    private JsonObject record(String key, int id) {
        // Looks the record up by its id field.
        return record(key, "id", id);
    }

    private JsonObject record(String key, String field, int id) {
        // Returns the first record whose field equals the id. Every record scanned must carry that
        // field, and none matching raises an AssertionError.
        for (JsonElement element : server.state().array(key)) {
            if (element.getAsJsonObject().get(field).getAsInt() == id) {
                return element.getAsJsonObject();
            }
        }
        throw new AssertionError("no " + key + " " + id);
    }
}
