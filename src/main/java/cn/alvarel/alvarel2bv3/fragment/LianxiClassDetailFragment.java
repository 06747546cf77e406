/*
 * In onActivityCreated it reads its ids and power from the arguments, registers on the default
 * EventBus and requests exercise/question_info_v3_1. On success it flattens the question types
 * into rows and a picture list, shows them through one adapter whose position 0 is the header, and
 * pushes one answer text per type id to the host activity. info, rows and pictures are shared by
 * the adapter, the click handlers and openStem; only buildRows rebuilds rows and pictures, and it
 * runs before setupAdapter refreshes the list. A recording-done event repeats the same request,
 * which rebuilds everything from the new response.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.LianxiClassDetailActivity;
import cn.alvarel.alvarel2bv3.activity.WeiKePlayActivity_;
import cn.alvarel.alvarel2bv3.activity.WeiKeStemActivity_;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.photopick.PhotoPagerActivity_;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.LianxiPublishQuestionModel;
import cn.alvarel.alvarel2bv3.response.LianxiQuestionInfoModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.ActionSheet;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 详情 page of LianxiClassDetailActivity: the exercise's description and question images, then its
 * questions one row each (number, stem, whether a 微课 is recorded). It hands the standard answers to
 * the 答案 page (LianxiClassDetailActivity.updateAnswer). A tap on a question plays its 微课
 * (WeiKePlayActivity); a teacher with power over the class can record it: the stem goes into
 * stemHtml and WeiKeStemActivity shows it.
 */
public class LianxiClassDetailFragment extends BaseFragment {

    /** The stem of the question being recorded, read by WeiKeStemActivity. */
    public static String stemHtml;

    /** Event the recording screens post when a recording is done (it also closes WeiKeStemActivity). */
    private static final int EVENT_RECORD_DONE = 100000;

    /**
     * Found by id in onCreateView, not injected; onFail, onNoData and receiverEventBus test
     * stateView for null before using it.
     */
    private MultiStateView stateView;
    private RecyclerView recyclerView;

    private String exerciseId;
    private String classId;
    private String courseId;
    /**
     * 0 means the user may only play recorded 微课; any other value also offers recording
     * (bindQuestion, onQuestionClick).
     */
    private int power;

    /**
     * Null until the first onSuccess; buildRows, sendAnswers and bindHeader read it without a
     * check, so they run only after it is set.
     */
    private LianxiQuestionInfoModel info;
    /**
     * Trimmed, non-blank picture URLs; shown in the header grid and used as the stem of a question
     * without a title.
     */
    private List<String> pictures = new ArrayList<>();
    /**
     * Adapter position p > 0 maps to rows.get(p - 1) because position 0 is the header.
     */
    private List<QuestionRow> rows = new ArrayList<>();
    private BaseAdapter adapter;

    /** One question (or child question) as a row: its number ("3" or "3.1"), type and question. */
    private static class QuestionRow {
        String number;
        String typeName;
        LianxiPublishQuestionModel.QuestionModel question;
    }

    /**
     * The bundle keys must match the ones read in onActivityCreated.
     */
    public static LianxiClassDetailFragment newInstance(String exerciseId, String classId, String courseId, int power) {
        Bundle bundle = new Bundle();
        bundle.putString("exercise_id", exerciseId);
        bundle.putString("class_id", classId);
        bundle.putString("course_id", courseId);
        bundle.putInt("power", power);
        LianxiClassDetailFragment fragment = new LianxiClassDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot false: the fragment manager adds the returned view to the container.
        View view = inflater.inflate(R.layout.fragment_lianxi_class_detail, container, false);
        stateView = (MultiStateView) view.findViewById(R.id.lianxi_class_detail_mv);
        recyclerView = (RecyclerView) view.findViewById(R.id.lianxi_class_detail_rv);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment needs the arguments that newInstance sets; getInt gives 0 when power is
        // absent, which is the play-only mode.
        exerciseId = getArguments().getString("exercise_id");
        classId = getArguments().getString("class_id");
        courseId = getArguments().getString("course_id");
        power = getArguments().getInt("power");
        // The check prevents a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        bindErrorView(stateView);
        bindEmptyView(stateView);
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        loadData();
    }

