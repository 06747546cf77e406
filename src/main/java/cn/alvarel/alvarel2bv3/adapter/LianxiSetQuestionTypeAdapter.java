/*
 * Backs an expandable list for composing a practice exercise. Each group is a question-type
 * section, and its single child row hosts a nested RecyclerView of that section's questions; each
 * question nests further lists for sub-questions and answer options. The adapter has two modes. In
 * normal mode, questions and options can be added, resized and marked correct. In edit mode,
 * checkboxes select sections, questions and sub-questions. The shared selectedCount is seeded by
 * setSelectedCount, adjusted by each checkbox handler in the nested adapters and reported through
 * OnCountChangeListener, and each change is followed by the outer notifyDataSetChanged so that
 * getChildView rebuilds the nested adapters.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.constant.OptionLabels;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.response.LianxiPublishQuestionModel;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The click handlers call countChangeListener and groupClickListener without checking them, so
 * both should be set before the user can press a checkbox or the change-title icon.
 */
public class LianxiSetQuestionTypeAdapter extends BaseExpandableListAdapter {
    /**
     * One entry per question-type section. Questions, options and check flags are changed through
     * these model objects, so the caller reads the edited exercise from the same list it passed
     * in.
     */
    private List<LianxiPublishQuestionModel> groups;
    private Context mContext;
    private OnCountChangeListener countChangeListener;
    /**
     * Count of selected leaf items. A question without sub-questions counts once, and a question
     * with sub-questions contributes one per checked sub-question. Handlers only add or subtract,
     * so the total is right only if the seed given to setSelectedCount matches the check flags
     * already in groups.
     */
    private int selectedCount;
    private OnGroupTitleClickListener groupClickListener;
    /**
     * Switches every level between the selection UI (checkboxes shown, add rows and option
     * controls hidden) and the authoring UI.
     */
    private boolean isEdit = false;

    public void setGroupClickListener(OnGroupTitleClickListener groupClickListener) {
        this.groupClickListener = groupClickListener;
    }

    public void setCountChangeListener(OnCountChangeListener countChangeListener) {
        this.countChangeListener = countChangeListener;
    }

    /**
     * Sets the starting value for the incremental count and does not notify the listener or
     * redraw.
     */
    public void setSelectedCount(int count) {
        this.selectedCount = count;
    }

    /**
     * Redrawing makes getChildView build fresh nested adapters, and those read isEdit when they
     * bind.
     */
    public void setEditMode(boolean isEdit) {
        this.isEdit = isEdit;
        notifyDataSetChanged();
    }

