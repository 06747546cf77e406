/*
 * Drives the app's screens in Robolectric against a stub server and checks what the growth-record,
 * student-file and interest-class screens show against the data the server holds. Each test logs
 * in to the home screen and taps through tabs, menus and lists. It polls with waitUntil until
 * asynchronous loads or server round trips show, then compares the rendered texts, and sometimes
 * the server's changed state, with what it expects. The helpers at the end find the visible
 * fragment of a tab and force RecyclerView layout so that row holders exist. They also locate a
 * management-menu entry from the server's menu JSON and read titles, popups and toasts.
 */
package cn.alvarel.alvarel2bv3.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.AppTestCase;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.ChengZhangJiLuActivity_;
import cn.alvarel.alvarel2bv3.activity.ClassStudentActivity_;
import cn.alvarel.alvarel2bv3.activity.GradeClassActivity_;
import cn.alvarel.alvarel2bv3.activity.IndexActivity_;
import cn.alvarel.alvarel2bv3.activity.StudentFileActivity_;
import cn.alvarel.alvarel2bv3.activity.XingQuStudentListActivity_;
import cn.alvarel.alvarel2bv3.activity.XingquClassDetailActivity_;
import cn.alvarel.alvarel2bv3.activity.XingquClassIndexActivity_;
import cn.alvarel.alvarel2bv3.activity.XingquClassListActivity_;
import cn.alvarel.alvarel2bv3.activity.XingquClassStuActivity_;
import cn.alvarel.alvarel2bv3.activity.XingquSingleStuActivity_;
import cn.alvarel.alvarel2bv3.adapter.TeachMenuAdapter;
import cn.alvarel.alvarel2bv3.fragment.FindFragment;
import cn.alvarel.alvarel2bv3.fragment.ManagerFragment;
import cn.alvarel.alvarel2bv3.fragment.TeaIndexFragment;
import cn.alvarel.alvarel2bv3.response.TeaMenuModel;
import cn.alvarel.alvarel2bv3.widget.LabelsView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.SchoolState;

/**
 * Growth records from the find tab and the management menu, a grade's classes to a student's file,
 * and the interest classes of a grade, of a homeroom class and of a teacher.
 */
public class ClassTest extends AppTestCase {

    /**
     * Set by each test from loginToHome; openManageItem reads it, so a test must assign it before
     * opening a management item.
     */
    private IndexActivity_ home;

    @Test
    public void findTabRecordsOfAClassFilteredByLabel() {
        home = loginToHome();
        home.findViewById(R.id.index_find).performClick();
        // Waits until the find fragment's list holds exactly one row and lays it out, so the texts
        // of its nested headers can be read at once.
        RecyclerView groups = rows(fragment(home, FindFragment.class).getView(), R.id.czjl_recycler, 1);
        assertEquals(Arrays.asList("成长记录", "▼", "一年级", "一(1)班"), texts(groups));
        // Each group row carries its own nested RecyclerView of entries; the click goes to the
        // entry at position 1 of that nested list.
        RecyclerView entries = (RecyclerView) row(groups, 0).itemView.findViewById(R.id.find_down_recycler);
        row(entries, 1).itemView.performClick();

        ChengZhangJiLuActivity_ records = next(ChengZhangJiLuActivity_.class);
        RecyclerView list = rows(records, R.id.czjl_detail_recycler, 3);
        assertEquals("一(1)班   成长记录", title(records));
        assertEquals(Arrays.asList("#学习[阅读]#  每天阅读半小时", "#学习[阅读]#  读完了《小王子》", "#品德[助人]#  主动帮同学整理书包"),
                contents(list));

        // The top-bar icon opens a label popup, and popup() asserts that it is the latest popup
        // and is showing.
        records.findViewById(R.id.topbar_right_icon).performClick();
        RecyclerView labels = (RecyclerView) popup().getContentView().findViewById(R.id.czjl_rcl);
        // The popup's list is laid out explicitly so the holder of row 0 exists before its
        // LabelsView is read.
        layout(labels);
        LabelsView moral = (LabelsView) row(labels, 0).itemView.findViewById(R.id.labels);
        assertEquals("#助人#", ((TextView) moral.getChildAt(1)).getText().toString());
        moral.getChildAt(1).performClick();
        // Called only to wait until the filtered list shrinks to one row; the same list object is
        // then read again.
        rows(records, R.id.czjl_detail_recycler, 1);
        assertEquals(Arrays.asList("#品德[助人]#  主动帮同学整理书包"), contents(list));
    }

