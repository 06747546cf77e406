/*
 * Shows the classes of one grade in a list whose groups stay expanded, and opens a follow-up
 * screen when a class is tapped. initViews reads the grade, group and routing extras from the
 * intent and starts loadData. On success, loadData's callback stores the returned class list and
 * builds or refreshes the list through setupList; on failure or no data, it switches to an empty
 * view whose tap runs loadData again. The type extra decides, on tap, whether the class roster or
 * the growth-record screen opens.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.jiang.com.library.ws_ret;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.GradeClassAdapter;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.GradeClassModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Description : 班级列表界面
 */
@EActivity(R.layout.activity_grade_class)
public class GradeClassActivity extends BaseActivity {
    @ViewById(R.id.grade_class_mv)
    MultiStateView multiStateView;
    @ViewById(R.id.grade_class_ex_listview)
    ExpandableListView listView;
    private GradeClassAdapter adapter;

    private String gradeId;
    private String gradeName;
    private String groupId;
    private String type;
    private String fromType;
    private String clickType;

    private List<GradeClassModel.ListEntity> classList;

    @AfterViews
    void initViews() {
        gradeId = getIntent().getStringExtra("grade_id");
        gradeName = getIntent().getStringExtra("grade_name");
        groupId = getIntent().getStringExtra("group_id");
        type = getIntent().getStringExtra("type");
        fromType = getIntent().getStringExtra("from_type");
        clickType = getIntent().getStringExtra("click_type");
        // A missing type becomes an empty string so the later equals call can't throw; an absent
        // extra and an empty one both lead to the roster branch on tap.
        if (TextUtils.isEmpty(type))
            type = "";
        getMenuView().setText("筛选");
        multiStateView.setViewState(MultiStateView.ViewState.LOADING);
        loadData();
    }

    public void loadData() {

        // The group and grade ids are sent exactly as read from the intent. Each of the three
        // callback outcomes moves multiStateView out of the loading state, to content or to empty.
        ApiRequest.request(GradeClassActivity.this, "", "school_public/grade_class_by_power")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("group_id", groupId)
                .addParams("grade_id", gradeId)
                .build()
                .execute(new NormalCallBack<BaseModel<GradeClassModel>>() {
                    @Override
                    public void onSuccess(BaseModel<GradeClassModel> data) {
                        bindList(data);
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        showEmptyView();
                    }

                    public void bindList(BaseModel<GradeClassModel> classModel) {
                        // The stored class list is replaced by the one in the response; setupList
                        // then expands one group per entry.
                        classList = classModel.getData().getList();
                        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                        setupList();

                    }

                    @Override
                    public void onNoData(ws_ret error) {
                        showEmptyView();
                    }
                });
    }

    /**
     * Creates the adapter and listeners on the first call only; later loads reuse the adapter and
     * ask it to refresh.
     */
    void setupList() {
        if (adapter == null) {
            // Returning true consumes every group click, so the default collapse never happens and
            // the groups stay open as expanded below.
            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    return true;
                }
            });
            adapter = new GradeClassAdapter(GradeClassActivity.this, classList);
            adapter.setOnClassClickListener(new GradeClassAdapter.OnClassClickListener() {
                @Override
                public void onClassClick(int groupPosition, int childPosition) {
                    // Empty type opens the tapped class's roster. The title joins grade and class
                    // names with no separator, so "Grade 1" and "Class 3" give "Grade 1Class 3".
                    if (TextUtils.isEmpty(type)) {
                        String class_id = classList.get(groupPosition).getClassX().get(childPosition).getClass_id() + "";
                        String class_name = classList.get(groupPosition).getGrade_name();
                        String class_name1 = classList.get(groupPosition).getClassX().get(childPosition).getClass_name();
                        ClassStudentActivity_.intent(GradeClassActivity.this)
                                .extra("from_type", fromType)
                                .extra("click_type", clickType)
                                .extra("class_id", class_id)
                                .extra("class_name", class_name + class_name1)
                                .start();
                    } else {
                        // Type 1002 opens the growth-record screen for the class, passing fixed
                        // from_type and click_type values instead of this screen's own; any other
                        // non-empty type makes the tap do nothing.
                        if (type.equals("1002")) {
                            String class_name = classList.get(groupPosition).getGrade_name();
                            String class_name1 = classList.get(groupPosition).getClassX().get(childPosition).getClass_name();
                            ChengZhangJiLuActivity_.intentBuilder(GradeClassActivity.this)
                                    .extra("title", class_name + class_name1 + "  成长记录")
                                    .extra("class_id", classList.get(groupPosition).getClassX().get(childPosition).getClass_id() + "")
                                    .extra("FLAG", "1")
                                    .extra("from_type", "10002")
                                    .extra("click_type", "1006")
                                    .start();
                        }
                    }
                }
            });
            listView.setAdapter(adapter);
        } else
            adapter.notifyDataSetChanged();
        // Every group is expanded after each load, because tapping a group can't expand it.
        for (int i = 0; i < classList.size(); i++) {
            listView.expandGroup(i);
        }
    }

    private void showEmptyView() {
        multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
        // The empty-state layout is looked up inside multiStateView right after the EMPTY state is
        // set.
        LinearLayout ll = (LinearLayout) multiStateView.findViewById(R.id.empty_root_layout);

        ((TextView) multiStateView.findViewById(R.id.empty_text)).setText("暂无数据,点击重新加载");
        ll.setClickable(true);
        // setOnClickListener replaces any earlier listener, so repeated failures don't stack
        // reloads; a tap shows loading again and repeats the request.
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                multiStateView.setViewState(MultiStateView.ViewState.LOADING);
                loadData();
            }
        });
    }

}
