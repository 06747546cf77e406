/*
 * Shows one student's comprehensive-practice activity records from record/activity as a list,
 * topped by a header row with total, finished and recommended counts. The grade and student ids
 * come from the arguments set by newInstance, or from setStudentAndReload. loadActivities runs in
 * three modes: 1 for the first load, 2 for pull-to-refresh and 3 for load-more. Modes 1 and 2
 * restart from last_id "0" and replace the list, while mode 3 sends the last_id from the previous
 * response and appends to the list. A response whose last_id is -1 turns load-more off, and a
 * single adapter is built on the first result and only notified afterwards.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.StuFileActivityModel;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.utils.Logger;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;
import cn.alvarel.alvarel2bv3.widget.RoundBoundTextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Description_CN: 学生档案--综合实践
 */

@EFragment(R.layout.fragment_stu_file_shijian)
public class StuFileShijianFragment extends BaseFragment {

    //------------------------ ViewById ----------------------------------
    @ViewById(R.id.stu_file_shijian_mv)
    MultiStateView stateView;

    @ViewById(R.id.stu_file_shijian_refresh)
    MaterialRefreshLayout refreshLayout;

    @ViewById(R.id.stu_file_shijian_rv)
    RecyclerView recyclerView;

    //------------------------ Members -----------------------------------
    private BaseAdapter adapter;

    private String gradeId;
    private String studentId;
    /**
     * Paging cursor sent as last_id: "0" for a fresh load, otherwise the value from the last
     * response, and "-1" once the server reports no further pages.
     */
    private String lastId;

    // 总记录的条数
    private String totalCount;
    // 完结的条数
    private String finishedCount;
    // 推荐的条数
    private String recommendCount;

    // 当前所要展示的活动的集合
    private List<StuFileActivityModel.ListEntity> activityList = new ArrayList<>();

    //------------------------ Constructor --------------------------------

    public static StuFileShijianFragment newInstance(String gradeId, String studentId) {
        Bundle bundle = new Bundle();
        bundle.putString("grade_id", gradeId);
        bundle.putString("student_id", studentId);

        // Returns the subclass so its view binding and initData run, and attaches the bundle that
        // initData reads.
        StuFileShijianFragment_ fragment = new StuFileShijianFragment_();
        fragment.setArguments(bundle);
        return fragment;
    }

    //------------------------ Private Methods -------------------------------

    @AfterViews
    void initData() {

        Bundle bundle = getArguments();
        // The arguments must be present, so the fragment has to be created through newInstance;
        // otherwise getArguments() returns null and this line throws.
        gradeId = bundle.getString("grade_id");
        studentId = bundle.getString("student_id");

        setupRefresh();
        loadActivities(1);
    }

