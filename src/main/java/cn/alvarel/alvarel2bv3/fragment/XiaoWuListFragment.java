package cn.alvarel.alvarel2bv3.fragment;

import android.app.Activity;
import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.CancleLeaveActivity_;
import cn.alvarel.alvarel2bv3.activity.LeavePublishActivity_;
import cn.alvarel.alvarel2bv3.activity.MyUserCarActivity_;
import cn.alvarel.alvarel2bv3.activity.QingjiaManagerDealActivity_;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.LeavePublishModel;
import cn.alvarel.alvarel2bv3.response.MyUseCarModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.XiaoWuListModel;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A page of XiaoWuListActivity: the requests of one school-affairs type from manage/TYPE/list,
 * either the user's own (a waiting leave or car request opens its publisher to edit; an agreed leave
 * that has begun can be ended through CancleLeaveActivity) or, with audit, those waiting for the
 * user's decision (同意/拒绝 through QingjiaManagerDealActivity, then sent to manage/TYPE/audit).
 * Reloads on the events the publishers post.
 */
@EFragment(R.layout.fragment_xiao_wu_list)
public class XiaoWuListFragment extends BaseFragment {

    /** The path segment and id key of each type: 1 leave, 2 repair, 3 car, 4 out. */
    private static final String[] SEGMENTS = {"", "leave", "repair", "car", "out"};
    private static final String[] TRIP_TYPES = {"去程", "返程", "往返程"};
    private static final String[] LEVELS = {"一般", "紧急", "非常紧急"};
    private static final int REQUEST_CANCEL_LEAVE = 1;
    private static final int REQUEST_DEAL = 2;

    @ViewById(R.id.xiaowu_list_mv)
    MultiStateView stateView;
    @ViewById(R.id.xiaowu_list_refresh)
    MaterialRefreshLayout refreshLayout;
    @ViewById(R.id.xiaowu_list_rv)
    RecyclerView recyclerView;

    private int type;
    private boolean audit;
    private List<XiaoWuListModel.ListEntity> items = new ArrayList<>();
    private BaseAdapter adapter;

