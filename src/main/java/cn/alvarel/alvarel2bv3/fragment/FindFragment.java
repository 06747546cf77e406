/*
 * Shows a discover menu as a vertical list of sections, each with a collapsible three-column grid
 * of entries. Once the activity is created the menu is requested; on success the response list
 * replaces items and setupList builds a fresh outer adapter whose rows each build their own grid
 * adapter, both reading items at bind time. Tapping a grid entry parses its parameter string and
 * opens ChengZhangJiLuActivity_ with a grade or class id and a term, while tapping a section
 * header toggles that section's grid. initTitleBar adapts the host activity's shared title bar to
 * this screen.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.ChengZhangJiLuActivity_;
import cn.alvarel.alvarel2bv3.activity.IndexActivity;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.CzjlFindModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.widget.DividerGridItemDecoration;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import java.util.ArrayList;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_find)
public class FindFragment extends BaseIndexFragment {
    @ViewById(R.id.czjl_recycler)
    RecyclerView recyclerView;
    private TextView titleView;
    private IconTextView titleIcon;
    private ArrayList<CzjlFindModel.ListEntity> items = new ArrayList<>();
    private BaseAdapter adapter, gridAdapter;

    public static FindFragment_ newInstance() {
        return new FindFragment_();
    }

    @Override
    protected void initTitleBar() {
        // The host must be an IndexActivity or the cast fails; the title view and icon are looked
        // up once and cached in fields.
        if (titleView == null)
            titleView = ((IndexActivity) getActivity()).getTitleView();
        titleView.setText(getString(R.string.index_find));
        if (titleIcon == null)
            titleIcon = ((IndexActivity) getActivity()).getTopAdd();
        // INVISIBLE keeps the icon's space in the bar, unlike GONE.
        titleIcon.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // handleData replaces items with the loaded menu, then builds a new list adapter.
        loadMenu();
    }

    private void loadMenu() {
        // onFail and onNoData only log, so after a failed load the list stays as it was, which is
        // empty on the first load.
        ApiRequest.buildRequest(getActivity(), "/mockjsdata/", "school_public/2b_app_discover_menu")
                  .with(this)
                  .addHeader("k12av", "1.1")
                  .build()
                  .execute(new NormalCallBack<BaseModel<CzjlFindModel>>() {
                    @Override
                    public void onSuccess(BaseModel<CzjlFindModel> o) {
                        handleData(o);
                    }

                    @Override
                    public void onFail(ws_ret retObj) {
                        Log.i("aaa", "onFail: ");
                    }

                    @Override
                    public void onNoData(ws_ret retObj) {
                        Log.i("aaa", "onNoData: ");
                    }

                    @Override
                    public void onAfter() {}

                    public void handleData(BaseModel<CzjlFindModel> busiData) {
                        items.clear();
                        items.addAll(busiData.getData().getList());
                        setupList();
                    }
                });
    }

    private void setupList() {
        // Each call sets a new layout manager and adapter, replacing any previous ones instead of
        // notifying them.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        linearLayoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new BaseAdapter() {
            @Override
            protected void bindView(final BaseViewHolder viewHolder, final int position) {
                TextView findName = viewHolder.getView(R.id.find_name);
                RelativeLayout rlCzjl = viewHolder.getView(R.id.rl_czjl);
                final IconTextView findRight = viewHolder.getView(R.id.find_right);
                findName.setText(items.get(position).getName());
                // Row holders are recycled, so this nested grid may still carry a manager, adapter
                // and listeners from another row; each bind replaces them with ones for this
                // position.
                final RecyclerView downRecycler = viewHolder.getView(R.id.find_down_recycler);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
                gridLayoutManager.setAutoMeasureEnabled(true);
                downRecycler.setLayoutManager(gridLayoutManager);
                // gridAdapter is a single field reassigned on every row bind, so it ends up
                // referring to the last-bound row's grid; each grid keeps its own adapter through
                // setAdapter.
                gridAdapter = new BaseAdapter() {
                    @Override
                    protected void bindView(BaseViewHolder viewHolder, int i) {
                        TextView gridName = viewHolder.getView(R.id.grade_name);
                        // position is the outer row index captured from the enclosing bindView,
                        // and i is the entry within that row's item_list.
                        gridName.setText(items.get(position).getItem_list().get(i).getItem_name());
                    }

                    @Override
                    protected int getLayoutId(int i) {
                        return R.layout.item_find_gridview;
                    }

                    @Override
                    public int getItemCount() {
                        return items.get(position).getItem_list().size();
                    }
                };
                downRecycler.setAdapter(gridAdapter);
                // The tag marks a grid that already has its divider, so rebinding a recycled row
                // does not stack another decoration.
                if (downRecycler.getTag(R.id.find_down_recycler) == null) {
                    downRecycler.addItemDecoration(new DividerGridItemDecoration(getActivity(), 2));
                    downRecycler.setTag(R.id.find_down_recycler, Boolean.TRUE);
                }
                gridAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int i) {
                        // parameter is "grade_id=<id>&term=<term>" or "class_id=<id>&term=<term>"
                        String parameter = items.get(position).getItem_list().get(i).getParameter();
                        // For "grade_id=12&term=2", split("=") gives ["grade_id", "12&term", "2"]:
                        // the key is element 0, the id is element 1 cut at "&" ("12"), and the
                        // term is element 2 ("2"). A key other than grade_id or class_id opens
                        // nothing.
                        String key = parameter.split("=")[0];
                        if (key.equals("grade_id")) {
                            String id = parameter.split("=")[1].split("&")[0];
                            String term = parameter.split("=")[2];
                            // The grade and class branches differ only in the extra key that
                            // carries the id and in click_type, 1005 for grade and 1006 for class.
                            ChengZhangJiLuActivity_.intentBuilder(getActivity())
                                                   .extra("title", items.get(position).getItem_list().get(i).getItem_name() + "   成长记录")
                                                   .extra("grade_id", id)
                                                   .extra("term", term)
                                                   .extra("from_type", "10001")
                                                   .extra("click_type", "1005")
                                                   .start();

                        } else if (key.equals("class_id")) {
                            String id = parameter.split("=")[1].split("&")[0];
                            String term = parameter.split("=")[2];
                            ChengZhangJiLuActivity_.intentBuilder(getActivity())
                                                   .extra("title", items.get(position).getItem_list().get(i).getItem_name() + "   成长记录")
                                                   .extra("class_id", id)
                                                   .extra("term", term)
                                                   .extra("from_type", "10001")
                                                   .extra("click_type", "1006")
                                                   .start();
                        }
                    }
                });
                // Visibility is read from the grid itself and not stored anywhere, so a recycled
                // row keeps whatever open or closed state its grid last had.
                rlCzjl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each row's header shows or hides its own grid.
                        if (downRecycler.getVisibility() != View.VISIBLE) {
                            // The arrow icon follows the grid: down when open, right when closed.
                            findRight.setText(R.string.icon_indicator_down);
                            downRecycler.setVisibility(View.VISIBLE);
                        } else {
                            findRight.setText(R.string.icon_indicator_right);
                            downRecycler.setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            protected int getLayoutId(int i) {
                return R.layout.fragment_find_item;
            }

            @Override
            public int getItemCount() {
                // One outer row per menu section.
                return items.size();
            }
        };
        recyclerView.setAdapter(adapter);
    }
}