    private void setupRefresh() {
        refreshLayout.setLoadMore(true);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Shows the loading layout and empties the list before mode 2 asks for the first
                // page again.
                stateView.setViewState(MultiStateView.ViewState.LOADING);
                activityList.clear();
                loadActivities(2);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                loadActivities(3);
            }
        });
    }

    /**
     * @param mode 1、正常加载  2、同级刷新  3、下层刷新
     */
    private void loadActivities(final int mode) {
        if (mode != 3) {
            // Worked case: a first load sends last_id "0". If that response carries last_id 42,
            // the next load-more sends "42", and a later pull or reload resets it to "0".
            lastId = "0";
        }

        ApiRequest
                .newRequest(getActivity(), "", "record/activity")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("grade_id", gradeId)
                .addParams("student_id", studentId)
                .addParams("last_id", lastId)
                .build()
                .execute(new NormalCallBack<BaseModel<StuFileActivityModel>>() {
                    @Override
                    public void onSuccess(BaseModel<StuFileActivityModel> stuFileActivityModelBaseModel) {
                        handleData(stuFileActivityModelBaseModel);
                    }

                    @Override
                    public void onFail(ws_ret wsRet) {
                        // A failed fresh load ends on the empty layout. A failed load-more keeps
                        // the rows already shown and only shows a toast.
                        if (mode != 3) {
                            showEmpty();
                        } else {
                            ToastUtils.show(stateView, "获取数据失败");
                        }
                    }

                    public void handleData(BaseModel<StuFileActivityModel> response) {
                        stateView.setViewState(MultiStateView.ViewState.CONTENT);
                        StuFileActivityModel model = response.getData();

                        // The counts are stored as strings so the header can call setText with
                        // them. last_id is converted the same way, which is why the -1 check below
                        // compares strings.
                        totalCount = model.getCount() + "";
                        finishedCount = model.getFinish() + "";
                        recommendCount = model.getRecommend() + "";
                        lastId = model.getLast_id() + "";

                        if ("-1".equals(lastId)) {
                            refreshLayout.setLoadMore(false);
                        } else {
                            refreshLayout.setLoadMore(true);
                        }

                        // Fresh loads replace the list, while load-more appends the new page to
                        // the rows already shown.
                        if (mode != 3) {
                            activityList.clear();
                        }

                        activityList.addAll(model.getList());

                        Logger.log("list size = " + activityList.size());

                        setupAdapter();
                    }

                    @Override
                    public void onNoData(ws_ret wsRet) {
                        // No data on a fresh load clears the list, rebinds it and shows the empty
                        // layout. On load-more it only rebinds the current list.
                        if (mode != 3) {
                            if (activityList != null) {
                                activityList.clear();
                                setupAdapter();
                            }

                            showEmpty();
                        } else {
                            setupAdapter();
                        }
                    }

                    @Override
                    public void onAfter() {
                        // Load-more requests finish with refreshLayout.finishRefreshLoadMore(), and the other modes
                        // with refreshLayout.finishRefreshing().
                        if (mode == 3) {
                            refreshLayout.finishRefreshLoadMore();
                        } else {
                            refreshLayout.finishRefreshing();
                        }
                    }
                });
    }

    private void showEmpty() {
        stateView.setViewState(MultiStateView.ViewState.EMPTY);
        stateView.findViewById(R.id.empty_icon_text).setVisibility(View.GONE);
        TextView tv = ((TextView) stateView.findViewById(R.id.empty_text));
        tv.setText("暂无综合实践活动记录");
    }

    /**
     * RV Head 中记录的是三条纪录：
     * 1、活动总数
     * 2、完成数量
     * 3、日志推荐数量
     */
    private void setupAdapter() {
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                protected void bindView(BaseViewHolder holder, int position) {
                    // Row 0 is the header with the three counts. Data rows are shifted by one, so
                    // row 1 shows activityList.get(0).
                    if (position == 0) {
                        TextView allCountTv = holder.getView(R.id.stu_shijian_all_count_tv);
                        TextView finishedCountTv = holder.getView(R.id.stu_shijian_finish_count_tv);
                        TextView recommendCountTv = holder.getView(R.id.stu_shijian_recommend_count_tv);

                        allCountTv.setText(totalCount);
                        finishedCountTv.setText(finishedCount);
                        recommendCountTv.setText(recommendCount);

                    } else {
                        TextView titleTv = holder.getView(R.id.item_stu_shijian_title_tv);
                        IconTextView iconTv = holder.getView(R.id.item_stu_shijian_tuijian_tv);
                        RoundBoundTextView typeTv = holder.getView(R.id.item_stu_shijian_type_tv);
                        TextView nameDate = holder.getView(R.id.item_stu_shijian_name_date_tv);

                        titleTv.setText(activityList.get(position - 1).getTitle());

                        // The recommended marker is visible only when is_recommend is exactly 1.
                        if (activityList.get(position - 1).getIs_recommend() == 1) {
                            iconTv.setVisibility(View.VISIBLE);
                        } else {
                            iconTv.setVisibility(View.GONE);
                        }

                        typeTv.setData(activityList.get(position - 1).getSubclass_name(),R.color._fd3e39,14);

                        String time = Utils.formatDateTimeWithPattern(activityList.get(position - 1).getCreated(), "yyyy年MM月dd日");

                        nameDate.setText(activityList.get(position - 1).getTeacher_name() + " " + time);
                    }
                }

                @Override
                protected int getLayoutId(int position) {
                    // The header layout is used only for position 0, and every other position gets
                    // the activity row layout.
                    return position == 0 ?
                            R.layout.item_stu_shijian_rv_head : R.layout.item_stu_shijian_rv;
                }

                @Override
                public int getItemCount() {
                    // The extra row is the header, so it is shown even when the list is empty; for
                    // example, 3 activities give 4 rows.
                    return activityList.size() + 1;
                }
            };

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
            Logger.log("--------------");
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    //------------------------ Public Methods -------------------------------
    public void setStudentAndReload(String gradeId, String studentId) {
        // Replaces the ids and runs a mode-1 load, which resets lastId to "0" and replaces the
        // list on success. The arguments bundle keeps the ids from newInstance, and initData reads
        // from it.
        this.gradeId = gradeId;
        this.studentId = studentId;
        loadActivities(1);
    }

}
