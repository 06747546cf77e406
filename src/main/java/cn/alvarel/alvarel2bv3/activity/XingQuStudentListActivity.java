package cn.alvarel.alvarel2bv3.activity;

import android.graphics.Color;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.XingQuStudentListModel;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 兴趣社团: the students of the interest class a teacher teaches (teaching menu 310), with the
 * mark each has in it. Extras: title (the menu item's name) and class_id (the interest class).
 * A row opens that student's earlier interest classes (XingquSingleStuActivity, course_count -1).
 */
@EActivity(R.layout.activity_xingqu_student_list)
public class XingQuStudentListActivity extends BaseActivity {

    @ViewById(R.id.xq_student_list_refresh)
    MaterialRefreshLayout refreshLayout;

    @ViewById(R.id.xq_student_list_mv)
    MultiStateView stateView;

    @ViewById(R.id.xq_student_list_rv)
    RecyclerView recyclerView;

    private String classId;
    private BaseAdapter adapter;
    private List<XingQuStudentListModel.ListEntity> students = new ArrayList<>();

    @AfterViews
    void initViews() {
        setTitleText(getIntent().getStringExtra("title"));
        classId = getIntent().getStringExtra("class_id");
        bindEmptyView(stateView);
        bindErrorView(stateView);
        refreshLayout.setLoadMore(false);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadData();
            }
        });
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        loadData();
    }

    @Override
    public void loadData() {
        ApiRequest.createRequest(this, "", "interest/class_details")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("class_id", classId)
                .build()
                .execute(new NormalCallBack<BaseModel<XingQuStudentListModel>>() {
                    @Override
                    public void onSuccess(BaseModel<XingQuStudentListModel> response) {
                        students = response.getData().getList();
                        if (students == null || students.isEmpty()) {
                            students = new ArrayList<>();
                            showEmpty();
                        } else {
                            stateView.setViewState(MultiStateView.ViewState.CONTENT);
                            showList();
                        }
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        showEmpty();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        stateView.setViewState(MultiStateView.ViewState.ERROR);
                        showMessage(recyclerView, ret.getMsg());
                    }

                    @Override
                    public void onAfter() {
                        refreshLayout.finishRefresh();
                    }
                });
    }

    private void showEmpty() {
        setEmptyTip(getString(R.string.icon_menu_xingqu), "暂无学生选择,点击重新加载");
        stateView.setViewState(MultiStateView.ViewState.EMPTY);
    }

    private void showList() {
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                protected int getLayoutId(int viewType) {
                    return R.layout.item_xingqu_student_list;
                }

                @Override
                public int getItemCount() {
                    return students.size();
                }

                @Override
                protected void bindView(BaseViewHolder holder, int position) {
                    XingQuStudentListModel.ListEntity student = students.get(position);
                    ((TextView) holder.getView(R.id.item_xq_stu_list_name)).setText(student.getStudent_name());
                    ((TextView) holder.getView(R.id.item_xq_stu_list_gradle)).setText(student.getClass_name());
                    // [0] is the mark's label, [1] its colour.
                    String[] mark = Utils.getScoreLabelAndColor(student.getMark());
                    TextView state = holder.getView(R.id.item_xq_stu_list_state);
                    state.setText(mark[0]);
                    state.setTextColor(Color.parseColor(mark[1]));
                }
            };
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    XingquSingleStuActivity_.intentBuilder(XingQuStudentListActivity.this)
                            .extra("student_id", students.get(position).getStudent_id())
                            .extra("course_count", -1)
                            .extra("student_name", students.get(position).getStudent_name())
                            .start();
                }
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }
}
