/*
 * Shows a pull-to-refresh, paged list of exercises for one class or grade, fetched from the
 * exercise/list_app_tob endpoint and filtered by course and optionally by status. newInstance
 * packs the filter into arguments. onActivityCreated copies them into fields and prepares the
 * empty view. onFirstVisible builds the adapter, wires refresh and load-more to loadData, and
 * schedules a first automatic refresh. loadData pages with the cursor kept in lastId and rewrites
 * the shared items list, which both the outer adapter and each row's nested status grid read by
 * position; EventBus messages can trigger a fresh reload.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.LianxiClassDetailActivity_;
import cn.alvarel.alvarel2bv3.activity.LianxiClassListActivity;
import cn.alvarel.alvarel2bv3.activity.LianxiListActivity_;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.LianxiStateModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;
import cn.alvarel.alvarel2bv3.widget.RoundFillTextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@EFragment(R.layout.fragment_lianxi_state_list)
public class LianxiStateListFragment extends BaseLazyFragment {
    @ViewById(R.id.lianxi_index_mv)
    MultiStateView stateView;
    @ViewById(R.id.lianxi_index_rv)
    RecyclerView recyclerView;
    @ViewById(R.id.lianxi_index_refresh)
    MaterialRefreshLayout refreshLayout;
    private int state;// 状态筛选，0 为全部
    private int type;// 是班级还是年级
    private String targetId;// 班级id或者年级id
    /**
     * Created once in setupAdapter and reused afterwards; it reads items directly, so any change
     * to items has to be followed by notifyDataSetChanged or a setupAdapter call before the list
     * shows it.
     */
    private BaseAdapter adapter;
    /**
     * Shared by the outer adapter and every nested detail adapter, which index it by row position;
     * it is cleared on a refresh, a failure or no-data, and appended on load-more.
     */
    private List<LianxiStateModel.ListEntity> items = new ArrayList<>();
    /**
     * Paging cursor sent as last_id: 0 for a refresh, the server's last_id after each success, and
     * -1 once onNoData reports the end, which makes onAfter turn load-more off.
     */
    private int lastId;
    private String courseId;

    /**
     * Returns the generated subclass so that its view injection runs; the four values are stored
     * under the keys onActivityCreated reads back, and id goes out as class_id when type is 10 and
     * as grade_id otherwise.
     */
    public static LianxiStateListFragment_ newInstance(int state, int type, String id, String course_id) {
        Bundle args = new Bundle();
        args.putInt("state", state);
        args.putInt("type", type);
        args.putString("id", id);
        args.putString("course_id", course_id);
        LianxiStateListFragment_ fragment_ = new LianxiStateListFragment_();
        fragment_.setArguments(args);
        return fragment_;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the EventBus.getDefault().unregister(this) call in onDestroy; keep both in the same lifecycle pair.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are read here, not in onCreate, so the fields are set before onFirstVisible's first
        // load can use them.
        targetId = getArguments().getString("id");
        type = getArguments().getInt("type");
        courseId = getArguments().getString("course_id");
        state = getArguments().getInt("state");
        bindErrorView(refreshLayout, stateView);
        bindEmptyView(refreshLayout, stateView);
        // The empty layout is bound into stateView, so its icon and text are looked up there and
        // replaced with exercise-specific ones.
        IconTextView iconTextView = ((IconTextView) stateView.findViewById(R.id.empty_icon_text));
        iconTextView.setText(getString(R.string.icon_menu_new_exercise));
        TextView emptyText = (TextView) stateView.findViewById(R.id.empty_text);
        emptyText.setText("暂无练习");


        // Starts in CONTENT so the refresh layout is visible for the first automatic refresh;
        // loadData later switches to EMPTY or ERROR as the results require.
        stateView.setViewState(MultiStateView.ViewState.CONTENT);


    }

    @Override
    protected void onFirstVisible() {
        setupAdapter();

        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // A pull-down reload; any mode other than 3 resets lastId to 0 and replaces the
                // rows.
                loadData(2);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                loadData(3);
            }
        });

        // The listener is set before autoRefresh is scheduled, so the refresh started 500 ms later
        // has a handler to call.
        autoRefresh();


    }

    @Override
    protected void onInvisible() {

    }

    @Override
    protected void onVisible() {

    }

    /**
     * Creates the adapter on the first call and attaches it with a vertical layout manager. The
     * check against recyclerView.getAdapter() also re-attaches the same adapter to a view that
     * holds none; when it is already attached, the method only notifies a data change.
     */
    private void setupAdapter() {

        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                public int getItemCount() {
                    return items.size();
                }

                @Override
                protected void bindView(BaseViewHolder holder, final int position) {
                    TextView itemLianxiIndexName = holder.getView(R.id.item_lianxi_index_name);
                    TextView itemLianxiIndexTime = holder.getView(R.id.item_lianxi_index_time);
                    SimpleDraweeView itemLianxiIndexIcon = holder.getView(R.id.item_lianxi_index_icon);
                    RoundFillTextView itemLianxiIndexType = holder.getView(R.id.item_lianxi_index_type);
                    TextView itemLianxiIndexBodyText = holder.getView(R.id.item_lianxi_index_body_text);
                    TextView itemLianxiIndexBottomGrade = holder.getView(R.id.item_lianxi_index_buttom_grades);
                    TextView itemLianxiIndexBtTime = holder.getView(R.id.item_lianxi_index_body_time_range);

                    // This local shadows the items field, so the list itself is reached through
                    // the outer instance.
                    LianxiStateModel.ListEntity items = LianxiStateListFragment.this.items.get(position);
                    itemLianxiIndexType.setData(Utils.getStatusText(items.getStatus()), Utils.getTypeColorRes(items.getStatus()));
                    itemLianxiIndexName.setText(items.getTeacher_name());
                    itemLianxiIndexTime.setText(Utils.formatRelativeTime(items.getCreated()));
                    Utils.setAvatar(getActivity(), items.getTeacher_name(), items.getSex() + "", itemLianxiIndexIcon, items.getAvatar());
                    itemLianxiIndexBodyText.setText(items.getContent());
                    itemLianxiIndexBottomGrade.setText(items.getObject());
                    // start_time and end_time arrive as strings and are parsed as longs, so a
                    // non-numeric value throws NumberFormatException while the row binds.
                    itemLianxiIndexBtTime.setText(Utils.formatDateTime(Long.parseLong(items.getStart_time())) + " - " + Utils.formatDateTime(Long.parseLong(items.getEnd_time())));

                    RecyclerView itemLianxiRecycler = holder.getView(R.id.item_lianxi_recycler);

                    // The nested grid receives the row position rather than the entity, so it
                    // re-reads items on every bind.
                    setupDetails(itemLianxiRecycler, position, items.getStatus());
                }

                @Override
                protected int getLayoutId(int viewType) {
                    return R.layout.item_lianxi_state_index;
                }
            };
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    LianxiStateListFragment.this.onItemClick(position);
                }
            });
        }
        if (recyclerView.getAdapter() != adapter) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }


    }

    private void onItemClick(int position) {
        // Type 10 opens the class detail screen with targetId as class_id and the host's course
        // title, which casts the host to LianxiClassListActivity; any other type opens the list
        // screen with an empty class_id.
        if (type == 10) {
            LianxiClassDetailActivity_.intentBuilder(this).extra("exercise_id", items.get(position).getExercise_id() + "")
                    .extra("class_id", targetId + "")
                    .extra("state", items.get(position).getStatus())
                    .extra("title", ((LianxiClassListActivity) getActivity()).getCourseTitle())
                    .extra("course_id", courseId).start();
        } else {
            LianxiListActivity_.intent(getActivity()).extra("exercise_id",
                    items.get(position).getExercise_id() + "")
                    .extra("class_id", "")
                    .extra("state", items.get(position).getStatus())
                    .extra("course_id", courseId).start();
        }

    }

    /**
     * Fills a row's nested three-column grid with one cell per detail entry and hides the grid
     * when the row has none. A new layout manager and a new adapter are built on each bind. Each
     * cell is coloured from its name through Utils. When the row status is 1, the count shows "-
     * -" and the extra label is hidden.
     */
    private void setupDetails(RecyclerView recycler, final int position, final int status) {
        if (items.get(position).getDetails() == null || items.get(position).getDetails().size() == 0) {
            recycler.setVisibility(View.GONE);
            return;
        }
        recycler.setVisibility(View.VISIBLE);
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);

        // Auto-measure lets the nested grid size itself to its content inside the outer row.
        manager.setAutoMeasureEnabled(true);
        recycler.setLayoutManager(manager);

        BaseAdapter detailAdapter = new BaseAdapter() {

            @Override
            protected void bindView(BaseViewHolder holder, int position1) {
                TextView itemLianxiStateState = holder.getView(R.id.item_lianxi_state_state);
                TextView itemLianxiStateCount = holder.getView(R.id.item_lianxi_state_count);
                TextView itemLianxiStateStateRen = holder.getView(R.id.item_lianxi_state_state_ren);
                RelativeLayout itemLianxiStateRoot = holder.getView(R.id.item_lianxi_state_state_root);
                String statusName = items.get(position).getDetails().get(position1).getName();
                // getColor turns the resource ids returned by Utils into colour ints before they
                // are applied.
                int colorRes = getResources().getColor(Utils.getStatusBgColorRes(statusName));

                int textColorRes = getResources().getColor(Utils.getStatusTextColorRes(statusName));
                itemLianxiStateRoot.setBackgroundColor(colorRes);
                itemLianxiStateState.setText(statusName);
                if (status == 1) {
                    itemLianxiStateCount.setText("- -");
                    itemLianxiStateStateRen.setVisibility(View.GONE);
                } else {
                    itemLianxiStateCount.setText(items.get(position).getDetails().get(position1).getCount() + "");
                    itemLianxiStateStateRen.setVisibility(View.VISIBLE);

                }
                itemLianxiStateState.setTextColor(textColorRes);
                itemLianxiStateCount.setTextColor(textColorRes);
                itemLianxiStateStateRen.setTextColor(textColorRes);


            }

            @Override
            protected int getLayoutId(int viewType) {
                return R.layout.item_lianxi_banji_list_state;
            }

            @Override
            public int getItemCount() {
                return items.get(position).getDetails().size();
            }
        };
        // 点击统计格子时打开所在的练习
        detailAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int detailPosition) {
                LianxiStateListFragment.this.onItemClick(position);
            }
        });
        recycler.setAdapter(detailAdapter);
    }

    /**
     * Posts the refresh 500 ms later on the layout's queue and re-enables load-more at once,
     * undoing a setLoadMore(false) left by an earlier end of data.
     */
    private void autoRefresh() {
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 500L);
        refreshLayout.setLoadMore(true);
    }

    // mode 为 3 时加载更多，否则从头刷新
    public void loadData(final int mode) {
        if (mode != 3) {
            lastId = 0;
        }
        OkHttpRequest.Builder builder = ApiRequest.builder(getActivity(), "28/", "exercise/list_app_tob")
                .with(this).addParams("course_id", courseId)
                .addParams("last_id", String.valueOf(lastId))
                .addHeader("k12av", "1.1");
        // A state of zero or less sends no status parameter, so the server returns every status.
        if (state > 0) {
            builder.addParams("status", String.valueOf(state));
        }
        // The same targetId goes out as class_id when type is 10 and as grade_id otherwise.
        builder.addParams(type == 10 ? "class_id" : "grade_id", targetId);

        builder.execute(new NormalCallBack<BaseModel<LianxiStateModel>>() {
            @Override
            public void onSuccess(BaseModel<LianxiStateModel> response) {
                // On a refresh the old rows are dropped before the new page is added, and an EMPTY
                // or ERROR screen from an earlier load is switched back to CONTENT.
                if (mode != 3) {
                    items.clear();
                    if (stateView.getViewState() != MultiStateView.ViewState.CONTENT) {
                        stateView.setViewState(MultiStateView.ViewState.CONTENT);
                    }
                }
                // lastId is taken from any non-null data, even an empty page, so the next
                // load-more continues from the server's cursor.
                if (response.getData() != null) {
                    lastId = response.getData().getLast_id();
                }
                // An empty page shows the "暂无数据" message in both modes. Only a refresh switches to
                // the EMPTY view; an empty load-more leaves the existing rows on screen.
                if (response.getData() == null || response.getData().getList() == null || response.getData().getList().size() == 0) {
                    showMessage(recyclerView, "暂无数据");
                    if (mode != 3) {
                        setupAdapter();
                        stateView.setViewState(MultiStateView.ViewState.EMPTY);
                    }
                } else {
                    items.addAll(response.getData().getList());
                    setupAdapter();
                }

            }

            @Override
            public void onNoData(ws_ret error) {
                super.onNoData(error);
                // -1 表示没有更多数据
                lastId = -1;
                refreshLayout.setLoadMore(false);
                if (mode != 3) {
                    if (items != null) {
                        items.clear();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    stateView.setViewState(MultiStateView.ViewState.EMPTY);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onAfter() {
                super.onAfter();
                if (mode == 3) {
                    refreshLayout.finishRefreshLoadMore();
                } else {
                    refreshLayout.finishRefresh();
                }

                if (lastId != -1) {
                    refreshLayout.setLoadMore(true);
                } else {
                    refreshLayout.setLoadMore(false);
                }
            }

            @Override
            public void onFail(ws_ret error) {
                if (mode == 3) {
                    showMessage(recyclerView, error.getMsg());
                } else {
                    if (items != null) {
                        items.clear();
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    stateView.setViewState(MultiStateView.ViewState.ERROR);
                }
            }
        });
    }


    /**
     * 收到相关事件后重新刷新列表
     *
     * @param event 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage event) {
        // Delivered on the main thread, so autoRefresh can touch views. Code 110 always reloads.
        // Codes 111 and 112 reload only when this list shows all states (0) or state 1; other
        // filtered lists ignore them.
        int code = event.getCode();
        if (code == 110) {
            autoRefresh();
        } else if (code == 111
                || code == 112) {
            if (1 == state || state == 0) {
                autoRefresh();
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
