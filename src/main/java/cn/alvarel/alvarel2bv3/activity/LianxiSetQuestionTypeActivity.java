/*
 * Keeps one ordered list of question types, read from the "lists" extra and handed to the adapter;
 * each add, delete or replacement here is followed by notifyDataSetChanged or a re-expand so the
 * list view matches it. countQuestions walks that same list for both the add guard and the
 * returned total. Manage mode is a flag plus checked flags on types, questions and child
 * questions, and setEditMode resets all of them together with the selected count. The index of the
 * type opened in the child screen is held until onActivityResult writes the returned model back
 * into that slot.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.LianxiSetQuestionTypeAdapter;
import cn.alvarel.alvarel2bv3.response.LianxiPublishQuestionModel;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.widget.ActionSheet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 设置题型: the question types of an exercise being published, each with its questions and their
 * answers (LianxiSetQuestionTypeAdapter). A type's title icon opens LianxiSetChildQuestionActivity to
 * rename it and add questions and child questions; "添加题型" adds a type; "管理" selects questions to
 * delete. "确定" returns "lists" and "question_count" with RESULT_OK.
 */
@EActivity(R.layout.activity_lianxi_set_question_type)
public class LianxiSetQuestionTypeActivity extends BaseActivity {

    @ViewById(R.id.set_question_type_exlv)
    ExpandableListView expandableListView;
    @ViewById(R.id.set_question_type_add_tv)
    TextView addTypeView;
    @ViewById(R.id.set_question_type_manage_tv)
    TextView manageView;
    @ViewById(R.id.set_question_type_delete_tv)
    TextView deleteView;

    /**
     * Request code that onActivityResult checks to recognise the child screen's result.
     */
    private static final int REQUEST_CHILD_QUESTION = 1;
    /** The most questions (a question without children counts 1, one with children counts its children) an exercise may have. */
    private static final int MAX_QUESTION_COUNT = 200;
    /** The types that can be added: type_id i + 1 has the name TYPE_NAMES[i]. */
    private static final String[] TYPE_NAMES = {"选择题", "判断题", "填空题", "解答题"};

    /**
     * Order is the display order; after a delete, type_number is renumbered to index + 1.
     */
    private List<LianxiPublishQuestionModel> groups;
    private LianxiSetQuestionTypeAdapter adapter;
    /**
     * True while in manage mode; switched only through setEditMode so the checks and the adapter
     * change with it.
     */
    private boolean editMode = false;
    /**
     * Mirrors the count the adapter reports; deleteChecked refuses to run while it is 0.
     */
    private int selectedCount = 0;
    /** The type being changed in LianxiSetChildQuestionActivity. */
    private int editingGroup = -1;

