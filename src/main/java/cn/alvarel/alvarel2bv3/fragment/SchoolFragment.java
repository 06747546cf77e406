/*
 * Shows the school-affairs entries returned by the manage/type endpoint as a grid of icons with
 * unhandled-count badges, and opens a list screen for the tapped entry. Most loads go through the
 * pull-to-refresh layout: it auto-refreshes half a second after onActivityCreated and again when
 * the user taps the empty or error layout, and its onRefresh calls loadData. An EventBus message
 * with code 600003 calls loadData directly. A successful response replaces schoolItems, builds or
 * refreshes the adapter, and tells the host through OnDataUpdatedListener, while failure or no
 * data switches the MultiStateView to its empty layout. The adapter reads the schoolItems field
 * each time it binds a row, so swapping the list and notifying is enough to update the grid.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.content.Context;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.IndexActivity;
import cn.alvarel.alvarel2bv3.activity.XiaoWuListActivity_;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.IndexSchoolModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.widget.DividerGridItemDecoration;
import cn.alvarel.alvarel2bv3.widget.GridAutofitLayoutManager;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 校务接口
 */
@EFragment(R.layout.fragment_school_index)
public class SchoolFragment extends BaseIndexFragment {

    /********************************** ViewById ******************************************/
    @ViewById(R.id.testTv)
    TextView testView;

    /**
     * Filled when the view is created, before onActivityCreated passes it to the bind methods;
     * showState switches it between the content and empty layouts.
     */
    @ViewById(R.id.index_school_mv)
    MultiStateView stateView;

    @ViewById(R.id.school_refresh)
    MaterialRefreshLayout refreshLayout;

    @ViewById(R.id.recycler_view)
    RecyclerView recyclerView;

    /********************************** Interface ******************************************/
    public interface OnDataUpdatedListener {
        /**
         * Called on the host after every successful load, once the grid has been built or
         * notified, so the host sees data that is already on screen.
         */
        void onDataUpdated();
    }

    /********************************** Variables ******************************************/
    private IconTextView menuIcon;

    private TextView titleView;

    /**
     * Stays null until the first successful load; setupAdapter uses that null to decide whether to
     * configure the RecyclerView or only notify it.
     */
    private BaseAdapter adapter;

    /**
     * Set from the attached context in onAttach and checked for null before each use in
     * handleData.
     */
    private OnDataUpdatedListener listener;

    //存储接口信息
    private List<IndexSchoolModel.ListEntity> schoolItems;

