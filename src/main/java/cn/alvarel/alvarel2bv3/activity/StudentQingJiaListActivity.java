/*
 * Shows the leave requests chosen by the type, id and permission extras and lets the user confirm
 * those not yet confirmed. init reads the extras, sets up the adapter and refresh listener, and
 * autoRefresh triggers loadData, whose callback replaces items before notifying the adapter.
 * bindItem draws each row from items and, when confirming is allowed, wires its button to
 * confirmLeave, which marks the entry confirmed in place once the server accepts it, with no
 * reload.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.BaseModel;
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

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 请假学生: the student leave requests of a class (type 1, "id" the class id) from
 * student_leave/list, each with its time and reason; a request not yet confirmed gets 确认
 * (student_leave/handle) unless "enable" is 0. Started from the feed, the management menu (311)
 * and a leave push, with "title" and "permission".
 */
@EActivity(R.layout.activity_student_qingjia_list)
public class StudentQingJiaListActivity extends BaseActivity {

    @ViewById(R.id.student_qingjia_list_mv)
    MultiStateView stateView;
    @ViewById(R.id.student_qingjia_list_refresh)
    MaterialRefreshLayout refreshLayout;
    @ViewById(R.id.student_qingjia_list_rv)
    RecyclerView recyclerView;

    /**
     * Defaults when an extra is missing: type 1, id 0, permission 0; all three are sent unchanged
     * in every list request.
     */
    private int type;
    private int id;
    private int permission;
    /**
     * When false, unconfirmed rows show 未确认 with no button to press.
     */
    private boolean enable;
    /**
     * Entries from the last successful load; bindItem and confirmLeave read and change these same
     * objects.
     */
    private List<StudentQingJiaModel.ListEntity> items = new ArrayList<>();
    private BaseAdapter adapter;

    @AfterViews
    void init() {
        type = getIntent().getIntExtra("type", 1);
        id = getIntent().getIntExtra("id", 0);
        permission = getIntent().getIntExtra("permission", 0);
        // Any non-zero value, and a missing extra, leaves confirming on; only an explicit 0 turns
        // it off.
        enable = getIntent().getIntExtra("enable", 1) != 0;
        String title = getIntent().getStringExtra("title");
        setTitleText(TextUtils.isEmpty(title) ? "请假学生" : title);
        bindErrorView(refreshLayout, stateView);
        bindEmptyView(refreshLayout, stateView);
        ((TextView) stateView.getViewForState(MultiStateView.ViewState.EMPTY).findViewById(R.id.empty_text))
                .setText("暂无请假学生");

        adapter = new BaseAdapter() {
            @Override
            protected int getLayoutId(int viewType) {
                return R.layout.item_student_qingjia_list;
            }

            @Override
            protected void bindView(BaseViewHolder holder, int position) {
                // Rows are drawn from items by position, so items and the adapter must change
                // together.
                bindItem(holder, items.get(position));
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        refreshLayout.setLoadMore(false);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadData();
            }
        });
        // Fires the refresh listener, which runs the first loadData.
        refreshLayout.autoRefresh();
    }

    @Override
    public void loadData() {
        ApiRequest.request(this, "", "student_leave/list")
                .addHeader("k12av", "1.1")
                .addParams("type", String.valueOf(type))
                .addParams("id", String.valueOf(id))
                .addParams("permission", String.valueOf(permission))
                .build()
                .execute(new NormalCallBack<BaseModel<StudentQingJiaModel>>() {
                    @Override
                    public void onSuccess(BaseModel<StudentQingJiaModel> response) {
                        // Replaces rather than appends, since each refresh returns the full list.
                        items.clear();
                        items.addAll(response.getData().getList());
                        stateView.setViewState(MultiStateView.ViewState.CONTENT);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        // Clears old rows before the empty state so a later failure shows the
                        // error view, not stale entries.
                        items.clear();
                        adapter.notifyDataSetChanged();
                        stateView.setViewState(MultiStateView.ViewState.EMPTY);
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        // A failure with rows on screen keeps them and shows the message as a
                        // notice; only an empty list switches to the error view.
                        if (items.isEmpty()) {
                            ((TextView) stateView.getViewForState(MultiStateView.ViewState.ERROR)
                                    .findViewById(R.id.error_text)).setText(ret.getMsg());
                            stateView.setViewState(MultiStateView.ViewState.ERROR);
                        } else {
                            showMessage(recyclerView, ret.getMsg());
                        }
                    }

                    @Override
                    public void onAfter() {
                        refreshLayout.finishRefresh();
                    }
                });
    }

    private void bindItem(BaseViewHolder holder, final StudentQingJiaModel.ListEntity entity) {
        ((TextView) holder.getView(R.id.item_student_qingjia_name)).setText(entity.getStudent_name());
        ((TextView) holder.getView(R.id.item_student_qingjia_class)).setText(entity.getClass_name());
        ((TextView) holder.getView(R.id.item_student_qingjia_time)).setText(
                "开始 " + Utils.formatDateTimeWithPattern(entity.getBegin_time(), "yyyy年MM月dd日 HH:mm") + "\n结束 " + Utils.formatDateTimeWithPattern(entity.getEnd_time(), "yyyy年MM月dd日 HH:mm"));
        TextView reasonText = holder.getView(R.id.item_student_qingjia_reason);
        // A leave with no remark hides the reason line entirely; the visibility is set both ways
        // because the holder may be reused from a row that had one.
        if (TextUtils.isEmpty(entity.getRemark())) {
            reasonText.setVisibility(View.GONE);
        } else {
            reasonText.setVisibility(View.VISIBLE);
            reasonText.setText("请假事由：" + entity.getRemark());
        }
        RoundFillTextView stateText = holder.getView(R.id.item_student_qingjia_confirm);
        // Holders are reused, so the listener and clickable flag are reset first; otherwise a row
        // that once held an unconfirmed entry would still confirm that old entry while showing a
        // confirmed one.
        stateText.setOnClickListener(null);
        stateText.setClickable(false);
        // Status 1 means confirmed; any other status counts as not yet confirmed.
        if (entity.getStatus() == 1) {
            stateText.setData("已确认", R.color.qingjia_yiqueren);
        } else if (enable) {
            stateText.setQingJiaQueRenData("确认", R.color.qingjia_queren);
            stateText.setClickable(true);
            stateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirms the entity this row was bound with, captured through the final
                    // parameter.
                    confirmLeave(entity);
                }
            });
        } else {
            stateText.setData("未确认", R.color.qingjia_queren);
        }
    }

    /**
     * Sends only the leave id; the loading indicator covers the call from showLoading until
     * onAfter hides it, whatever the outcome.
     */
    private void confirmLeave(final StudentQingJiaModel.ListEntity entity) {
        showLoading();
        ApiRequest.request(this, "", "student_leave/handle")
                .addHeader("k12av", "1.1")
                .addParams("student_leave_id", String.valueOf(entity.getStudent_leave_id()))
                .build()
                .execute(new NormalCallBack<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret ret) {
                        showMessage(recyclerView, "确认成功");
                        // Sets the status locally so the next bind shows 已确认 without reloading the
                        // list; on failure the row keeps its 确认 button.
                        entity.setStatus(1);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        showMessage(recyclerView, ret.getMsg());
                    }

                    @Override
                    public void onAfter() {
                        // Runs on success and failure alike, so the loading indicator is always
                        // removed.
                        hideLoading();
                    }
                });
    }

}
