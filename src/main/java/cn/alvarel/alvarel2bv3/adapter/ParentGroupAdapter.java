/*
 * Each ImParentModel is a group row and its getParentModels list holds that group's child rows.
 * Title groups and class groups share one layout, so getGroupView sets the background, the text
 * color and the count's visibility on every bind. Ids are plain positions and hasStableIds is
 * false, so the list is redrawn by position after a change of data. Child rows show name, avatar
 * and a not-bound label taken from isJihuo.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.ImParentModel;
import cn.alvarel.alvarel2bv3.utils.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Classes and their students for the parent chat tab. A group of class type "3" is a section
 * title ("行政班", "分层走班") without students; any other group shows the class name and how many
 * of its students have a parent bound. A student without a bound parent is marked as such.
 */
public class ParentGroupAdapter extends BaseExpandableListAdapter {

    /** Class type of the section titles inserted between the class groups. */
    private static final String TYPE_TITLE = "3";

    private Context context;
    private ArrayList<ImParentModel> groups;

    public ParentGroupAdapter(Context context, ArrayList<ImParentModel> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public int getGroupCount() {
        // A null list of groups gives an empty list.
        return groups == null ? 0 : groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<ImParentModel.ParentModel> children = groups.get(groupPosition).getParentModels();
        // A null student list counts as zero children, so a title group with no students can still
        // be shown and expanded without error.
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
        // Child ids repeat across groups; with hasStableIds false the list does not depend on them
        // after a change of data.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_parent_group, parent, false);
            holder = new GroupHolder();
            holder.name = (TextView) convertView.findViewById(R.id.parent_group_name);
            holder.count = (TextView) convertView.findViewById(R.id.parent_group_count);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        ImParentModel group = groups.get(groupPosition);
        // The class name is the visible text for both kinds of group: a title's "class name" is
        // its section caption.
        holder.name.setText(group.getClassName());
        // The constant comes first, so a group with a null class type takes the class branch
        // instead of throwing.
        if (TYPE_TITLE.equals(group.getClassType())) {
            // Both branches set the same three properties, because a recycled row may have been a
            // title before and a class now, or the other way round.
            convertView.setBackgroundResource(R.color.adapters_section_bg);
            holder.name.setTextColor(context.getResources().getColor(R.color.adapters_text_secondary));
            holder.count.setVisibility(View.GONE);
        } else {
            convertView.setBackgroundResource(R.color.adapters_row_bg);
            holder.name.setTextColor(context.getResources().getColor(R.color.adapters_text_primary));
            holder.count.setVisibility(View.VISIBLE);
            // The bound count and the number of students fill the two placeholders of the string
            // resource, e.g. 12 and 30 for a class of 30 with 12 parents bound.
            holder.count.setText(String.format(context.getString(R.string.adapters_bound_count),
                    group.getJihuoCount(), getChildrenCount(groupPosition)));
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_parent_child, parent, false);
            holder = new ChildHolder();
            holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.parent_child_avatar);
            holder.name = (TextView) convertView.findViewById(R.id.parent_child_name);
            holder.state = (TextView) convertView.findViewById(R.id.parent_child_state);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        // The child row is filled from the student at this position; the avatar URL comes from the
        // model's getAvartar.
        ImParentModel.ParentModel student = groups.get(groupPosition).getParentModels().get(childPosition);
        holder.name.setText(student.getName());
        Utils.setAvatar(context, student.getName(), String.valueOf(student.getSex()), holder.avatar, student.getAvartar());
        // The label is set both ways, since a recycled row may come from a student with the other
        // state.
        holder.state.setVisibility(student.isJihuo() ? View.GONE : View.VISIBLE);
        return convertView;
    }

    /** Students are clickable: the list's child click opens the chat. */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    static class GroupHolder {
        TextView name;
        TextView count;
    }

    static class ChildHolder {
        SimpleDraweeView avatar;
        TextView name;
        TextView state;
    }
}
