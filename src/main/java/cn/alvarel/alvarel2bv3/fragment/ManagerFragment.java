/*
 * Management tab that fetches grouped menu entries from school_public/2b_app_manage_menu and
 * flattens them into one list of section headers and items. It caches that list and shows it in a
 * sectioned RecyclerView. onActivityCreated first shows the cached list, so the tab has content
 * before the network answers, then schedules an automatic refresh whose success rebuilds menus
 * through buildMenuItems. Adapter setup depends on onViewCreated having created the RecyclerHelper
 * and reset adapter. setHeaderMode and setMarginsFixed dereference the adapter, so they need it
 * built first. initTitleBar takes over the host IndexActivity's top button and title.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.IndexActivity;
import cn.alvarel.alvarel2bv3.adapter.ManagerMenuAdapter;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.ManagerGroupModel;
import cn.alvarel.alvarel2bv3.response.ManagerMenuModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.utils.CacheUtils;
import cn.alvarel.alvarel2bv3.widget.DividerGridItemDecoration;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.tonicartos.superslim.LayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment
public class ManagerFragment extends BaseIndexFragment {

    @ViewById(R.id.manager_refresh)
    MaterialRefreshLayout refreshLayout;
    @ViewById(R.id.manager_index_mv)
    MultiStateView stateView;
    private ManagerMenuAdapter adapter;
    /**
     * Created in onViewCreated from the inflated view; setupAdapter uses it, so it must exist
     * before onActivityCreated runs.
     */
    private RecyclerHelper helper;
    /**
     * Bit flags handed to the adapter as its column count, restored from saved state or from
     * resource defaults.
     */
    private int headerMode;
    private boolean marginsFixed;
    private TextView titleView;
    private IconTextView menuIcon;
    private List<ManagerGroupModel.GroupEntity> groups = new ArrayList<>();
    /**
     * Flattened header-and-item list given to the adapter; it is emptied and refilled on each
     * successful load.
     */
    private List<ManagerMenuModel> menus;

    public static ManagerFragment_ newInstance() {
        return new ManagerFragment_();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_manager, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindErrorView(refreshLayout, stateView);
        bindEmptyView(refreshLayout, stateView);
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
        // The list cached by the last successful load is shown at once; a null read starts from an
        // empty list.
        menus = (List<ManagerMenuModel>) CacheUtils.readObject(getActivity(), "guanli_list");
        if (menus == null) {
            menus = new ArrayList<>();
        }
        setupAdapter();
        setupRefresh();
    }

    private void setupRefresh() {
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 500L);
        // This menu is not paged, so load-more is off and its callback does nothing.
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

    @Override
    public void loadData() {
        ApiRequest.builder(getActivity(), "15/", "school_public/2b_app_manage_menu")
                .addHeader("k12av", "1.1").build()
                .execute(new NormalCallBack<BaseModel<ManagerGroupModel>>() {
                    @Override
                    public void onSuccess(BaseModel<ManagerGroupModel> response) {
                        // groups is cleared and then replaced by the response's list, and menus is
                        // emptied before buildMenuItems appends the new entries, so no old entries
                        // remain.
                        stateView.setViewState(MultiStateView.ViewState.CONTENT);
                        groups.clear();
                        menus.clear();
                        groups = response.getData().getGroup();
                        buildMenuItems();
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        stateView.setViewState(MultiStateView.ViewState.ERROR);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        refreshLayout.finishRefresh();
                    }
                });
    }

    /**
     * For every detail of every group, appends one header entry (flag true) followed by that
     * detail's items (flag false), all tagged with index, the position of their header in menus.
     * For example, one group with two details holding 1 and 3 items puts the headers at 0 and 2
     * and the items at 1, 3, 4 and 5.
     */
    private void buildMenuItems() {
        if (!groups.isEmpty()) {
            for (int i = 0; i < groups.size(); i++) {
                List<ManagerGroupModel.GroupEntity.DetailEntity> detail = groups.get(i).getDetail();
                for (int j = 0; j < detail.size(); j++) {
                    int index = menus.size();
                    String title;
                    ManagerGroupModel.GroupEntity.DetailEntity detailEntity = detail.get(j);
                    // Header title by group_id: grade plus group name for 103 and 104; grade plus
                    // course plus group name for 105; grade plus class plus 班主任 for 106; the group
                    // name alone otherwise.
                    switch (groups.get(i).getGroup_id()) {
                        case 103:
                        case 104:
                            title = detail.get(j).getGrade_name() + groups.get(i).getGroup_name();
                            break;
                        case 105:
                            title = detail.get(j).getGrade_name() + detail.get(j).getCourse_name() + groups.get(i).getGroup_name();
                            break;
                        case 106:
                            title = detail.get(j).getGrade_name() + detail.get(j).getClass_name() + "班主任";
                            break;
                        case 107:
                        case 999:
                            title = groups.get(i).getGroup_name();
                            break;
                        default:
                            title = groups.get(i).getGroup_name();
                    }
                    String grade_name = detailEntity.getGrade_name();
                    String course_name = detailEntity.getCourse_name();
                    String class_name = detailEntity.getClass_name();
                    int course_id = detailEntity.getCourse_id();

                    // 先加入分组标题，再加入分组下的各菜单项
                    menus.add(new ManagerMenuModel(1, title, true, index, "", groups.get(i).getGroup_id(), detail.get(j).getGrade_id(), grade_name, course_name, "", title, class_name, course_id));
                    List<ManagerGroupModel.GroupEntity.DetailEntity.ItemListEntity> item_list = detail.get(j).getItem_list();
                    if (detail.get(j).getItem_list() != null) {
                        for (int itemIndex = 0; itemIndex < detail.get(j).getItem_list().size(); itemIndex++) {
                            menus.add(new ManagerMenuModel(item_list.get(itemIndex).getItem_id(),
                                    item_list.get(itemIndex).getItem_name(),
                                    false, index, item_list.get(itemIndex).getParameter(),
                                    groups.get(i).getGroup_id(), detail.get(j).getGrade_id(), detail.get(j).getGrade_name(), detail.get(j).getCourse_name(), item_list.get(itemIndex).getUrl(), title, class_name, course_id));
                        }
                    }
                }

            }
        }
        // Saved even when groups is empty, so an empty result also replaces the cache.
        CacheUtils.saveObject(getActivity(), "guanli_list", menus);
        setupAdapter();
    }

    /**
     * On the first call, installs the sectioned LayoutManager, a grid divider and a new
     * ManagerMenuAdapter over menus. It applies the current margins and header mode, then sets
     * margins off and header mode 1 before attaching. Later calls only notify a change.
     */
    private void setupAdapter() {
        if (adapter == null) {
            helper.setLayoutManager(new LayoutManager(getActivity()));

            helper.recyclerView.addItemDecoration(new DividerGridItemDecoration(getActivity()));
            adapter = new ManagerMenuAdapter(getActivity(),
                    headerMode,
                    menus);
            adapter.setCompact(marginsFixed);

            adapter.setColumnCount(headerMode);

            // Both calls dereference adapter, so they must come after it is constructed.
            ManagerFragment.this.setMarginsFixed(false);
            setHeaderMode(1);
            helper.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }


    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Saved values win over the resource defaults, which apply when no state was saved or a
        // key is missing.
        if (savedInstanceState != null) {
            headerMode = savedInstanceState.getInt("key_header_mode", getResources().getInteger(R.integer

                    .default_header_display));
            marginsFixed = savedInstanceState.getBoolean("key_margins_fixed", getResources().getBoolean(R.bool
                    .default_margins_fixed));
        } else {
            headerMode = getResources().getInteger(R.integer.default_header_display);
            marginsFixed = getResources().getBoolean(R.bool.default_margins_fixed);
        }

        helper = new RecyclerHelper(view);
        // Reset so that setupAdapter builds a fresh adapter against the new RecyclerHelper for
        // this view.
        adapter = null;
    }

    public void setHeaderMode(int mode) {
        // 保留原模式中 0x08 与 0x10 两位，其余取新模式
        headerMode = (headerMode & 8) | mode | (headerMode & 0x10);
        adapter.setColumnCount(headerMode);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Both values are saved so onViewCreated can restore them after recreation.
        outState.putInt("key_header_mode", headerMode);

        outState.putBoolean("key_margins_fixed", marginsFixed);
    }

    public void setMarginsFixed(boolean marginsFixed) {
        this.marginsFixed = marginsFixed;
        adapter.setCompact(marginsFixed);
    }

    private static class RecyclerHelper {
        private final RecyclerView recyclerView;

        public RecyclerHelper(View v) {
            recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        }

        public void setLayoutManager(LayoutManager layoutManager) {
            recyclerView.setLayoutManager(layoutManager);
        }

        public void setAdapter(RecyclerView.Adapter<?> adapter) {
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    protected void initTitleBar() {
        // The top button and title view are read from the host once and cached, which requires the
        // host to be an IndexActivity; each call then re-applies visibility, text, click handler
        // and title.
        if (menuIcon == null) {
            menuIcon = ((IndexActivity) getActivity()).getTopAdd();
        }
        // The top-bar entry of this tab opens the school-affairs page (校务).
        menuIcon.setVisibility(View.VISIBLE);
        menuIcon.setClickable(true);
        menuIcon.setText("校务");
        menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((IndexActivity) getActivity()).showSchoolFragment();
            }
        });
        if (titleView == null) {
            titleView = ((IndexActivity) getActivity()).getTitleView();
        }
        titleView.setText(getString(R.string.index_manager));
    }
}
