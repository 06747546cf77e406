/*
 * Requests exercise/marking_statistic for one exercise, grade and course, and turns the reply into
 * rows. Each class's slash-separated count string is parsed into numbers and formatted with the
 * state names, and a grade row holding the column sums is put in front. The MultiStateView goes
 * from loading to content, error or empty according to the callback. The two row lists feed one
 * adapter, which is created once and refreshed after that.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.LianxiBanjiListModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Marking statistics of one exercise over a whole grade (the grade row of LianxiListActivity): the
 * grade's totals per state, then each class with its counts, read from exercise/marking_statistic.
 */
@EActivity(R.layout.activity_lianxi_grade_detail)
public class LianxiGradeDetailActivity extends BaseActivity {

    @ViewById(R.id.lianxi_grade_detail_mv)
    MultiStateView stateView;
    @ViewById(R.id.lianxi_grade_detail_rv)
    RecyclerView recyclerView;

    /**
     * Read from the intent in initViews and sent as request parameters.
     */
    private String exerciseId;
    private String courseId;
    private String gradeId;

    /** Row 0 is the grade total; rows 1..n are the classes. Each row: name, then one "state n" per state. */
    private List<String> rowNames = new ArrayList<>();
    /**
     * Formatted counts of the row at the same index in rowNames.
     */
    private List<String> rowCounts = new ArrayList<>();
    private BaseAdapter adapter;

    @AfterViews
    void initViews() {
        exerciseId = getIntent().getStringExtra("exercise_id");
        courseId = getIntent().getStringExtra("course_id");
        gradeId = getIntent().getStringExtra("grade_id");
        setTitleText("年级统计");
        bindErrorView(stateView);
        bindEmptyView(stateView);
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        loadData();
    }

    @Override
    public void loadData() {
        super.loadData();
        // "" + turns each id into text, so an absent extra is sent as "null".
        ApiRequest.newBuilder(this, "28/", "exercise/marking_statistic")
                .addParams("exercise_id", "" + exerciseId)
                .addParams("grade_id", "" + gradeId)
                .addParams("course_id", "" + courseId)
                .addHeader("k12av", "1.1")
                .build().execute(new NormalCallBack<BaseModel<LianxiBanjiListModel>>() {
                    @Override
                    public void onSuccess(BaseModel<LianxiBanjiListModel> result) {
                        showStatistic(result.getData());
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        stateView.setViewState(MultiStateView.ViewState.ERROR);
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        stateView.setViewState(MultiStateView.ViewState.EMPTY);
                    }
                });
    }

    /**
     * The count strings are "marked/submitted/unsubmitted", or with need_correct == 1
     * "marked/corrected/uncorrected/submitted/unsubmitted", as LianxiListActivity reads them.
     */
    private void showStatistic(LianxiBanjiListModel model) {
        // The state names also fix how many slash fields are read: need_correct 1 gives five
        // columns, any other value three.
        String[] stateNames = model.getNeed_correct() == 1
                ? new String[]{"已批阅", "已订正", "未订正", "已提交", "未提交"}
                : new String[]{"已批阅", "已提交", "未提交"};
        int[] totals = new int[stateNames.length];
        rowNames.clear();
        rowCounts.clear();
        List<LianxiBanjiListModel.BanJiListEntity> classes = model.getList() == null
                ? new ArrayList<LianxiBanjiListModel.BanJiListEntity>() : model.getList();
        for (int i = 0; i < classes.size(); i++) {
            // For example, count "3/20/5" read with three states gives {3,20,5}, which is added
            // into totals column by column.
            int[] counts = parseCounts(classes.get(i).getCount(), stateNames.length);
            for (int j = 0; j < counts.length; j++) {
                totals[j] += counts[j];
            }
            rowNames.add(model.getGrade_name() + classes.get(i).getClass_name());
            rowCounts.add(formatCounts(stateNames, counts));
        }
        // The total row is inserted at index 0 after the loop so that it sums every class. For
        // example, classes 3/20/5 and 2/18/7 give 5/38/12.
        rowNames.add(0, model.getGrade_name() + model.getCourse_name() + "（全年级）");
        rowCounts.add(0, formatCounts(stateNames, totals));
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
        setupAdapter();
    }

    private int[] parseCounts(String count, int size) {
        int[] counts = new int[size];
        // A null count gives all zeros.
        if (count == null) {
            return counts;
        }
        String[] parts = count.split("/");
        // Extra fields are ignored, missing ones stay 0, and a non-numeric field reads as 0. For
        // example, "4/30" read for three states gives {4,30,0}.
        for (int i = 0; i < size && i < parts.length; i++) {
            try {
                counts[i] = Integer.parseInt(parts[i].trim());
            } catch (NumberFormatException e) {
                counts[i] = 0;
            }
        }
        return counts;
    }

    private String formatCounts(String[] stateNames, int[] counts) {
        StringBuilder builder = new StringBuilder();
        // For example, names {已批阅, 已提交, 未提交} with {3,20,5} give "已批阅 3人   已提交 20人   未提交 5人".
        for (int i = 0; i < stateNames.length; i++) {
            if (i > 0) {
                builder.append("   ");
            }
            builder.append(stateNames[i]).append(" ").append(counts[i]).append("人");
        }
        return builder.toString();
    }

    private void setupAdapter() {
        // Created on the first result; a reload only refreshes it, since both lists are refilled
        // in place.
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                protected int getLayoutId(int viewType) {
                    return R.layout.item_lianxi_grade_detail;
                }

                @Override
                protected void bindView(BaseViewHolder holder, int position) {
                    ((TextView) holder.getView(R.id.item_lianxi_grade_detail_name)).setText(rowNames.get(position));
                    ((TextView) holder.getView(R.id.item_lianxi_grade_detail_count)).setText(rowCounts.get(position));
                }

                @Override
                public int getItemCount() {
                    return rowNames.size();
                }
            };
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }
}