    @Override
    public void loadData() {
        super.loadData();
        ApiRequest.buildQueryRequest(getActivity(), "", "exercise/question_info_v3_1")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("exercise_id", exerciseId)
                .build()
                .execute(new NormalCallBack<BaseModel<LianxiQuestionInfoModel>>() {
                    @Override
                    public void onSuccess(BaseModel<LianxiQuestionInfoModel> result) {
                        // A detached fragment or a response without data returns here and leaves
                        // the state view unchanged.
                        if (getActivity() == null || result.getData() == null) {
                            return;
                        }
                        // The order matters: buildRows fills rows and pictures before setupAdapter
                        // counts and binds them, and sendAnswers reads the same info.
                        info = result.getData();
                        buildRows();
                        stateView.setViewState(MultiStateView.ViewState.CONTENT);
                        setupAdapter();
                        sendAnswers();
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        // Any failure shows the error state; onNoData shows the empty state
                        // instead.
                        if (stateView != null) {
                            stateView.setViewState(MultiStateView.ViewState.ERROR);
                        }
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        if (stateView != null) {
                            stateView.setViewState(MultiStateView.ViewState.EMPTY);
                        }
                    }
                });
    }

    /**
     * Questions are numbered from 1 across all types; a question with children shows its children,
     * numbered "n.1", "n.2", … as in LianxiSetQuestionTypeAdapter.
     */
    private void buildRows() {
        pictures.clear();
        if (!TextUtils.isEmpty(info.getPicture())) {
            // For example, "a.jpg, ,b.jpg" gives [a.jpg, b.jpg]: each piece is trimmed and blank
            // ones are dropped.
            String[] urls = info.getPicture().split(",");
            for (int i = 0; i < urls.length; i++) {
                if (!TextUtils.isEmpty(urls[i].trim())) {
                    pictures.add(urls[i].trim());
                }
            }
        }
        rows.clear();
        // number counts top-level questions across all types and is not reset per type; a type
        // with 2 questions followed by one whose first question has 2 children gives 1, 2, 3.1,
        // 3.2.
        int number = 0;
        List<LianxiQuestionInfoModel.QuestionTypeEntity> types = questionTypes();
        for (int i = 0; i < types.size(); i++) {
            List<LianxiPublishQuestionModel.QuestionModel> questions = types.get(i).getList();
            // A type without a list adds no rows and does not advance number.
            if (questions == null) {
                continue;
            }
            for (int j = 0; j < questions.size(); j++) {
                number++;
                LianxiPublishQuestionModel.QuestionModel question = questions.get(j);
                // Only leaf questions become rows; a parent with children gets no row of its own.
                if (question.getChild() == null || question.getChild().size() == 0) {
                    rows.add(createRow(String.valueOf(number), types.get(i).getType_name(), question));
                } else {
                    for (int k = 0; k < question.getChild().size(); k++) {
                        rows.add(createRow(number + "." + (k + 1), types.get(i).getType_name(), question.getChild().get(k)));
                    }
                }
            }
        }
    }

    private List<LianxiQuestionInfoModel.QuestionTypeEntity> questionTypes() {
        // A null question list counts as no types, so the loops and the item count still work.
        return info.getQuestion() == null ? new ArrayList<LianxiQuestionInfoModel.QuestionTypeEntity>() : info.getQuestion();
    }

    private QuestionRow createRow(String number, String typeName, LianxiPublishQuestionModel.QuestionModel question) {
        QuestionRow row = new QuestionRow();
        row.number = number;
        row.typeName = typeName;
        row.question = question;
        return row;
    }

    /**
     * The answers of each type as one text, "一、选择题" then "1. A,C  2. √ …"; types with the same
     * type id are joined. Choice answers are the options marked is_answer 1, true/false answers the
     * marked one of √ and X; free-answer types have no standard answer.
     */
    private void sendAnswers() {
        Map<Integer, StringBuilder> texts = new LinkedHashMap<>();
        int number = 0;
        List<LianxiQuestionInfoModel.QuestionTypeEntity> types = questionTypes();
        for (int i = 0; i < types.size(); i++) {
            LianxiQuestionInfoModel.QuestionTypeEntity type = types.get(i);
            // Builders are keyed by type id in first-seen order; a repeated id appends to the
            // earlier text after a blank line instead of adding an entry.
            StringBuilder text = texts.get(type.getType_id());
            if (text == null) {
                text = new StringBuilder();
                texts.put(type.getType_id(), text);
            } else {
                text.append("\n\n");
            }
            // The heading uses the type's own number when it is positive and otherwise its 1-based
            // position, so the third type without a number passes 3 to Utils.toChineseNumber.
            text.append(Utils.toChineseNumber(type.getNumber() > 0 ? type.getNumber() : i + 1)).append("、").append(type.getType_name()).append("\n");
            List<LianxiPublishQuestionModel.QuestionModel> questions = type.getList() == null
                    ? new ArrayList<LianxiPublishQuestionModel.QuestionModel>() : type.getList();
            for (int j = 0; j < questions.size(); j++) {
                // number advances exactly as in buildRows, so the answer numbers match the row
                // numbers on this page.
                number++;
                LianxiPublishQuestionModel.QuestionModel question = questions.get(j);
                if (question.getChild() == null || question.getChild().size() == 0) {
                    // Each answer ends with two spaces; the trim before updateAnswer removes the
                    // trailing ones.
                    text.append(number).append(". ").append(answerOf(type.getType_id(), question)).append("  ");
                } else {
                    for (int k = 0; k < question.getChild().size(); k++) {
                        text.append(number).append(".").append(k + 1).append(". ")
                                .append(answerOf(type.getType_id(), question.getChild().get(k))).append("  ");
                    }
                }
            }
        }
        // Texts are built for any host, but only LianxiClassDetailActivity receives them.
        if (!(getActivity() instanceof LianxiClassDetailActivity)) {
            return;
        }
        // One updateAnswer call per distinct type id, in the order the ids first appeared.
        for (Map.Entry<Integer, StringBuilder> entry : texts.entrySet()) {
            ((LianxiClassDetailActivity) getActivity()).updateAnswer(entry.getKey(), entry.getValue().toString().trim());
        }
    }

