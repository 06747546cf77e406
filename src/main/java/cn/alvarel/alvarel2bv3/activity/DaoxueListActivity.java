/*
 * Shows a class's guiding lessons for one course as a pull-to-refresh list and sends taps to the
 * lesson or to its statistics. initViews reads the intent extras, wires the refresh layout to
 * loadData and starts an automatic refresh, so the first request goes through the refresh
 * listener. loadData refills the shared lessons list in place and sets the state view. showList
 * builds the adapter on its first call and afterwards only notifies it, so every refresh reuses
 * one adapter over one list. Rows read lessons by position, both when they bind and when they are
 * clicked.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.DaoxueListModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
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
 * 导学任务: the guiding lessons of one class and course (teaching menu 308). A row opens the
 * lesson (DaoxueDetailActivity); a lesson set to the class also offers its answer statistics
 * (DaoxueStatisticsActivity).
 */
@EActivity(R.layout.activity_daoxue_list)
public class DaoxueListActivity extends BaseActivity {

    @ViewById(R.id.daoxue_list_refresh)
    MaterialRefreshLayout refreshLayout;

    @ViewById(R.id.daoxue_list_rv)
    RecyclerView recyclerView;

    @ViewById(R.id.daoxue_list_mv)
    MultiStateView stateView;

    /**
     * Read once in initViews and sent with every refresh; a missing extra leaves the value null.
     */
    private String classId;
    private String courseId;

    /**
     * The only list the adapter reads; it is cleared and refilled rather than replaced, so the
     * adapter made by showList always sees current rows.
     */
    private List<DaoxueListModel.ListEntity> lessons = new ArrayList<>();
    /**
     * Stays null until the first success or no-data response reaches showList.
     */
    private BaseAdapter adapter;

    @AfterViews
    void initViews() {
        classId = getIntent().getStringExtra("class_id");
        courseId = getIntent().getStringExtra("course_id");
        setTitleText(getIntent().getStringExtra("item_name"));

        bindErrorView(refreshLayout, stateView);
        bindEmptyView(refreshLayout, stateView);
        // Paging is off: the request carries no page parameter and each refresh replaces the whole
        // list.
        refreshLayout.setLoadMore(false);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadData();
            }
        });
        // The first load goes through this refresh rather than a direct loadData call, so the
        // spinner shows and onAfter's finishRefresh has a refresh to close.
        refreshLayout.autoRefresh();
    }

    @Override
    public void loadData() {
        // Every outcome ends in onAfter, which stops the refresh spinner whether the call
        // succeeded or not.
        ApiRequest.newRequest(this, "13/", "guiding_new/guiding/list")
                .addHeader("k12av", "1.1")
                .addParams("class_id", classId)
                .addParams("course_id", courseId)
                .build()
                .execute(new NormalCallBack<BaseModel<DaoxueListModel>>() {
                    @Override
                    public void onSuccess(BaseModel<DaoxueListModel> data) {
                        // Clearing first means a response whose data or list is null leaves zero
                        // rows, which is shown as EMPTY, instead of keeping the previous lessons.
                        lessons.clear();
                        if (data.getData() != null && data.getData().getList() != null) {
                            lessons.addAll(data.getData().getList());
                        }
                        // For example, a list of three lessons gives CONTENT, while a null or
                        // empty list gives EMPTY.
                        if (lessons.isEmpty()) {
                            stateView.setViewState(MultiStateView.ViewState.EMPTY);
                        } else {
                            stateView.setViewState(MultiStateView.ViewState.CONTENT);
                        }
                        showList();
                    }

                    @Override
                    public void onFail(ws_ret data) {
                        // On failure, lessons and the adapter keep their old contents; only the
                        // state switches to ERROR and the server's message is shown.
                        stateView.setViewState(MultiStateView.ViewState.ERROR);
                        showMessage(recyclerView, data.getMsg());
                    }

                    @Override
                    public void onNoData(ws_ret data) {
                        // Emptying the rows here stops old lessons from coming back when the state
                        // view later returns to content.
                        lessons.clear();
                        showList();
                        stateView.setViewState(MultiStateView.ViewState.EMPTY);
                    }

                    @Override
                    public void onAfter() {
                        refreshLayout.finishRefresh();
                    }
                });
    }

    /**
     * The first call creates the adapter, the click handler and the layout manager; any later call
     * only notifies, because the adapter already reads lessons directly.
     */
    private void showList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            return;
        }
        adapter = new BaseAdapter() {
            @Override
            protected int getLayoutId(int viewType) {
                return R.layout.item_daoxue_list;
            }

            @Override
            protected void bindView(BaseViewHolder holder, int position) {
                // Final because the statistics click listener below captures this row's lesson.
                final DaoxueListModel.ListEntity lesson = lessons.get(position);
                TextView titleView = holder.getView(R.id.item_daoxue_list_title);
                TextView stateView = holder.getView(R.id.item_daoxue_list_state);
                TextView statisticsView = holder.getView(R.id.item_daoxue_list_statistics);
                titleView.setText(lesson.getTitle());
                // Status "1" marks a lesson set to the class. Any other value, null included, is
                // labelled 资源库 and gets no statistics button; "1".equals also avoids a null
                // pointer when the status is missing.
                if ("1".equals(lesson.getStatus())) {
                    stateView.setText("已布置");
                    statisticsView.setVisibility(View.VISIBLE);
                    // Holders are recycled, so each bind attaches a listener for this row's
                    // lesson. The else branch clears the listener so a reused holder keeps none
                    // from another row.
                    statisticsView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The lesson id travels under "course_id", which the statistics screen
                            // passes on as the curricula id.
                            DaoxueStatisticsActivity_.intent(DaoxueListActivity.this)
                                    .extra("course_id", lesson.getId())
                                    .extra("class_id", classId)
                                    .extra("is_toa", lesson.getIs_toa())
                                    .extra("title", lesson.getTitle())
                                    .start();
                        }
                    });
                } else {
                    stateView.setText("资源库");
                    statisticsView.setVisibility(View.GONE);
                    statisticsView.setOnClickListener(null);
                }
            }

            @Override
            public int getItemCount() {
                return lessons.size();
            }
        };
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The lesson is looked up at click time, so it reflects the list after the latest
                // refresh.
                DaoxueListModel.ListEntity lesson = lessons.get(position);
                // The detail screen takes camelCase extra names ("courseId", "classId"), unlike
                // the snake_case names the statistics screen uses.
                DaoxueDetailActivity_.intent(DaoxueListActivity.this)
                        .extra("courseId", lesson.getId())
                        .extra("classId", classId)
                        .extra("listStatus", lesson.getStatus())
                        .extra("is_toa", lesson.getIs_toa())
                        .start();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }
}
