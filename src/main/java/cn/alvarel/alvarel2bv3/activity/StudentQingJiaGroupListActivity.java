/*
 * Loads a grade's leave requests through the refresh layout, folds them into per-class counts and
 * shows one row per class; tapping a row opens the class-level list for that class. init reads the
 * grade from the intent and wires the adapter and refresh listener, and autoRefresh then starts
 * the first loadData. The load callback and the adapter share the groups list: it is rebuilt or
 * cleared before each notifyDataSetChanged, and a failed refresh keeps whatever was already shown.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.StudentQingJiaModel;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 年级请假学生: the student leave requests of a grade ("id", type 2 of student_leave/list) grouped
 * by class, one row per class with its count; a row opens that class's StudentQingJiaListActivity.
 */
@EActivity(R.layout.activity_student_qingjia_group_list)
public class StudentQingJiaGroupListActivity extends BaseActivity {

    @ViewById(R.id.student_qingjia_group_mv)
    MultiStateView stateView;
    @ViewById(R.id.student_qingjia_group_refresh)
    MaterialRefreshLayout refreshLayout;
    @ViewById(R.id.student_qingjia_group_rv)
    RecyclerView recyclerView;

    /**
     * Grade id from the "id" extra; 0 when the extra is absent, and sent as is in the request.
     */
    private int gradeId;
    /** One entry per class, in the order the classes first appear: class id, class name, count. */
    private List<ClassGroup> groups = new ArrayList<>();
    private BaseAdapter adapter;

    /**
     * Mutable tally for one class; count starts at 0 and is raised once per leave of that class in
     * groupByClass.
     */
    private static class ClassGroup {
        int classId;
        String className;
        int count;
    }

    @AfterViews
    void init() {
        gradeId = getIntent().getIntExtra("id", 0);
        String title = getIntent().getStringExtra("title");
        // An empty or missing title falls back to the default heading.
        setTitleText(TextUtils.isEmpty(title) ? "请假学生" : title);
        bindErrorView(refreshLayout, stateView);
        bindEmptyView(refreshLayout, stateView);
        ((TextView) stateView.getViewForState(MultiStateView.ViewState.EMPTY).findViewById(R.id.empty_text))
                .setText("暂无请假学生");

        // Rows read groups directly by position, so every change to that list must be followed by
        // notifyDataSetChanged.
        adapter = new BaseAdapter() {
            @Override
            protected int getLayoutId(int viewType) {
                return R.layout.item_student_qingjia_group;
            }

            @Override
            protected void bindView(BaseViewHolder holder, int position) {
                ClassGroup group = groups.get(position);
                ((TextView) holder.getView(R.id.item_student_qingjia_group_name)).setText(group.className);
                ((TextView) holder.getView(R.id.item_student_qingjia_group_count)).setText(group.count + "人请假");
            }

            @Override
            public int getItemCount() {
                return groups.size();
            }
        };
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                ClassGroup group = groups.get(position);
                // Hands the class to the list screen as type 1 with the class id, keeping
                // permission 4 as this screen's own request uses; the title becomes the class name
                // followed by 请假学生.
                StudentQingJiaListActivity_.intent(StudentQingJiaGroupListActivity.this)
                        .extra("type", 1)
                        .extra("title", group.className + "请假学生")
                        .extra("permission", 4)
                        .extra("id", group.classId)
                        .start();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // Only pull-to-refresh is used: the whole list comes back in one request, so there is no
        // paging.
        refreshLayout.setLoadMore(false);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadData();
            }
        });
        // Starts the first load through the refresh listener set just above, so the refresh
        // spinner shows while loadData runs.
        refreshLayout.autoRefresh();
    }

    @Override
    public void loadData() {
        // Always asks for type 2 (a grade) with this screen's gradeId and permission 4; the
        // server's answer decides which callback below runs.
        ApiRequest.request(this, "", "student_leave/list")
                .addHeader("k12av", "1.1")
                .addParams("type", "2")
                .addParams("id", String.valueOf(gradeId))
                .addParams("permission", "4")
                .build()
                .execute(new NormalCallBack<BaseModel<StudentQingJiaModel>>() {
                    @Override
                    public void onSuccess(BaseModel<StudentQingJiaModel> response) {
                        // groupByClass clears and refills groups before the adapter is told, so
                        // the rows never mix old and new classes.
                        groupByClass(response.getData().getList());
                        stateView.setViewState(MultiStateView.ViewState.CONTENT);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        // Clears groups so the empty state doesn't sit over rows from an earlier
                        // load, and so a later failure shows the error view.
                        groups.clear();
                        adapter.notifyDataSetChanged();
                        stateView.setViewState(MultiStateView.ViewState.EMPTY);
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        // With nothing on screen the message goes into the error state; with rows
                        // already shown they stay and the message only pops up.
                        if (groups.isEmpty()) {
                            ((TextView) stateView.getViewForState(MultiStateView.ViewState.ERROR)
                                    .findViewById(R.id.error_text)).setText(ret.getMsg());
                            stateView.setViewState(MultiStateView.ViewState.ERROR);
                        } else {
                            showMessage(recyclerView, ret.getMsg());
                        }
                    }

                    @Override
                    public void onAfter() {
                        // Runs after success, empty result or failure, so the refresh spinner is
                        // stopped in every case.
                        refreshLayout.finishRefresh();
                    }
                });
    }

    /**
     * Groups by class id with a linear search over the groups found so far, so classes keep the
     * order of their first leave and the name comes from that first leave. For class ids 3, 5, 3
     * the result is class 3 with count 2, then class 5 with count 1; an empty list leaves no
     * groups.
     */
    private void groupByClass(List<StudentQingJiaModel.ListEntity> leaves) {
        groups.clear();
        for (StudentQingJiaModel.ListEntity leave : leaves) {
            ClassGroup found = null;
            for (ClassGroup group : groups) {
                if (group.classId == leave.getClass_id()) {
                    found = group;
                    break;
                }
            }
            if (found == null) {
                found = new ClassGroup();
                found.classId = leave.getClass_id();
                found.className = leave.getClass_name();
                groups.add(found);
            }
            found.count++;
        }
    }
}