    private String answerOf(int typeId, LianxiPublishQuestionModel.QuestionModel question) {
        // Only type ids 1 and 2 read options; a null option list also gives 无标准答案.
        if ((typeId != 1 && typeId != 2) || question.getAnswer() == null) {
            return "无标准答案";
        }
        StringBuilder answer = new StringBuilder();
        for (int i = 0; i < question.getAnswer().size(); i++) {
            // Marked options are joined by commas in list order: options A(1), B(0), C(1) give
            // "A,C"; if none is marked the result is 未设置.
            if (question.getAnswer().get(i).getIs_answer() == 1) {
                if (answer.length() > 0) {
                    answer.append(",");
                }
                answer.append(question.getAnswer().get(i).getText());
            }
        }
        return answer.length() == 0 ? "未设置" : answer.toString();
    }

    private void setupAdapter() {
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                protected int getLayoutId(int position) {
                    // The argument is used as a position: 0 selects the header layout and every
                    // other value a question row.
                    return position == 0 ? R.layout.item_lianxi_class_detail_head : R.layout.item_lianxi_class_detail_question;
                }

                @Override
                protected void bindView(BaseViewHolder holder, int position) {
                    if (position == 0) {
                        bindHeader(holder);
                    } else {
                        bindQuestion(holder, rows.get(position - 1));
                    }
                }

                @Override
                public int getItemCount() {
                    // One extra item for the header, so the description still shows when there are
                    // no question rows.
                    return rows.size() + 1;
                }
            };
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Taps on the header are ignored.
                    if (position > 0) {
                        onQuestionClick(rows.get(position - 1));
                    }
                }
            });
            // The layout manager and adapter are set once; later loads only notify, because rows
            // is refilled in place.
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void bindHeader(BaseViewHolder holder) {
        TextView contentView = holder.getView(R.id.lianxi_class_detail_content);
        // A blank content field shows 暂无练习说明.
        contentView.setText(TextUtils.isEmpty(info.getContent()) ? "暂无练习说明" : info.getContent());
        RecyclerView imagesView = holder.getView(R.id.lianxi_class_detail_imgs);
        // With no pictures the grid is hidden and no image adapter is created.
        if (pictures.isEmpty()) {
            imagesView.setVisibility(View.GONE);
            return;
        }
        imagesView.setVisibility(View.VISIBLE);
        // A new image adapter is made on each header bind; it reads pictures directly, so it shows
        // the list as it is at bind time.
        BaseAdapter imageAdapter = new BaseAdapter() {
            @Override
            protected int getLayoutId(int viewType) {
                return R.layout.item_lianxi_piyue_ans_imgs;
            }

            @Override
            protected void bindView(BaseViewHolder imageHolder, int position) {
                SimpleDraweeView draweeView = imageHolder.getView(R.id.item_lianxi_piyue_img);
                draweeView.setImageURI(Utils.parseUri(Utils.getImageUrl(getActivity(), pictures.get(position))));
            }

            @Override
            public int getItemCount() {
                return pictures.size();
            }
        };
        imageAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The copy into an ArrayList lets the list pass as a Serializable extra; position
                // is the tapped image.
                PhotoPagerActivity_.intentBuilder(LianxiClassDetailFragment.this)
                        .extra("files", (Serializable) new ArrayList<String>(pictures))
                        .extra("position", position)
                        .start();
            }
        });
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        // Auto-measure lets the nested three-column grid take its height from its rows inside the
        // outer list.
        layoutManager.setAutoMeasureEnabled(true);
        imagesView.setLayoutManager(layoutManager);
        imagesView.setAdapter(imageAdapter);
    }

    private void bindQuestion(BaseViewHolder holder, QuestionRow row) {
        ((TextView) holder.getView(R.id.item_lianxi_question_number)).setText(row.number + ". " + row.typeName);
        String stem = row.question.getTitle();
        ((TextView) holder.getView(R.id.item_lianxi_question_stem)).setText(
                TextUtils.isEmpty(stem) ? "见题目图片" : Html.fromHtml(stem).toString().trim());
        TextView weikeView = holder.getView(R.id.item_lianxi_question_weike);
        // A recorded 微课 is labelled for every user; the record hint shows only when power is
        // non-zero.
        if (!TextUtils.isEmpty(row.question.getWeike())) {
            weikeView.setText("已录微课");
        } else if (power != 0) {
            weikeView.setText("录微课");
        } else {
            weikeView.setText("");
        }
    }

    /**
     * A recorded 微课 plays (WeiKePlayActivity). Only a teacher with power over the class records:
     * from_type 2 records with the pen (BLECoreVideoRecordActivity), 1 without it
     * (BLERecordWithoutPenActivity).
     */
    private void onQuestionClick(final QuestionRow row) {
        final boolean recorded = !TextUtils.isEmpty(row.question.getWeike());
        // Without power a tap only plays, and does nothing when no 微课 is recorded.
        if (power == 0) {
            if (recorded) {
                playWeike(row);
            }
            return;
        }
        String[] items = recorded ? new String[]{"播放微课", "智能笔录制微课", "录制微课"}
                : new String[]{"智能笔录制微课", "录制微课"};
        ActionSheet.create(getActivity(), getFragmentManager())
                .setCancelButtonTitle(getString(R.string.cancel))
                .addItems(items)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onSheetDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }

                    @Override
                    public void onSheetItemSelected(ActionSheet actionSheet, int index) {
                        // Subtracting one when 播放微课 leads the list maps the recording choices to
                        // the same indices in both lists: recorded index 1 → 0 → from_type 2,
                        // index 2 → 1 → from_type 1, and index 0 → -1 plays.
                        int recordIndex = recorded ? index - 1 : index;
                        if (recordIndex < 0) {
                            playWeike(row);
                        } else {
                            openStem(row, recordIndex == 0 ? 2 : 1);
                        }
                    }
                }).show();
    }

    private void playWeike(QuestionRow row) {
        // The title carries the row number, e.g. 第3.1题微课.
        WeiKePlayActivity_.intent(this)
                .extra("url", row.question.getWeike())
                .extra("title", "第" + row.number + "题微课")
                .start();
    }

    /** The stem is the question's own text, or the exercise's question images when it has none. */
    private void openStem(QuestionRow row, int fromType) {
        if (!TextUtils.isEmpty(row.question.getTitle())) {
            // stemHtml is static, so it holds only the stem opened last, which is the one
            // WeiKeStemActivity reads.
            stemHtml = row.question.getTitle();
        } else {
            // Fallback, e.g. <p>第2题</p> followed by one img tag for each picture URL resolved by
            // Utils.getImageUrl.
            StringBuilder html = new StringBuilder("<p>第" + row.number + "题</p>");
            for (int i = 0; i < pictures.size(); i++) {
                html.append("<img src=\"").append(Utils.getImageUrl(getActivity(), pictures.get(i))).append("\"/>");
            }
            stemHtml = html.toString();
        }
        // Each open gets a new uuid from Utils.generateUuid; from_type is the 2 or 1 chosen in
        // onQuestionClick.
        WeiKeStemActivity_.intent(this)
                .extra("exercise_id", exerciseId)
                .extra("number", row.number)
                .extra("class_id", classId)
                .extra("title", "第" + row.number + "题")
                .extra("course_id", courseId)
                .extra("knowledge", row.question.getKnowledge())
                .extra("from_type", fromType)
                .extra("uuid", Utils.generateUuid())
                .start();
    }

    /** A finished recording gives the question its 微课: load the questions again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage message) {
        // Other event codes are ignored; the stateView check skips the reload when no view was
        // ever created.
        if (message.getCode() == EVENT_RECORD_DONE && stateView != null) {
            loadData();
        }
    }

    @Override
    public void onDestroyView() {
        // This pairs with the registration in onActivityCreated, so no reload event arrives while
        // there is no view; the adapter is dropped so the next view gets a new one.
        EventBus.getDefault().unregister(this);
        adapter = null;
        super.onDestroyView();
    }
}
