package cn.alvarel.alvarel2bv3.fragment;

import android.jiang.com.library.OkHttpTask;
import android.jiang.com.library.utils.HttpUtils;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.LianxiListActivity_;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.indicator.PageModel;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.DongTaiIndexModel;
import cn.alvarel.alvarel2bv3.response.LianxiShouYeIndexModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.utils.CacheUtils;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;
import cn.alvarel.alvarel2bv3.widget.RoundBoundTextView;
import cn.alvarel.alvarel2bv3.widget.RoundFillTextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The 练习 page of the home tab (module 14): the module's exercises, paged, as in the home feed; a
 * row opens the exercise's LianxiListActivity. The first page is cached under "lianxi_list"; a
 * published or edited exercise (events 111, 112) or a changed list (110) reloads it.
 */
@EFragment(R.layout.lianxi_index_layout)
public class LianxiIndexFragment extends BaseLazyFragment {

    @ViewById(R.id.lianxi_index_refresh)
    MaterialRefreshLayout refreshLayout;
    @ViewById(R.id.lianxi_index_mv)
    MultiStateView stateView;
    @ViewById(R.id.lianxi_index_rv)
    RecyclerView recyclerView;

    private List<DongTaiIndexModel.DongTaiListEntity> items = new ArrayList<>();
    private BaseAdapter adapter;
    private PageModel pageModel;
    /** Paging cursor sent as last_id: 0 the first page, -1 no more pages. */
    private int lastId;

