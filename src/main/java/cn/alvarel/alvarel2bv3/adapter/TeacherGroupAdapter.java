/*
 * Lists teacher groups as rows with a check box, a name and a count line, and reports check box
 * taps to an OnCheckChangeListener with the requested new state and the row position. The adapter
 * never flips isChecked itself; the box and count change only when the caller updates the group
 * and the list is rebound.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.TeacherModel;

import java.util.List;

public class TeacherGroupAdapter extends BaseAdapter{

    private OnCheckChangeListener listener;

    public void setOnCheckChangeListener(OnCheckChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Held by reference; the check state shown comes from each group's isChecked flag.
     */
    private List<TeacherModel.TeacherEntity.GroupEntity> groups;
    private Context context;

    public TeacherGroupAdapter(Context context,List<TeacherModel.TeacherEntity.GroupEntity> groups) {
        this.groups = groups;
        this.context = context;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_teacher_group, parent, false);
            holder.checkbox = (ImageButton) convertView.findViewById(R.id.teacher_group_check);
            holder.name = (TextView) convertView.findViewById(R.id.teacher_group_name);
            holder.num = (TextView) convertView.findViewById(R.id.teacher_group_num);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        // The count line is visible only for checked groups; both the box image and the count are
        // reset on each bind because rows are recycled.
        final boolean checked = groups.get(position).isChecked();
        if (checked){
            holder.checkbox.setBackgroundResource(R.mipmap.check_box_check);
            holder.num.setVisibility(View.VISIBLE);
        }else{
            holder.checkbox.setBackgroundResource(R.mipmap.check_box_uncheck);
            holder.num.setVisibility(View.GONE);
        }
        holder.name.setText(groups.get(position).getName());
        // The handler captures this bind's checked value and position and asks for the opposite
        // state, e.g. a checked row tapped reports false for its index.
        holder.checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checked) {
                    listener.onCheckChanged(false, position);
                } else {
                    listener.onCheckChanged(true, position);
                }
            }
        });
        return convertView;
    }

    class ViewHolder{
        ImageButton checkbox;
        TextView name;
        TextView num;
    }

    /**
     * Receives the state the tapped box should take and the row index.
     */
    public interface OnCheckChangeListener{
        void onCheckChanged(boolean selected,int position);
    }
}
