package cn.alvarel.alvarel2bv3.fragment;

import android.graphics.drawable.Drawable;
import android.jiang.com.library.OkHttpTask;
import android.jiang.com.library.utils.HttpUtils;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.XiaoNeiDetailsActivity_;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.indicator.PageModel;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.XiaoNeiIndexDetailsModel;
import cn.alvarel.alvarel2bv3.response.XiaoNeiIndexModel;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.utils.CacheUtils;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;
import cn.alvarel.alvarel2bv3.widget.RoundBoundTextView;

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
 * The 校内通知 page of the home tab (module 6): the module's notices, paged, as in the home feed,
 * an unread one marked; a row opens XiaoNeiDetailsActivity and counts as read. After each load and
 * each opened notice the number of unread ones goes to the tab as event 107 {count}. The first page
 * is cached under "xiaonei_list"; a published or edited notice (events 101, 106) reloads it.
 */
@EFragment(R.layout.xiaonei_index_layout)
public class XiaoNeiIndexFragment extends BaseLazyFragment {

    @ViewById(R.id.xiaonei_index_refresh)
    MaterialRefreshLayout refreshLayout;
    @ViewById(R.id.xiaonei_index_mv)
    MultiStateView stateView;
    @ViewById(R.id.xiaonei_index_rv)
    RecyclerView recyclerView;

    private List<XiaoNeiIndexModel.XiaoNeiListEntity> items = new ArrayList<>();
    private BaseAdapter adapter;
    private PageModel pageModel;
    /** Paging cursor sent as last_id: 0 the first page, -1 no more pages. */
    private int lastId;

    public static XiaoNeiIndexFragment_ newInstance(PageModel pageModel) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("model", pageModel);
        XiaoNeiIndexFragment_ fragment = new XiaoNeiIndexFragment_();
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
        emptyIcon.setText(getString(R.string.icon_publish_xiaonei));
        TextView emptyText = (TextView) stateView.findViewById(R.id.empty_text);
        emptyText.setText("暂无通知");
        List<XiaoNeiIndexModel.XiaoNeiListEntity> cached =
                (List<XiaoNeiIndexModel.XiaoNeiListEntity>) CacheUtils.readObject(getActivity(), "xiaonei_list");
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
                return R.layout.item_xiaonei_index;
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

    /** As the home feed's 校内 row: publisher, text (with the unread mark), picture, voice and vote marks. */
    private void bindItem(BaseViewHolder holder, XiaoNeiIndexModel.XiaoNeiListEntity item) {
        TextView name = (TextView) holder.getView(R.id.item_xiaonei_index_name);
        SimpleDraweeView icon = (SimpleDraweeView) holder.getView(R.id.item_xiaonei_index_icon);
        TextView time = (TextView) holder.getView(R.id.item_xiaonei_index_time);
        RoundBoundTextView type = (RoundBoundTextView) holder.getView(R.id.item_xiaonei_index_type);
        TextView body = (TextView) holder.getView(R.id.item_xiaonei_index_body_text);
        SimpleDraweeView bodyImg = (SimpleDraweeView) holder.getView(R.id.item_xiaonei_index_body_img);
        LinearLayout bodyAudio = (LinearLayout) holder.getView(R.id.item_xiaonei_index_body_audio);
        LinearLayout bodyVote = (LinearLayout) holder.getView(R.id.item_xiaonei_index_body_vote);
        XiaoNeiIndexDetailsModel details = item.getDetailsModel();
        name.setText(item.getTeacher_name());
        Utils.setAvatarWithSize(name.getContext(), item.getTeacher_name(), item.getSex() + "", icon, item.getAvatar(), 14);
        time.setText(Utils.formatRelativeTime(item.getCreate()));
        type.setData(item.getModule_name(), R.color.circle_point);
        body.setText(HttpUtils.getAllContent(details.getContent()));
        if (details.getIs_read() == 0) {
            Drawable drawable = getResources().getDrawable(R.mipmap.unread_drawable);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            body.setCompoundDrawables(null, null, drawable, null);
        } else {
            body.setCompoundDrawables(null, null, null, null);
        }
        if (TextUtils.isEmpty(details.getThum())) {
            bodyImg.setVisibility(View.GONE);
        } else {
            bodyImg.setVisibility(View.VISIBLE);
            bodyImg.setImageURI(Utils.parseUri(Utils.getImageUrlWithSize(getActivity(), details.getThum(), bodyImg.getWidth(), bodyImg.getHeight(), Utils.IMGTYPE.WH)));
        }
        bodyAudio.setVisibility(details.getExist_voice() == 1 ? View.VISIBLE : View.GONE);
        bodyVote.setVisibility(details.getExist_vote() == 0 ? View.GONE : View.VISIBLE);
    }

    /** Marks the notice read here (the server does when it is opened) and opens it; its id is the parameter's "noticet". */
    private void openDetail(XiaoNeiIndexModel.XiaoNeiListEntity item) {
        try {
            JSONObject parameter = new JSONObject(TextUtils.isEmpty(item.getParameter()) ? "{}" : item.getParameter());
            if (item.getDetailsModel().getIs_read() == 0) {
                item.getDetailsModel().setIs_read(1);
                adapter.notifyDataSetChanged();
                postUnreadCount();
            }
            XiaoNeiDetailsActivity_.intent(getActivity()).extra("id", parameter.optInt("noticet")).start();
        } catch (JSONException e) {
            showMessage(recyclerView, e.toString());
        }
    }

    /** Event 107 {count}: the unread notices of the loaded pages, shown on this page's tab. */
    private void postUnreadCount() {
        int count = 0;
        for (XiaoNeiIndexModel.XiaoNeiListEntity entity : items) {
            if (entity.getDetailsModel() != null && entity.getDetailsModel().getIs_read() == 0) {
                count++;
            }
        }
        Bundle bundle = new Bundle();
        bundle.putInt("count", count);
        EventBus.getDefault().post(new EventMessage(107, bundle));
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
                .execute(new NormalCallBack<BaseModel<XiaoNeiIndexModel>>() {
                    @Override
                    public void onSuccess(BaseModel<XiaoNeiIndexModel> data) {
                        if (mode != 3) {
                            items.clear();
                            stateView.setViewState(MultiStateView.ViewState.CONTENT);
                        }
                        // Each entry's detail is a JSON string; entries without one are left out.
                        for (XiaoNeiIndexModel.XiaoNeiListEntity entity : data.getData().getList()) {
                            if (!TextUtils.isEmpty(entity.getDetail())) {
                                entity.setDetailsModel(OkHttpTask.getInstance().getmGson().fromJson(entity.getDetail(), XiaoNeiIndexDetailsModel.class));
                                items.add(entity);
                            }
                        }
                        lastId = data.getData().getLast_id();
                        setupAdapter();
                        postUnreadCount();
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
                            postUnreadCount();
                        }
                    }

                    @Override
                    public void onAfter() {
                        if (mode != 3 && !items.isEmpty()) {
                            CacheUtils.saveObject(getActivity(), "xiaonei_list", new ArrayList<>(items));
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
        // 101 a notice published, 106 one edited.
        if (eventMessage.getCode() == 101 || eventMessage.getCode() == 106) {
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
