/*
 * Shows one question's S-P analysis by sending two requests at once and letting each fill its own
 * views. The analysis request fetches every question of the lesson and keeps the entry whose uuid
 * matches, writing area and counts. The question request fetches that uuid's details and is the
 * only thing that moves the state view out of LOADING, to CONTENT, EMPTY or ERROR. The two write
 * to separate views, so they may finish in either order. lessonId and uuid are read from the
 * intent in initViews before loadData runs.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.jiang.com.library.ws_ret;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.DaoxueDetailDetailsModel;
import cn.alvarel.alvarel2bv3.response.KetangStuModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.HtmlWrapWebView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import java.text.DecimalFormat;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * S-P问题分析 of one question of a lesson (extras "lesson_id", the question's "uuid", "title"):
 * the question's S-P area and its right, wrong and unanswered counts, then the question itself
 * (stem, answer, analysis).
 */
@EActivity(R.layout.activity_ke_tang_det)
public class KeTangDetActivity extends BaseActivity {

    @ViewById(R.id.ke_tang_det_mv)
    MultiStateView stateView;

    @ViewById(R.id.ke_tang_det_area_tv)
    TextView areaView;

    @ViewById(R.id.ke_tang_det_count_tv)
    TextView countView;

    @ViewById(R.id.ke_tang_det_stem_wv)
    HtmlWrapWebView stemView;

    @ViewById(R.id.ke_tang_det_answer_tv)
    TextView answerView;

    @ViewById(R.id.ke_tang_det_parse_wv)
    HtmlWrapWebView parseView;

    /**
     * Read once from the intent; selects the lesson for the analysis request.
     */
    private String lessonId;
    /**
     * The question's key: matched against each analysis entry and sent as the only value of the
     * details request's uuids parameter.
     */
    private String uuid;

    /** The "#" pattern prints the rate without decimals, as the lesson's statistics list does. */
    private DecimalFormat df = new DecimalFormat("#");

    @AfterViews
    void initViews() {
        lessonId = getIntent().getStringExtra("lesson_id");
        uuid = getIntent().getStringExtra("uuid");
        setTitleText(getIntent().getStringExtra("title"));
        bindErrorView(stateView);
        bindEmptyView(stateView);
        // LOADING is set before either request starts, so the page stays in that state until the
        // question request answers.
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        loadData();
    }

    @Override
    public void loadData() {
        // Both requests start here and neither waits on the other, so a failed analysis request
        // does not stop the question from showing.
        loadAnalysis();
        loadQuestion();
    }

    private void loadAnalysis() {
        ApiRequest.create(this, "", "lesson_new/sp_question_analysis")
                .addHeader("k12av", "1.1")
                .addParams("lesson_id", lessonId)
                .build()
                .execute(new NormalCallBack<BaseModel<KetangStuModel>>() {
                    @Override
                    public void onSuccess(BaseModel<KetangStuModel> data) {
                        // With no data or no question list the method returns quietly and the area
                        // and count views are left untouched.
                        if (data.getData() == null || data.getData().getQuestions() == null) {
                            return;
                        }
                        // Takes the first entry whose uuid equals this page's; a null uuid or no
                        // match leaves the views untouched.
                        for (KetangStuModel.QuestionsEntity question : data.getData().getQuestions()) {
                            if (uuid != null && uuid.equals(question.getUuid())) {
                                showAnalysis(question);
                                return;
                            }
                        }
                    }

                    @Override
                    public void onFail(ws_ret data) {
                        // Only a message is shown here; the state view is left to the question
                        // request.
                        showMessage(countView, data.getMsg());
                    }
                });
    }

    private void showAnalysis(KetangStuModel.QuestionsEntity question) {
        int right = question.getRight_count();
        int error = question.getError_count();
        areaView.setText(question.getCpj_area_name());
        // The rate counts only answered students, because unanswered ones are left out of the
        // denominator. With 3 right and 1 wrong, 300.0 / 4 = 75.0 prints "75"; with 2 right and 1
        // wrong, 66.67 prints "67". A zero total prints "0" instead of dividing by zero.
        String rate = right + error == 0 ? "0" : df.format(right * 100.0 / (right + error));
        countView.setText("答对 " + right + " 人,答错 " + error + " 人,未作答 " + question.getWaiver_count()
                + " 人,正确率 " + rate + "%");
    }

    private void loadQuestion() {
        ApiRequest.create(this, "", "question/public/question_details")
                .addHeader("k12av", "1.1")
                .addParams("uuids", uuid)
                .build()
                .execute(new NormalCallBack<BaseModel<DaoxueDetailDetailsModel>>() {
                    @Override
                    public void onSuccess(BaseModel<DaoxueDetailDetailsModel> data) {
                        // A missing or empty list shows EMPTY; otherwise only the first entry is
                        // used, since just one uuid was asked for.
                        if (data.getData() == null || data.getData().getList() == null
                                || data.getData().getList().isEmpty()) {
                            stateView.setViewState(MultiStateView.ViewState.EMPTY);
                            return;
                        }
                        stateView.setViewState(MultiStateView.ViewState.CONTENT);
                        showQuestion(data.getData().getList().get(0));
                    }

                    @Override
                    public void onFail(ws_ret data) {
                        stateView.setViewState(MultiStateView.ViewState.ERROR);
                    }

                    @Override
                    public void onNoData(ws_ret data) {
                        stateView.setViewState(MultiStateView.ViewState.EMPTY);
                    }
                });
    }

    /**
     * The stem is the title, or the image that title_key names; type 1 (choice) and 2
     * (true/false, "0" = ×) show their answer.
     */
    private void showQuestion(DaoxueDetailDetailsModel.ListEntity question) {
        String stem = question.getTitle();
        String key = question.getTitle_key();
        // An image is used only when the title text is empty and title_key ends in .jpg, .png or
        // .jpeg.
        if (TextUtils.isEmpty(stem) && !TextUtils.isEmpty(key)
                && (key.endsWith(".jpg") || key.endsWith(".png") || key.endsWith(".jpeg"))) {
            // A key starting with http is used as it is; any other key is appended to the default
            // base URL, so "q/1.png" becomes that base URL followed by "q/1.png".
            String url = key.startsWith("http") ? key : Utils.getDefaultBaseUrl(this) + key;
            stem = "<img src=\"" + url + "\" style=\"max-width:100%\">";
        }
        stemView.setHtml(TextUtils.isEmpty(stem) ? "暂无题干" : stem);

        String answer = question.getAnswer();
        if (question.getType() == 2) {
            // Any value other than "0" becomes √, so a type 2 question always shows its answer
            // line.
            answer = "0".equals(answer) ? "×" : "√";
        }
        // Other types, and choice questions with an empty answer, hide the answer line.
        if ((question.getType() == 1 || question.getType() == 2) && !TextUtils.isEmpty(answer)) {
            answerView.setText("答案: " + answer);
            answerView.setVisibility(View.VISIBLE);
        } else {
            answerView.setVisibility(View.GONE);
        }
        // An empty analysis shows "略".
        parseView.setHtml(TextUtils.isEmpty(question.getParse()) ? "略" : question.getParse());
    }
}