    @AfterViews
    void initViews() {
        setTitleText("设置题型");
        setMenuText("确定");
        // A missing extra gives an empty list, so the screen can start with no types.
        groups = (List<LianxiPublishQuestionModel>) getIntent().getSerializableExtra("lists");
        if (groups == null) {
            groups = new ArrayList<>();
        }
        // Null question and child lists are replaced with empty ones here, because countQuestions,
        // setEditMode and deleteChecked iterate them without null checks.
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).getQuestionList() == null) {
                groups.get(i).setQuestionList(new ArrayList<LianxiPublishQuestionModel.QuestionModel>());
            }
            for (LianxiPublishQuestionModel.QuestionModel question : groups.get(i).getQuestionList()) {
                if (question.getChild() == null) {
                    question.setChild(new ArrayList<LianxiPublishQuestionModel.QuestionModel>());
                }
            }
        }
        adapter = new LianxiSetQuestionTypeAdapter(this, groups);
        adapter.setGroupClickListener(new LianxiSetQuestionTypeAdapter.OnGroupTitleClickListener() {
            @Override
            public void onGroupTitleClick(int positon) {
                // The position is stored before the child screen starts, so that its result can be
                // put back at the same index.
                editingGroup = positon;
                LianxiSetChildQuestionActivity_.intent(LianxiSetQuestionTypeActivity.this)
                        .extra("model", groups.get(positon))
                        .extra("question_count", countQuestions())
                        .startForResult(REQUEST_CHILD_QUESTION);
            }
        });
        adapter.setCountChangeListener(new LianxiSetQuestionTypeAdapter.OnCountChangeListener() {
            @Override
            public void onCountChanged(int count) {
                selectedCount = count;
                deleteView.setText("删除(" + count + ")");
            }
        });
        // Passing null removes the default expand arrow.
        expandableListView.setGroupIndicator(null);
        expandableListView.setAdapter(adapter);
        // Groups are expanded only after setAdapter, since expandGroup needs the adapter's groups.
        expandAll();
        showMode();
    }

    private void expandAll() {
        for (int i = 0; i < groups.size(); i++) {
            expandableListView.expandGroup(i);
        }
    }

    /** Normal mode offers adding a type and managing; manage mode offers deleting the checked questions. */
    private void showMode() {
        addTypeView.setVisibility(editMode ? View.GONE : View.VISIBLE);
        deleteView.setVisibility(editMode ? View.VISIBLE : View.GONE);
        manageView.setText(editMode ? "取消" : "管理");
        // The label is rebuilt from selectedCount so that it matches after every mode switch.
        deleteView.setText("删除(" + selectedCount + ")");
    }

    /** All the questions: a question without children counts 1, one with children counts its children. */
    private int countQuestions() {
        // Example: type A with a plain question and one with 3 children, and type B with one plain
        // question, gives 1 + 3 + 1 = 5.
        int count = 0;
        for (int i = 0; i < groups.size(); i++) {
            for (LianxiPublishQuestionModel.QuestionModel question : groups.get(i).getQuestionList()) {
                if (question.getChild() == null || question.getChild().size() == 0) {
                    count++;
                } else {
                    count += question.getChild().size();
                }
            }
        }
        return count;
    }

    @Click({R.id.set_question_type_add_tv, R.id.set_question_type_manage_tv, R.id.set_question_type_delete_tv})
    void onBottomClick(View view) {
        switch (view.getId()) {
            case R.id.set_question_type_add_tv:
                chooseNewType();
                break;
            case R.id.set_question_type_manage_tv:
                // Each tap toggles manage mode on or off.
                setEditMode(!editMode);
                break;
            case R.id.set_question_type_delete_tv:
                deleteChecked();
                break;
        }
    }

    /** Entering or leaving manage mode clears every check, so the count starts from 0. */
    private void setEditMode(boolean edit) {
        editMode = edit;
        for (LianxiPublishQuestionModel group : groups) {
            group.setIsChecked(false);
            for (LianxiPublishQuestionModel.QuestionModel question : group.getQuestionList()) {
                question.setIsChecked(false);
                for (LianxiPublishQuestionModel.QuestionModel child : question.getChild()) {
                    child.setIsChecked(false);
                }
            }
        }
        selectedCount = 0;
        // The adapter's own count is reset too, keeping it in step with selectedCount.
        adapter.setSelectedCount(0);
        adapter.setEditMode(edit);
        showMode();
    }

    private void chooseNewType() {
        // The check uses >=, so at 199 questions a type can still be added, while at 200 it is
        // refused.
        if (countQuestions() >= MAX_QUESTION_COUNT) {
            ToastUtils.show(addTypeView, "最多只能设置" + MAX_QUESTION_COUNT + "道题目");
            return;
        }
        ActionSheet.create(this, getFragmentManager())
                .setCancelButtonTitle(getString(R.string.cancel))
                .addItems(TYPE_NAMES)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onSheetDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }

                    @Override
                    public void onSheetItemSelected(ActionSheet actionSheet, int index) {
                        // The item index maps to type_id index + 1; picking "判断题" (index 1) gives
                        // type_id 2.
                        addType(index + 1, TYPE_NAMES[index]);
                    }
                }).show();
    }

    /** A new type starts with no question; its "+ 添加题目" row adds them. */
    private void addType(int typeId, String typeName) {
        LianxiPublishQuestionModel group = new LianxiPublishQuestionModel();
        group.setType_id(typeId);
        group.setType_name(typeName);
        group.setIsChecked(false);
        // Set before the add, so it equals the new index + 1; with 3 types the new one gets 4.
        group.setType_number(groups.size() + 1);
        group.setQuestionList(new ArrayList<LianxiPublishQuestionModel.QuestionModel>());
        groups.add(group);
        adapter.notifyDataSetChanged();
        // Only the new last group is expanded; the others keep their state.
        expandableListView.expandGroup(groups.size() - 1);
    }

    /**
     * Removes the checked child questions, the checked questions without children and the questions
     * whose children were all removed; a type left with no question goes too, and the types are
     * numbered again.
     */
    private void deleteChecked() {
        if (selectedCount == 0) {
            ToastUtils.show(deleteView, "请选择要删除的题目");
            return;
        }
        Iterator<LianxiPublishQuestionModel> groupIterator = groups.iterator();
        while (groupIterator.hasNext()) {
            LianxiPublishQuestionModel group = groupIterator.next();
            Iterator<LianxiPublishQuestionModel.QuestionModel> questionIterator = group.getQuestionList().iterator();
            while (questionIterator.hasNext()) {
                LianxiPublishQuestionModel.QuestionModel question = questionIterator.next();
                // A question with children is never removed by its own checked flag, only when all
                // of its children are gone.
                if (question.getChild().size() == 0) {
                    if (question.isChecked()) {
                        questionIterator.remove();
                    }
                } else {
                    Iterator<LianxiPublishQuestionModel.QuestionModel> childIterator = question.getChild().iterator();
                    while (childIterator.hasNext()) {
                        if (childIterator.next().isChecked()) {
                            childIterator.remove();
                        }
                    }
                    // Example: a question whose 2 children are both checked loses both and is then
                    // removed; if its type has nothing left, the type goes too.
                    if (question.getChild().size() == 0) {
                        questionIterator.remove();
                    }
                }
            }
            if (group.getQuestionList().size() == 0) {
                groupIterator.remove();
            }
        }
        // Deleting the second of three types leaves the numbers 1 and 2.
        for (int i = 0; i < groups.size(); i++) {
            groups.get(i).setType_number(i + 1);
        }
        // Leaving manage mode clears any flags that are left; expandAll follows because removed
        // groups shift the positions.
        setEditMode(false);
        expandAll();
    }

    @Override
    public void menuClick(View view) {
        // Manage mode is left first, so the returned models carry no checked flags.
        if (editMode) {
            setEditMode(false);
        }
        int count = countQuestions();
        // Here the test is >, so exactly 200 questions may still be returned.
        if (count > MAX_QUESTION_COUNT) {
            ToastUtils.show(expandableListView, "最多只能设置" + MAX_QUESTION_COUNT + "道题目");
            return;
        }
        Intent intent = new Intent();
        // ArrayList's copy constructor gives a new list holding the same model objects; the cast
        // selects the Serializable overload of putExtra.
        intent.putExtra("lists", (Serializable) new ArrayList<LianxiPublishQuestionModel>(groups));
        intent.putExtra("question_count", count);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // LianxiSetChildQuestionActivity returns the changed type under "model".
        if (requestCode == REQUEST_CHILD_QUESTION && resultCode == RESULT_OK && data != null
                && editingGroup >= 0 && editingGroup < groups.size()) {
            LianxiPublishQuestionModel model = (LianxiPublishQuestionModel) data.getSerializableExtra("model");
            if (model != null) {
                // The returned object takes the place of the stored one, so it becomes what the
                // adapter shows.
                groups.set(editingGroup, model);
                adapter.notifyDataSetChanged();
            }
        }
        // Reset after every result, cancelled ones included, so a later result is never written to
        // an old slot.
        editingGroup = -1;
    }
}
