/*
 * Lets the user rename a question type and plan how many new questions and sub-questions to add to
 * it, then returns the edited model to the caller. initData reads the serialized model and a total
 * count from the intent, derives a cap with calcMaxSelectCount, and then sets up the picker and
 * the list. Tapping the header row or a list row opens one shared OptionsPickerView, whose choices
 * showCountPicker rebuilds on every call. The picker callback either grows or shrinks
 * questionList, or stores a pending sub-question count on the tapped row. menuClick turns those
 * pending counts into real child questions before finishing with RESULT_OK.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.constant.OptionLabels;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.response.LianxiPublishQuestionModel;
import cn.alvarel.alvarel2bv3.utils.Logger;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;

import com.bigkoo.pickerview.OptionsPickerView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 练习试题发布次级问题设定
 */
@EActivity(R.layout.activity_change_question_title)
public class LianxiSetChildQuestionActivity extends BaseActivity {

    @ViewById(R.id.change_question_title_edit)
    EditText titleEdit;
    @ViewById(R.id.add_question_lt)
    RelativeLayout addQuestionLayout;
    @ViewById(R.id.add_question_count_tv)
    TextView addQuestionCountView;
    @ViewById(R.id.add_child_question_recyclerview)
    RecyclerView childQuestionRecyclerView;

    //数据模型
    private LianxiPublishQuestionModel model;
    /**
     * When the model already has a list, this is that very list, so edits here change the model
     * menuClick sends back; when it is null, a fresh list is used that the model does not hold.
     */
    private List<LianxiPublishQuestionModel.QuestionModel> questionList;

    private BaseAdapter adapter;

    //点击的列表位置
    private int selectQuestionPosition;
    //数量选择器
    private OptionsPickerView optionPicker;
    //是否是次级问题数量选择
    private boolean isChildSelectMode;
    //格式数据
    private String addQuestionFormat = "新增 %1$s题";
    //选择器数据
    ArrayList<String> optionItems = new ArrayList<>();
    //主选择器选择的数量
    private int selectQuestionCount = 0;
    //次级选择器选择的数量
    private int childSelectCount = 0;
    //上一次主选择器选择的数量
    private int lastSelectQuestionCount = 0;
    //原有试题个数
    private int baseQuestionCount = 0;
    //总数
    private int questionCount = 0;
    //最大选择量
    private int maxSelectQuestionCount = 0;
    //是否是第一次选择
    private boolean isFirstSelect = true;

    @AfterViews
    void initData() {
        setTitleText("修改");
        setMenuText("确定");
        model = (LianxiPublishQuestionModel) getIntent().getSerializableExtra("model");
        // Is -1 when the caller passed no total; calcMaxSelectCount then treats it like any total
        // of 100 or less.
        questionCount = getIntent().getIntExtra("question_count", -1);
        questionList = model.getQuestionList();
        if (questionList == null) {
            questionList = new ArrayList<>();
        }
        // Counts leaf questions: a question with no children adds 1, otherwise it adds its number
        // of children. For example, rows with 0, 3 and 2 children give 1+3+2=6.
        int count = 0;
        for (int i = 0; i < questionList.size(); i++) {
            if (questionList.get(i).getChild() == null || questionList.get(i).getChild().size() == 0) {
                count++;
            } else {
                count += questionList.get(i).getChild().size();
            }
        }

        //是否有最大选择数量
        maxSelectQuestionCount = calcMaxSelectCount(count);
        // Rows below this index existed on entry and rows past it came from the main picker; the
        // header label and the main-mode count in showCountPicker both rely on this split.
        baseQuestionCount = questionList.size();
        titleEdit.setText(model.getType_name());
        titleEdit.addTextChangedListener(new TitleLengthWatcher());
        initPicker();
        initAdapter();
    }