    /** type 1 to 4; audit true for the requests waiting for the user's decision. */
    public static XiaoWuListFragment newInstance(int type, boolean audit) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putBoolean("audit", audit);
        XiaoWuListFragment fragment = new XiaoWuListFragment_();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getInt("type", 1);
        audit = getArguments().getBoolean("audit", false);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindErrorView(refreshLayout, stateView);
        bindEmptyView(refreshLayout, stateView);
        ((TextView) stateView.getViewForState(MultiStateView.ViewState.EMPTY).findViewById(R.id.empty_text))
                .setText(audit ? "暂无待审批的申请" : "暂无申请");
        setupAdapter();
        refreshLayout.setLoadMore(false);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadData();
            }
        });
        refreshLayout.autoRefresh();
    }

    @Override
    public void loadData() {
        ApiRequest.request(getActivity(), "", "manage/" + SEGMENTS[type] + "/list")
                .addHeader("k12av", "1.1")
                .addParams("is_audit", audit ? "1" : "0")
                .build()
                .execute(new NormalCallBack<BaseModel<XiaoWuListModel>>() {
                    @Override
                    public void onSuccess(BaseModel<XiaoWuListModel> response) {
                        items.clear();
                        items.addAll(response.getData().getList());
                        stateView.setViewState(MultiStateView.ViewState.CONTENT);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        items.clear();
                        adapter.notifyDataSetChanged();
                        stateView.setViewState(MultiStateView.ViewState.EMPTY);
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        // Rows already shown stay; only a first load that fails shows the error view.
                        if (items.isEmpty()) {
                            showError(stateView, ret.getMsg());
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

    private void setupAdapter() {
        adapter = new BaseAdapter() {
            @Override
            protected int getLayoutId(int viewType) {
                return R.layout.item_xiao_wu_list;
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
                openForEdit(items.get(position));
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    private void bindItem(BaseViewHolder holder, final XiaoWuListModel.ListEntity entity) {
        ((TextView) holder.getView(R.id.item_xiaowu_name)).setText(entity.getTeacher_name());
        ((TextView) holder.getView(R.id.item_xiaowu_state)).setText(getStateText(entity.getState()));
        ((TextView) holder.getView(R.id.item_xiaowu_time)).setText(getTimeText(entity));

        TextView remarkText = holder.getView(R.id.item_xiaowu_remark);
        if (TextUtils.isEmpty(entity.getRemark())) {
            remarkText.setVisibility(View.GONE);
        } else {
            remarkText.setVisibility(View.VISIBLE);
            remarkText.setText((type == 2 ? "报修内容：" : "事由：") + entity.getRemark());
        }

        TextView auditorText = holder.getView(R.id.item_xiaowu_auditor);
        String auditor = "";
        if (!TextUtils.isEmpty(entity.getAuditor_teacher_name())) {
            auditor = "审核人：" + entity.getAuditor_teacher_name();
        }
        if (!TextUtils.isEmpty(entity.getAudit_remark())) {
            auditor += (auditor.length() > 0 ? "  " : "") + "审批意见：" + entity.getAudit_remark();
        }
        auditorText.setVisibility(auditor.length() > 0 ? View.VISIBLE : View.GONE);
        auditorText.setText(auditor);

        // Waiting requests on the audit page get 同意/拒绝; the user's agreed leave that has begun gets 销假.
        boolean canDecide = audit && entity.getState() == 0;
        boolean canCancel = !audit && type == 1 && entity.getState() == 1
                && entity.getBegin_time() * 1000 <= System.currentTimeMillis();
        holder.getView(R.id.item_xiaowu_actions).setVisibility(canDecide || canCancel ? View.VISIBLE : View.GONE);

        TextView agreeView = holder.getView(R.id.item_xiaowu_agree);
        TextView refuseView = holder.getView(R.id.item_xiaowu_refuse);
        TextView cancelView = holder.getView(R.id.item_xiaowu_cancel);
        agreeView.setVisibility(canDecide ? View.VISIBLE : View.GONE);
        refuseView.setVisibility(canDecide ? View.VISIBLE : View.GONE);
        cancelView.setVisibility(canCancel ? View.VISIBLE : View.GONE);
        agreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDeal(entity, true);
            }
        });
        refuseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDeal(entity, false);
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CancleLeaveActivity_.intent(XiaoWuListFragment.this)
                        .extra("id", entity.getId())
                        .extra("begin_time", entity.getBegin_time())
                        .startForResult(REQUEST_CANCEL_LEAVE);
            }
        });
    }

    /** The user's own waiting leave or car request opens its publisher in edit mode. */
    private void openForEdit(XiaoWuListModel.ListEntity entity) {
        if (audit || entity.getState() != 0) {
            return;
        }
        String remark = entity.getRemark() == null ? "" : entity.getRemark();
        if (type == 1) {
            LeavePublishModel model = new LeavePublishModel();
            model.setId(String.valueOf(entity.getId()));
            model.setStartTime(entity.getBegin_time() * 1000);
            model.setEndTime(entity.getEnd_time() * 1000);
            model.setLeaveReason(remark);
            model.setPhoneNumber(entity.getMobile());
            model.setShenHeRenId(entity.getAuditor_teacher_id());
            model.setShenHeRenName(entity.getAuditor_teacher_name());
            LeavePublishActivity_.intent(getActivity()).extra("model", model).start();
        } else if (type == 3 && entity.getType() >= 1 && entity.getType() <= 3) {
            MyUseCarModel model = new MyUseCarModel();
            model.setId(String.valueOf(entity.getId()));
            model.setType(entity.getType());
            model.setGoTime(entity.getGo_time() * 1000);
            model.setBackTime(entity.getReturn_time() * 1000);
            model.setRemark(remark);
            model.setMobile(entity.getMobile());
            MyUserCarActivity_.intentBuilder(getActivity()).extra("model", model).start();
        }
    }

    /** A refusal needs a reason; an agreement may carry a comment. */
    private void openDeal(XiaoWuListModel.ListEntity entity, boolean agree) {
        QingjiaManagerDealActivity_.intentBuilder(this)
                .extra("title", agree ? "同意" : "拒绝")
                .extra("id", entity.getId())
                .extra("state", agree ? 1 : 2)
                .extra("tips", !agree)
                .extra("hint", agree ? "请输入审批意见(选填)" : "请输入拒绝理由")
                .startForResult(REQUEST_DEAL);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_DEAL && data != null) {
            sendDecision(data.getIntExtra("id", 0), data.getIntExtra("state", 0), data.getStringExtra("result"));
        } else if (requestCode == REQUEST_CANCEL_LEAVE) {
            loadData();
        }
    }

    private void sendDecision(int id, int state, String result) {
        showLoading();
        String segment = SEGMENTS[type];
        ApiRequest.post(getActivity(), "", "manage/" + segment + "/audit")
                .addHeader("k12av", "1.1")
                .addParams("manage_" + segment + "_id", String.valueOf(id))
                .addParams("state", String.valueOf(state))
                .addParams("remark", result == null ? "" : result)
                .build()
                .execute(new NormalCallBack<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret ret) {
                        showMessage(recyclerView, "审批成功");
                        // 600003 reloads the school-affairs badges.
                        EventBus.getDefault().post(new EventMessage(600003, null));
                        loadData();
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

    private String getStateText(int state) {
        switch (state) {
            case 0:
                return "待审核";
            case 1:
                return "已同意";
            case 2:
                return "已拒绝";
            case 3:
                return type == 1 ? "已销假" : "已完成";
            default:
                return "";
        }
    }

    private String getTimeText(XiaoWuListModel.ListEntity entity) {
        switch (type) {
            case 2:
                int level = entity.getLevel();
                return "优先级：" + (level >= 1 && level <= 3 ? LEVELS[level - 1] : "");
            case 3:
                int trip = entity.getType();
                String text = trip >= 1 && trip <= 3 ? TRIP_TYPES[trip - 1] : "";
                if (trip != 2) {
                    text += "  去程：" + formatTime(entity.getGo_time());
                }
                if (trip == 2 || trip == 3) {
                    text += "  返程：" + formatTime(entity.getReturn_time());
                }
                return text;
            default:
                return formatTime(entity.getBegin_time()) + " 至 " + formatTime(entity.getEnd_time());
        }
    }

    /** Seconds to "yyyy.MM.dd HH:mm". */
    private static String formatTime(long seconds) {
        return new SimpleDateFormat("yyyy.MM.dd HH:mm").format(new Date(seconds * 1000));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage message) {
        if (isRefreshCode(message.getCode())) {
            loadData();
        }
    }

    /** The codes the publishers of this type post: leave 300001/300002, repair 500001, car 600001/600002, out 400001. */
    private boolean isRefreshCode(int code) {
        switch (type) {
            case 1:
                return code == 300001 || code == 300002;
            case 2:
                return code == 500001;
            case 3:
                return code == 600001 || code == 600002;
            case 4:
                return code == 400001;
            default:
                return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
