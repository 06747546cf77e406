package cn.alvarel.alvarel2bv3.activity;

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
import cn.alvarel.alvarel2bv3.response.XingquClassStuModel;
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
 * 兴趣班 of a homeroom class (management menu 310, group 106): the class's students with the number
 * of interest courses each has chosen. A row opens that student's selections
 * (XingquSingleStuActivity). Extras: class_id and title.
 */
@EActivity(R.layout.activity_xingqu_class_stu)
public class XingquClassStuActivity extends BaseActivity {

    @ViewById(R.id.xq_class_stu_refresh)
    MaterialRefreshLayout refreshLayout;

    @ViewById(R.id.xq_class_stu_mv)
    MultiStateView stateView;

    @ViewById(R.id.xq_class_stu_rv)
    RecyclerView recyclerView;

    private String classId;
    private BaseAdapter adapter;
    private List<XingquClassStuModel.ListEntity> students = new ArrayList<>();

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
        ApiRequest.createRequest(this, "", "interest/class_student_list")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("class_id", classId)
                .build()
                .execute(new NormalCallBack<BaseModel<XingquClassStuModel>>() {
                    @Override
                    public void onSuccess(BaseModel<XingquClassStuModel> response) {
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
        setEmptyTip(getString(R.string.icon_menu_xingqu), "暂无学生,点击重新加载");
        stateView.setViewState(MultiStateView.ViewState.EMPTY);
    }

    private void showList() {
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                protected int getLayoutId(int viewType) {
                    return R.layout.item_xingqu_class_stu;
                }

                @Override
                public int getItemCount() {
                    return students.size();
                }

                @Override
                protected void bindView(BaseViewHolder holder, int position) {
                    XingquClassStuModel.ListEntity student = students.get(position);
                    ((TextView) holder.getView(R.id.item_xq_class_stu_name)).setText(student.getStudent_name());
                    TextView count = holder.getView(R.id.item_xq_class_stu_count);
                    if (student.getCourse_count() < 0) {
                        count.setText("");
                    } else {
                        count.setText("已选" + student.getCourse_count() + "门");
                    }
                }
            };
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    XingquClassStuModel.ListEntity student = students.get(position);
                    XingquSingleStuActivity_.intentBuilder(XingquClassStuActivity.this)
                            .extra("student_id", student.getStudent_id())
                            .extra("course_count", student.getCourse_count())
                            .extra("student_name", student.getStudent_name())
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
