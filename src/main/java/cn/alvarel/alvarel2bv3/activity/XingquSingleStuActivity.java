/*
 * Shows one student's course scores in a pull-to-refresh list built from two requests, one for
 * current-class scores and one for history scores. init reads the student id, name and course
 * count from the intent, and a course count of -1 means only the history request runs. Each
 * request's callbacks store its list or set a no-data flag, and whichever finishes last calls
 * refreshContent, unless an error or empty state was shown meanwhile. A single adapter built in
 * refreshContent reads the shared lists and flags on every bind and picks one of four row
 * arrangements by which request had data.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.graphics.Color;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.XingquStuScoreModel;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 单个学生详情页
 */
@EActivity(R.layout.activity_xingqu_single_stu)
public class XingquSingleStuActivity extends BaseActivity {
    /**
     * XingquSingleStuActivity_ assigns these three views in onViewChanged before it calls init, so
     * every method here may use them directly.
     */
    @ViewById(R.id.xingqu_stu_single_mv)
    MultiStateView multiStateView;
    @ViewById(R.id.xingqu_stu_single_refresh)
    MaterialRefreshLayout refreshLayout;
    @ViewById(R.id.xingqu_stu_single_recyclerview)
    RecyclerView recyclerView;


    private String studentId;
    /**
     * Format string filled with courseCount through String.format for the current-class title row.
     */
    private String classTitleFormat;
    private String historyTitle;

    /**
     * Each is set false when its request starts and true in its onAfter, so the second request to
     * finish can tell the other is done; historyDataLoaded is only set true when courseCount is
     * not -1.
     */
    private boolean classDataLoaded = false;
    private boolean historyDataLoaded = false;
    /**
     * Set only by onSuccess and onNoData, so after a failure they keep their previous values;
     * together they choose one of four row arrangements in the adapter.
     */
    private boolean noClassData = false;
    private boolean noHistoryData = false;

    /**
     * Replaced whole on each successful response; the adapter reads these fields at bind time, so
     * notifyDataSetChanged picks up the new lists.
     */
    private List<XingquStuScoreModel.ListEntity> classList = new ArrayList<>();
    private List<XingquStuScoreModel.ListEntity> historyList = new ArrayList<>();
    private BaseAdapter adapter;
    /**
     * Taken from the intent with a default of 0; -1 selects the history-only mode everywhere, and
     * any other value loads both lists and appears in the class title.
     */
    private int courseCount; //课程门数
    private String studentName;

    @AfterViews
    void init() {
        classTitleFormat = getResources().getString(R.string.xingqu_class_title);
        historyTitle = getResources().getString(R.string.xingqu_history_title);
        // student_id is sent with both requests; course_count falls back to 0 when absent, which
        // loads both lists.
        studentId = getIntent().getStringExtra("student_id");
        courseCount = getIntent().getIntExtra("course_count", 0);
        studentName = getIntent().getStringExtra("student_name");
        setTitleText(studentName);
        setupRefresh();
        // With -1 only the history list is requested and rendered; otherwise both start together
        // and the later onAfter renders.
        if (courseCount == -1) {
            loadHistoryData();
        } else {
            loadClassData();
            loadHistoryData();
        }
    }