    @Test
    public void recommendingARecordOfTheHomeroomClassChangesItOnTheServer() {
        home = loginToHome();
        // The group id and item name are matched against the server's manage_menu JSON by
        // manageRow, not against fixed positions.
        openManageItem(106, "成长记录");
        ChengZhangJiLuActivity_ records = next(ChengZhangJiLuActivity_.class);
        final RecyclerView list = rows(records, R.id.czjl_detail_recycler, 3);
        assertTrue(texts(row(list, 0).itemView).contains("推荐"));
        // Recommending goes through the server, so the row's text changes only later and is polled
        // for rather than asserted at once.
        row(list, 0).itemView.findViewById(R.id.linear_tuijian).performClick();
        waitUntil("the recommendation", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(row(list, 0).itemView).contains("已推荐");
            }
        });
        // Checks the server state as well as the UI: the record with id 3, which the list shows in
        // row 0, now has recommend set to 1.
        assertEquals(1, record(3).get("recommend").getAsInt());
    }

    @Test
    public void gradeClassesToAStudentsPracticeRecord() {
        home = loginToHome();
        openManageItem(103, "学生档案");
        final GradeClassActivity_ grades = next(GradeClassActivity_.class);
        // Two children means the grade header plus its one expanded child view, which holds the
        // class list.
        waitUntil("the classes", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ExpandableListView) grades.findViewById(R.id.grade_class_ex_listview)).getChildCount() == 2;
            }
        });
        ExpandableListView classList = (ExpandableListView) grades.findViewById(R.id.grade_class_ex_listview);
        // Child 1 of the expandable list is that expanded child, whose inner RecyclerView holds
        // one row per class.
        RecyclerView classes = (RecyclerView) classList.getChildAt(1).findViewById(R.id.item_grade_class_rv);
        assertEquals(Arrays.asList("一年级", "一(1)班", "一(2)班"), texts(classList));
        // The click goes to the class-name text view of the row rather than the row itself.
        row(classes, 0).itemView.findViewById(R.id.item_class_name_tv).performClick();

        ClassStudentActivity_ roster = next(ClassStudentActivity_.class);
        RecyclerView students = rows(roster, R.id.class_student_rv, 2);
        assertEquals("一年级一(1)班", title(roster));
        assertEquals(Arrays.asList("1 刘小明", "2 陈小红"), texts(students));
        row(students, 0).itemView.performClick();

        StudentFileActivity_ file = next(StudentFileActivity_.class);
        RecyclerView activities = rows(file, R.id.stu_file_shijian_rv, 3);
        // Row 0 of the student file is a summary of counts, and rows 1 and 2 are the individual
        // activities in the order the list shows them.
        assertEquals(Arrays.asList("2", "活动总数", "1", "已完成", "1", "日志推荐"), texts(row(activities, 0).itemView));
        assertEquals(Arrays.asList("社区植树", "志愿服务", "李老师 2024年03月15日"), texts(row(activities, 1).itemView));
        assertEquals(Arrays.asList("参观科技馆", "荐", "社会实践", "张老师 2024年03月01日"), texts(row(activities, 2).itemView));
    }

    @Test
    public void interestCoursesOfAGradeToTheStudentsOfAClass() {
        home = loginToHome();
        openManageItem(103, "兴趣班");
        XingquClassIndexActivity_ index = next(XingquClassIndexActivity_.class);
        RecyclerView courses = rows(index, R.id.interest_class_rv, 3);
        // The row count can be reached before the header row's text is filled, so the test also
        // waits for a text before it reads row 0.
        waitForText(index, "2024-03-15");
        assertEquals(Arrays.asList("共2门课程，3个班", "2024-03-15"), texts(row(courses, 0).itemView));
        assertEquals(Arrays.asList("书法", "2个班", "周五下午", "一、二年级"), texts(row(courses, 2).itemView));
        row(courses, 2).itemView.performClick();

        XingquClassListActivity_ classes = next(XingquClassListActivity_.class);
        RecyclerView classRows = rows(classes, R.id.xq_class_list_rv, 2);
        // The class number and the rest of the line are separate texts in a row, while the detail
        // screen shows them as one string.
        assertEquals(Arrays.asList("1", "班　王老师　已报1人/限15人"), texts(row(classRows, 0).itemView));
        row(classRows, 0).itemView.performClick();

        XingquClassDetailActivity_ detail = next(XingquClassDetailActivity_.class);
        RecyclerView students = rows(detail, R.id.xq_class_detail_rv, 1);
        assertEquals("书法", title(detail));
        assertEquals("1班　王老师　已报1人/限15人", text(detail, R.id.xq_class_list_des));
        assertEquals(Arrays.asList("赵小刚", "一(2)班", "－"), texts(row(students, 0).itemView));
    }

    @Test
    public void homeroomStudentsInterestClassesNowAndBefore() {
        home = loginToHome();
        openManageItem(106, "兴趣班");
        XingquClassStuActivity_ roster = next(XingquClassStuActivity_.class);
        RecyclerView students = rows(roster, R.id.xq_class_stu_rv, 2);
        assertEquals("一年级一(1)班", title(roster));
        assertEquals(Arrays.asList("刘小明", "已选1门"), texts(row(students, 0).itemView));
        row(students, 0).itemView.performClick();

        XingquSingleStuActivity_ student = next(XingquSingleStuActivity_.class);
        // Four rows here are two section headers, each followed by one course row, as the flat
        // text list below shows.
        RecyclerView selections = rows(student, R.id.xingqu_stu_single_recyclerview, 4);
        assertEquals("刘小明", title(student));
        assertEquals(Arrays.asList("本学期兴趣课(1门)", "围棋1班", "合格", "以往兴趣课", "书法", "不合格"), texts(selections));
    }

    @Test
    public void recommendedOnlyListsAStudentsRecommendedRecordsAndWithdrawingDropsOne() {
        home = loginToHome();
        openManageItem(106, "学生档案");
        ClassStudentActivity_ roster = next(ClassStudentActivity_.class);
        row(rows(roster, R.id.class_student_rv, 2), 0).itemView.performClick();
        StudentFileActivity_ file = next(StudentFileActivity_.class);
        // The top-bar icon of a student's file leads to that student's records, whose header
        // reports totals rather than a class name.
        file.findViewById(R.id.topbar_right_icon).performClick();

        final ChengZhangJiLuActivity_ records = next(ChengZhangJiLuActivity_.class);
        final RecyclerView list = rows(records, R.id.czjl_detail_recycler, 2);
        assertEquals("共2条，推荐0条", text(records, R.id.title));
        row(list, 0).itemView.findViewById(R.id.linear_tuijian).performClick();
        waitUntil("the recommendation", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(records, R.id.title).equals("共2条，推荐1条");
            }
        });

        // Switches the list to recommended records only; rows() then waits until the list holds
        // the single recommended record.
        records.findViewById(R.id.tuijian_linear).performClick();
        rows(records, R.id.czjl_detail_recycler, 1);
        assertEquals(Arrays.asList("#学习[阅读]#  每天阅读半小时"), contents(list));
        // Withdrawing the only recommendation inside the recommended-only view empties that view,
        // so the wait is for the empty note.
        row(list, 0).itemView.findViewById(R.id.linear_tuijian).performClick();
        waitUntil("the withdrawal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return records.findViewById(R.id.no_content).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("共2条，推荐0条", text(records, R.id.title));
        // The server record goes back to recommend 0, so the withdrawal reached the server.
        assertEquals(0, record(3).get("recommend").getAsInt());
    }

    @Test
    public void aRecommendationOfADeletedRecordIsRefusedAndALabelWithoutRecordsShowsTheNote() {
        home = loginToHome();
        openManageItem(106, "成长记录");
        final ChengZhangJiLuActivity_ records = next(ChengZhangJiLuActivity_.class);
        final RecyclerView list = rows(records, R.id.czjl_detail_recycler, 3);
        // Removes record 3 from the server after the list has loaded, so the screen still shows it
        // while the server no longer has it.
        server.state().array("micro_blogs").remove(record(3));
        row(list, 0).itemView.findViewById(R.id.linear_tuijian).performClick();
        waitForToast("该记录已删除");
        // After the refusal the row still offers a recommendation, so the refused request left the
        // UI unchanged.
        assertTrue(texts(row(list, 0).itemView).contains("推荐"));

        records.findViewById(R.id.topbar_right_icon).performClick();
        RecyclerView labels = (RecyclerView) popup().getContentView().findViewById(R.id.czjl_rcl);
        layout(labels);
        ((LabelsView) row(labels, 0).itemView.findViewById(R.id.labels)).getChildAt(0).performClick();
        waitUntil("the empty note", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return records.findViewById(R.id.no_content).getVisibility() == View.VISIBLE;
            }
        });
        // With nothing to show, the list itself is hidden as well as the empty note being shown.
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void aClassWithoutRecordsShowsTheNoteAndAPullUpAsksAgain() {
        // Replaces micro_blogs with an empty array before login, so the class has no records from
        // the start.
        server.state().data().add("micro_blogs", new JsonArray());
        home = loginToHome();
        openManageItem(106, "成长记录");
        final ChengZhangJiLuActivity_ records = next(ChengZhangJiLuActivity_.class);
        waitUntil("the empty note", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return records.findViewById(R.id.no_content).getVisibility() == View.VISIBLE;
            }
        });
        // The request count is taken once the first load shows its result, so any later request
        // comes from the gesture.
        final int requests = server.requestCount();
        View refresh = records.findViewById(R.id.czjl_materialLayout);
        // Builds a pull-up by hand: a press 10 px above the bottom edge at the horizontal centre,
        // then moves of 150 and 300 px upward, 10 ms apart.
        long now = SystemClock.uptimeMillis();
        float x = refresh.getWidth() / 2f;
        float y = refresh.getHeight() - 10;
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x, y - 150, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y - 300, 0));
        waitUntil("the request for more", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.requestCount() > requests;
            }
        });
        // Loading more from an empty class still finds nothing, so the empty note stays visible.
        assertEquals(View.VISIBLE, records.findViewById(R.id.no_content).getVisibility());
    }

    @Test
    public void aLabelWithoutRecordsEmptiesTheList() {
        home = loginToHome();
        openManageItem(106, "成长记录");
        final ChengZhangJiLuActivity_ records = next(ChengZhangJiLuActivity_.class);
        RecyclerView list = rows(records, R.id.czjl_detail_recycler, 3);
        records.findViewById(R.id.topbar_right_icon).performClick();
        RecyclerView labels = (RecyclerView) popup().getContentView().findViewById(R.id.czjl_rcl);
        layout(labels);
        ((LabelsView) row(labels, 0).itemView.findViewById(R.id.labels)).getChildAt(0).performClick();
        waitUntil("the empty note", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return records.findViewById(R.id.no_content).getVisibility() == View.VISIBLE;
            }
        });
        // Unlike the other empty case, this checks the adapter itself, which must hold no rows.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void aStudentWithoutActivitiesOrEarlierInterestClassesGetsTheEmptyNotes() {
        home = loginToHome();
        openManageItem(106, "学生档案");
        ClassStudentActivity_ roster = next(ClassStudentActivity_.class);
        // Row 1 is the second student, who has no practice activities.
        row(rows(roster, R.id.class_student_rv, 2), 1).itemView.performClick();
        final StudentFileActivity_ file = next(StudentFileActivity_.class);
        waitForText(file, "暂无综合实践活动记录");

        home.findViewById(R.id.index_jiaoxue).performClick();
        final ExpandableListView menu = (ExpandableListView) fragment(home, TeaIndexFragment.class).getView()
                .findViewById(R.id.expand_listview);
        waitUntil("the teaching menu", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return menu.getExpandableListAdapter() != null && menu.getExpandableListAdapter().getGroupCount() > 0;
            }
        });
        TeachMenuAdapter adapter = (TeachMenuAdapter) menu.getExpandableListAdapter();
        int xingqu = 0;
        // Scans the teaching menu's groups in order until it reaches the one whose menu id is 310.
        while (((TeaMenuModel.MenuEntity) adapter.getGroup(xingqu)).getMenu_id() != 310) {
            xingqu++;
        }
        menu.expandGroup(xingqu);
        ((AdapterView<?>) adapter.getChildView(xingqu, 0, true, null, menu).findViewById(R.id.child_gridview))
                .performItemClick(null, 0, 0);

        XingQuStudentListActivity_ interestClass = next(XingQuStudentListActivity_.class);
        RecyclerView students = rows(interestClass, R.id.xq_student_list_rv, 2);
        assertEquals("围棋(一年级)", title(interestClass));
        assertEquals(Arrays.asList("陈小红", "一(1)班", "－"), texts(row(students, 1).itemView));
        row(students, 1).itemView.performClick();
        XingquSingleStuActivity_ student = next(XingquSingleStuActivity_.class);
        // This student's page shows the reload note, which the test takes for having no earlier
        // interest classes.
        waitForText(student, "暂无数据,点击重新加载");
    }

    // ------------------------------------------------------------------ the app's screens (MarkingTest uses them too)

    /** Taps an item of the management tab: the one named name in a section of the group. */
    private void openManageItem(int groupId, String name) {
        // Opens the management tab, waits until the menu has as many rows as the server's menu
        // yields, then clicks the computed position.
        home.findViewById(R.id.index_guanli).performClick();
        RecyclerView menu = fragment(home, ManagerFragment.class).getView().findViewById(R.id.recycler_view);
        int[] row = manageRow(server.state().data(), groupId, name);
        waitUntil("the management menu", hasRows(menu, row[1]));
        row(menu, row[0]).itemView.performClick();
    }

    /** The position of the item in the management menu the server holds (a header per section), and the rows. */
    static int[] manageRow(JsonObject data, int groupId, String name) {
        // One row is counted for each detail section's header and one for each item. For example,
        // a section with items A and B followed by a section with item C gives header 0, A 1, B 2,
        // header 3, C 4, and {4, 5} for C. When several items match, the last one wins; when none
        // does, position stays -1.
        int rows = 0;
        int position = -1;
        for (JsonElement group : data.getAsJsonObject("manage_menu").getAsJsonArray("group")) {
            for (JsonElement detail : group.getAsJsonObject().getAsJsonArray("detail")) {
                rows++;
                for (JsonElement item : detail.getAsJsonObject().getAsJsonArray("item_list")) {
                    if (group.getAsJsonObject().get("group_id").getAsInt() == groupId
                            && item.getAsJsonObject().get("item_name").getAsString().equals(name)) {
                        position = rows;
                    }
                    rows++;
                }
            }
        }
        return new int[]{position, rows};
    }

    /**
     * Looks up a growth record in the server's micro_blogs array by its id, compared as a string.
     */
    private JsonObject record(int id) {
        return SchoolState.find(server.state().array("micro_blogs"), "id", String.valueOf(id));
    }

    private static PopupWindow popup() {
        // Reads the latest popup the shadow application recorded and asserts that it exists and is
        // still showing.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        return popup;
    }

    /** The record texts of a growth-record list, in order. */
    private static List<String> contents(RecyclerView list) {
        // Reads every row in adapter order; row() scrolls each one into view, so lists longer than
        // the screen are read in full.
        String[] shown = new String[list.getAdapter().getItemCount()];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = text(row(list, i).itemView, R.id.detail_czjl_content);
        }
        return Arrays.asList(shown);
    }

    // ------------------------------------------------------------------ views

    static <T> T fragment(Activity activity, Class<T> type) {
        // Pending transactions are run first so that a tab switched just before is already
        // applied. Only a visible instance counts; when none is found, an AssertionError names the
        // type.
        activity.getFragmentManager().executePendingTransactions();
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isVisible()) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The list of the screen once it shows count rows. */
    private RecyclerView rows(Activity screen, int id, int count) {
        // Searches the whole window's decor view, so lists inside dialogs or fragments of the
        // activity are found too.
        return rows(screen.getWindow().getDecorView(), id, count);
    }

    private RecyclerView rows(View root, int id, int count) {
        RecyclerView list = root.findViewById(id);
        // Waits for exactly count rows, not at least count, then lays the list out so its holders
        // exist.
        waitUntil(count + " rows", hasRows(list, count));
        layout(list);
        return list;
    }

    static Callable<Boolean> hasRows(final RecyclerView list, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An adapter that is not set yet counts as not ready instead of failing.
                return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
            }
        };
    }

    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // RecyclerView binds holders only for positions inside its laid-out window, so it scrolls
        // first and lays out again before looking up the holder.
        list.scrollToPosition(position);
        layout(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder;
    }

    /** Lays the view out at its size (or a phone's, when it has none yet), so that its rows exist. */
    static void layout(View view) {
        // Falls back to 720 by 1280 when the view has no size yet; it is measured EXACTLY and laid
        // out at its current left and top.
        int width = view.getWidth() > 0 ? view.getWidth() : 720;
        int height = view.getHeight() > 0 ? view.getHeight() : 1280;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getLeft() + width, view.getTop() + height);
    }

    private static String title(Activity screen) {
        // Every screen here shares the top bar whose centre title is read.
        return text(screen, R.id.topbar_center_title);
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(View view, int id) {
        // The view found for the id must be a TextView, otherwise the cast fails.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private void waitForText(final Activity screen, final String shown) {
        waitUntil(shown, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Succeeds only once some text on the screen equals the wanted string exactly.
                return texts(screen).contains(shown);
            }
        });
    }

    private void waitForToast(final String toast) {
        waitUntil(toast, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast is compared, so a matching toast followed by another one
                // never satisfies the wait.
                return toast.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