    public static LianxiIndexFragment_ newInstance(PageModel pageModel) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("model", pageModel);
        LianxiIndexFragment_ fragment = new LianxiIndexFragment_();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        pageModel = (PageModel) getArguments().getSerializable("model");
        bindErrorView(refreshLayout, stateView);
        bindEmptyView(refreshLayout, stateView);
        IconTextView emptyIcon = (IconTextView) stateView.findViewById(R.id.empty_icon_text);
        emptyIcon.setText(getString(R.string.icon_menu_exercise));
        TextView emptyText = (TextView) stateView.findViewById(R.id.empty_text);
        emptyText.setText("暂无练习");
        List<DongTaiIndexModel.DongTaiListEntity> cached =
                (List<DongTaiIndexModel.DongTaiListEntity>) CacheUtils.readObject(getActivity(), "lianxi_list");
        if (cached != null) {
            items = cached;
        }
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
    }

    @Override
    protected void onFirstVisible() {
        setupAdapter();
        setupRefresh();
    }

    private void setupAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            return;
        }
        adapter = new BaseAdapter() {
            @Override
            protected int getLayoutId(int position) {
                return R.layout.item_lianxi_index_shouye;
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
                openDetail(items.get(position));
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    /** As the home feed's 练习 row: publisher, state, text, time span and classes. */
    private void bindItem(BaseViewHolder holder, DongTaiIndexModel.DongTaiListEntity item) {
        TextView name = (TextView) holder.getView(R.id.item_lianxi_index_name);
        TextView time = (TextView) holder.getView(R.id.item_lianxi_index_time);
        TextView body = (TextView) holder.getView(R.id.item_lianxi_index_body_text);
        TextView timeRange = (TextView) holder.getView(R.id.item_lianxi_index_time_range);
        RoundBoundTextView type = (RoundBoundTextView) holder.getView(R.id.item_lianxi_index_type);
        RoundFillTextView state = (RoundFillTextView) holder.getView(R.id.item_lianxi_index_detail_state);
        SimpleDraweeView icon = (SimpleDraweeView) holder.getView(R.id.item_lianxi_index_icon);
        TextView grades = (TextView) holder.getView(R.id.item_lianxi_index_buttom_grades);
        LianxiShouYeIndexModel.LianxiDetailsModel details = (LianxiShouYeIndexModel.LianxiDetailsModel) item.getDetailModels();
        Utils.setAvatarWithSize(getActivity(), item.getTeacher_name(), item.getSex() + "", icon, item.getAvatar(), 14);
        state.setData(Utils.getStatusText(details.getStatus()), Utils.getTypeColorRes(details.getStatus()));
        type.setData(item.getModule_name(), R.color.circle_point);
        name.setText(item.getTeacher_name());
        time.setText(Utils.formatRelativeTime(item.getCreate()));
        body.setText(HttpUtils.getAllContent(details.getContent()));
        timeRange.setText(Utils.formatDateTime(details.getStart_time()) + " - " + Utils.formatDateTime(details.getEnd_time()));
        grades.setText(details.getObject());
    }

    /** The exercise id is the parameter's "exercise"; the class is not fixed here. */
    private void openDetail(DongTaiIndexModel.DongTaiListEntity item) {
        try {
            JSONObject parameter = new JSONObject(TextUtils.isEmpty(item.getParameter()) ? "{}" : item.getParameter());
            LianxiListActivity_.intent(getActivity())
                    .extra("exercise_id", String.valueOf(parameter.optInt("exercise")))
                    .extra("state", ((LianxiShouYeIndexModel.LianxiDetailsModel) item.getDetailModels()).getStatus())
                    .extra("class_id", "")
                    .start();
        } catch (JSONException e) {
            showMessage(recyclerView, e.toString());
        }
    }

    private void setupRefresh() {
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 500);
        refreshLayout.setLoadMore(true);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadData(2);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                loadData(3);
            }
        });
    }

    /** mode 3 loads the next page; any other mode reloads from the first. */
    public void loadData(final int mode) {
        if (mode != 3) {
            lastId = 0;
        }
        ApiRequest.buildRequest(getActivity(), "", "pm_new/list_app_v3_1")
                .addHeader("k12av", "1.1")
                .addParams("module_id", String.valueOf(pageModel.getModele_id()))
                .addParams("last_id", String.valueOf(lastId))
                .build()
                .execute(new NormalCallBack<BaseModel<DongTaiIndexModel>>() {
                    @Override
                    public void onSuccess(BaseModel<DongTaiIndexModel> data) {
                        if (mode != 3) {
                            items.clear();
                            stateView.setViewState(MultiStateView.ViewState.CONTENT);
                        }
                        // Each entry's detail is a JSON string; entries without one are left out.
                        for (DongTaiIndexModel.DongTaiListEntity entity : data.getData().getList()) {
                            if (!TextUtils.isEmpty(entity.getDetail())) {
                                entity.setDetailModels(OkHttpTask.getInstance().getmGson().fromJson(entity.getDetail(), LianxiShouYeIndexModel.LianxiDetailsModel.class));
                                items.add(entity);
                            }
                        }
                        lastId = data.getData().getLast_id();
                        setupAdapter();
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        if (mode != 3) {
                            items.clear();
                            setupAdapter();
                            stateView.setViewState(MultiStateView.ViewState.ERROR);
                        } else {
                            showMessage(recyclerView, error.getMsg());
                        }
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        lastId = -1;
                        if (mode != 3) {
                            items.clear();
                            setupAdapter();
                            stateView.setViewState(MultiStateView.ViewState.EMPTY);
                        }
                    }

                    @Override
                    public void onAfter() {
                        if (mode != 3 && !items.isEmpty()) {
                            CacheUtils.saveObject(getActivity(), "lianxi_list", new ArrayList<>(items));
                        }
                        if (mode == 3) {
                            refreshLayout.finishRefreshLoadMore();
                        } else {
                            refreshLayout.finishRefresh();
                        }
                        refreshLayout.setLoadMore(lastId != -1);
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage eventMessage) {
        // 111 / 112 an exercise published or edited, 110 the exercise lists changed.
        int code = eventMessage.getCode();
        if (code == 110 || code == 111 || code == 112) {
            if (refreshLayout != null) {
                setupRefresh();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
