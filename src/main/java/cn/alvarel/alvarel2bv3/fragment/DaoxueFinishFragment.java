/*
 * Shows answer statistics for each question of one course and class. onActivityCreated reads the
 * course, class and is_toa arguments and posts them to the statistics/number endpoint. Each
 * question is listed under a header row with its class and grade correct percentages and a
 * two-column grid of option counts. Each question row gets a QuestionOptionAdapter that reads the
 * shared statisticsList by question index. If a question has no options, binding writes two
 * entries into the model, answered right and answered wrong, worked out from the right and use
 * counts. The MultiStateView moves between loading, content, error and empty, and the empty state
 * retries when tapped.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.DaoxueStatisticsNumberModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_daoxue_finish)
public class DaoxueFinishFragment extends BaseFragment {

    @ViewById(R.id.daoxue_finish_rv)
    RecyclerView recyclerView;

    @ViewById(R.id.daoxue_finish_mv)
    MultiStateView stateView;

    /**
     * Starts empty and is replaced with the server list on each success; both adapters read this
     * field, so they see the replacement.
     */
    private List<DaoxueStatisticsNumberModel.ListEntity> statisticsList = new ArrayList<>();
    private String courseId;
    private String classId;
    private String isToa;

    private BaseAdapter adapter;
    /**
     * Class count then grade count, e.g. 12 and 80 render as "12人(80人)".
     */
    private String countFormat = "%1$s人(%2$s人)";

    /**
     * Returns the view-binding subclass under the base type; the arguments are read back in
     * onActivityCreated.
     */
    public static DaoxueFinishFragment newInstance(String courseId, String classId, String isToa) {
        DaoxueFinishFragment fragment = new DaoxueFinishFragment_();
        Bundle args = new Bundle();
        args.putString("course_id", courseId);
        args.putString("class_id", classId);
        args.putString("is_toa", isToa);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        courseId = arguments.getString("course_id");
        classId = arguments.getString("class_id");
        isToa = arguments.getString("is_toa");
        // requestStatistics does not set the loading state itself, so each caller does, here and
        // in the empty-state tap.
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        requestStatistics();
    }

    private void showEmpty() {
        stateView.setViewState(MultiStateView.ViewState.EMPTY);
        LinearLayout emptyRootLayout = (LinearLayout) stateView.findViewById(R.id.empty_root_layout);
        TextView emptyText = (TextView) stateView.findViewById(R.id.empty_text);
        emptyText.setText("暂无数据,点击重新加载");
        emptyRootLayout.setClickable(true);
        emptyRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stateView.setViewState(MultiStateView.ViewState.LOADING);
                requestStatistics();
            }
        });
    }


    /**
     * Success goes to handleData, failure sets ERROR and no data opens the tappable empty state.
     */
    private void requestStatistics() {
        ApiRequest.buildRequest(getActivity(), "guiding_new/guiding/statistics/number", "guiding_new/guiding/statistics/number")
                .addHeader("k12av", "1.1")
                .addParams("curricula_id", this.courseId)
                .addParams("class_id", this.classId)
                .addParams("is_toa", this.isToa)
                .build()
                .execute(new NormalCallBack<BaseModel<DaoxueStatisticsNumberModel>>() {
                    @Override
                    public void onSuccess(BaseModel<DaoxueStatisticsNumberModel> t) {
                        handleData(t);

                    }

                    @Override
                    public void onFail(ws_ret r) {
                        stateView.setViewState(MultiStateView.ViewState.ERROR);
                    }

                    @Override
                    public void onNoData(ws_ret r) {
                        showEmpty();
                    }

                    // Requires getData() and its list to be non-null, since the list is stored and
                    // then sized by getItemCount.
                    public void handleData(BaseModel<DaoxueStatisticsNumberModel> model) {
                        stateView.setViewState(MultiStateView.ViewState.CONTENT);
                        statisticsList = model.getData().getList();
                        setupAdapter();
                    }
                });
    }

    /**
     * The first call creates the adapter and layout manager; later calls only notify, because the
     * adapter reads statisticsList through the field.
     */
    void setupAdapter() {
        if (adapter == null) {
            adapter = new BaseAdapter() {

                @Override
                protected void bindView(BaseViewHolder holder, int position) {
                    // Position 0 is the header; position p binds question p - 1.
                    if (position != 0) {
                        TextView quetionNumber = holder.getView(R.id.quetion_number_tv);
                        TextView classRightPreCent = holder.getView(R.id.class_right_pecent_tv);
                        TextView gradeRightPreCent = holder.getView(R.id.grade_right_pecent_tv);
                        RecyclerView daoxueRightRecyclerView = holder.getView(R.id.daoxue_right_rv);
                        // A new grid manager and a new nested adapter are set on every bind, so a
                        // recycled row always shows the options of the question it is now bound
                        // to.
                        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
                        layoutManager.setAutoMeasureEnabled(true);
                        daoxueRightRecyclerView.setHasFixedSize(true);
                        daoxueRightRecyclerView.setLayoutManager(layoutManager);

                        // Missing or empty option lists are filled in the model itself, so this
                        // runs once per question, and later binds and the nested adapter see the
                        // two entries.
                        if (statisticsList.get(position - 1).getSelect() == null) {
                            statisticsList.get(position - 1).setSelect(new ArrayList<DaoxueStatisticsNumberModel.ListEntity.SelectEntity>());
                        }
                        if (statisticsList.get(position - 1).getSelect().size() == 0) {
                            statisticsList.get(position - 1).getSelect().add(0, new DaoxueStatisticsNumberModel.ListEntity.SelectEntity("答对", statisticsList.get(position - 1).getClass_right_count(), statisticsList.get(position - 1).getGrade_right_count(), 0));
                            // Wrong counts are use minus right, e.g. 30 class answers with 24
                            // right give 6 wrong in class.
                            statisticsList.get(position - 1).getSelect().add(1, new DaoxueStatisticsNumberModel.ListEntity.SelectEntity("答错", statisticsList.get(position - 1).getClass_use_count() - statisticsList.get(position - 1).getClass_right_count(), statisticsList.get(position - 1).getGrade_use_count() - statisticsList.get(position - 1).getGrade_right_count(), 0));
                        }

                        daoxueRightRecyclerView.setAdapter(new QuestionOptionAdapter(position - 1));
                        // Numbering is 1-based because the header takes position 0, e.g. position
                        // 1 shows "1.".
                        quetionNumber.setText(position + ".");

                        // One decimal place with at least one integer digit, e.g. 24 of 30 gives
                        // "80.0".
                        DecimalFormat format = new DecimalFormat("#0.0");

                        // A zero right count or zero use count shows 0%; the use-count check keeps
                        // the division from yielding an infinite or NaN value.
                        if (statisticsList.get(position - 1).getClass_right_count() != 0 && statisticsList.get(position - 1).getClass_use_count() != 0) {
                            classRightPreCent.setText(format.format(statisticsList.get(position - 1).getClass_right_count() * 100.0 / statisticsList.get(position - 1).getClass_use_count()) + "%");
                        }
                        else
                        {
                            classRightPreCent.setText("0%");
                        }

                        // The same rule for the grade, e.g. 60 right out of 200 used shows 30.0%.
                        if (statisticsList.get(position - 1).getGrade_right_count() != 0 && statisticsList.get(position - 1).getGrade_use_count() != 0) {
                            gradeRightPreCent.setText(format.format(statisticsList.get(position - 1).getGrade_right_count() * 100.0 / statisticsList.get(position - 1).getGrade_use_count()) + "%");
                        }
                        else
                        {
                           gradeRightPreCent.setText("0%");
                        }
                    }
                }

                @Override
                protected int getLayoutId(int viewType) {
                    // viewType 0 gets the header layout and every other type the per-question
                    // layout.
                    int layoutId = R.layout.item_statistics_by_number;
                    switch (viewType) {
                        case 0:
                            layoutId = R.layout.item_daoxue_unfinish;
                            break;
                        default:
                            break;
                    }
                    return layoutId;
                }

                @Override
                public int getItemCount() {
                    // One extra row for the header, so an empty list still shows it.
                    return statisticsList.size() + 1;
                }

            };
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            layoutManager.setAutoMeasureEnabled(true);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Binds the options of one question, fixed by the index given at construction, straight from
     * the outer statisticsList.
     */
    private class QuestionOptionAdapter extends BaseAdapter {

        private int questionIndex;

        public QuestionOptionAdapter(int questionIndex) {
            this.questionIndex = questionIndex;
        }

        @Override
        protected void bindView(BaseViewHolder holder, int position) {
            TextView optionNumberTv = holder.getView(R.id.item_option_tv);
            LinearLayout optionNumberLt = holder.getView(R.id.item_statistics_by_number_rv_lt);
            TextView optionPeopleNumber = holder.getView(R.id.item_renshu);
            optionNumberTv.setText(statisticsList.get(questionIndex).getSelect().get(position).getOption());
            // An is_right of 0 takes the grey styling and any other value the highlighted one;
            // every branch sets all three colours because rows are recycled.
            if (statisticsList.get(questionIndex).getSelect().get(position).getIs_right() == 0) {
                optionNumberLt.setBackgroundColor(getResources().getColor(R.color._ededed));
                optionNumberTv.setTextColor(getResources().getColor(R.color._626262));
                optionPeopleNumber.setTextColor(getResources().getColor(R.color._626262));
            } else {
                optionNumberLt.setBackgroundColor(getResources().getColor(R.color._d6f6d7));
                optionNumberTv.setTextColor(getResources().getColor(R.color._53d548));
                optionPeopleNumber.setTextColor(getResources().getColor(R.color._53d548));
            }
            // Shows the class count and grade count of this option through countFormat.
            optionPeopleNumber.setText(String.format(countFormat, statisticsList.get(questionIndex).getSelect().get(position).getClass_count(), statisticsList.get(questionIndex).getSelect().get(position).getGrade_count()));
        }

        @Override
        protected int getLayoutId(int viewType) {
            return R.layout.item_statistics_number;
        }

        @Override
        public int getItemCount() {
            // Falls back to 2 when the options are null or empty, the number of entries the outer
            // bind adds for such questions.
            return statisticsList.get(questionIndex).getSelect() == null || statisticsList.get(questionIndex).getSelect().size() == 0 ? 2 : statisticsList.get(questionIndex).getSelect().size();
        }

    }
}
