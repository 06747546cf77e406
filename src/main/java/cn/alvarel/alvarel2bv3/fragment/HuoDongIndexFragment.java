/*
 * Shows a paged, pull-to-refresh list of activity posts for one module, with error and empty
 * states. onActivityCreated reads the PageModel argument and restores the last cached list; the
 * first time the page becomes visible, setupAdapter attaches the list and setupRefresh starts an
 * automatic refresh. loadData fetches a page by module id and lastId, parses each post's raw
 * detail JSON into a detail model, and either replaces or extends items. The fields items, lastId
 * and parseErrorShown carry state between requests, and an event with code 108 starts another
 * refresh.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.jiang.com.library.OkHttpTask;
import android.jiang.com.library.utils.HttpUtils;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.HudongDetailActivity_;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.indicator.PageModel;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.HuoDongIndexModel;
import cn.alvarel.alvarel2bv3.response.HuodongIndexDetailModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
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

@EFragment(R.layout.huodong_index_layout)
public class HuoDongIndexFragment extends BaseLazyFragment {
    @ViewById(R.id.huodong_index_refresh)
    MaterialRefreshLayout refreshLayout;
    @ViewById(R.id.huodong_index_mv)
    MultiStateView stateView;
    @ViewById(R.id.huodong_index_rv)
    RecyclerView recyclerView;
    private List<HuoDongIndexModel.SportListEntity> items = new ArrayList<>();
    private BaseAdapter adapter;
    private PageModel pageModel;
    /**
     * Cursor sent as last_id: a reload sends 0, each response supplies the value for the next
     * page, and -1 marks that paging has ended.
     */
    private int lastId;
    /**
     * Limits the parse-error message to one per reload; it is reset whenever the list is reloaded
     * from the start.
     */
    private boolean parseErrorShown;

    public static HuoDongIndexFragment newInstance(PageModel pageModel) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("model", pageModel);
        HuoDongIndexFragment fragment = new HuoDongIndexFragment_();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events reach this fragment for its
        // whole life.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        pageModel = (PageModel) getArguments().getSerializable("model");
        bindErrorView(refreshLayout, stateView);
        bindEmptyView(refreshLayout, stateView);
        IconTextView emptyHead = (IconTextView) stateView.findViewById(R.id.empty_icon_text);
        emptyHead.setText(getString(R.string.icon_menu_new_act));
        TextView emptyText = (TextView) stateView.findViewById(R.id.empty_text);
        // The empty state shows a new-activity icon and the text 暂无活动, meaning "no activities".
        emptyText.setText("暂无活动");
        try {
            // Restores the list that a previous full reload saved under "huodong_list", so rows
            // can show before the network answers; a null result is replaced by an empty list in
            // finally.
            items = (List<HuoDongIndexModel.SportListEntity>) CacheUtils.readObject(getActivity(), "huodong_list");
        } finally {
            if (items == null) {
                items = new ArrayList<>();
            }
        }
        // CONTENT is shown even when the cache is empty; a later reload switches to ERROR or EMPTY
        // if needed.
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
    }

    private void setupAdapter() {
        // Only the first call builds the adapter. It is attached whenever the current
        // RecyclerView lacks it; otherwise calls just notify, and the adapter reads the items
        // field at bind time.
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                protected void bindView(BaseViewHolder viewHolder, int i) {
                    // getDetailModel() was parsed from this raw detail string in handleData. Rows
                    // with an empty string are hidden.
                    if (!TextUtils.isEmpty(items.get(i).getDetail())) {
                        viewHolder.itemView.setVisibility(View.VISIBLE);
                        HuoDongIndexModel.SportListEntity listEntity = items.get(i);
                        TextView name = viewHolder.getView(R.id.item_huodong_name);
                        SimpleDraweeView avatar = viewHolder.getView(R.id.item_huodong_icon);
                        TextView time = viewHolder.getView(R.id.item_xiaonei_index_time);
                        RoundBoundTextView type = viewHolder.getView(R.id.item_huodong_type);
                        TextView title = viewHolder.getView(R.id.item_huodong_title);
                        RelativeLayout dateLt = viewHolder.getView(R.id.item_huodong_date_lt);
                        TextView dateTv = viewHolder.getView(R.id.item_huodong_date_tv);
                        TextView content = viewHolder.getView(R.id.item_huodong_content_tv);
                        TextView duixiang = viewHolder.getView(R.id.item_huodong_duixiang_tv);
                        TextView subClassName = viewHolder.getView(R.id.item_huodong_subclass_tv);
                        name.setText(listEntity.getTeacher_name());
                        Utils.setAvatarWithSize(name.getContext(), listEntity.getTeacher_name(), listEntity.getSex() + "", avatar, listEntity.getAvatar(), 14);
                        time.setText(Utils.formatRelativeTime(listEntity.getCreate()));
                        type.setData(listEntity.getDetailModel().getType_name(), R.color.dialog_pos_color);
                        title.setText(HttpUtils.getAllContent(listEntity.getDetailModel().getTitle()));
                        if (!TextUtils.isEmpty(listEntity.getDetailModel().getStart_end_time())) {
                            dateLt.setVisibility(View.VISIBLE);
                            dateTv.setText(listEntity.getDetailModel().getStart_end_time());
                        } else {
                            dateLt.setVisibility(View.GONE);
                        }
                        content.setText(HttpUtils.getAllContent(listEntity.getDetailModel().getTarget()));
                        content.setVisibility(View.GONE);
                        duixiang.setText(listEntity.getDetailModel().getObject());
                        subClassName.setText(listEntity.getDetailModel().getSubclass_name());
                    } else {
                        viewHolder.itemView.setVisibility(View.INVISIBLE);
                        // Rows with no detail stay as blank placeholders, so positions still match
                        // items; the message appears once until the next full reload clears the
                        // flag.
                        if (!parseErrorShown) {
                            parseErrorShown = true;
                            showMessage(recyclerView, "数据解析出错");
                        }
                    }
                }

                @Override
                protected int getLayoutId(int i) {
                    return R.layout.item_huodong_list;
                }

                @Override
                public int getItemCount() {
                    return items.size();
                }
            };
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int i) {
                    // Any exception while building or starting the intent is printed, and the tap
                    // is then ignored.
                    try {
                        HudongDetailActivity_.builder(getActivity())
                                             .extra("url", items.get(i).getUrl())
                                             .start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // A RecyclerView recreated with the view has no adapter, so it gets a layout manager and
        // the existing adapter; a repeat call on the same view only refreshes the rows.
        if (recyclerView.getAdapter() != adapter) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void setupRefresh() {
        // The automatic refresh is posted 500 ms ahead, so the listener below is already set when
        // it runs.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 500);
        // Load-more starts enabled; onAfter and onNoData turn it off once lastId is -1.
        refreshLayout.setLoadMore(true);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Mode 2 is a full reload and mode 3 the next page; loadData treats every mode
                // other than 3 alike.
                loadData(2);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                loadData(3);
            }
        });
    }

    // mode 3 loads the next page, any other mode reloads from the start
    public void loadData(final int mode) {
        // Resetting lastId makes a reload ask for the first page, while load-more keeps the cursor
        // from the last response.
        if (mode != 3) {
            lastId = 0;
        }
        ApiRequest.buildRequest(getActivity(), "", "pm_new/list_app_v3_1")
                  .addHeader("k12av", "1.1")
                  .addParams("module_id", String.valueOf(pageModel.getModele_id()))
                  .addParams("last_id", String.valueOf(lastId))
                  .notConvert(false)
                  .build()
                  .execute(new NormalCallBack<BaseModel<HuoDongIndexModel>>() {
                    @Override
                    public void onSuccess(BaseModel<HuoDongIndexModel> o) {
                        handleData(o);
                    }

                    @Override
                    public void onFail(ws_ret retObj) {
                        // A failed reload empties the list and shows the error state; a failed
                        // page load keeps the rows and only shows the server message.
                        if (mode != 3) {
                            if (items != null) {
                                items.clear();
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            stateView.setViewState(MultiStateView.ViewState.ERROR);
                        } else {
                            showMessage(recyclerView, retObj.getMsg());
                        }
                    }

                    public void handleData(BaseModel<HuoDongIndexModel> busiData) {
                        // On a reload the old rows are dropped and the parse-error flag cleared
                        // before new rows are added; for a next page with 10 rows on screen and 10
                        // returned, items grows to 20.
                        if (mode != 3) {
                            items.clear();
                            parseErrorShown = false;
                            if (stateView.getViewState() != MultiStateView.ViewState.CONTENT) {
                                stateView.setViewState(MultiStateView.ViewState.CONTENT);
                            }
                        }
                        for (int i = 0; i < busiData.getData().getList().size(); i++) {
                            // Each post's detail is a JSON string; parsing it here into a
                            // HuodongIndexDetailModel lets bindView read its fields directly. An
                            // empty string makes Gson return null, and bindView avoids that case
                            // by hiding the row.
                            busiData.getData().getList().get(i).setDetailModel(OkHttpTask.getInstance().getmGson().fromJson(busiData.getData().getList().get(i).getDetail(), HuodongIndexDetailModel.class));
                        }
                        items.addAll(busiData.getData().getList());
                        // The returned last_id becomes the cursor for the next page; a value of -1
                        // makes onAfter disable load-more.
                        lastId = busiData.getData().getLast_id();
                        // Attaches the adapter if the RecyclerView lacks it, otherwise only
                        // notifies, since the adapter reads items at bind time.
                        setupAdapter();
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // Only full reloads that produced rows are saved, so the cache holds the
                        // result of a reload and never appended pages or an empty list.
                        if (mode != 3) {
                            if (items != null && items.size() > 0) {
                                CacheUtils.saveObject(getActivity(), "huodong_list", items);
                            }
                        }
                        // Each mode closes its own indicator: the footer for next-page loads, the
                        // header for reloads.
                        if (mode == 3) {
                            refreshLayout.finishRefreshLoadMore();
                        } else {
                            refreshLayout.finishRefresh();
                        }
                        // Load-more stays on while another page may exist; a -1 cursor, from
                        // onNoData or from a response, turns it off.
                        if (lastId != -1) {
                            refreshLayout.setLoadMore(true);
                        } else {
                            refreshLayout.setLoadMore(false);
                        }
                    }

                    @Override
                    public void onNoData(ws_ret retObj) {
                        super.onNoData(retObj);
                        // -1 marks the end of paging, so load-more is disabled here as well.
                        lastId = -1;
                        refreshLayout.setLoadMore(false);
                        if (mode != 3) {
                            if (items != null) {
                                items.clear();
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            // An empty reload clears the list and shows the empty state, while an
                            // empty next page keeps the existing rows.
                            stateView.setViewState(MultiStateView.ViewState.EMPTY);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage eventMessage) {
        // Code 108 reruns setupRefresh, which posts another automatic refresh and sets the
        // listener again.
        if (eventMessage.getCode() == 108) {
            setupRefresh();
        }
    }

    @Override
    protected void onFirstVisible() {
        // The adapter is attached before the refresh starts, so the cached rows from
        // onActivityCreated show at once.
        setupAdapter();
        setupRefresh();
    }

    @Override
    protected void onVisible() {

    }

    @Override
    protected void onInvisible() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
