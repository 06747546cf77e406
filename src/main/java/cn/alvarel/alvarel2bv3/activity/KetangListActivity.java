/*
 * Loads the lessons of one class and course and shows them in a pull-to-refresh list. initViews
 * reads the ids and title from the intent, wires the refresh listener and starts a refresh, which
 * calls loadData. Each response replaces the contents of lessons and then calls showList, which
 * builds the adapter on the first call and only notifies it afterwards. Tapping a row opens
 * KetangDetailActivity with that lesson and the title.
 */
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
import cn.alvarel.alvarel2bv3.response.KeTangListModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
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
 * 课堂: the classroom lessons of one class and course (teaching menu 309), with pull-to-refresh.
 * A row opens the lesson's detail (KetangDetailActivity).
 */
@EActivity(R.layout.activity_ketang_list)
public class KetangListActivity extends BaseActivity {

    @ViewById(R.id.ketang_list_refresh)
    MaterialRefreshLayout refreshLayout;

    @ViewById(R.id.ketang_list_rv)
    RecyclerView recyclerView;

    @ViewById(R.id.ketang_list_mv)
    MultiStateView stateView;

    /**
     * Intent extras read once in initViews and sent with every load.
     */
    private String classId;
    private String courseId;
    /**
     * Used as the page title and handed on as the detail page's title.
     */
    private String itemName;

    /**
     * Shared between the callbacks and the adapter; the adapter reads it by reference, so
     * callbacks change it in place and then call showList.
     */
    private List<KeTangListModel.ListEntity> lessons = new ArrayList<>();
    private BaseAdapter adapter;

    @AfterViews
    void initViews() {
        classId = getIntent().getStringExtra("class_id");
        courseId = getIntent().getStringExtra("course_id");
        itemName = getIntent().getStringExtra("item_name");
        setTitleText(itemName);

        bindErrorView(refreshLayout, stateView);
        bindEmptyView(refreshLayout, stateView);
        // Only pull-down refresh is used; the whole list comes in one response.
        refreshLayout.setLoadMore(false);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadData();
            }
        });
        // Shows the refresh indicator and, through the listener above, runs the first loadData.
        refreshLayout.autoRefresh();
    }

    @Override
    public void loadData() {
        ApiRequest.create(this, "", "lesson_new/list")
                .addHeader("k12av", "1.1")
                .addParams("class_id", classId)
                .addParams("course_id", courseId)
                .build()
                .execute(new NormalCallBack<BaseModel<KeTangListModel>>() {
                    @Override
                    public void onSuccess(BaseModel<KeTangListModel> data) {
                        // Cleared before adding, so a refresh replaces rows instead of appending;
                        // a missing list leaves it empty.
                        lessons.clear();
                        if (data.getData() != null && data.getData().getList() != null) {
                            lessons.addAll(data.getData().getList());
                        }
                        if (lessons.isEmpty()) {
                            stateView.setViewState(MultiStateView.ViewState.EMPTY);
                        } else {
                            stateView.setViewState(MultiStateView.ViewState.CONTENT);
                        }
                        showList();
                    }

                    @Override
                    public void onFail(ws_ret data) {
                        // Rows from an earlier load are kept in lessons, since this path does not
                        // clear them.
                        stateView.setViewState(MultiStateView.ViewState.ERROR);
                        showMessage(recyclerView, data.getMsg());
                    }

                    @Override
                    public void onNoData(ws_ret data) {
                        // Clears and redraws the rows, so rows from an earlier load are not kept
                        // under the EMPTY state.
                        lessons.clear();
                        showList();
                        stateView.setViewState(MultiStateView.ViewState.EMPTY);
                    }

                    @Override
                    public void onAfter() {
                        // Ends the refresh animation once the request is over.
                        refreshLayout.finishRefresh();
                    }
                });
    }

    private void showList() {
        // Later calls only notify the existing adapter, so the layout manager and click listener
        // are set a single time.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            return;
        }
        adapter = new BaseAdapter() {
            @Override
            protected int getLayoutId(int viewType) {
                return R.layout.item_ketang_list;
            }

            @Override
            protected void bindView(BaseViewHolder holder, int position) {
                KeTangListModel.ListEntity lesson = lessons.get(position);
                TextView titleView = holder.getView(R.id.item_ketang_list_title);
                TextView countView = holder.getView(R.id.item_ketang_list_count);
                TextView timeView = holder.getView(R.id.item_ketang_list_time);
                titleView.setText(lesson.getTitle());
                // For example 5 shows "5个题目".
                countView.setText(lesson.getQuestion_count() + "个题目");
                timeView.setText(Utils.formatDateTime(lesson.getCreate_time()));
            }

            @Override
            public int getItemCount() {
                return lessons.size();
            }
        };
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The ListEntity goes in as "model", which KetangDetailActivity reads back with
                // getSerializableExtra; itemName becomes its title.
                KetangDetailActivity_.intent(KetangListActivity.this)
                        .extra("model", lessons.get(position))
                        .extra("title", itemName)
                        .start();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }
}