    public LianxiSetQuestionTypeAdapter(Context context, List<LianxiPublishQuestionModel> groups) {
        this.mContext = context;
        this.groups = groups;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each section has exactly one child row, and that row lists all of the section's
        // questions in its own RecyclerView.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getQuestionList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, which matches hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final LianxiPublishQuestionModel model = groups.get(groupPosition);
        GroupViewHolder groupViewHolder;
        // A recycled header carries its GroupViewHolder as the tag, so the view lookups run only
        // when the view is inflated.
        if (convertView == null) {
            groupViewHolder = new GroupViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_question_group, parent, false);
            groupViewHolder.checkButton = (ImageView) convertView.findViewById(R.id.question_group_checkbtn);
            groupViewHolder.typeText = (TextView) convertView.findViewById(R.id.question_group_type_tv);
            groupViewHolder.countText = (TextView) convertView.findViewById(R.id.question_group_count_tv);
            groupViewHolder.indicatorIcon = (IconTextView) convertView.findViewById(R.id.select_group_icon);
            groupViewHolder.changeTitleIcon = (IconTextView) convertView.findViewById(R.id.question_group_change_title);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        if (isExpanded) {
            groupViewHolder.indicatorIcon.setText(R.string.icon_indicator_down);
        } else {
            groupViewHolder.indicatorIcon.setText(R.string.icon_indicator_right);
        }
        // The section's type_number, converted by Utils.toChineseNumber, is joined to the type
        // name with an enumeration comma.
        groupViewHolder.typeText.setText(Utils.toChineseNumber(model.getType_number()) + "、" + model.getType_name());
        // Shows only top-level questions; sub-questions inside a question are not added to this
        // number.
        groupViewHolder.countText.setText(String.format(mContext.getResources().getString(R.string.count_question_number), model.getQuestionList().size()));
        if (isEdit) {
            groupViewHolder.checkButton.setVisibility(View.VISIBLE);
            groupViewHolder.changeTitleIcon.setVisibility(View.GONE);
        } else {
            groupViewHolder.changeTitleIcon.setVisibility(View.VISIBLE);
            groupViewHolder.checkButton.setVisibility(View.GONE);
            // The listener is set again on every bind because a recycled header may now show a
            // different group position.
            groupViewHolder.changeTitleIcon.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    groupClickListener.onGroupTitleClick(groupPosition);
                }
            });
        }
        if (model.isChecked()) {
            groupViewHolder.checkButton.setBackgroundResource(R.mipmap.check_box_check);
        } else {
            groupViewHolder.checkButton.setBackgroundResource(R.mipmap.check_box_uncheck);
        }
        // Toggles the whole section. The button is visible only in edit mode, but the listener is
        // attached in both modes.
        groupViewHolder.checkButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked;
                if (model.isChecked()) {
                    model.setIsChecked(false);
                    isChecked = false;
                } else {
                    model.setIsChecked(true);
                    isChecked = true;
                }
                // Checking cascades to every leaf and counts only leaves that were unchecked.
                // Example: a plain unchecked question A and a question B with 3 sub-questions (1
                // already checked) raise selectedCount by 1 + 2 = 3.
                if (isChecked) {
                    for (int j = 0; j < model.getQuestionList().size(); j++) {
                        if (model.getQuestionList().get(j).getChild().size() != 0) {
                            for (int k = 0; k < model.getQuestionList().get(j).getChild().size(); k++) {
                                if (!model.getQuestionList().get(j).getChild().get(k).isChecked()) {
                                    model.getQuestionList().get(j).getChild().get(k).setIsChecked(true);
                                    selectedCount++;
                                }
                            }
                        } else {
                            if (!model.getQuestionList().get(j).isChecked()) {
                                selectedCount++;
                            }
                        }
                        // Each top-level question is also flagged, including those with
                        // sub-questions, so their own checkboxes show as checked.
                        model.getQuestionList().get(j).setIsChecked(true);
                    }
                } else {
                    // Mirror of the checking branch: only leaves that were checked are cleared and
                    // decremented, so the count cannot drop below what was actually selected in
                    // this section.
                    for (int j = 0; j < model.getQuestionList().size(); j++) {
                        if (model.getQuestionList().get(j).getChild().size() != 0) {
                            for (int k = 0; k < model.getQuestionList().get(j).getChild().size(); k++) {
                                if (model.getQuestionList().get(j).getChild().get(k).isChecked()) {
                                    model.getQuestionList().get(j).getChild().get(k).setIsChecked(false);
                                    selectedCount--;
                                }
                            }
                        } else {
                            if (model.getQuestionList().get(j).isChecked()) {
                                selectedCount--;
                            }
                        }
                        model.getQuestionList().get(j).setIsChecked(false);
                    }
                }
                // The count is reported first, then the outer redraw refreshes headers and
                // rebuilds every child list with the new flags.
                countChangeListener.onCountChanged(selectedCount);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    class GroupViewHolder {
        ImageView checkButton;
        TextView typeText;
        TextView countText;
        IconTextView indicatorIcon;
        IconTextView changeTitleIcon;
    }

    class ChildViewHolder {
        RecyclerView recyclerView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder;
        if (convertView == null) {
            childViewHolder = new ChildViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_set_question_child, parent, false);
            childViewHolder.recyclerView = (RecyclerView) convertView.findViewById(R.id.question_set_recyclerview);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        // 前面各大题的题目总数，用于题号偏移
        int addCount = 0;
        if (groupPosition != 0) {
            for (int i = 0; i < groupPosition; i++) {
                // Example: if sections 0 and 1 hold 3 and 5 questions, section 2 gets addCount 8,
                // and its first question is numbered "9.".
                addCount += groups.get(i).getQuestionList().size();
            }
        }
        // The section's type_id becomes the row adapter's answerType, which decides which option
        // controls are shown; addCount becomes numberBase for the numbering.
        QuestionItemAdapter adapter = new QuestionItemAdapter(mContext, groups.get(groupPosition).getQuestionList(), childPosition, groups.get(groupPosition).getType_id(), addCount, groupPosition);
        adapter.setAddListener(new OnAddQuestionListener() {
            @Override
            public void onAddQuestion(int position) {
                // The new question starts blank and visible, with no sub-questions, so it is
                // counted and rendered as a single leaf.
                LianxiPublishQuestionModel.QuestionModel model = new LianxiPublishQuestionModel.QuestionModel();
                model.setAbility("");
                model.setChild(new ArrayList<>());
                model.setKnowledge("");
                model.setWeike("");
                model.setTitle("");
                model.setIsShow(true);
                model.setRole(0);
                // Option presets depend on the section type. Type 1 (choice) gets four options,
                // type 2 (true/false) gets two, and types 3 and 4 get an empty list.
                switch (groups.get(groupPosition).getType_id()) {
                    case 1://选择题
                        List<LianxiPublishQuestionModel.AnswerModel> models = new ArrayList<>();
                        // The four options are labeled OptionLabels.LETTERS[0] to [3], and none is
                        // marked correct (is_answer 0).
                        for (int i = 0; i < 4; i++) {
                            LianxiPublishQuestionModel.AnswerModel answerModel = new LianxiPublishQuestionModel.AnswerModel();
                            answerModel.setIs_answer(0);
                            answerModel.setText(OptionLabels.LETTERS[i]);
                            models.add(answerModel);
                        }
                        model.setAnswer(models);
                        break;
                    case 2://判断题
                        List<LianxiPublishQuestionModel.AnswerModel> models1 = new ArrayList<>();
                        // Index 0 is the tick option and index 1 the cross, and the exclusive
                        // marking in the answer click handlers relies on that order.
                        for (int i = 0; i < 2; i++) {
                            LianxiPublishQuestionModel.AnswerModel answerModel = new LianxiPublishQuestionModel.AnswerModel();
                            answerModel.setIs_answer(0);
                            if (i == 0) {
                                answerModel.setText("√");
                            } else {
                                answerModel.setText("X");
                            }
                            models1.add(answerModel);
                        }
                        model.setAnswer(models1);
                        break;
                    case 3:
                    case 4:
                        model.setAnswer(new ArrayList<>());
                        break;
                }
                // After the append, the redraw rebuilds this child row, so the new question
                // appears just above the add row with the next number.
                groups.get(groupPosition).getQuestionList().add(model);
                notifyDataSetChanged();
            }
        });
        // Auto-measure lets the nested vertical list size itself to its content inside the
        // expandable row. Each bind replaces the layout manager and adapter.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        childViewHolder.recyclerView.setLayoutManager(layoutManager);
        childViewHolder.recyclerView.setHasFixedSize(true);
        childViewHolder.recyclerView.setAdapter(adapter);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The child row is not selectable as a whole; its inner views handle their own clicks.
        return false;
    }

    /**
     * Called by the add row with its adapter position, which equals the current question count of
     * the section.
     */
    public interface OnAddQuestionListener {
        public void onAddQuestion(int position);
    }


    //    题目内容父类adapter
    public class QuestionItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context context;
        private List<LianxiPublishQuestionModel.QuestionModel> list;
        /**
         * The section's type_id: 1 and 2 show answer options, and only 1 shows the option
         * add/remove controls.
         */
        private int answerType;
        /**
         * Number of questions in all earlier sections, added to each row position to give a
         * running question number.
         */
        private int numberBase;
        private OnAddQuestionListener addListener;
        /**
         * Index of this section in groups, used when a handler must update the section's own check
         * flag.
         */
        private int groupPosition;

        public void setAddListener(OnAddQuestionListener addListener) {
            this.addListener = addListener;
        }

        public QuestionItemAdapter(Context context, List<LianxiPublishQuestionModel.QuestionModel> list, int childPosition, int answerType, int numberBase, int getType) {
            this.context = context;
            this.list = list;
            this.answerType = answerType;
            this.numberBase = numberBase;
            // The last constructor argument holds the section index, not a type.
            this.groupPosition = getType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // View type 1 is a question row and 2 is the add row, matching getItemViewType.
            if (viewType == 1) { //普通选项
                View view = LayoutInflater.from(context).inflate(R.layout.item_set_question_child_view, parent, false);
                holder = new ViewHolder1(view);
            } else { //添加按钮
                View view = LayoutInflater.from(context).inflate(R.layout.item_vote_add, parent, false);
                holder = new ViewHolder2(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Positions below the list size are questions; the one extra position in normal mode
            // is the add row.
            if (position < list.size()) {
                final ViewHolder1 holder1 = (ViewHolder1) holder;
                // Edit mode shows the question's checkbox and hides the option controls. The
                // answer options stay visible only for questions without sub-questions.
                if (isEdit) {
                    holder1.questionLayout.setVisibility(View.VISIBLE);
                    holder1.checkButton.setVisibility(View.VISIBLE);
                    holder1.changeLayout.setVisibility(View.GONE);
                    if (list.get(position).getChild().size() == 0) {
                        holder1.answerRecyclerView.setVisibility(View.VISIBLE);
                    } else {
                        holder1.answerRecyclerView.setVisibility(View.GONE);
                    }
                    if (list.get(position).isChecked()) {
                        holder1.checkButton.setBackgroundResource(R.mipmap.check_box_check);
                    } else {
                        holder1.checkButton.setBackgroundResource(R.mipmap.check_box_uncheck);
                    }
                    // Toggles one question and adjusts selectedCount by the number of leaves whose
                    // flag actually changes.
                    holder1.checkButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Unchecking also clears the section flag, since the section is no
                            // longer fully selected. Example: a question with 3 sub-questions, 2
                            // of them checked, lowers the count by 2; a plain question lowers it
                            // by 1.
                            if (list.get(position).isChecked()) {
                                list.get(position).setIsChecked(false);
                                groups.get(groupPosition).setIsChecked(false);
                                if (groups.get(groupPosition).getQuestionList().get(position).getChild().size() == 0) {
                                    selectedCount--;
                                } else {
                                    for (int i = 0; i < groups.get(groupPosition).getQuestionList().get(position).getChild().size(); i++) {
                                        if (list.get(position).getChild().get(i).isChecked()) {
                                            list.get(position).getChild().get(i).setIsChecked(false);
                                            selectedCount--;
                                        }
                                    }
                                }
                            } else {
                                // Checking a question with sub-questions checks only the unchecked
                                // ones, so already-counted leaves are not counted twice.
                                list.get(position).setIsChecked(true);
                                if (list.get(position).getChild().size() == 0) {
                                    selectedCount++;
                                } else {
                                    for (int i = 0; i < groups.get(groupPosition).getQuestionList().get(position).getChild().size(); i++) {
                                        if (!list.get(position).getChild().get(i).isChecked()) {
                                            list.get(position).getChild().get(i).setIsChecked(true);
                                            selectedCount++;
                                        }
                                    }
                                }
                            }
                            countChangeListener.onCountChanged(selectedCount);
                            // The outer adapter is notified so the section header and this list
                            // are redrawn with the new flags.
                            LianxiSetQuestionTypeAdapter.this.notifyDataSetChanged();
                        }
                    });
                } else {
                    // In normal mode, the option add/remove controls appear only for choice
                    // questions (type 1).
                    if (answerType == 1) {
                        holder1.changeLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder1.changeLayout.setVisibility(View.GONE);
                    }
                    holder1.checkButton.setVisibility(View.GONE);
                    // A question with sub-questions shows only its sub-question list; its own
                    // question layout and options are hidden.
                    if (list.get(position).getChild().size() == 0) {
                        holder1.childRecyclerView.setVisibility(View.GONE);
                        holder1.questionLayout.setVisibility(View.VISIBLE);
                        if (isEdit && list.get(position).getChild().size() != 0) {
                            holder1.answerRecyclerView.setVisibility(View.GONE);
                        } else {
                            holder1.answerRecyclerView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        holder1.childRecyclerView.setVisibility(View.VISIBLE);
                        holder1.questionLayout.setVisibility(View.GONE);
                        holder1.answerRecyclerView.setVisibility(View.GONE);
                    }
                }
                // Appends an option to this question, up to 6. The new label is LETTERS at the
                // current size; for example, with 4 options the added one uses LETTERS[4], so
                // labels follow the options' order.
                holder1.addView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (list.get(position).getAnswer().size() == 6) {
                            ToastUtils.show(holder1.checkButton, "最多只能有6个选项");
                        } else {
                            LianxiPublishQuestionModel.AnswerModel model = new LianxiPublishQuestionModel.AnswerModel();
                            model.setIs_answer(0);
                            model.setText(OptionLabels.LETTERS[list.get(position).getAnswer().size()]);
                            list.get(position).getAnswer().add(model);
                            LianxiSetQuestionTypeAdapter.this.notifyDataSetChanged();
                        }
                    }
                });
                // Removes the last option, keeping at least 2, so the remaining labels stay in
                // sequence.
                holder1.subtractView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (list.get(position).getAnswer().size() == 2) {
                            ToastUtils.show(holder1.checkButton, "至少要有2个选项");
                        } else {
                            list.get(position).getAnswer().remove(groups.get(groupPosition).getQuestionList().get(position).getAnswer().size() - 1);
                            LianxiSetQuestionTypeAdapter.this.notifyDataSetChanged();
                        }
                    }
                });
                // numberBase + position is this question's zero-based running number, from which
                // sub-questions get labels such as "9.2".
                ChildQuestionAdapter adapter = new ChildQuestionAdapter(context, list.get(position).getChild(), numberBase + position, answerType, position, groupPosition);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                layoutManager.setAutoMeasureEnabled(true);
                holder1.childRecyclerView.setLayoutManager(layoutManager);
                holder1.childRecyclerView.setHasFixedSize(true);
                holder1.childRecyclerView.setAdapter(adapter);
                // Answer options exist only for choice and true/false sections; other types hide
                // the options list.
                if (answerType == 1 || answerType == 2) {
                    if (isEdit && list.get(position).getChild().size() != 0) {
                        holder1.answerRecyclerView.setVisibility(View.GONE);
                    } else {
                        holder1.answerRecyclerView.setVisibility(View.VISIBLE);
                    }
                    QuestionAnswerAdapter itemAdapter = new QuestionAnswerAdapter(list.get(position).getAnswer());
                    LinearLayoutManager itemLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                    itemLayoutManager.setAutoMeasureEnabled(true);
                    holder1.answerRecyclerView.setLayoutManager(itemLayoutManager);
                    holder1.answerRecyclerView.setHasFixedSize(true);
                    holder1.answerRecyclerView.setAdapter(itemAdapter);
                    // Correct answers can be marked only in normal mode, so in edit mode tapping
                    // an option does nothing.
                    if (!isEdit) {
                        itemAdapter.setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(int itemPosition) {
                                // A choice question toggles each option on its own, so several can
                                // be correct. True/false is exclusive: tapping index 0 marks tick
                                // correct and cross wrong, and tapping index 1 does the reverse.
                                if (answerType == 1) { //选择题
                                    if (list.get(position).getAnswer().get(itemPosition).getIs_answer() == 0) {
                                        list.get(position).getAnswer().get(itemPosition).setIs_answer(1);
                                    } else {
                                        list.get(position).getAnswer().get(itemPosition).setIs_answer(0);
                                    }
                                } else if (answerType == 2) { //判断题
                                    if (itemPosition == 0) {
                                        list.get(position).getAnswer().get(0).setIs_answer(1);
                                        list.get(position).getAnswer().get(1).setIs_answer(0);
                                    } else {
                                        list.get(position).getAnswer().get(1).setIs_answer(1);
                                        list.get(position).getAnswer().get(0).setIs_answer(0);
                                    }
                                }
                                // Only the options list is refreshed, since the section header and
                                // count do not depend on is_answer.
                                itemAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                } else {
                    holder1.answerRecyclerView.setVisibility(View.GONE);
                }
                // Example: with numberBase 8, position 0 reads "9.".
                holder1.numberText.setText((numberBase + position + 1) + ".");
            } else {
                // The add row in normal mode, at position list.size().
                ViewHolder2 holder2 = (ViewHolder2) holder;
                holder2.titleText.setText("+ 添加题目");
                holder2.dividerView.setVisibility(View.VISIBLE);
                holder2.rootView.setClickable(true);
                holder2.titleText.setTextColor(context.getResources().getColor(R.color.red1));
                holder2.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Counts leaf questions: each sub-question counts, and a question without
                        // sub-questions counts once. Example: 98 plain questions plus one with 2
                        // sub-questions gives 100, so the add is refused.
                        int questionCount = 0;
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getChild() == null || list.get(i).getChild().size() == 0) {
                                questionCount++;
                            } else {
                                for (int j = 0; j < list.get(i).getChild().size(); j++) {
                                    questionCount++;
                                }
                            }
                        }
                        if (questionCount >= 100) {
                            ToastUtils.show(holder2.titleText, "每大题最多设置100道题目");
                        } else {
                            // Passes the position to the listener set in getChildView, which
                            // appends the template question and redraws.
                            addListener.onAddQuestion(position);
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Edit mode drops the add row, so only question rows can be selected.
            if (isEdit) {
                return list.size();
            } else {
                return (list.size() + 1);
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (position < list.size()) {
                return 1;
            } else {
                return 2;
            }
        }

        /**
         * Views of a question row. questionLayout holds the checkbox, number and options, and
         * childRecyclerView holds the sub-questions.
         */
        class ViewHolder1 extends RecyclerView.ViewHolder {
            ImageView checkButton;
            TextView numberText;
            RecyclerView answerRecyclerView;
            LinearLayout changeLayout;
            TextView subtractView;
            TextView addView;
            LinearLayout questionLayout;
            RecyclerView childRecyclerView;

            public ViewHolder1(View itemView) {
                super(itemView);
                checkButton = (ImageView) itemView.findViewById(R.id.question_child_checkbtn);
                numberText = (TextView) itemView.findViewById(R.id.question_child_number);
                answerRecyclerView = (RecyclerView) itemView.findViewById(R.id.question_item_answer);
                changeLayout = (LinearLayout) itemView.findViewById(R.id.question_child_change_lt);
                subtractView = (TextView) itemView.findViewById(R.id.question_child_subtract_tv);
                addView = (TextView) itemView.findViewById(R.id.question_child_add_tv);
                questionLayout = (LinearLayout) itemView.findViewById(R.id.question_item_lt);
                childRecyclerView = (RecyclerView) itemView.findViewById(R.id.question_child_set_recyclerview);
            }
        }

        /**
         * Views of the add row; rootView receives the click.
         */
        class ViewHolder2 extends RecyclerView.ViewHolder {
            private View rootView;
            private TextView titleText;
            private View dividerView;

            public ViewHolder2(View itemView) {
                super(itemView);
                titleText = (TextView) itemView.findViewById(R.id.item_vote_add_text);
                dividerView = itemView.findViewById(R.id.view_one);
                rootView = itemView;
            }
        }
    }


    //    答案option的adapter
    private class QuestionAnswerAdapter extends BaseAdapter {
        private List<LianxiPublishQuestionModel.AnswerModel> list;

        public QuestionAnswerAdapter(List<LianxiPublishQuestionModel.AnswerModel> list) {
            this.list = list;
        }

        @Override
        protected void bindView(BaseViewHolder baseViewHolder, int position) {
            TextView optionText = baseViewHolder.getView(R.id.question_xuanze_answer);
            if (list.get(position).getText().equals("0")) {
                optionText.setText("X");
            } else if (list.get(position).getText().equals("1")) {
                optionText.setText("√");
            } else {
                optionText.setText(list.get(position).getText());
            }
            if (list.get(position).getIs_answer() == 0) {
                optionText.setBackgroundResource(R.drawable.unchecked_circle);
            } else if (list.get(position).getIs_answer() == 1) {
                optionText.setBackgroundResource(R.drawable.check_circle);
            }
        }

        @Override
        protected int getLayoutId(int viewType) {
            return R.layout.item_question_xuanze_answer;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }


    //    子试题的adapter
    private class ChildQuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private List<LianxiPublishQuestionModel.QuestionModel> list;
        /**
         * Zero-based running number of the parent question across all sections.
         */
        private int groupNumber;
        /**
         * Index of the parent question in its section's question list, used to clear the parent's
         * flag.
         */
        private int questionIndex;
        private int answerType;
        private int groupPosition;

        public ChildQuestionAdapter(Context context, List<LianxiPublishQuestionModel.QuestionModel> list, int groupNumber, int answerType, int questionIndex, int groupPosition) {
            this.context = context;
            this.list = list;
            this.groupNumber = groupNumber;
            this.answerType = answerType;
            this.questionIndex = questionIndex;
            this.groupPosition = groupPosition;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_question_xuanze_child, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            // Example: groupNumber 8 and position 1 produce "9.2".
            viewHolder.numberText.setText((groupNumber + 1) + "." + (position + 1));
            viewHolder.checkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unchecking a sub-question also clears its section's and parent question's
                    // flags, since neither is fully selected any more. Each toggle moves the count
                    // by exactly 1.
                    if (list.get(position).isChecked()) {
                        list.get(position).setIsChecked(false);
                        selectedCount--;
                        groups.get(groupPosition).setIsChecked(false);
                        groups.get(groupPosition).getQuestionList().get(questionIndex).setIsChecked(false);
                    } else {
                        list.get(position).setIsChecked(true);
                        selectedCount++;
                    }
                    countChangeListener.onCountChanged(selectedCount);
                    // The outer redraw updates the section header and parent checkbox and rebuilds
                    // this list.
                    LianxiSetQuestionTypeAdapter.this.notifyDataSetChanged();
                }
            });
            if (list.get(position).isChecked()) {
                viewHolder.checkButton.setBackgroundResource(R.mipmap.check_box_check);
            } else {
                viewHolder.checkButton.setBackgroundResource(R.mipmap.check_box_uncheck);
            }
            // Same 6-option limit and label rule as question rows, but only this sub-question row
            // is refreshed.
            viewHolder.addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (list.get(position).getAnswer().size() == 6) {
                        ToastUtils.show(viewHolder.addView, "最多只能有6个选项");
                    } else {
                        LianxiPublishQuestionModel.AnswerModel model = new LianxiPublishQuestionModel.AnswerModel();
                        model.setIs_answer(0);
                        model.setText(OptionLabels.LETTERS[list.get(position).getAnswer().size()]);
                        list.get(position).getAnswer().add(model);
                        notifyItemChanged(position);
                    }
                }
            });
            // Keeps at least 2 options and removes the last one.
            viewHolder.subtractView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (list.get(position).getAnswer().size() == 2) {
                        ToastUtils.show(viewHolder.addView, "至少要有2个选项");
                    } else {
                        list.get(position).getAnswer().remove(list.get(position).getAnswer().size() - 1);
                        notifyItemChanged(position);
                    }
                }
            });
            // In edit mode, the option controls give way to the checkbox. In normal mode, option
            // controls appear only for choice sections.
            if (isEdit) {
                viewHolder.changeLayout.setVisibility(View.GONE);
                viewHolder.checkButton.setVisibility(View.VISIBLE);
            } else {
                if (answerType == 1) {
                    viewHolder.changeLayout.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.changeLayout.setVisibility(View.GONE);
                }
            }
            // Options are shown for choice and true/false sections, with the same marking rules as
            // question rows.
            if (answerType == 1 || answerType == 2) {
                QuestionAnswerAdapter itemAdapter = new QuestionAnswerAdapter(list.get(position).getAnswer());
                LinearLayoutManager itemLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                itemLayoutManager.setAutoMeasureEnabled(true);
                viewHolder.answerRecyclerView.setVisibility(View.VISIBLE);
                viewHolder.answerRecyclerView.setLayoutManager(itemLayoutManager);
                viewHolder.answerRecyclerView.setHasFixedSize(true);
                viewHolder.answerRecyclerView.setAdapter(itemAdapter);
                if (!isEdit) {
                    itemAdapter.setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(int itemPosition) {
                            if (answerType == 1) { //选择题
                                if (list.get(position).getAnswer().get(itemPosition).getIs_answer() == 0) {
                                    list.get(position).getAnswer().get(itemPosition).setIs_answer(1);
                                } else {
                                    list.get(position).getAnswer().get(itemPosition).setIs_answer(0);
                                }
                            } else if (answerType == 2) { //判断题
                                if (itemPosition == 0) {
                                    list.get(position).getAnswer().get(0).setIs_answer(1);
                                    list.get(position).getAnswer().get(1).setIs_answer(0);
                                } else {
                                    list.get(position).getAnswer().get(1).setIs_answer(1);
                                    list.get(position).getAnswer().get(0).setIs_answer(0);
                                }
                            }
                            itemAdapter.notifyDataSetChanged();
                        }
                    });
                }
            } else {
                viewHolder.answerRecyclerView.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView checkButton;
            TextView numberText;
            RecyclerView answerRecyclerView;
            LinearLayout changeLayout;
            TextView subtractView;
            TextView addView;

            public ViewHolder(View itemView) {
                super(itemView);
                checkButton = (ImageView) itemView.findViewById(R.id.question_child_checkbtn);
                numberText = (TextView) itemView.findViewById(R.id.question_child_number);
                answerRecyclerView = (RecyclerView) itemView.findViewById(R.id.question_item_answer);
                changeLayout = (LinearLayout) itemView.findViewById(R.id.question_child_change_lt);
                subtractView = (TextView) itemView.findViewById(R.id.question_child_subtract_tv);
                addView = (TextView) itemView.findViewById(R.id.question_child_add_tv);
            }
        }
    }


    /**
     * Receives the new selectedCount after every checkbox toggle.
     */
    public interface OnCountChangeListener {
        void onCountChanged(int count);
    }


    /**
     * Receives the section position when its change-title icon is tapped in normal mode.
     */
    public interface OnGroupTitleClickListener {
        void onGroupTitleClick(int positon);
    }
}
