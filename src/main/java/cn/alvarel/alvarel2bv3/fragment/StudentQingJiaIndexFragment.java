/*
 * Lists student leave requests for one page model. onActivityCreated sets up the state views, but
 * the adapter, refresh listener and first load wait for onFirstVisible, which calls autoRefresh.
 * loadData fetches one page: a refresh resets lastId to 0 and replaces items, and a load-more
 * appends to items. Both move lastId to the response's last_id. Entries with an empty detail are
 * skipped, so a page can add fewer rows than the server returned. confirmLeave sends a single
 * leave id. On success it sets the entity's status to 1 locally and redraws, instead of reloading
 * the list.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.jiang.com.library.OkHttpTask;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.StudentQingJiaListActivity_;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.indicator.PageModel;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.DongTaiIndexModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.StudentQingJiaModel;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;
import cn.alvarel.alvarel2bv3.widget.RoundFillTextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * The 学生请假 page (module 22) of the home feed: the module's entries from pm_new/list_app_v3_1,
 * paged by last_id, each detail parsed into a StudentQingJiaModel.ListEntity as the 全部 page does.
 * A waiting request can be confirmed (student_leave/handle); a row opens the class's
 * StudentQingJiaListActivity.
 */
@EFragment(R.layout.fragment_student_qingjia_index)
public class StudentQingJiaIndexFragment extends BaseLazyFragment {

    @ViewById(R.id.student_qingjia_index_mv)
    MultiStateView stateView;
    @ViewById(R.id.student_qingjia_index_refresh)
    MaterialRefreshLayout refreshLayout;
    @ViewById(R.id.student_qingjia_index_rv)
    RecyclerView recyclerView;

    /**
     * Read from the arguments in onActivityCreated. Its module id selects which entries the server
     * returns.
     */
    private PageModel pageModel;
    /**
     * Paging cursor sent as last_id. The value 0 requests the first page.
     */
    private int lastId;
    /**
     * Backing list for the adapter. Adapter positions and click positions index into it.
     */
    private List<StudentQingJiaModel.ListEntity> items = new ArrayList<>();
    /**
     * Stays null until onFirstVisible. The load callbacks call notifyDataSetChanged on it, so no
     * request may start before that.
     */
    private BaseAdapter adapter;

