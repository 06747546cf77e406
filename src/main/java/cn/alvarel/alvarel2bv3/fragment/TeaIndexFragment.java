/*
 * Shows the teacher's index screen. It is a pull-to-refresh page that requests the teaching menu
 * from the server, fills an expandable list with the menu groups and fills a one-row grid with top
 * shortcuts. A refresh starts on its own half a second after the activity is created, and every
 * refresh runs loadData. The loadData callback stores the response and rebuilds both views.
 * Tapping a shortcut routes by its name to a publish screen; the activity shortcut first opens a
 * chooser dialog, built lazily from the user's group ids. The title bar views come from the host
 * IndexActivity and are only updated here.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.IndexActivity;
import cn.alvarel.alvarel2bv3.activity.LianxiPublishActivity_;
import cn.alvarel.alvarel2bv3.activity.SportPublishActivity_;
import cn.alvarel.alvarel2bv3.activity.WorkNewAcitivity_;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.TeachMenuAdapter;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.TeaMenuModel;
import cn.alvarel.alvarel2bv3.response.UserInfo;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.utils.GuideDialog;
import cn.alvarel.alvarel2bv3.utils.Logger;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.AnimLayout;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_teach_index)
public class TeaIndexFragment extends BaseIndexFragment {
    @ViewById(R.id.teach_refreshlayout)
    MaterialRefreshLayout refreshLayout;
    @ViewById(R.id.index_teach_mv)
    MultiStateView multiStateView;
    @ViewById(R.id.expand_listview)
    ExpandableListView expandListView;
    @ViewById(R.id.new_grid)
    RecyclerView newGrid;
    /**
     * Title bar views fetched from the host activity on the first initTitleBar call and reused on
     * later calls.
     */
    private IconTextView topAdd;
    private TeachMenuAdapter menuAdapter;
    /**
     * Built on the first tap of the activity shortcut. It stays null when the user has neither
     * group 106 nor 102, and then no dialog is shown.
     */
    private GuideDialog guideDialog;
    private TextView topTitle;
    /**
     * Both lists are replaced wholesale by each successful response rather than filled in place.
     */
    private List<TeaMenuModel.MenuEntity> menuList = new ArrayList<>();
    private List<TeaMenuModel.TopMenuEntity> topMenuList = new ArrayList<>();
    /**
     * The whole last response, passed unchanged to the homework screen as the model extra.
     */
    private TeaMenuModel teachMenuModel = new TeaMenuModel();

    /**
     * Casting getActivity() means this fragment must be hosted by IndexActivity. The method sets
     * the shared title to the teaching label and turns the add button off for this page.
     */
    @Override
    protected void initTitleBar() {
        if (topAdd == null) {
            topAdd = ((IndexActivity) getActivity()).getTopAdd();
        }
        if (topTitle == null) {
            topTitle = ((IndexActivity) getActivity()).getTitleView();
        }
        topTitle.setText(getString(R.string.index_teach));
        topAdd.setVisibility(View.INVISIBLE);
        topAdd.setClickable(false);
    }

    public static TeaIndexFragment_ newInstance() {
        return new TeaIndexFragment_();
    }

    /**
     * Runs after onViewCreated, so the injected views are already set when they are handed to the
     * base class's error and empty bindings and to setupRefresh.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindErrorView(refreshLayout, multiStateView);
        bindEmptyView(refreshLayout, multiStateView);
        setupRefresh();
    }

    private void setupRefresh() {
        // The listener below is registered synchronously, before this 500 ms post fires, so the
        // automatic refresh reaches onRefresh and loadData performs the first load.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 500L);
        // Only pull-down refresh is used; load more is off and its callback is empty.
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

    /**
     * Requests the menu asynchronously. Success goes to bindMenu, failure switches the state view
     * to ERROR, and onAfter stops the refresh animation.
     */
    @Override
    public void loadData() {
        ApiRequest.request(getActivity(), "15/", "school_public/2b_app_teach_menu").addHeader("k12av", "1.1").build().execute(new NormalCallBack<BaseModel<TeaMenuModel>>() {
            @Override
            public void onSuccess(BaseModel<TeaMenuModel> object) {
                bindMenu(object);
            }

            // The only place here that calls finishRefresh; neither onSuccess nor onFail ends the
            // animation themselves.
            @Override
            public void onAfter() {
                super.onAfter();
                refreshLayout.finishRefresh();
            }

            @Override
            public void onFail(ws_ret ret) {
                multiStateView.setViewState(MultiStateView.ViewState.ERROR);
            }

            // Shows content first, then replaces both lists with the ones in the response. An
            // empty menu list leaves the expandable list as it was. An empty top list skips
            // setupTopMenu, which also keeps the grid's span count from being zero, a value
            // GridLayoutManager rejects.
            public void bindMenu(BaseModel<TeaMenuModel> model) {
                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                teachMenuModel = model.getData();
                menuList.clear();
                menuList = model.getData().getMenu();
                topMenuList = model.getData().getTop_menu();
                if (!menuList.isEmpty()) {
                    refreshMenu();
                }
                if (!topMenuList.isEmpty()) {
                    setupTopMenu();
                }
            }
        });
    }

    /**
     * Lays all shortcuts out in one row by using their count as the span count: 3 entries give a
     * 3-column grid with 3 cells. Called only with a non-empty list, and a new adapter is built on
     * every refresh.
     */
    private void setupTopMenu() {
        int count = topMenuList.size();
        GridLayoutManager manager = new GridLayoutManager(getActivity(), count);
        newGrid.setLayoutManager(manager);
        newGrid.setHasFixedSize(true);
        BaseAdapter adapter = new BaseAdapter() {
            @Override
            protected void bindView(BaseViewHolder holder, int position) {
                TextView textView = holder.getView(R.id.topmenu_name);
                IconTextView iconTextView = holder.getView(R.id.topmenu_icon);
                String name = topMenuList.get(position).getName();
                textView.setText(name);
                // Icons are chosen by the displayed name; a name other than these three sets no
                // icon text.
                if (name.equals("新活动")) {
                    iconTextView.setText(TeaIndexFragment.this.getResources().getString(R.string.icon_menu_new_act));
                } else if (name.equals("新练习")) {
                    iconTextView.setText(TeaIndexFragment.this.getResources().getString(R.string.icon_menu_new_exercise));
                } else if (name.equals("新作业")) {
                    iconTextView.setText(TeaIndexFragment.this.getResources().getString(R.string.icon_menu_new_work));
                }

            }

            @Override
            protected int getLayoutId(int type) {
                return R.layout.item_teach_topmenu;
            }

            @Override
            public int getItemCount() {
                return topMenuList.size();
            }
        };
        // Taps are routed by name as well, so an entry whose name matches none of the three does
        // nothing.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if ("新活动".equals(topMenuList.get(position).getName())) {
                    showPublishChooser();
                } else if ("新练习".equals(topMenuList.get(position).getName())) {
                    // The practice screen gets group_id "102" and type 0 as fixed extras.
                    LianxiPublishActivity_.intentBuilder(getActivity())
                            .extra("group_id", "102")
                            .extra("type", 0)
                            .start();
                } else if ("新作业".equals(topMenuList.get(position).getName())) {
                    WorkNewAcitivity_.intentBuilder(getActivity())
                            .extra("model", teachMenuModel)
                            .start();
                }
            }
        });
        newGrid.setAdapter(adapter);
    }

    /**
     * Builds the dialog once, then re-attaches the action listener and shows it on every call. If
     * initGuideDialog left it null, nothing happens.
     */
    private void showPublishChooser() {
        if (guideDialog == null) {
            initGuideDialog();
        }
        if (guideDialog != null) {
            guideDialog.setGuideActionListener(new GuideDialog.GuideActionListener() {
                @Override
                public void onFirstOptionClick() {
                    // The callback is set only while the dialog is not shown. Its onFinish opens
                    // the sport publish screen with type 2 for this first option.
                    if (!guideDialog.isShown())
                        guideDialog.setGuideCallback(new GuideDialog.GuideCallback() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onFinish() {
                                SportPublishActivity_.intentBuilder(getActivity())
                                        .extra("type", 2)
                                        .start();
                            }
                        });
                }

                @Override
                public void onSecondOptionClick() {
                    // Same guard as the first option, but the sport publish screen is opened with
                    // type 1.
                    if (!guideDialog.isShown())
                        guideDialog.setGuideCallback(new GuideDialog.GuideCallback() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onFinish() {
                                SportPublishActivity_.intentBuilder(getActivity())
                                        .extra("type", 1)
                                        .start();
                            }
                        });
                }
            }).setCancelable(true);
            guideDialog.show();
        }

    }

    /**
     * Picks the dialog type from the user's group ids. Both 106 and 102 give ALL, only 106 gives
     * DEIYU, and only 102 gives XUEKE. For example, groups [102, 110] set only isDeiYu and give
     * XUEKE. With neither id, or with no groups, guideDialog stays null.
     */
    private void initGuideDialog() {
        UserInfo userInfo = Utils.getUserInfo(getActivity());
        List<UserInfo.DetailsEntity.GroupEntity> list = userInfo.getDetails().getGroup();
        if (list != null && list.size() > 0) {
            Boolean isZhiDao = false;
            Boolean isDeiYu = false;
            // 根据用户所在的组决定可选的活动类型
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getGroup_id() == 106) {
                    isZhiDao = true;
                } else if (list.get(i).getGroup_id() == 102) {
                    isDeiYu = true;
                }

            }
            if (isZhiDao && isDeiYu) {
                guideDialog = GuideDialog.create(getActivity(), AnimLayout.TYPE.ALL);
            } else if (isZhiDao) {
                guideDialog = GuideDialog.create(getActivity(), AnimLayout.TYPE.DEIYU);
            } else if (isDeiYu) {
                guideDialog = GuideDialog.create(getActivity(), AnimLayout.TYPE.XUEKE);
            }
        }
    }

    /**
     * The adapter is created on the first non-empty menu. Later refreshes pass it the new list, so
     * the ExpandableListView keeps the same adapter instance.
     */
    private void refreshMenu() {
        if (menuAdapter == null) {
            menuAdapter = new TeachMenuAdapter(getActivity(), menuList);
            expandListView.setAdapter(menuAdapter);
        } else {
            Logger.log("mAdapter mTeaMenuList = " + menuList.size());
            menuAdapter.setMenuList(menuList);
        }
    }

}