    /********************************** Override Method ******************************************/
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The empty and error layouts get their click handlers here, after onViewChanged has
        // filled stateView and refreshLayout. Each handler switches to CONTENT and then calls
        // refreshLayout.autoRefresh().
        bindErrorView(refreshLayout, stateView);
        bindEmptyView(refreshLayout, stateView);
        setupRefresh();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement OnDataUpdatedListener; attaching to any other context
        // throws ClassCastException here.
        listener = (OnDataUpdatedListener) context;
    }

    public SchoolFragment() {
        // Starts as an empty list, so the clear() in handleData always has a list to work on.
        schoolItems = new ArrayList<>();
    }

    @Override
    protected void initTitleBar() {
        // The host activity must be an IndexActivity. Its shared title-bar views are fetched once
        // and then reused from these fields on later calls.
        if (menuIcon == null) {
            menuIcon = ((IndexActivity) getActivity()).getTopAdd();
        }

        if (titleView == null) {
            titleView = ((IndexActivity) getActivity()).getTitleView();
        }

        titleView.setText(getString(R.string.index_school));
        // The shared top-right icon is hidden and made unclickable while this tab is shown, so no
        // add action is offered here.
        menuIcon.setVisibility(View.INVISIBLE);
        menuIcon.setClickable(false);
    }

    /********************************** Private Methods ******************************************/

    private void setupRefresh() {
        // 第一次启动自动刷新
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // autoRefresh shows the indicator and fires onRefresh below, which calls loadData;
                // the 500 ms delay queues this on the view's message queue instead of running it
                // during onActivityCreated.
                refreshLayout.autoRefresh();
            }
        }, 500L);

        // Only pull-down refresh is used here, so onRefreshLoadMore can stay empty.
        refreshLayout.setLoadMore(false);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadData();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {

            }
        });
    }

    /********************************** Event Method ******************************************/

    @Override
    public void loadData() {
        // Requests manage/type with the "15/" prefix and the k12av header. Success goes through
        // handleData, while both onFail and onNoData show the empty layout.
        ApiRequest.newRequest(getActivity(), "15/", "manage/type")
                .addHeader("k12av", "1.1")
                .build()
                .execute(new NormalCallBack<BaseModel<IndexSchoolModel>>() {
                    @Override
                    public void onSuccess(BaseModel<IndexSchoolModel> indexSchoolModelBaseModel) {
                        handleData(indexSchoolModelBaseModel);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        // Stops the refresh indicator that autoRefresh or a pull started once the
                        // request completes.
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onFail(ws_ret wsRet) {
                        showState(MultiStateView.ViewState.EMPTY);
                    }

                    public void handleData(BaseModel<IndexSchoolModel> response) {
                        showState(MultiStateView.ViewState.CONTENT);
                        schoolItems.clear();
                        // The old list is emptied and then the field is pointed at the response's
                        // list; because the adapter reads schoolItems on every bind, it picks up
                        // the new list without being rebuilt.
                        schoolItems = response.getData().getList();
                        // The first success builds the adapter and the grid, and each later
                        // success only calls notifyDataSetChanged.
                        setupAdapter();
                        if (listener != null) {
                            listener.onDataUpdated();
                        }
                    }

                    @Override
                    public void onNoData(ws_ret wsRet) {
                        super.onNoData(wsRet);
                        showState(MultiStateView.ViewState.EMPTY);
                    }
                });
    }

    private void setupAdapter() {
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                protected void bindView(BaseViewHolder holder, int position) {
                    ((TextView) holder.getView(R.id.item_name)).setText(schoolItems.get(position).getFunction_name());
                    IconTextView iconTextView = holder.getView(R.id.item_icon);
                    // Function ids 14 to 17 each set their own glyph and colour: 14 is a brown
                    // car, 15 a brown absence icon, 16 a blue repair icon and 17 a yellow out
                    // icon. Any other id leaves the icon as it is.
                    switch (schoolItems.get(position).getFunction_id()) {
                        case 14:
                            iconTextView.setTextColor(getResources().getColor(R.color.icon_menu_brown));
                            iconTextView.setText(R.string.icon_car);
                            break;
                        case 15:
                            iconTextView.setTextColor(getResources().getColor(R.color.icon_menu_brown));
                            iconTextView.setText(R.string.icon_absent);
                            break;
                        case 16:
                            iconTextView.setTextColor(getResources().getColor(R.color.icon_menu_blue));
                            iconTextView.setText(R.string.icon_repair);
                            break;
                        case 17:
                            iconTextView.setTextColor(getResources().getColor(R.color.icon_menu_yellow));
                            iconTextView.setText(R.string.icon_out);
                            break;
                    }

                    final TextView hintView = holder.getView(R.id.item_hint);
                    // Badge rule: a count of 0 or less hides the badge, 1 to 99 shows the number,
                    // and anything above 99 shows "99+". For example, 5 shows "5" and 150 shows
                    // "99+".
                    final int unTreated = schoolItems.get(position).getUntreated();

                    if (unTreated > 0) {
                        hintView.setVisibility(View.VISIBLE);

                        if (unTreated > 99) {
                            hintView.setText("99+");
                        } else {
                            hintView.setText(String.valueOf(schoolItems.get(position).getUntreated()));
                        }
                    } else {
                        hintView.setVisibility(View.GONE);
                    }
                }

                @Override
                protected int getLayoutId(int position) {
                    return R.layout.item_school_index;
                }

                @Override
                public int getItemCount() {
                    return schoolItems.size();
                }
            };

            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The same four ids open the list screen with their own type: 14 opens type 3,
                    // 15 opens type 1, 16 opens type 2 and 17 opens type 4. The entry's is_admin
                    // value is passed as user_permission, and a tap on any other id does nothing.
                    switch (schoolItems.get(position).getFunction_id()) {
                        case 14:
                            XiaoWuListActivity_.intent(getActivity())
                                    .extra("user_permission", schoolItems.get(position).getIs_admin())
                                    .extra("type", 3)
                                    .start();
                            break;
                        case 15:
                            XiaoWuListActivity_.intent(getActivity())
                                    .extra("user_permission", schoolItems.get(position).getIs_admin())
                                    .extra("type", 1)
                                    .start();
                            break;
                        case 16:
                            XiaoWuListActivity_.intent(getActivity())
                                    .extra("user_permission", schoolItems.get(position).getIs_admin())
                                    .extra("type", 2)
                                    .start();
                            break;
                        case 17:
                            XiaoWuListActivity_.intent(getActivity())
                                    .extra("user_permission", schoolItems.get(position).getIs_admin())
                                    .extra("type", 4)
                                    .start();
                            break;
                    }
                }
            });

            // The grid_column_width dimension, in pixels, is passed to the auto-fit layout manager
            // as its column width.
            int spanSize = getResources().getDimensionPixelOffset(R.dimen.grid_column_width);
            GridAutofitLayoutManager gridAutofitLayoutManager = new GridAutofitLayoutManager(getActivity(), spanSize);
            DividerGridItemDecoration dividerGridItemDecoration = new DividerGridItemDecoration(getActivity());
            gridAutofitLayoutManager.setAutoMeasureEnabled(true);
            // The divider and layout manager are only set in this first-time branch, so repeated
            // loads never stack extra dividers on the RecyclerView.
            recyclerView.addItemDecoration(dividerGridItemDecoration);
            recyclerView.setLayoutManager(gridAutofitLayoutManager);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage eventMessage) {
        // Only messages whose code equals 600003 trigger a reload, and all others are ignored.
        // Delivery happens on the main thread, so loadData and the view updates it triggers run
        // there.
        if (eventMessage.getCode() == 600003) {
            loadData();
        }
    }

    /********************************** Public Methods ******************************************/
    @Override
    public void bindErrorView(final MaterialRefreshLayout refreshLayout, final MultiStateView stateView) {
        // Clicking the error layout returns to CONTENT before calling refreshLayout.autoRefresh().
        LinearLayout errorLayout = ((LinearLayout) stateView.findViewById(R.id.error_root_layout));
        errorLayout.setClickable(true);
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stateView.setViewState(MultiStateView.ViewState.CONTENT);
                refreshLayout.autoRefresh();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with the register call in onActivityCreated. Without it, EventBus would keep
        // delivering to this fragment and keep a reference to it after it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * This sets a listener on the same empty_root_layout as bindEmptyView(MaterialRefreshLayout, MultiStateView). A view holds one
     * click listener, so whichever of the two runs last wins. This version reloads directly rather
     * than through refreshLayout.
     */
    @Override
    public void bindEmptyView(final MultiStateView stateView) {
        LinearLayout emptyLayout = ((LinearLayout) stateView.findViewById(R.id.empty_root_layout));
        emptyLayout.setClickable(true);
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stateView.setViewState(MultiStateView.ViewState.CONTENT);
                loadData();
            }
        });
    }

    @Override
    public void bindEmptyView(final MaterialRefreshLayout refreshLayout, final MultiStateView stateView) {
        LinearLayout emptyLayout = ((LinearLayout) stateView.findViewById(R.id.empty_root_layout));
        emptyLayout.setClickable(true);
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stateView.setViewState(MultiStateView.ViewState.CONTENT);
                refreshLayout.autoRefresh();
            }
        });
    }

    private void showState(MultiStateView.ViewState viewState) {
        // Every state other than EMPTY is shown as CONTENT. For EMPTY, the empty layout's icon is
        // hidden and its message is overwritten with this tab's text on each call.
        if (viewState == MultiStateView.ViewState.EMPTY) {
            stateView.setViewState(MultiStateView.ViewState.EMPTY);
            IconTextView iconTextView = (IconTextView) stateView
                    .getViewForState(MultiStateView.ViewState.EMPTY)
                    .findViewById(R.id.empty_icon_text);

            iconTextView.setVisibility(View.GONE);

            TextView tipText = ((TextView) stateView
                    .getViewForState(MultiStateView.ViewState.EMPTY)
                    .findViewById(R.id.empty_text));
            tipText.setText("暂无校务");
        } else {
            stateView.setViewState(MultiStateView.ViewState.CONTENT);
        }
    }

}