    /** Returns the StudentQingJiaIndexFragment_ subclass, which binds the views; the page is kept under "model". */
    public static StudentQingJiaIndexFragment newInstance(PageModel pageModel) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("model", pageModel);
        StudentQingJiaIndexFragment fragment = new StudentQingJiaIndexFragment_();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The key must match the one used in newInstance.
        pageModel = (PageModel) getArguments().getSerializable("model");
        bindErrorView(refreshLayout, stateView);
        bindEmptyView(refreshLayout, stateView);
        ((TextView) stateView.getViewForState(MultiStateView.ViewState.EMPTY).findViewById(R.id.empty_text))
                .setText("暂无学生请假");
        // Starts in the content state, so the empty view does not appear before the first load.
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
    }

    @Override
    protected void onFirstVisible() {
        setupAdapter();
        // Load-more starts enabled. onNoData turns it off, and each successful page turns it back
        // on.
        refreshLayout.setLoadMore(true);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadData(false);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                loadData(true);
            }
        });
        // Starts the first load as soon as the page first becomes visible.
        refreshLayout.autoRefresh();
    }

    private void setupAdapter() {
        adapter = new BaseAdapter() {
            @Override
            protected int getLayoutId(int viewType) {
                return R.layout.item_student_qingjia_list;
            }

            @Override
            protected void bindView(BaseViewHolder holder, int position) {
                bindItem(holder, items.get(position));
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        };
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The class id is passed, not the leave id, so the activity opens with the class's
                // id. "enable" carries the entry's permission.
                StudentQingJiaModel.ListEntity entity = items.get(position);
                StudentQingJiaListActivity_.intent(getActivity())
                        .extra("type", 1)
                        .extra("title", entity.getClass_name() + "请假学生")
                        .extra("enable", entity.getPermission())
                        .extra("permission", 4)
                        .extra("id", entity.getClass_id())
                        .start();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    /** more: the next page after lastId; otherwise the first page again. */
    private void loadData(final boolean more) {
        if (!more) {
            // A refresh starts again from the first page.
            lastId = 0;
        }
        ApiRequest.buildRequest(getActivity(), "", "pm_new/list_app_v3_1")
                .addHeader("k12av", "1.1")
                .addParams("module_id", String.valueOf(pageModel.getModele_id()))
                .addParams("last_id", String.valueOf(lastId))
                .build()
                .execute(new NormalCallBack<BaseModel<DongTaiIndexModel>>() {
                    @Override
                    public void onSuccess(BaseModel<DongTaiIndexModel> response) {
                        if (!more) {
                            // items is cleared only on success, so a failed refresh keeps the old
                            // rows on screen.
                            items.clear();
                        }
                        for (DongTaiIndexModel.DongTaiListEntity entry : response.getData().getList()) {
                            // Entries with an empty detail are dropped, so they never become rows.
                            if (!TextUtils.isEmpty(entry.getDetail())) {
                                StudentQingJiaModel.ListEntity leave = OkHttpTask.getInstance().getmGson()
                                        .fromJson(entry.getDetail(), StudentQingJiaModel.ListEntity.class);
                                // A detail without the student's name shows the entry's sender, as the 全部 page does.
                                if (TextUtils.isEmpty(leave.getStudent_name())) {
                                    leave.setStudent_name(entry.getTeacher_name());
                                }
                                items.add(leave);
                            }
                        }
                        // The next load-more continues from the last_id the server returned.
                        lastId = response.getData().getLast_id();
                        // Re-enables load-more after an earlier onNoData turned it off.
                        refreshLayout.setLoadMore(true);
                        stateView.setViewState(MultiStateView.ViewState.CONTENT);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        // No (more) entries: paging stops; a first page with none shows the empty view.
                        refreshLayout.setLoadMore(false);
                        // A load-more that finds nothing keeps the rows that are already loaded.
                        if (!more) {
                            items.clear();
                            adapter.notifyDataSetChanged();
                            stateView.setViewState(MultiStateView.ViewState.EMPTY);
                        }
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        // A full error view appears only when a refresh fails with nothing shown.
                        // If a refresh fails while 5 rows are loaded, a message appears over the
                        // rows and they stay.
                        if (!more && items.isEmpty()) {
                            showError(stateView, ret.getMsg());
                        } else {
                            showMessage(recyclerView, ret.getMsg());
                        }
                    }

                    @Override
                    public void onAfter() {
                        // Ends whichever spinner this request started.
                        if (more) {
                            refreshLayout.finishRefreshLoadMore();
                        } else {
                            refreshLayout.finishRefresh();
                        }
                    }
                });
    }

    private void bindItem(BaseViewHolder holder, final StudentQingJiaModel.ListEntity entity) {
        ((TextView) holder.getView(R.id.item_student_qingjia_name)).setText(entity.getStudent_name());
        ((TextView) holder.getView(R.id.item_student_qingjia_class)).setText(entity.getClass_name());
        ((TextView) holder.getView(R.id.item_student_qingjia_time)).setText(
                "开始 " + Utils.formatDateTimeWithPattern(entity.getBegin_time(), "yyyy年MM月dd日 HH:mm") + "\n结束 " + Utils.formatDateTimeWithPattern(entity.getEnd_time(), "yyyy年MM月dd日 HH:mm"));
        TextView reasonText = holder.getView(R.id.item_student_qingjia_reason);
        // Visibility is set in both branches, because a reused holder may have been hidden by an
        // earlier row.
        if (TextUtils.isEmpty(entity.getRemark())) {
            reasonText.setVisibility(View.GONE);
        } else {
            reasonText.setVisibility(View.VISIBLE);
            reasonText.setText("请假事由：" + entity.getRemark());
        }
        RoundFillTextView stateText = holder.getView(R.id.item_student_qingjia_confirm);
        // The listener and clickability are reset first, because a recycled holder may still carry
        // the confirm handler from a status-0 row.
        stateText.setOnClickListener(null);
        stateText.setClickable(false);
        // Only status 0 gets a clickable 确认. Any other value shows 已确认 with no handler.
        if (entity.getStatus() == 0) {
            stateText.setQingJiaQueRenData("确认", R.color.qingjia_queren);
            stateText.setClickable(true);
            stateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmLeave(entity);
                }
            });
        } else {
            stateText.setData("已确认", R.color.qingjia_yiqueren);
        }
    }

    private void confirmLeave(final StudentQingJiaModel.ListEntity entity) {
        // The loading indicator is hidden in onAfter.
        showLoading();
        ApiRequest.request(getActivity(), "", "student_leave/handle")
                .addHeader("k12av", "1.1")
                .addParams("student_leave_id", String.valueOf(entity.getStudent_leave_id()))
                .build()
                .execute(new NormalCallBack<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret ret) {
                        showMessage(recyclerView, "确认成功");
                        // The status is changed locally so that the redraw shows 已确认 without
                        // reloading the page.
                        entity.setStatus(1);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        showMessage(recyclerView, ret.getMsg());
                    }

                    @Override
                    public void onAfter() {
                        hideLoading();
                    }
                });
    }

}
