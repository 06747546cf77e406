/*
 * Loads one student's answers to a guiding lesson, question by question, and lists them. initViews
 * reads the student entity and the ids from the intent, fills the title and header from the
 * entity, sets LOADING and calls loadData; the screen has no refresh control. loadData refills
 * answers in place, and showList creates the adapter on its first call and afterwards only
 * notifies it. showAnswer formats both the student's answer and the right answer according to the
 * question type.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.DaoxueStuDajuanModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.UnfinishStuResponse;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 学生答卷: one student's answers to a guiding lesson set to the class (extras "model", the
 * student's UnfinishStuResponse.ListEntity; "course_id" = curricula id; "class_id"; "is_toa"),
 * question by question, each with the right answer and whether the student got it right.
 */
@EActivity(R.layout.activity_daoxue_stu_dajuan)
public class DaoxueStuDajuanActivity extends BaseActivity {

    @ViewById(R.id.daoxue_stu_dajuan_info)
    TextView infoView;

    @ViewById(R.id.daoxue_stu_dajuan_mv)
    MultiStateView stateView;

    @ViewById(R.id.daoxue_stu_dajuan_rv)
    RecyclerView recyclerView;

    /**
     * Null when the "model" extra is absent; the code then uses a generic title, leaves the info
     * line unset and sends an empty student_id.
     */
    private UnfinishStuResponse.ListEntity student;
    private String courseId;
    private String classId;
    private String isToa;

    /**
     * The only list the adapter reads; it is refilled in place so the adapter built in showList
     * stays valid.
     */
    private List<DaoxueStuDajuanModel.ListEntity> answers = new ArrayList<>();
    private BaseAdapter adapter;

    @AfterViews
    void initViews() {
        student = (UnfinishStuResponse.ListEntity) getIntent().getSerializableExtra("model");
        courseId = getIntent().getStringExtra("course_id");
        classId = getIntent().getStringExtra("class_id");
        isToa = getIntent().getStringExtra("is_toa");

        setTitleText(student == null ? "学生答卷" : student.getStudent_name());
        if (student != null) {
            // With a right count of 7 the header reads "提交时间: <post time>    答对: 7题".
            infoView.setText("提交时间: " + student.getPost_time() + "    答对: " + student.getRight_count() + "题");
        }
        bindErrorView(stateView);
        bindEmptyView(stateView);
        // LOADING is set by hand because, without a refresh layout, nothing else shows progress
        // while the request runs.
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        loadData();
    }

    @Override
    public void loadData() {
        // The "course_id" extra is sent as curricula_id, matching how the list screen passes a
        // lesson's id.
        ApiRequest.newRequest(this, "13/", "guiding_new/guiding/statistics/student")
                .addHeader("k12av", "1.1")
                .addParams("curricula_id", courseId)
                .addParams("class_id", classId)
                .addParams("student_id", student == null ? "" : student.getStudent_id())
                .addParams("is_toa", isToa)
                .build()
                .execute(new NormalCallBack<BaseModel<DaoxueStuDajuanModel>>() {
                    @Override
                    public void onSuccess(BaseModel<DaoxueStuDajuanModel> data) {
                        // Clearing first means a null data or list leaves zero rows, so the state
                        // becomes EMPTY instead of keeping the old answers.
                        answers.clear();
                        if (data.getData() != null && data.getData().getList() != null) {
                            answers.addAll(data.getData().getList());
                        }
                        if (answers.isEmpty()) {
                            stateView.setViewState(MultiStateView.ViewState.EMPTY);
                        } else {
                            stateView.setViewState(MultiStateView.ViewState.CONTENT);
                        }
                        showList();
                    }

                    @Override
                    public void onFail(ws_ret data) {
                        // On failure, answers keep their previous contents; only the state
                        // switches to ERROR and the server's message is shown.
                        stateView.setViewState(MultiStateView.ViewState.ERROR);
                        showMessage(recyclerView, data.getMsg());
                    }

                    @Override
                    public void onNoData(ws_ret data) {
                        // Here onNoData only switches to EMPTY; answers and the adapter are left
                        // as they were.
                        stateView.setViewState(MultiStateView.ViewState.EMPTY);
                    }
                });
    }

    private void showList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            return;
        }
        adapter = new BaseAdapter() {
            @Override
            protected int getLayoutId(int viewType) {
                return R.layout.item_daoxue_stu_dajuan;
            }

            @Override
            protected void bindView(BaseViewHolder holder, int position) {
                DaoxueStuDajuanModel.ListEntity answer = answers.get(position);
                TextView numberView = holder.getView(R.id.item_daoxue_stu_dajuan_number);
                TextView answerView = holder.getView(R.id.item_daoxue_stu_dajuan_answer);
                TextView resultView = holder.getView(R.id.item_daoxue_stu_dajuan_result);
                // Question number 3 is shown as "第3题".
                numberView.setText("第" + answer.getNumber() + "题");
                // The student's answer and the right answer go through showAnswer with the same
                // type, so a true/false question shows marks on both sides.
                answerView.setText("作答: " + showAnswer(answer.getType(), answer.getAnswer())
                        + "    答案: " + showAnswer(answer.getType(), answer.getRight_answer()));
                // is_right 1 shows a green √; any other value, including 0, shows a red ×.
                resultView.setText(answer.getIs_right() == 1 ? "√" : "×");
                resultView.setTextColor(getResources().getColor(answer.getIs_right() == 1
                        ? R.color.lianxi_light_green : R.color.widgets_red));
            }

            @Override
            public int getItemCount() {
                return answers.size();
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    /** A true/false answer shows as √ or × ("0" = ×), as the lesson detail shows it; no answer as "未作答". */
    private String showAnswer(int type, String answer) {
        // The empty check comes first: an unanswered true/false question would otherwise fall into
        // the type-2 branch and show √, since an empty string is not "0".
        if (TextUtils.isEmpty(answer)) {
            return "未作答";
        }
        // For type 2, "0" becomes × and any other non-empty value, such as "1", becomes √.
        if (type == 2) {
            return "0".equals(answer) ? "×" : "√";
        }
        // Answers to any other type are shown exactly as received.
        return answer;
    }
}
