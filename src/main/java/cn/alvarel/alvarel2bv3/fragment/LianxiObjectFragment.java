/*
 * Shows one grade's groups in an expandable list, where each group's children are the classes of
 * all its courses placed one after another. The user ticks classes in this list. groups holds the
 * list that LianxiObjectActivity.getModels returns for gradeIndex, and the ticks are written into
 * those entities. Under any other host, groups stays empty. A child position becomes a course and
 * a class by walking the group's courses and subtracting each class_list size, which is what
 * courseOf and classOf do. classCount adds up the same sizes, so the adapter's child count matches
 * that mapping.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.LianxiObjectActivity;
import cn.alvarel.alvarel2bv3.response.LianxiObjectResponse;
import cn.alvarel.alvarel2bv3.response.LianxiRenkeModel;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * One grade's page of LianxiObjectActivity: its groups (行政班 / 分层走班) with the classes of their
 * courses. The models are the host's (getModels), so the checks are kept there. Checking a class
 * clears the other groups and courses of the grade, and, through the host, every other grade: an
 * exercise goes to one course of one group.
 */
@EFragment(R.layout.fragment_lianxi_object)
public class LianxiObjectFragment extends BaseFragment {

    /**
     * The generated subclass assigns this field in onViewChanged, before onActivityCreated reads
     * it.
     */
    @ViewById(R.id.lianxi_object_exlv)
    ExpandableListView expandableListView;

    /**
     * Read from the arguments and passed back to the host, both to fetch this grade's models and
     * to clear the other grades.
     */
    private int gradeIndex;
    /**
     * Starts empty, so the adapter reports no groups if the host is not LianxiObjectActivity or
     * getModels returns null.
     */
    private List<LianxiRenkeModel> groups = new ArrayList<>();
    /**
     * Stays null until onActivityCreated runs, which is why refresh checks for null.
     */
    private ClassAdapter adapter;

