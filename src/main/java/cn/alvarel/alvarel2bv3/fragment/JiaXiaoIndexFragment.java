package cn.alvarel.alvarel2bv3.fragment;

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
import cn.alvarel.alvarel2bv3.activity.JiaXiaoDetailsActivity_;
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
 * The 家校公告 page of the home tab (module 4): the module's notices, paged, as in the home feed;
 * a row opens JiaXiaoDetailsActivity. The first page is cached under "jiaxiao_list"; a published
 * or edited notice (events 100, 105) reloads it.
 */
@EFragment(R.layout.jiaxiao_index_layout)
public class JiaXiaoIndexFragment extends BaseLazyFragment {

    @ViewById(R.id.jiaxiao_index_refresh)
    MaterialRefreshLayout refreshLayout;
    @ViewById(R.id.jiaxiao_index_mv)
    MultiStateView stateView;
    @ViewById(R.id.jiaxiao_index_rv)
    RecyclerView recyclerView;

    private List<XiaoNeiIndexModel.XiaoNeiListEntity> items = new ArrayList<>();
    private BaseAdapter adapter;
    private PageModel pageModel;
    /** Paging cursor sent as last_id: 0 the first page, -1 no more pages. */
    private int lastId;

    public static JiaXiaoIndexFragment_ newInstance(PageModel pageModel) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("model", pageModel);
        JiaXiaoIndexFragment_ fragment = new JiaXiaoIndexFragment_();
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
        emptyIcon.setText(getString(R.string.icon_no_jiaxiaogonggao));
        TextView emptyText = (TextView) stateView.findViewById(R.id.empty_text);
        emptyText.setText("暂无公告");
        List<XiaoNeiIndexModel.XiaoNeiListEntity> cached =
                (List<XiaoNeiIndexModel.XiaoNeiListEntity>) CacheUtils.readObject(getActivity(), "jiaxiao_list");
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
                return R.layout.item_jiaxiao_index;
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

    /** As the home feed's 家校 row: publisher, text, picture, voice and vote marks, classes, likes and comments. */
    private void bindItem(BaseViewHolder holder, XiaoNeiIndexModel.XiaoNeiListEntity item) {
        TextView name = (TextView) holder.getView(R.id.item_xiaonei_index_name);
        SimpleDraweeView icon = (SimpleDraweeView) holder.getView(R.id.item_xiaonei_index_icon);
        TextView time = (TextView) holder.getView(R.id.item_xiaonei_index_time);
        RoundBoundTextView type = (RoundBoundTextView) holder.getView(R.id.item_xiaonei_index_type);
        TextView body = (TextView) holder.getView(R.id.item_xiaonei_index_body_text);
        SimpleDraweeView bodyImg = (SimpleDraweeView) holder.getView(R.id.item_xiaonei_index_body_img);
        LinearLayout bodyAudio = (LinearLayout) holder.getView(R.id.item_xiaonei_index_body_audio);
        LinearLayout bodyVote = (LinearLayout) holder.getView(R.id.item_xiaonei_index_body_vote);
        TextView grades = (TextView) holder.getView(R.id.item_jiaxiao_index_buttom_grades);
        TextView zan = (TextView) holder.getView(R.id.item_jiaxiao_index_buttom_zan_count);
        LinearLayout commentLayout = (LinearLayout) holder.getView(R.id.item_jiaxiao_index_buttom_comment);
        TextView commentCount = (TextView) holder.getView(R.id.item_jiaxiao_index_buttom_comment_count);
        XiaoNeiIndexDetailsModel details = item.getDetailsModel();
        name.setText(item.getTeacher_name());
        Utils.setAvatarWithSize(name.getContext(), item.getTeacher_name(), item.getSex() + "", icon, item.getAvatar(), 14);
        time.setText(Utils.formatRelativeTime(item.getCreate()));
        type.setData(item.getModule_name(), R.color.circle_point);
        body.setText(HttpUtils.getAllContent(details.getContent()));
        if (TextUtils.isEmpty(details.getThum())) {
            bodyImg.setVisibility(View.GONE);
        } else {
            bodyImg.setVisibility(View.VISIBLE);
            bodyImg.setImageURI(Utils.parseUri(Utils.getImageUrlWithSize(getActivity(), details.getThum(), bodyImg.getWidth(), bodyImg.getHeight(), Utils.IMGTYPE.WH)));
        }
        bodyAudio.setVisibility(details.getExist_voice() == 1 ? View.VISIBLE : View.GONE);
        bodyVote.setVisibility(details.getExist_vote() == 0 ? View.GONE : View.VISIBLE);
        grades.setText(details.getObject());
        zan.setText(String.valueOf(details.getZan_num()));
        if (details.getComment_num() < 0) {
            commentLayout.setVisibility(View.INVISIBLE);
        } else {
            commentLayout.setVisibility(View.VISIBLE);
            commentCount.setText(String.valueOf(details.getComment_num()));
        }
    }

    /** The notice id is the parameter's "noticep". */
    private void openDetail(XiaoNeiIndexModel.XiaoNeiListEntity item) {
        try {
            JSONObject parameter = new JSONObject(TextUtils.isEmpty(item.getParameter()) ? "{}" : item.getParameter());
            JiaXiaoDetailsActivity_.intentBuilder(getActivity()).extra("id", parameter.optInt("noticep")).start();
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
                            CacheUtils.saveObject(getActivity(), "jiaxiao_list", new ArrayList<>(items));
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
        // 100 a notice published, 105 one edited.
        if (eventMessage.getCode() == 100 || eventMessage.getCode() == 105) {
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
