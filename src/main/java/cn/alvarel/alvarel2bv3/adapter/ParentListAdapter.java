/*
 * Rows are built like the parent chat list, but class rows carry an image-button checkbox showing
 * the model's isChecked and the number of students. Each bind gives the checkbox (and, for
 * students, the whole row) a new click handler. The handler captures that row's model and
 * positions and asks the listener for the negation of the current flag. Nothing on screen changes
 * until the listener updates the models and the list is redrawn; with no listener set, taps do
 * nothing.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.ImParentModel;
import cn.alvarel.alvarel2bv3.utils.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Checkable classes and students for choosing group-send recipients. A tap on a checkbox (or on
 * a student row) reports the state asked for to the listener; the adapter changes no flag itself,
 * the listener updates the models and notifies. Groups of class type "3" are section titles
 * without a checkbox.
 */
public class ParentListAdapter extends BaseExpandableListAdapter {

    /** Class type of the section titles inserted between the class groups. */
    private static final String TYPE_TITLE = "3";

    private Context context;
    private ArrayList<ImParentModel> groups;
    /**
     * Both listeners stay null until set; the click handlers read these fields at tap time, so a
     * listener set after the rows are bound still receives their taps.
     */
    private ChildCheckListener childCheckListener;
    private GroupCheckListener groupCheckListener;

    public ParentListAdapter(Context context, ArrayList<ImParentModel> groups) {
        this.context = context;
        this.groups = groups;
    }

    /** isCheck is the new state asked for the student at (groupPosition, childPosition). */
    public interface ChildCheckListener {
        void onChildCheck(boolean isCheck, int groupPosition, int childPosition);
    }

    /** isCheck is the new state asked for the whole class at groupPosition. */
    public interface GroupCheckListener {
        void onGroupCheck(boolean isCheck, int groupPosition);
    }

    public void setOnChildCheckListener(ChildCheckListener listener) {
        this.childCheckListener = listener;
    }

    public void setOnGroupCheckListener(GroupCheckListener listener) {
        this.groupCheckListener = listener;
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<ImParentModel.ParentModel> children = groups.get(groupPosition).getParentModels();
        // Null student lists count as zero, so title groups can be expanded without error.
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getParentModels().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups; hasStableIds false keeps the list from relying on them.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_parent_list_group, parent, false);
            holder = new GroupHolder();
            holder.checkBox = (ImageButton) convertView.findViewById(R.id.parent_list_group_checkbox);
            holder.name = (TextView) convertView.findViewById(R.id.parent_list_group_name);
            holder.count = (TextView) convertView.findViewById(R.id.parent_list_group_count);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        final ImParentModel group = groups.get(groupPosition);
        holder.name.setText(group.getClassName());
        // The constant comes first, so a null class type is treated as a class row.
        if (TYPE_TITLE.equals(group.getClassType())) {
            convertView.setBackgroundResource(R.color.adapters_section_bg);
            holder.name.setTextColor(context.getResources().getColor(R.color.adapters_text_secondary));
            // Both views are hidden for titles and made visible again in the other branch, because
            // row views are recycled between the two kinds of group.
            holder.checkBox.setVisibility(View.GONE);
            holder.count.setVisibility(View.GONE);
        } else {
            convertView.setBackgroundResource(R.color.adapters_row_bg);
            holder.name.setTextColor(context.getResources().getColor(R.color.adapters_text_primary));
            holder.checkBox.setVisibility(View.VISIBLE);
            // The checked look is only the background picture, chosen anew from the model on every
            // bind.
            holder.checkBox.setBackgroundResource(group.isChecked() ? R.mipmap.check_box_check : R.mipmap.check_box_uncheck);
            // Replaces the handler left from this view's previous use, so a tap reports the group
            // now shown in it.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (groupCheckListener != null) {
                        // isChecked is read at tap time: an unchecked class at position 2 sends
                        // (true, 2), and a second tap before any redraw sends (true, 2) again.
                        groupCheckListener.onGroupCheck(!group.isChecked(), groupPosition);
                    }
                }
            });
            holder.count.setVisibility(View.VISIBLE);
            // Shows the total number of students, counting those with and without a checked flag.
            holder.count.setText(String.valueOf(getChildrenCount(groupPosition)));
        }
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_parent_list_child, parent, false);
            holder = new ChildHolder();
            holder.checkBox = (ImageButton) convertView.findViewById(R.id.parent_list_child_checkbox);
            holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.parent_list_child_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.parent_list_child_name);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        // The student, groupPosition and childPosition are captured by the handler below, tying
        // the tap to this bind.
        final ImParentModel.ParentModel student = groups.get(groupPosition).getParentModels().get(childPosition);
        holder.name.setText(student.getName());
        Utils.setAvatar(context, student.getName(), String.valueOf(student.getSex()), holder.avatar, student.getAvartar());
        holder.checkBox.setBackgroundResource(student.isChecked() ? R.mipmap.check_box_check : R.mipmap.check_box_uncheck);
        // One handler serves both the checkbox and the whole row, so a tap on either asks for the
        // same change.
        View.OnClickListener toggle = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (childCheckListener != null) {
                    childCheckListener.onChildCheck(!student.isChecked(), groupPosition, childPosition);
                }
            }
        };
        holder.checkBox.setOnClickListener(toggle);
        // The row view handles its own tap, so selecting a student goes through
        // childCheckListener.
        convertView.setOnClickListener(toggle);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    static class GroupHolder {
        ImageButton checkBox;
        TextView name;
        TextView count;
    }

    static class ChildHolder {
        ImageButton checkBox;
        SimpleDraweeView avatar;
        TextView name;
    }
}
