/*
 * Timetable screen with three parts: a header row of weekday labels, a vertical list of period
 * numbers on the left and a grid of class names on the right. After views are bound, initViews
 * first builds the header and then sets up both lists. The header builder computes itemWidth so
 * that the label cells line up with the grid columns. Both lists use anonymous BaseAdapter
 * instances over the fixed arrays below. The two arrays are sized so that the left list's rows
 * match the grid's rows.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.utils.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_kechengbiao)
public class KeChengBiaoActivity extends BaseActivity {

    @ViewById(R.id.left_recycler) RecyclerView leftRecycler;
    @ViewById(R.id.right_recycler) RecyclerView rightRecycler;
    @ViewById(R.id.top_linear) LinearLayout topLayout;

    /**
     * Adapters are kept as fields but are only assigned in setupRecyclerViews.
     */
    private BaseAdapter leftAdapter, rightAdapter;
    /**
     * Width in pixels of one header label cell, computed in buildHeaderRow from the display width.
     */
    private int itemWidth;
    /**
     * Shared by the header row and the grid's span count, so changing it keeps both in step.
     * toChineseNumeral only has labels up to 7.
     */
    private int columnCount = 5;
    private String[] leftItems = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
    /**
     * Fifty entries, which fill 10 rows of 5 columns and so match the ten period numbers on the
     * left.
     */
    private String[] rightItems = new String[]{"语文(1)班", "英语(2)班", "数学(3)班", "物理(4)班", "化学(5)班",
            "语文(1)班", "英语(2)班", "数学(3)班", "物理(4)班", "化学(5)班",
            "语文(1)班", "英语(2)班", "数学(3)班", "物理(4)班", "化学(5)班",
            "语文(1)班", "英语(2)班", "数学(3)班", "物理(4)班", "化学(5)班",
            "语文(1)班", "英语(2)班", "数学(3)班", "物理(4)班", "化学(5)班",
            "语文(1)班", "英语(2)班", "数学(3)班", "物理(4)班", "化学(5)班",
            "语文(1)班", "英语(2)班", "数学(3)班", "物理(4)班", "化学(5)班",
            "语文(1)班", "英语(2)班", "数学(3)班", "物理(4)班", "化学(5)班",
            "语文(1)班", "英语(2)班", "数学(3)班", "物理(4)班", "化学(5)班",
            "语文(1)班", "英语(2)班", "数学(3)班", "物理(4)班", "化学(5)班",
            };

    @AfterViews
    void initViews(){
        buildHeaderRow();
        setupRecyclerViews();
    }

    private void buildHeaderRow() {

        // Takes the display width, removes the 39dp corner column and one 1dp divider per cell
        // (columnCount + 1 of them), and splits the rest evenly. Example: with a 1080px display,
        // where 39dp gives 117 and 1dp gives 3, the width is (1080 - 117 - 3 * 6) / 5 = 945 / 5 =
        // 189. Integer division drops any remainder.
        itemWidth = (getWindowManager().getDefaultDisplay().getWidth() - Utils.dipToPx(this, 39) - Utils.dipToPx(this, 1) * (columnCount + 1))/columnCount;

        // Makes columnCount + 1 cells, each followed by a divider: one corner cell plus one
        // labelled cell per column.
        for (int i = 0; i < columnCount + 1; i++){
            TextView tv = new TextView(this);
            View v = new View(this);
            // The first cell is a blank corner the width of the left column, so the labels start
            // above the grid.
            if (i == 0){
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                params.width = Utils.dipToPx(this, 39);
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                tv.setLayoutParams(params);

                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                params.width = Utils.dipToPx(this, 1);
                params.height = LinearLayout.LayoutParams.MATCH_PARENT;
                v.setLayoutParams(params);
                v.setBackgroundColor(getResources().getColor(R.color._f1f1f1));

            }else {
                // Label cells use itemWidth, and their text comes from the loop index, 1 to
                // columnCount.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                params.width = itemWidth;
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                tv.setLayoutParams(params);
                tv.setText(toChineseNumeral(i));
                tv.setGravity(Gravity.CENTER);

                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                params.width = Utils.dipToPx(this, 1);
                params.height = LinearLayout.LayoutParams.MATCH_PARENT;
                v.setLayoutParams(params);
                v.setBackgroundColor(getResources().getColor(R.color._f1f1f1));
            }
            topLayout.addView(tv);
            topLayout.addView(v);
        }
    }


    /**
     * Maps 1 to 7 to Chinese numerals.
     */
    private String toChineseNumeral(int num) {

        switch (num) {
            case 1:
                return "一";
            case 2:
                return "二";
            case 3:
                return "三";
            case 4:
                return "四";
            case 5:
                return "五";
            case 6:
                return "六";
            case 7:
                return "七";
            // Any other number, including 0 and anything above 7, gives an empty label.
            default:
                return "";

        }

    }

    private void setupRecyclerViews() {
        LinearLayoutManager leftLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // Auto-measure lets each list size itself to its content.
        leftLayoutManager.setAutoMeasureEnabled(true);
        leftRecycler.setLayoutManager(leftLayoutManager);
        leftAdapter = new BaseAdapter() {
            // Binds the period number at this position into the item's content view; the item
            // count is leftItems.length.
            @Override protected void bindView(BaseViewHolder holder, int position) {
                ((TextView) holder.getView(R.id.content)).setText(leftItems[position]);
            }

            @Override protected int getLayoutId(int viewType) {
                return R.layout.item_left_kechengbiao;
            }

            @Override public int getItemCount() {
                return leftItems.length;
            }
        };
        leftRecycler.setAdapter(leftAdapter);

        // The span count equals columnCount, so each grid row lines up with the header labels.
        GridLayoutManager rightLayoutManager = new GridLayoutManager(this, columnCount, GridLayoutManager.VERTICAL, false);
        rightLayoutManager.setAutoMeasureEnabled(true);
        rightRecycler.setLayoutManager(rightLayoutManager);
        rightAdapter = new BaseAdapter() {
            // Fills each grid cell in row order: position 7 is row 2, column 3.
            @Override protected void bindView(BaseViewHolder holder, int position) {
                ((TextView) holder.getView(R.id.content)).setText(rightItems[position]);
            }

            @Override protected int getLayoutId(int viewType) {
                return R.layout.item_right_kechengbiao;
            }

            @Override public int getItemCount() {
                return rightItems.length;
            }
        };
        rightRecycler.setAdapter(rightAdapter);
    }

}
