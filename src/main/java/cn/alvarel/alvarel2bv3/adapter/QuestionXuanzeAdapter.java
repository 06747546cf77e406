/*
 * Edits one set of multiple-choice questions shown as an expandable list with a single group. The
 * group row shows the type name, the number of items and an expand indicator, and each child row
 * is one item with its number and a horizontal row of option labels drawn by the nested MyAdapter.
 * Tapping an option toggles its is_answer between 0 and 1, and the minus and plus buttons remove
 * the last option or append a new one, keeping each item between 2 and 6 options. Every edit
 * writes straight into the shared QuestionAnswerModel and redraws only the nested adapter. When
 * the title model's isManaged() is true, check boxes are shown and the add and remove controls are
 * hidden.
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
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.response.QuestionAnswerModel;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

public class QuestionXuanzeAdapter extends BaseExpandableListAdapter {

    /**
     * An option's label is picked by its position, so these six entries also set the upper limit
     * on options per item.
     */
    private static final String[] LABELS = {"A", "B", "C", "D", "E", "F"};

    private Context context;
    private QuestionAnswerModel question;

    public QuestionXuanzeAdapter(Context context, QuestionAnswerModel question) {
        this.context = context;
        this.question = question;
    }

    @Override
    public int getGroupCount() {
        return 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // One child row per question item.
        return question.getQuestionItemModels().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return question;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return question.getQuestionItemModels().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final QuestionGroupHolder groupHolder;
        if (convertView == null) {
            groupHolder = new QuestionGroupHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_question_group, parent, false);
            groupHolder.groupCheckBox = (ImageView) convertView.findViewById(R.id.question_group_checkbtn);
            groupHolder.typeTv = (TextView) convertView.findViewById(R.id.question_group_type_tv);
            groupHolder.countTv = (TextView) convertView.findViewById(R.id.question_group_count_tv);
            groupHolder.groupIcon = (IconTextView) convertView.findViewById(R.id.select_group_icon);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (QuestionGroupHolder) convertView.getTag();
        }
        // In managed mode the group check box is shown; the same flag switches the child rows
        // between check box and add/remove controls.
        if (question.getQuestionTitleModel().isManaged()) {
            groupHolder.groupCheckBox.setVisibility(View.VISIBLE);
        } else {
            groupHolder.groupCheckBox.setVisibility(View.GONE);
        }
        if (isExpanded) {
            groupHolder.groupIcon.setText(R.string.icon_indicator_down);
        } else {
            groupHolder.groupIcon.setText(R.string.icon_indicator_right);
        }
        groupHolder.typeTv.setText(question.getQuestionTitleModel().getTypeName());
        // The count string resource is formatted with the number of items, e.g. 5 items fill its
        // placeholder with 5.
        groupHolder.countTv.setText(String.format(context.getResources().getString(R.string.count_question_number),
                question.getQuestionItemModels().size()));
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final QuestionChildHolder childHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_question_xuanze_child, parent, false);
            childHolder = new QuestionChildHolder();
            childHolder.checkBox = (ImageView) convertView.findViewById(R.id.question_child_checkbtn);
            childHolder.numberTv = (TextView) convertView.findViewById(R.id.question_child_number);
            childHolder.answerRecycler = (RecyclerView) convertView.findViewById(R.id.question_item_answer);
            childHolder.changeLayout = (LinearLayout) convertView.findViewById(R.id.question_child_change_lt);
            childHolder.subtractTv = (TextView) convertView.findViewById(R.id.question_child_subtract_tv);
            childHolder.addTv = (TextView) convertView.findViewById(R.id.question_child_add_tv);
            convertView.setTag(childHolder);
        } else
            childHolder = (QuestionChildHolder) convertView.getTag();
        // Numbers are shown from 1, so child 0 reads "1.".
        childHolder.numberTv.setText((childPosition + 1) + ".");
        if (question.getQuestionTitleModel().isManaged()) {
            childHolder.checkBox.setVisibility(View.VISIBLE);
            childHolder.changeLayout.setVisibility(View.GONE);
        } else {
            childHolder.checkBox.setVisibility(View.GONE);
            childHolder.changeLayout.setVisibility(View.VISIBLE);
        }
        // A new nested adapter bound to this child's index is created on every bind, so a recycled
        // row always shows the options of the item it now displays.
        final MyAdapter adapter = new MyAdapter(question, childPosition);
        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        childHolder.answerRecycler.setLayoutManager(manager);
        childHolder.answerRecycler.setHasFixedSize(true);
        childHolder.answerRecycler.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // 0 becomes 1 and any other value becomes 0; the nested adapter is then redrawn to
                // update the circles.
                if (question.getQuestionItemModels().get(childPosition).getAnswer().get(position).getIs_answer() == 0) {
                    question.getQuestionItemModels().get(childPosition).getAnswer().get(position).setIs_answer(1);
                } else {
                    question.getQuestionItemModels().get(childPosition).getAnswer().get(position).setIs_answer(0);
                }
                adapter.notifyDataSetChanged();
            }
        });
        childHolder.subtractTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At exactly 2 options a toast is shown instead; otherwise the last option is
                // removed, e.g. 4 options drop the one labelled D.
                if (question.getQuestionItemModels().get(childPosition).getAnswer().size() == 2) {
                    ToastUtils.show(childHolder.checkBox, "至少要有2个选项");
                } else {
                    question.getQuestionItemModels().get(childPosition).getAnswer().remove(question.getQuestionItemModels()
                            .get(childPosition).getAnswer().size() - 1);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        childHolder.addTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At 6 options a toast is shown; otherwise the new option takes the label at the
                // current size as its index, e.g. with 4 options it gets LABELS[4], "E", and
                // starts unchecked.
                if (question.getQuestionItemModels().get(childPosition).getAnswer().size() == 6) {
                    ToastUtils.show(childHolder.checkBox, "最多只能有6个选项");
                } else {
                    QuestionAnswerModel.XuanzeAnswerModel model = new QuestionAnswerModel.XuanzeAnswerModel();
                    model.setIs_answer(0);
                    model.setText(LABELS[question.getQuestionItemModels().get(childPosition).getAnswer().size()]);
                    question.getQuestionItemModels().get(childPosition).getAnswer().add(model);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are not selectable as a whole; all interaction goes through the options and
        // buttons inside them.
        return false;
    }

    /**
     * Lists the options of the item at questionIndex, reading them from the shared model on every
     * call so edits made by the outer adapter show after notifyDataSetChanged.
     */
    static class MyAdapter extends BaseAdapter {

        private QuestionAnswerModel question;
        private int questionIndex;

        public MyAdapter(QuestionAnswerModel question, int questionIndex) {
            this.question = question;
            this.questionIndex = questionIndex;
        }

        @Override
        protected void bindView(BaseViewHolder holder, int position) {
            TextView textView = holder.getView(R.id.question_xuanze_answer);
            // The label shown comes from the option's position, not from the text stored in the
            // model.
            textView.setText(LABELS[position]);
            // is_answer 0 draws an empty circle and 1 a filled one; any other value leaves the
            // background as the recycled view had it.
            if (question.getQuestionItemModels().get(questionIndex).getAnswer().get(position).getIs_answer() == 0) {
                textView.setBackgroundResource(R.drawable.unchecked_circle);
            } else if (question.getQuestionItemModels().get(questionIndex).getAnswer().get(position).getIs_answer() == 1) {
                textView.setBackgroundResource(R.drawable.check_circle);
            }
        }

        @Override
        protected int getLayoutId(int position) {
            return R.layout.item_question_xuanze_answer;
        }

        @Override
        public int getItemCount() {
            return question.getQuestionItemModels().get(questionIndex).getAnswer().size();
        }
    }

    /**
     * Holder for the single group row.
     */
    class QuestionGroupHolder {
        ImageView groupCheckBox;
        TextView typeTv;
        TextView countTv;
        IconTextView groupIcon;
    }

    /**
     * Holder for an item row, holding its check box, number, option list and the add/remove
     * controls.
     */
    class QuestionChildHolder {
        ImageView checkBox;
        TextView numberTv;
        RecyclerView answerRecycler;
        LinearLayout changeLayout;
        TextView subtractTv;
        TextView addTv;
    }
}
