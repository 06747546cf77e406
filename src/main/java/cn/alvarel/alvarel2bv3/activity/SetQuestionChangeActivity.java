/*
 * Lets the user rename a question type and add new questions to it, editing the
 * QuestionAnswerModel passed in under "bigTypeLists" and handing the same model back as the
 * result. initViews counts the top-level items and shows one numbered slot per top-level question.
 * Tapping the add row or a slot opens a count picker. The picker callback reads editingChild and
 * selectedGroupIndex, which the two click paths set just before showPicker. It then either
 * rebuilds the slot list with new top-level questions, or records a count on one slot and inserts
 * that many child questions into that slot's group.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.response.QuestionAnswerModel;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;

import com.bigkoo.pickerview.OptionsPickerView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_change_question_title)
public class SetQuestionChangeActivity extends BaseActivity {
    @ViewById(R.id.add_question_lt)
    RelativeLayout addQuestionLayout;
    @ViewById(R.id.add_question_count_tv)
    TextView questionCountView;
    @ViewById(R.id.add_child_question_recyclerview)
    RecyclerView childQuestionRecyclerView;
    @ViewById(R.id.change_question_title_edit)
    EditText titleEdit;

    /**
     * Number of items in the incoming model that are not flagged as child questions, counted once
     * in initViews.
     */
    private int topLevelCount;
    /**
     * Snapshot of topLevelCount; the picker rebuilds the slot list from this base, so repeated
     * picks from the add row do not keep growing the slot count.
     */
    private int originalTopLevelCount;
    private int lastTypeCount;

    /**
     * One entry per row of the RecyclerView, in display order; a slot's count is the number of
     * child questions last picked for it, and itemIndex is the group position of the matching
     * top-level item.
     */
    private List<QuestionSlot> slots = new ArrayList<>();
    private QuestionSlot currentSlot;
    /**
     * True when the picker was opened from a slot row and false when it was opened from the add
     * row; set before showPicker and read in the picker callback.
     */
    private boolean editingChild;

    private OptionsPickerView optionPicker;
    private BaseAdapter childAdapter;
    private QuestionAnswerModel answerModel;
    /**
     * Count from the most recent pick; while it is 0, menuClick refuses to finish.
     */
    private int selectedCount = 0;
    /**
     * Adapter position of the slot row last clicked, used by the child branch of the picker
     * callback to find its slot.
     */
    private int selectedGroupIndex;

    private String addTitleFormat = "新增 %1$s题";
    /**
     * Picker entries "1" to "n" as strings; the selected index is parsed back into a number.
     */
    ArrayList<String> countOptions = new ArrayList<>();

    private int itemCount = 0;
    private int originalItemCount = 0;
    private String typeName;
    private int questionTypeId;
    private String questionTitleNo;

    /**
     * Answer labels for choice questions; addQuestionItem uses only the first four.
     */
    private static final String[] OPTION_LETTERS = {"A", "B", "C", "D", "E", "F"};

    /**
     * Must run after the views are bound, since it writes to titleEdit. Example: items flagged
     * [top, child, top] give topLevelCount 2 and slots numbered 1 and 2.
     */
    @AfterViews
    void initViews() {

        setTitleText("修改");
        setMenuText("完成");
        answerModel = (QuestionAnswerModel) getIntent().getSerializableExtra("bigTypeLists");
        lastTypeCount = getIntent().getIntExtra("lasttypeCount", 0);
        itemCount = answerModel.getQuestionItemModels().size();
        originalItemCount = answerModel.getQuestionItemModels().size();

        typeName = answerModel.getQuestionTitleModel().getTypeName();
        questionTypeId = answerModel.getQuestionTitleModel().getTypeId();
        questionTitleNo = answerModel.getQuestionTitleModel().getQuestionTitleNo();

        for (int i = 0; i < answerModel.getQuestionItemModels().size(); i++) {
            if (!answerModel.getQuestionItemModels().get(i).isChildQuestion())
                topLevelCount++;
        }
        originalTopLevelCount = topLevelCount;

        titleEdit.setText(typeName);
        titleEdit.addTextChangedListener(new TitleLengthWatcher());
        // The picker must exist before any row can be tapped, because both click paths call
        // showPicker.
        setupPicker();
        addSlots(0, topLevelCount);
    }

    /**
     * Appends slots numbered start+1 through end, each with a count of 0, then refreshes the list;
     * addSlots(0, 3) yields slots 1, 2 and 3.
     */
    private void addSlots(int start, int end) {
        for (int i = start; i < end; i++) {
            currentSlot = new QuestionSlot();
            currentSlot.setCount(0);
            currentSlot.setNumber(i + 1);
            slots.add(currentSlot);
        }
        refreshAdapter();
    }

    /**
     * Finishing requires at least one pick in this session. The edited title is written into the
     * model's type name, and the whole model, including any items the picker added, goes back
     * under the same key it arrived with.
     */
    @Override
    public void menuClick(View view) {
        if (selectedCount == 0) {
            ToastUtils.show(titleEdit, "请先选择新增题目数量");
        } else {
            answerModel.getQuestionTitleModel().setTypeName(titleEdit.getText().toString());
            Intent intent = new Intent();
            intent.putExtra("bigTypeLists", answerModel);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void backClick(View view) {
        super.backClick(view);
    }

    private void setupPicker() {
        optionPicker = new OptionsPickerView<>(this);
        optionPicker.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int pos1, int pos2, int pos3) {
                selectedCount = Integer.parseInt(countOptions.get(pos1));
                if (!editingChild) {
                    slots.clear();
                    addSlots(0, originalTopLevelCount + selectedCount);
                    questionCountView.setText(selectedCount + "题");
                } else {
                    slots.get(selectedGroupIndex).setCount(selectedCount);
                    childAdapter.notifyItemChanged(selectedGroupIndex);
                }
                // One item is inserted per picked question. For top-level questions,
                // nextGroupPosition is evaluated again on each pass, and each new item is appended
                // with that group, so a highest group of 4 gives new groups 5, 6 and so on. Child
                // questions all go into the clicked slot's group.
                for (int j = 0; j < selectedCount; j++) {
                    addQuestionItem(editingChild, editingChild ? slots.get(selectedGroupIndex).getItemIndex() : nextGroupPosition());
                }
            }
        });
    }

    /**
     * Returns one past the highest group position in the model, or 0 when the model has no items.
     */
    private int nextGroupPosition() {
        int max = -1;
        for (QuestionAnswerModel.QuestionItemModel item : answerModel.getQuestionItemModels()) {
            max = Math.max(max, item.getGroupPosition());
        }
        return max + 1;
    }

    /**
     * Builds a blank question whose answers depend on questionTypeId: four unmarked options A to D
     * for type 1, a check mark and an X for type 2, an empty list for types 3 and 4, and no answer
     * list for any other type. It then places the item at the end of its group's run, or at the
     * end of the list.
     */
    private void addQuestionItem(boolean editingChild, int childPosition) {
        QuestionAnswerModel.QuestionItemModel questionItemModel = new QuestionAnswerModel.QuestionItemModel();
        questionItemModel.setTitle("");
        questionItemModel.setKnowledge("");
        questionItemModel.setAbility("");
        questionItemModel.setIsChecked(false);
        questionItemModel.setIsChildQuestion(editingChild);
        questionItemModel.setGroupPosition(childPosition);
        switch (questionTypeId) {
            case 1:
                List<QuestionAnswerModel.XuanzeAnswerModel> answerModelList = new ArrayList<>();
                for (int j = 0; j < 4; j++) {
                    QuestionAnswerModel.XuanzeAnswerModel xuanzeAnswerModel = new QuestionAnswerModel.XuanzeAnswerModel();
                    xuanzeAnswerModel.setIs_answer(0);
                    xuanzeAnswerModel.setText(OPTION_LETTERS[j]);
                    answerModelList.add(xuanzeAnswerModel);
                }
                questionItemModel.setAnswer(answerModelList);
                break;
            case 2:
                List<QuestionAnswerModel.XuanzeAnswerModel> answerModels = new ArrayList<>();
                for (int i = 0; i < 2; i++) {
                    QuestionAnswerModel.XuanzeAnswerModel xuanzeAnswerModel = new QuestionAnswerModel.XuanzeAnswerModel();
                    if (i == 1) {
                        xuanzeAnswerModel.setText("X");
                    } else {
                        xuanzeAnswerModel.setText("\u221A");
                    }
                    xuanzeAnswerModel.setIs_answer(0);
                    answerModels.add(xuanzeAnswerModel);
                }
                questionItemModel.setAnswer(answerModels);
                break;
            case 3:
            case 4:
                questionItemModel.setAnswer(new ArrayList<QuestionAnswerModel.XuanzeAnswerModel>());
                break;
        }

        // Locate the last item of the group; both stay -1 when the group runs to the end of the list
        int index = -1;
        int childIndex = -1;
        boolean isAdded = false;
        int tempPosition = 0;
        // Scans for the run of items with this group, counting it in tempPosition. At the first
        // item after the run, it records the run's last item and gives the new item the next child
        // position. Example: groups [0, 0, 1] with childPosition 0 stop at r = 2 with index 1.
        for (int r = 0; r < answerModel.getQuestionItemModels().size(); r++) {

            if (childPosition == answerModel.getQuestionItemModels().get(r).getGroupPosition()) {
                tempPosition++;
                isAdded = true;
            } else if (isAdded && childPosition != answerModel.getQuestionItemModels().get(r).getGroupPosition()) {
                childIndex = answerModel.getQuestionItemModels().get(r - 1).getChildPosition();
                index = r - 1;
                questionItemModel.setChildPosition(childIndex + 1);
                break;
            }
        }
        // If the group held a single item, that item (at index, or at the list end) is flagged as
        // a child question before the new one joins it.
        if (tempPosition == 1) {
            answerModel.getQuestionItemModels().get(index != -1 ? index : answerModel.getQuestionItemModels().size() - 1).setIsChildQuestion(true);
        }
        // No later group was found, so the new item is appended with a child position one past the
        // last item's; this step expects a non-empty item list.
        if (childIndex == -1) {
            questionItemModel.setChildPosition(answerModel.getQuestionItemModels().get(answerModel.getQuestionItemModels().size() - 1).getChildPosition() + 1);
            answerModel.getQuestionItemModels().add(questionItemModel);
        } else if (index != -1) {
            answerModel.getQuestionItemModels().add(index + 1, questionItemModel);
        }
    }


    /**
     * Caps the total at 100: each slot costs 1 when its count is 0, and its count otherwise.
     * Example: three slots with counts 0, 0 and 5 cost 7, so the picker offers 1 to 93; at a cost
     * of 100 or more it offers nothing.
     */
    private void showPicker() {
        countOptions.clear();
        int totalResetCount = 0;
        for (int i = 0; i < slots.size(); i++) {
            if (slots.get(i).getCount() == 0) {
                totalResetCount++;
            } else {
                totalResetCount += slots.get(i).getCount();
            }
        }
        for (int i = 1; i <= 100 - totalResetCount; i++) {
            countOptions.add(String.valueOf(i));
        }
        optionPicker.setPicker(countOptions);
        optionPicker.show();
    }

    @Click(R.id.add_question_lt)
    void onAddClick(View view) {
        switch (view.getId()) {
            case R.id.add_question_lt:
                // Clearing editingChild makes the picker callback rebuild the top-level slots
                // instead of updating one slot.
                editingChild = false;
                showPicker();
                break;
        }
    }

    /**
     * Creates the adapter and wires the RecyclerView only once; later calls just ask it to rebind.
     */
    void refreshAdapter() {
        if (childAdapter == null) {
            childAdapter = new BaseAdapter() {
                @Override
                protected void bindView(BaseViewHolder holder, int position) {
                    TextView questionNumber = holder.getView(R.id.question_number_tv);
                    TextView questionCount = holder.getView(R.id.question_count_tv);
                    questionNumber.setText(slots.get(position).getNumber() + ".");
                    questionCount.setText(String.format(addTitleFormat, slots.get(position).getCount()));
                }

                @Override
                protected int getLayoutId(int position) {
                    return R.layout.item_add_child_question;
                }

                // Besides returning the slot count, this pairs slots in order with the model's
                // non-child items, so slot k's itemIndex becomes the group position of the k-th
                // top-level item. It runs whenever RecyclerView asks for the count, and it is the
                // only place itemIndex is set.
                @Override
                public int getItemCount() {
                    int slotIndex = 0;
                    for (int h = 0; h < answerModel.getQuestionItemModels().size() && slotIndex < slots.size(); h++) {
                        if (!answerModel.getQuestionItemModels().get(h).isChildQuestion()) {
                            slots.get(slotIndex++).setItemIndex(answerModel.getQuestionItemModels().get(h).getGroupPosition());
                        }
                    }
                    return slots.size();
                }
            };
            LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            manager.setAutoMeasureEnabled(true);
            childQuestionRecyclerView.setLayoutManager(manager);
            childQuestionRecyclerView.setHasFixedSize(true);
            childQuestionRecyclerView.setAdapter(childAdapter);
            childAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Remembering the row and setting editingChild routes the next pick to this
                    // slot's count and group.
                    selectedGroupIndex = position;
                    editingChild = true;
                    showPicker();
                }
            });
        } else {
            childAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Per-row state for the list: the row's display number, the child count last picked for it,
     * and the group position it maps to.
     */
    private class QuestionSlot {

        private int count;
        private int number;
        private int itemIndex;

        public int getItemIndex() {
            return itemIndex;
        }

        public void setItemIndex(int position) {
            itemIndex = position;
        }


        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }
    }

    /**
     * Keeps the title within 50 characters. When the sequence captured in beforeTextChanged is
     * longer than 50, it removes text from one before the cursor to the selection end, puts the
     * text back and restores the cursor. Example: with the cursor at 51 and no selection, the
     * character at index 50 is removed.
     */
    private class TitleLengthWatcher implements TextWatcher {
        private CharSequence text;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            text = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (text.length() > 50) {
                ToastUtils.show(titleEdit, "你输入的字数超过了50个限制");
                s.delete(titleEdit.getSelectionStart() - 1, titleEdit.getSelectionEnd());
                // setText moves the cursor, so the position after the deletion is saved first and
                // reapplied afterwards.
                int tempSelection = titleEdit.getSelectionStart();
                titleEdit.setText(s);
                titleEdit.setSelection(tempSelection);
            }
        }
    }
}