    /**
     * The bundle key must match the one read in onActivityCreated.
     */
    public static LianxiObjectFragment_ newInstance(int gradeIndex) {
        Bundle bundle = new Bundle();
        bundle.putInt("grade_index", gradeIndex);
        // The generated subclass is created here, so expandableListView gets bound when the view
        // is created.
        LianxiObjectFragment_ fragment = new LianxiObjectFragment_();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The code assumes the arguments exist, which holds only for fragments built through
        // newInstance.
        gradeIndex = getArguments().getInt("grade_index");
        if (getActivity() instanceof LianxiObjectActivity) {
            List<LianxiRenkeModel> models = ((LianxiObjectActivity) getActivity()).getModels(gradeIndex);
            groups = models == null ? new ArrayList<LianxiRenkeModel>() : models;
        }
        adapter = new ClassAdapter();
        // The default indicator is removed because getGroupView draws its own up or down icon.
        expandableListView.setGroupIndicator(null);
        expandableListView.setAdapter(adapter);
        // Every group starts expanded, so all classes are visible right away.
        for (int i = 0; i < groups.size(); i++) {
            expandableListView.expandGroup(i);
        }
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                refresh();
                // false lets the list expand or collapse the group itself.
                return false;
            }
        });
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                toggleClass(groupPosition, childPosition);
                // Returning true marks the child click as handled.
                return true;
            }
        });
    }

    /** Draws the checks again from the models; the host calls it after clearing this grade. */
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void toggleClass(int groupPosition, int childPosition) {
        LianxiObjectResponse.ListEntity.CourseEntity course = courseOf(groupPosition, childPosition);
        LianxiObjectResponse.ListEntity.CourseEntity.ClassListEntity entity = classOf(groupPosition, childPosition);
        // checked is the class's new state: a tick for an unticked class, a clear for a ticked
        // one.
        boolean checked = !entity.isChecked();
        if (checked) {
            // Only one course of one group of one grade at a time.
            for (int i = 0; i < groups.size(); i++) {
                for (LianxiObjectResponse.ListEntity.CourseEntity other : groups.get(i).getList()) {
                    // The clicked course is skipped, so its other ticked classes stay ticked. For
                    // example, after class A of course X is ticked, ticking class B of X keeps A,
                    // while ticks in course Y or in another group are cleared.
                    if (other != course) {
                        other.setIsChecked(false);
                        for (LianxiObjectResponse.ListEntity.CourseEntity.ClassListEntity c : other.getClass_list()) {
                            c.setIsChecked(false);
                        }
                    }
                }
            }
            // The host does the same clearing for the other grades' pages.
            if (getActivity() instanceof LianxiObjectActivity) {
                ((LianxiObjectActivity) getActivity()).clearOtherSelections(gradeIndex);
            }
        }
        // Unticking changes only this class. The course check below then clears the course,
        // because not all of its classes are ticked.
        entity.setIsChecked(checked);
        // A course is checked when all its classes are.
        boolean all = true;
        // Example: a course with classes A (ticked) and B (unticked) gives all = false. Ticking B
        // makes all true, so the course becomes checked.
        for (LianxiObjectResponse.ListEntity.CourseEntity.ClassListEntity c : course.getClass_list()) {
            if (!c.isChecked()) {
                all = false;
                break;
            }
        }
        course.setIsChecked(all);
        refresh();
    }

    /**
     * A null class_list counts as zero classes, matching courseOf and classOf.
     */
    private int classCount(int groupPosition) {
        int count = 0;
        for (LianxiObjectResponse.ListEntity.CourseEntity course : groups.get(groupPosition).getList()) {
            count += course.getClass_list() == null ? 0 : course.getClass_list().size();
        }
        return count;
    }

    /** The course holding the childPosition-th class of the group (the classes of its courses one after another). */
    private LianxiObjectResponse.ListEntity.CourseEntity courseOf(int groupPosition, int childPosition) {
        // Example: courses with 2, 0 and 3 classes and childPosition 3. The first course leaves
        // index 1, the second (size 0) leaves 1, and the third has 1 < 3, so the third course is
        // returned.
        int index = childPosition;
        for (LianxiObjectResponse.ListEntity.CourseEntity course : groups.get(groupPosition).getList()) {
            int size = course.getClass_list() == null ? 0 : course.getClass_list().size();
            if (index < size) {
                return course;
            }
            index -= size;
        }
        // Reached only when childPosition is at or past classCount.
        return null;
    }

    /**
     * Uses the same walk as courseOf, so for any position the class always belongs to the course
     * that courseOf returns.
     */
    private LianxiObjectResponse.ListEntity.CourseEntity.ClassListEntity classOf(int groupPosition, int childPosition) {
        int index = childPosition;
        for (LianxiObjectResponse.ListEntity.CourseEntity course : groups.get(groupPosition).getList()) {
            int size = course.getClass_list() == null ? 0 : course.getClass_list().size();
            if (index < size) {
                return course.getClass_list().get(index);
            }
            index -= size;
        }
        return null;
    }

    /** Groups are the grade's 行政班 / 分层走班; children are the classes of all their courses. */
    private class ClassAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return classCount(groupPosition);
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return classOf(groupPosition, childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, which is consistent with hasStableIds returning false.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // childPosition is unique only within its group, not across the whole list.
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // A recycled view is reused, and its title and indicator are set again on every call.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_target_parent, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.item_target_parent_title)).setText(groups.get(groupPosition).getName());
            ((IconTextView) convertView.findViewById(R.id.item_target_parent_indicator))
                    .setText(getString(isExpanded ? R.string.icon_indicator_up : R.string.icon_indicator_down));
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_target, parent, false);
            }
            // The check image is set from the entity each time, so a recycled row never keeps an
            // old tick.
            LianxiObjectResponse.ListEntity.CourseEntity.ClassListEntity entity = classOf(groupPosition, childPosition);
            ((ImageView) convertView.findViewById(R.id.item_target_check))
                    .setImageResource(entity.isChecked() ? R.mipmap.check_box_check : R.mipmap.check_box_uncheck);
            ((TextView) convertView.findViewById(R.id.item_target_title)).setText(entity.getClass_name());
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Returning true keeps child rows enabled, so taps reach the child click listener.
            return true;
        }
    }
}
