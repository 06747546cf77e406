/*
 * Shows grades as groups of an expandable list, where each grade has exactly one child row holding
 * a three-column grid of that grade's classes. getChildView builds a new RecyclerView adapter on
 * every bind that reads class names from gradeList using the captured group position. Clicking a
 * class name reports the grade and class positions to the OnClassClickListener set by the caller.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.GradeClassModel;

import java.util.List;

public class GradeClassAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<GradeClassModel.ListEntity> gradeList;

    public GradeClassAdapter(Context context, List<GradeClassModel.ListEntity> gradeList) {
        this.context = context;
        this.gradeList = gradeList;
    }

    private OnClassClickListener classClickListener;

    public void setOnClassClickListener(OnClassClickListener listener) {
        this.classClickListener = listener;
    }

    @Override
    public int getGroupCount() {
        // One group per grade in the list.
        return gradeList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each grade has a single child, the row that holds the whole class grid.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return gradeList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // childPosition is used as a class index, so with the single child position 0 this returns
        // the grade's first class rather than the whole list.
        return gradeList.get(groupPosition).getClassX().get(childPosition);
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
        GradeHolder holder;
        if (convertView == null) {
            // Group rows are inflated once and their holder reused; only the grade name changes on
            // rebind.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grade_text, parent, false);
            holder = new GradeHolder();
            holder.gradeNameTv = (TextView) convertView.findViewById(R.id.item_grade_tv);
            convertView.setTag(holder);
        } else
            holder = (GradeHolder) convertView.getTag();
        holder.gradeNameTv.setText(gradeList.get(groupPosition).getGrade_name());
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        GradeClassHolder classHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_class_rv, parent, false);
            classHolder = new GradeClassHolder();
            classHolder.classRecycler = (RecyclerView) convertView.findViewById(R.id.item_grade_class_rv);
            convertView.setTag(classHolder);
        } else
            classHolder = (GradeClassHolder) convertView.getTag();
        // A fresh layout manager with 3 spans is set on each bind, so e.g. 7 classes lay out in
        // rows of 3, 3 and 1. Auto measure lets the RecyclerView size itself to its content inside
        // the list row.
        GridLayoutManager manager = new GridLayoutManager(context, 3);
        manager.setAutoMeasureEnabled(true);
        classHolder.classRecycler.setHasFixedSize(true);
        classHolder.classRecycler.setLayoutManager(manager);
        // The package's BaseAdapter is driven through bindView, getLayoutId and getItemCount; a
        // new instance per bind picks up the current contents of gradeList.
        classHolder.classRecycler.setAdapter(new BaseAdapter() {
            @Override
            protected void bindView(BaseViewHolder holder, final int position) {
                TextView textView = holder.getView(R.id.item_class_name_tv);
                textView.setText(gradeList.get(groupPosition).getClassX().get(position).getClass_name());
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the grade's group position together with the class's position
                        // inside that grade.
                        classClickListener.onClassClick(groupPosition, position);
                    }
                });
            }

            @Override
            protected int getLayoutId(int position) {
                return R.layout.item_grade_class_name_tv;
            }

            @Override
            public int getItemCount() {
                return gradeList.get(groupPosition).getClassX().size();
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows report themselves selectable, while class selection itself goes through the
        // text click listener.
        return true;
    }

    /**
     * Holder for the child row, holding the grid of classes.
     */
    class GradeClassHolder {
        RecyclerView classRecycler;
    }

    /**
     * Holder for a grade row, holding the grade name text.
     */
    class GradeHolder {
        TextView gradeNameTv;
    }

    /**
     * Receives the grade index and the class index within that grade.
     */
    public interface OnClassClickListener {
        void onClassClick(int gradePosition, int classPosition);
    }
}