    private void setupRefresh() {
        // Only pull-down is enabled; loading more pages is turned off, and a refresh repeats
        // exactly the requests init issued.
        refreshLayout.setLoadMore(false);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                if (courseCount == -1) {
                    loadHistoryData();
                } else {
                    loadClassData();
                    loadHistoryData();
                }
            }
        });
    }

    /**
     * Switches to the error view and makes its root layout clickable; a tap re-requests history
     * and, unless courseCount is -1, the class list, and each load puts the view back into
     * LOADING.
     */
    private void showErrorState() {
        multiStateView.setViewState(MultiStateView.ViewState.ERROR);
        LinearLayout ll = ((LinearLayout) multiStateView.findViewById(R.id.error_root_layout));
        TextView textView = (TextView) multiStateView.findViewById(R.id.error_text);
        textView.setText("获取数据失败,点击重新加载");
        ll.setClickable(true);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadHistoryData();
                if (courseCount != -1) {
                    loadClassData();
                }

            }
        });

    }

    /**
     * Reached only from the history onNoData when courseCount is -1, so a tap re-requests just the
     * history list, the only request in that mode.
     */
    private void showEmptyState() {
        multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
        LinearLayout ll = ((LinearLayout) multiStateView.findViewById(R.id.empty_root_layout));
        TextView textView = (TextView) multiStateView.findViewById(R.id.empty_text);
        textView.setText("暂无数据,点击重新加载");
        ll.setClickable(true);
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadHistoryData();
            }
        });
    }

    /**
     * Marks the class side unfinished and shows LOADING; onAfter renders only while the state is
     * still LOADING, so an ERROR set by either side keeps the list from rendering.
     */
    private void loadClassData() {
        classDataLoaded = false;
        multiStateView.setViewState(MultiStateView.ViewState.LOADING);
        // Sends student_id with a fixed k12av header; the list in the response body feeds the
        // class rows.
        ApiRequest.createRequest(this, "", "interest/student_select_details")
                .addHeader("k12av", "1.1")
                .addParams("student_id", studentId)
                .build()
                .execute(new NormalCallBack<BaseModel<XingquStuScoreModel>>() {
                    @Override
                    public void onSuccess(BaseModel<XingquStuScoreModel> model) {
                        classList = model.getData().getList();
                        noClassData = false;
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        // onAfter still runs after this and marks the class side done, but its
                        // state check then skips rendering.
                        showErrorState();
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        // An empty class result is kept as a flag, not as an empty list, so the
                        // adapter shows a placeholder row under the class title.
                        noClassData = true;
                    }

                    @Override
                    public void onAfter() {
                        // Whichever of the two requests finishes second does the rendering,
                        // unless a failure has shown the error state.
                        classDataLoaded = true;
                        if (historyDataLoaded) {
                            refreshLayout.finishRefreshing();
                            if (multiStateView.getViewState() == MultiStateView.ViewState.LOADING) {
                                refreshContent();
                            }
                        }
                    }
                });
    }

    /**
     * Follows the same pattern as loadClassData for the history endpoint, except that in the -1
     * mode it renders on its own instead of waiting for the class side.
     */
    private void loadHistoryData() {
        historyDataLoaded = false;
        multiStateView.setViewState(MultiStateView.ViewState.LOADING);
        ApiRequest.createRequest(this, "", "interest/student_history_select_details")
                .addHeader("k12av", "1.1")
                .addParams("student_id", studentId)
                .build()
                .execute(new NormalCallBack<BaseModel<XingquStuScoreModel>>() {
                    @Override
                    public void onSuccess(BaseModel<XingquStuScoreModel> model) {
                        historyList = model.getData().getList();
                        noHistoryData = false;
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        showErrorState();
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        // In the -1 mode nothing else could be shown, so the empty view replaces
                        // the list; otherwise the flag makes the adapter drop the history section
                        // or, if classes are also empty, show a placeholder.
                        if (courseCount == -1) {
                            showEmptyState();
                        } else {
                            noHistoryData = true;
                        }

                    }

                    @Override
                    public void onAfter() {
                        // No class request runs for -1, so there is nothing to wait for and the
                        // list renders now. The error and empty states stay shown.
                        if (courseCount == -1) {
                            // The refresh indicator is stopped whether or not the list renders.
                            refreshLayout.finishRefreshing();
                            if (multiStateView.getViewState() == MultiStateView.ViewState.LOADING) {
                                refreshContent();
                            }
                        } else {
                            historyDataLoaded = true;
                            if (classDataLoaded) {
                                refreshLayout.finishRefreshing();
                                if (multiStateView.getViewState() == MultiStateView.ViewState.LOADING) {
                                    refreshContent();
                                }
                            }
                        }

                    }
                });
    }

    /**
     * Shows CONTENT, then builds the adapter and layout manager on the first call only; later
     * calls just notify, because the adapter's methods read the current lists and flags each time.
     */
    private void refreshContent() {
        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                protected int getLayoutId(int position) {
                    // Positions map to layouts in step with getItemCount; for example, with 2
                    // class and 3 history entries and both flags false there are 7 rows: class
                    // title at 0, classes at 1-2, history title at 3 (classList.size() + 1) and
                    // history at 4-6.
                    int layout = 0;
                    if (courseCount == -1) {
                        if (position == 0) {
                            layout = R.layout.item_xingqu_stu_title;
                        } else {
                            layout = R.layout.item_xingqu_stu_course;
                        }
                    } else {//有课程
                        // Both empty: a class title at 0 and one no-course placeholder at 1.
                        if (noHistoryData && noClassData) {
                            if (position == 0) {
                                layout = R.layout.item_xingqu_stu_title;
                            } else {
                                layout = R.layout.item_xingqu_no_course;
                            }
                        } else if (!noClassData && !noHistoryData) {//当前课程和以往课程有数据
                            if (position == 0) {
                                layout = R.layout.item_xingqu_stu_title;
                            } else if (position <= classList.size() && position > 0) {
                                layout = R.layout.item_xingqu_stu_course;
                            } else if (position == classList.size() + 1) {
                                layout = R.layout.item_xingqu_stu_title;
                            } else {
                                layout = R.layout.item_xingqu_stu_course;
                            }
                        } else if (noHistoryData && !noClassData) {
                            if (position == 0) {
                                layout = R.layout.item_xingqu_stu_title;

                            } else {
                                layout = R.layout.item_xingqu_stu_course;
                            }
                        } else if (noClassData && !noHistoryData) {
                            if (position == 0) {
                                layout = R.layout.item_xingqu_stu_title;
                            } else if (position == 1) {
                                layout = R.layout.item_xingqu_no_course;
                            } else if (position == 2) {
                                layout = R.layout.item_xingqu_stu_title;
                            } else {
                                layout = R.layout.item_xingqu_stu_course;
                            }
                        }
                    }


                    return layout;
                }

                @Override
                public int getItemCount() {
                    // Must match getLayoutId and bindView case by case; for example, only history
                    // data with 4 entries gives 4 + 3 = 7 rows.
                    int size = 0;
                    if (courseCount == -1) {
                        size = historyList.size() + 1;
                    } else {//有课程
                        if (noHistoryData && noClassData) {
                            size = 2;
                        } else if (!noClassData && !noHistoryData) {//当前课程和以往课程有数据
                            size = classList.size() + 1 + 1 + historyList.size();
                        } else if (noHistoryData && !noClassData) {
                            size = classList.size() + 1;
                        } else if (noClassData && !noHistoryData) {
                            size = historyList.size() + 3;
                        }
                    }

                    return size;
                }

                @Override
                protected void bindView(BaseViewHolder holder, int position) {
                    if (courseCount == -1) {
                        if (position == 0) {
                            // In the -1 mode row 0 carries the history title, not the class title
                            // with the count.
                            TextView title = holder.getView(R.id.item_single_stu_title_tv);
                            title.setText(historyTitle);
                        } else {
                            TextView courseName = holder.getView(R.id.item_course_name_tv);
                            courseName.setText(historyList.get(position - 1).getCourse_name());
                            TextView score = holder.getView(R.id.item_course_score_tv);
                            // getScoreLabelAndColor returns the label at index 0 and a color
                            // string at index 1; Color.parseColor throws IllegalArgumentException
                            // if that string is not a color it knows.
                            String[] mark = Utils.getScoreLabelAndColor(historyList.get(position - 1).getMark());
                            score.setText(mark[0]);
                            score.setTextColor(Color.parseColor(mark[1]));
                        }
                    } else {//有课程
                        if (noHistoryData && noClassData) {
                            if (position == 0) {
                                TextView title = holder.getView(R.id.item_single_stu_title_tv);
                                // Row 1 here is the no-course placeholder and is left unbound.
                                title.setText(String.format(classTitleFormat, courseCount));
                            }
                        } else if (!noClassData && !noHistoryData) {//当前课程和以往课程有数据
                            if (position == 0) {
                                TextView title = holder.getView(R.id.item_single_stu_title_tv);
                                title.setText(String.format(classTitleFormat, courseCount));
                            } else if (position <= classList.size() && position > 0) {
                                TextView courseName = holder.getView(R.id.item_course_name_tv);
                                // Class rows join the course name, the class name and a fixed
                                // suffix; history rows show only the course name.
                                courseName.setText(classList.get(position - 1).getCourse_name() + classList.get(position - 1).getClass_name() + "班");
                                TextView score = holder.getView(R.id.item_course_score_tv);
                                // Class rows set the score view visible explicitly, while history
                                // rows leave its visibility as the layout gives it.
                                score.setVisibility(View.VISIBLE);
                                String[] mark = Utils.getScoreLabelAndColor(classList.get(position - 1).getMark());
                                score.setText(mark[0]);
                                score.setTextColor(Color.parseColor(mark[1]));
                            } else if (position == classList.size() + 1) {
                                TextView title = holder.getView(R.id.item_single_stu_title_tv);
                                title.setText(historyTitle);
                            } else {
                                TextView courseName = holder.getView(R.id.item_course_name_tv);
                                // The offset of 2 skips the class title and the history title;
                                // with 2 class entries, position 4 reads historyList index 0.
                                courseName.setText(historyList.get(position - classList.size() - 2).getCourse_name());
                                TextView score = holder.getView(R.id.item_course_score_tv);
                                String[] mark = Utils.getScoreLabelAndColor(historyList.get(position - classList.size() - 2).getMark());
                                score.setText(mark[0]);
                                score.setTextColor(Color.parseColor(mark[1]));
                            }
                        } else if (noHistoryData && !noClassData) {
                            if (position == 0) {
                                TextView title = holder.getView(R.id.item_single_stu_title_tv);
                                title.setText(String.format(classTitleFormat, courseCount));

                            } else {
                                TextView courseName = holder.getView(R.id.item_course_name_tv);
                                courseName.setText(classList.get(position - 1).getCourse_name() + classList.get(position - 1).getClass_name() + "班");
                                TextView score = holder.getView(R.id.item_course_score_tv);
                                score.setVisibility(View.VISIBLE);
                                String[] mark = Utils.getScoreLabelAndColor(classList.get(position - 1).getMark());
                                score.setText(mark[0]);
                                score.setTextColor(Color.parseColor(mark[1]));
                            }
                        } else if (noClassData && !noHistoryData) {
                            if (position == 0) {
                                TextView title = holder.getView(R.id.item_single_stu_title_tv);
                                title.setText(String.format(classTitleFormat, courseCount));
                            } else if (position == 1) {
                                // "no course" placeholder row, nothing to bind
                            } else if (position == 2) {
                                TextView title = holder.getView(R.id.item_single_stu_title_tv);
                                title.setText(historyTitle);
                            } else {
                                TextView courseName = holder.getView(R.id.item_course_name_tv);
                                // The offset of 3 skips the class title, the placeholder and the
                                // history title, so position 3 reads index 0.
                                courseName.setText(historyList.get(position - 3).getCourse_name());
                                TextView score = holder.getView(R.id.item_course_score_tv);
                                String[] mark = Utils.getScoreLabelAndColor(historyList.get(position - 3).getMark());
                                score.setText(mark[0]);
                                score.setTextColor(Color.parseColor(mark[1]));
                            }
                        }
                    }
                }
            };

            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            // Lets the layout manager measure its children so the list can size itself to its
            // content; this is set once, together with the adapter.
            layoutManager.setAutoMeasureEnabled(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }
}
