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
import cn.alvarel.alvarel2bv3.response.YuejuanListModel;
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
 * 阅卷 (management menu 313): the exam papers being marked for a grade and course (int extras
 * grade_id and course_id). A row opens the paper's marking progress (YuejuanXiangqingActivity).
 */
@EActivity(R.layout.activity_yuejuan_list)
public class YuejuanListActivity extends BaseActivity {

    @ViewById(R.id.yuejuan_list_refresh)
    MaterialRefreshLayout refreshLayout;

    @ViewById(R.id.yuejuan_list_mv)
    MultiStateView stateView;

    @ViewById(R.id.yuejuan_list_rv)
    RecyclerView recyclerView;

    private int gradeId;
    private int courseId;
    private BaseAdapter adapter;
    private List<YuejuanListModel.ListEntity> papers = new ArrayList<>();

    @AfterViews
    void initViews() {
        gradeId = getIntent().getIntExtra("grade_id", 0);
        courseId = getIntent().getIntExtra("course_id", 0);
        setTitleText("阅卷");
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
        ApiRequest.getRequest(this, "", "marking_new/exam_paper_list")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("grade_id", String.valueOf(gradeId))
                .addParams("course_id", String.valueOf(courseId))
                .build()
                .execute(new NormalCallBack<BaseModel<YuejuanListModel>>() {
                    @Override
                    public void onSuccess(BaseModel<YuejuanListModel> response) {
                        papers = response.getData().getList();
                        if (papers == null || papers.isEmpty()) {
                            papers = new ArrayList<>();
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
        setEmptyTip(getString(R.string.icon_menu_yuejuan), "暂无阅卷");
        stateView.setViewState(MultiStateView.ViewState.EMPTY);
    }

    private void showList() {
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                protected int getLayoutId(int viewType) {
                    return R.layout.item_yuejuan_list;
                }

                @Override
                public int getItemCount() {
                    return papers.size();
                }

                @Override
                protected void bindView(BaseViewHolder holder, int position) {
                    ((TextView) holder.getView(R.id.item_yuejuan_list_name)).setText(papers.get(position).getExam_paper_name());
                    ((TextView) holder.getView(R.id.item_yuejuan_list_info)).setText("共" + papers.get(position).getCount() + "份试卷");
                }
            };
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    YuejuanListModel.ListEntity paper = papers.get(position);
                    YuejuanXiangqingActivity_.intent(YuejuanListActivity.this)
                            .extra("exam_paper_id", paper.getExam_paper_id())
                            .extra("exam_paper_name", paper.getExam_paper_name())
                            .extra("count", paper.getCount())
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