    /**
     * 根据试题总数计算这道主试题的最大新增试题数量
     */
    private int calcMaxSelectCount(int count) {
        // Stays -1 when no branch matches, for example a total of 80 with a count of 120.
        int maxSelectCount = -1;
        // Total 200 or count 100 gives 0. Total 120 with count 30: 120-30+100=190 fits in 200, so
        // the cap is 100. Total 150 with count 30: 220 exceeds 200, so the cap is 200-150+30=80.
        if (questionCount == 200 || count == 100) {
            maxSelectCount = 0;
        } else if (questionCount <= 100 && count < 100) {
            maxSelectCount = 100;
        } else if (questionCount > 100) {
            if (questionCount - count + 100 <= 200) {
                maxSelectCount = 100;
            } else if (questionCount - count + 100 > 200) {
                maxSelectCount = 200 - questionCount + count;
            }
        }

        return maxSelectCount;
    }

    @Click(R.id.add_question_lt)
    void onAddQuestionClick(View view) {
        switch (view.getId()) {
            case R.id.add_question_lt:
                isChildSelectMode = false;
                showCountPicker();
                break;
        }
    }

    @Override
    public void menuClick(View view) {
        if (TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
            ToastUtils.show(titleEdit, "题型名称不能为空");
        } else if (TextUtils.isEmpty(titleEdit.getText().toString())) {
            ToastUtils.show(titleEdit, "题型名称不能为空");
        } else {
            model.setType_name(titleEdit.getText().toString());
            // Each row's pending count becomes that many new children built with
            // createQuestion(true) and appended to the row's child list, which must be non-null.
            // The count is then reset to 0 so a later confirm does not apply it again.
            for (int i = 0; i < questionList.size(); i++) {
                for (int j = 0; j < questionList.get(i).getAddQuestionCount(); j++) {
                    LianxiPublishQuestionModel.QuestionModel child = createQuestion(true);
                    questionList.get(i).getChild().add(child);
                }
                questionList.get(i).setAddQuestionCount(0);
            }
            Intent intent = new Intent();
            intent.putExtra("model", model);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    //初始化数量选择器
    private void initPicker() {
        // One picker serves both modes; isChildSelectMode, set just before each show, decides
        // which branch of the callback runs.
        optionPicker = new OptionsPickerView<>(this);
        optionPicker.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                if (isChildSelectMode) {
                    // optionItems holds decimal strings counting up from "0", so the chosen index
                    // reads back as its number, for example index 5 gives "5".
                    childSelectCount = Integer.parseInt(optionItems.get(options1));
                    questionList.get(selectQuestionPosition).setAddQuestionCount(childSelectCount);
                    adapter.notifyDataSetChanged();
                } else {
                    Logger.debug("lastSelectQuestionCount = " + lastSelectQuestionCount);
                    // The previous choice is kept before it is overwritten, so adjustQuestionList
                    // only adds or removes the difference.
                    lastSelectQuestionCount = selectQuestionCount;
                    selectQuestionCount = Integer.parseInt(optionItems.get(options1));
                    adjustQuestionList(selectQuestionCount);
                }
            }
        });
    }

    /**
     * 调整主选择器确定后的试题列表
     */
    private void adjustQuestionList(int count) {
        // Previous 3 and new 1 removes the last two rows; previous 1 and new 4 appends three empty
        // rows.
        if (count < lastSelectQuestionCount) {
            for (int i = lastSelectQuestionCount; i > count; i--) {
                questionList.remove(questionList.size() - 1);
            }
        } else {
            for (int i = 0; i < count - lastSelectQuestionCount; i++) {
                addEmptyQuestion();
            }
        }
        adapter.notifyDataSetChanged();
        // Shows the rows added beyond those present on entry, for example 5 on entry and 8 now
        // gives "3题".
        addQuestionCountView.setText((questionList.size() - baseQuestionCount) + "题");
    }

    //增加一个空试题
    private void addEmptyQuestion() {
        LianxiPublishQuestionModel.QuestionModel question = createQuestion(false);
        questionList.add(question);
    }

    /**
     * 通过题型生成一个具体的Question对象
     */
    private LianxiPublishQuestionModel.QuestionModel createQuestion(boolean hasQuestionList) {
        // The answer options depend on the model's type_id: 1 gives four unanswered options
        // labelled from OptionLabels.LETTERS, 2 gives two, 3 and 4 give an empty list, and any
        // other id leaves the answer unset.
        LianxiPublishQuestionModel.QuestionModel questionModel = new LianxiPublishQuestionModel.QuestionModel();
        questionModel.setAddQuestionCount(0);
        questionModel.setIsChecked(false);
        questionModel.setIsShow(false);
        questionModel.setTitle("");
        questionModel.setWeike("");
        // Top-level rows get an empty child list, so showCountPicker's size checks and menuClick's
        // appends can work on them; children built with true keep whatever the constructor leaves.
        if (!hasQuestionList) {
            questionModel.setChild(new ArrayList<LianxiPublishQuestionModel.QuestionModel>());
        }
        switch (model.getType_id()) {
            case 1:
                List<LianxiPublishQuestionModel.AnswerModel> singleList = new ArrayList<LianxiPublishQuestionModel.AnswerModel>();
                for (int i = 0; i < 4; i++) {
                    LianxiPublishQuestionModel.AnswerModel singleModel = new LianxiPublishQuestionModel.AnswerModel();
                    singleModel.setIs_answer(0);
                    singleModel.setText(OptionLabels.LETTERS[i]);
                    singleList.add(singleModel);
                }
                questionModel.setAnswer(singleList);
                break;
            case 2:
                List<LianxiPublishQuestionModel.AnswerModel> mutList = new ArrayList<LianxiPublishQuestionModel.AnswerModel>();
                for (int i = 0; i < 2; i++) {
                    LianxiPublishQuestionModel.AnswerModel mutModel = new LianxiPublishQuestionModel.AnswerModel();
                    mutModel.setIs_answer(0);
                    if (i == 0) {
                        mutModel.setText("√");
                    } else {
                        mutModel.setText("X");
                    }
                    mutList.add(mutModel);
                }
                questionModel.setAnswer(mutList);
                break;
            case 3:
            case 4:
                questionModel.setAnswer(new ArrayList<LianxiPublishQuestionModel.AnswerModel>());
                break;
        }

        return questionModel;
    }

    //显示数量选择器
    private void showCountPicker() {
        optionItems.clear();
        // Counts the slots already used. A row with no children and nothing pending uses 1; any
        // other row uses its children plus its pending count. Child mode scans every row, while
        // main mode scans only the rows present on entry.
        int addHeSelectCount = 0;
        if (isChildSelectMode) {
            //已有的次级问题
            for (int i = 0; i < questionList.size(); i++) {
                if (questionList.get(i).getChild().size() == 0
                        && questionList.get(i).getAddQuestionCount() == 0) {
                    addHeSelectCount++;
                } else {
                    addHeSelectCount += questionList.get(i).getChild().size()
                            + questionList.get(i).getAddQuestionCount();
                }
            }
        } else {
            for (int i = 0; i < baseQuestionCount; i++) {
                if (questionList.get(i).getChild().size() == 0
                        && questionList.get(i).getAddQuestionCount() == 0) {
                    addHeSelectCount++;
                } else {
                    addHeSelectCount += questionList.get(i).getChild().size()
                            + questionList.get(i).getAddQuestionCount();
                }
            }
        }
        //已有的次级问题+刚刚选择的次级
        //总最大-已有的次级-1次级点击位置就是当前最大支持选择的数量
        if (selectQuestionPosition < questionList.size() && !isFirstSelect) {
            if (questionList.get(selectQuestionPosition).getAddQuestionCount() == 0) {
                addHeSelectCount--;
            } else {
                addHeSelectCount -= questionList.get(selectQuestionPosition).getAddQuestionCount();
            }
        }
        Logger.debug("count = " + addHeSelectCount);

        Logger.debug("maxSelectQuestionCount = " + maxSelectQuestionCount
                + " selectQuestionPosition = " + selectQuestionPosition);

        if (isChildSelectMode) {
            if (maxSelectQuestionCount == 0) {
                // With no room left, a row that already has children may only pick 0, while a
                // childless row may also pick 1.
                if (questionList.get(selectQuestionPosition).getChild() != null
                        && questionList.get(selectQuestionPosition).getChild().size() > 0) {
                    optionItems.add("0");
                } else {
                    optionItems.add("0");
                    optionItems.add("1");
                }
            } else {
                if (isFirstSelect) {
                    // The first pick allows one more than the remaining room; later picks allow
                    // exactly the remaining room, for example a cap of 100 with 30 used gives
                    // 0..70.
                    for (int i = 0; i <= maxSelectQuestionCount - addHeSelectCount + 1; i++) {
                        optionItems.add(String.valueOf(i));
                    }
                } else {
                    for (int i = 0; i <= maxSelectQuestionCount - addHeSelectCount; i++) {
                        optionItems.add(String.valueOf(i));
                    }
                }
            }
        } else {
            if (maxSelectQuestionCount == 0) {
                optionItems.add("0");
            } else {
                if (isFirstSelect) {
                    // The first pick includes the remaining room as its upper bound and later
                    // picks stop one short of it, for example a cap of 100 with 40 used gives
                    // 0..60, then 0..59.
                    for (int i = 0; i <= maxSelectQuestionCount - addHeSelectCount; i++) {
                        optionItems.add(String.valueOf(i));
                    }
                } else {
                    for (int i = 0; i < maxSelectQuestionCount - addHeSelectCount; i++) {
                        optionItems.add(String.valueOf(i));
                    }
                }
            }
        }


        Logger.debug("optionItems size = " + optionItems.size());

        optionPicker.setPicker(optionItems);
        // Lists with fewer than seven items scroll without wrapping; longer lists wrap around.
        if (optionItems.size() < 7) {
            optionPicker.setCyclic(false);
        } else {
            optionPicker.setCyclic(true);
        }
        optionPicker.show();
        // Cleared after the first show of either mode, so the different bounds above apply only to
        // that first call.
        isFirstSelect = false;

    }

    //设置次级列表适配器
    void initAdapter() {
        if (adapter == null) {
            // Rows mirror questionList, each showing a 1-based number and the row's pending
            // sub-question count; tapping a row switches the picker to child mode for that row.
            adapter = new BaseAdapter() {
                @Override
                protected void bindView(BaseViewHolder holder, int position) {
                    TextView number = holder.getView(R.id.question_number_tv);
                    TextView count = holder.getView(R.id.question_count_tv);

                    number.setText(position + 1 + ".");
                    count.setText(String.format(addQuestionFormat, questionList.get(position).getAddQuestionCount()));
                }

                @Override
                protected int getLayoutId(int position) {
                    return R.layout.item_add_child_question;
                }

                @Override
                public int getItemCount() {
                    return questionList.size();
                }
            };
            LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            manager.setAutoMeasureEnabled(true);
            childQuestionRecyclerView.setLayoutManager(manager);
            childQuestionRecyclerView.setHasFixedSize(true);
            childQuestionRecyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    selectQuestionPosition = position;
                    isChildSelectMode = true;
                    showCountPicker();
                }
            });
        } else {
            // Later calls only refresh the existing adapter.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Keeps the title within 15 characters. The sequence passed to beforeTextChanged is checked
     * after each edit; if it is too long, a toast is shown, the character before the cursor is
     * deleted, and the text and cursor are then put back on the field.
     */
    private class TitleLengthWatcher implements TextWatcher {
        private CharSequence previousText;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            previousText = charSequence;
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (previousText.length() > 15) {
                ToastUtils.show(titleEdit, "你输入的字数超过了15个限制");
                editable.delete(titleEdit.getSelectionStart() - 1, titleEdit.getSelectionEnd());
                int selection = titleEdit.getSelectionStart();
                titleEdit.setText(editable);
                titleEdit.setSelection(selection);
            }
        }
    }

}
