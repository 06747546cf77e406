/*
 * Shows three fixed review-flow choices in a list, lets the user check at most one, and returns
 * the choice to the caller. The id passed in under "liucheng_id" preselects the matching entry. On
 * the menu action, the selected entry's label and id go back with RESULT_OK as the extras "title"
 * and "liucheng_id". selectedIndex is shared by the row click handler and the menu handler, and it
 * is read for the result only when some item is checked.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_lianxi_piyue_liucheng)
public class LianxiPiyueLiuchengActivity extends BaseActivity {

    @ViewById(R.id.lianxi_piyue_liucheng_rv)
    RecyclerView recyclerView;

    /**
     * Backing list for the adapter; loadItems fills it once with three entries before the list
     * view is set up.
     */
    private List<LiuchengItem> items = new ArrayList<>();
    private BaseAdapter adapter;
    /**
     * Holds only the last entry built in loadItems and serves as a temporary there.
     */
    private LiuchengItem liuchengItem;
    /**
     * Index of the most recently clicked or preselected entry; it can point at an unchecked item
     * after the user unchecks it, so hasCheckedItem is tested before it is used.
     */
    private int selectedIndex = 0;
    private int liuchengId;

    @AfterViews
    void initPage() {
        setTitleText("批阅流程");
        setMenuText("确定");

        // With no extra the id defaults to 0, which matches the third entry (id 0), so that entry
        // starts checked and selectedIndex becomes 2.
        liuchengId = this.getIntent().getIntExtra("liucheng_id", 0);

        // Items must exist before the adapter is created, because the adapter reads them by
        // position.
        loadItems();
        setupRecyclerView();


    }

    /**
     * Clicking the checked row again unchecks it and leaves nothing checked; the early return
     * keeps the result from using a selectedIndex that points at an unchecked entry.
     */
    @Override
    public void menuClick(View view) {
        //确定

        if (!hasCheckedItem()){
            ToastUtils.show(recyclerView,"请选择一种批阅流程");
            return;
        }

        // Example: with the entry at index 1 checked, the result carries that entry's short label
        // as title and liucheng_id 1.
        Intent intent = new Intent();
        intent.putExtra("title", items.get(selectedIndex).getTitle());
        intent.putExtra("liucheng_id", items.get(selectedIndex).getLiuchengId());
        setResult(RESULT_OK, intent);
        this.finish();

    }

    /**
     * Linear scan that stops at the first checked item; an empty list gives false.
     */
    private boolean hasCheckedItem() {
        boolean has = false;

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isChecked()) {
                has = true;
                break;
            }
        }
        return has;
    }


    private void loadItems() {
        // Constructor order is (long flow text, checked, short label, id). Ids run 2, 1, 0 in list
        // order, so list position does not equal id.
        liuchengItem = new LiuchengItem("根据您的选择,此练习流程为 发布练习-学生提交-学生自批", false, "需要学生自批", 2);
        items.add(liuchengItem);
        liuchengItem = new LiuchengItem("根据您的选择,此练习流程为 发布练习-学生提交-老师批阅-学生订正-老师批阅", false, "需要学生订正", 1);
        items.add(liuchengItem);
        liuchengItem = new LiuchengItem("根据您的选择,此练习流程为 发布练习-学生提交-老师批阅", false, "仅老师批阅一次", 0);
        items.add(liuchengItem);

        int len = items.size();

        // Each match checks its entry and moves selectedIndex. The ids here are distinct, so at
        // most one entry matches; an id that is not in the list, such as 5, leaves nothing checked
        // and selectedIndex at 0.
        for (int i = 0; i < len; i++) {
            if (liuchengId == items.get(i).getLiuchengId()) {
                items.get(i).setChecked(true);
                selectedIndex = i;
            }
        }


    }


    private void setupRecyclerView() {
        // The adapter is created only on the first call; later calls just refresh the rows from
        // items.
        if (adapter == null) {
            adapter = new BaseAdapter() {


                @Override
                protected void bindView(BaseViewHolder holder, final int position) {

                    ImageView selectItem = holder.getView(R.id.select_item_checkbox);
                    TextView selectItemTitle = holder.getView(R.id.select_item_title_tv);
                    TextView selectItemDescription = holder.getView(R.id.select_item_description_tv);

                    if (items.get(position).checked) {
                        selectItem.setBackgroundResource(R.mipmap.check_box_check);
                    } else {
                        selectItem.setBackgroundResource(R.mipmap.check_box_uncheck);
                    }

                    // getTitle returns the short label and getDescription returns the long flow
                    // text, so the title view shows the label.
                    selectItemTitle.setText(items.get(position).getTitle());
                    selectItemDescription.setText(items.get(position).getDescription());

                    // A tap toggles the tapped row, and if it differs from the previous selection
                    // that row is unchecked, so at most one row stays checked. Example: index 1 is
                    // checked and the user taps index 2, so 2 is checked, 1 is unchecked and
                    // selectedIndex is 2; tapping 2 again leaves nothing checked while
                    // selectedIndex stays 2.
                    selectItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (items.get(position).isChecked()) {
                                items.get(position).setChecked(false);
                            } else {
                                items.get(position).setChecked(true);
                            }

                            if (selectedIndex != position) {
                                items.get(selectedIndex).setChecked(false);
                            }
                            selectedIndex = position;
                            // Rebinds every row so the previously selected row's image also
                            // changes.
                            notifyDataSetChanged();
                        }
                    });
                }

                @Override
                protected int getLayoutId(int viewType) {
                    return R.layout.item_lianxi_publish_liucheng;
                }

                @Override
                public int getItemCount() {
                    // Fixed at 3, matching the three entries loadItems adds; any further entries
                    // would not be shown.
                    return 3;
                }
            };

            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            layoutManager.setAutoMeasureEnabled(true);

            recyclerView.setLayoutManager(layoutManager);


            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Holder for one choice; the checked flag is its only mutable state.
     */
    private class LiuchengItem {
        private String title;
        private String description;
        private boolean checked;
        private int liuchengId;

        public LiuchengItem(String t, boolean c, String d, int i) {
            title = t;
            checked = c;
            description = d;
            liuchengId = i;
        }

        /**
         * Returns the value passed as the third constructor argument, the short label.
         */
        public String getTitle() {
            return description;
        }

        /**
         * Returns the value passed as the first constructor argument, the long flow text.
         */
        public String getDescription() {
            return title;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public int getLiuchengId() {
            return liuchengId;
        }
    }

}
