/*
 * Lets the user tick whole teacher groups, applying each tick to the teachers of that group, and
 * returns the updated lists to the caller. initViews styles the top bar, reads teachers, groups
 * and type from the incoming bundle, and hooks the adapter's check callback to markGroupTeachers.
 * The teachers and groups lists are shared by that callback and the 完成 handler, which counts the
 * ticked teachers and sends both lists back. Cancel only finishes, so the caller receives no data.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.TeacherGroupAdapter;
import cn.alvarel.alvarel2bv3.response.TeacherModel;
import cn.alvarel.alvarel2bv3.utils.ImDatabaseUtils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Picks teachers by group for a group message: ticking a group ticks its teachers, unticking it
 * unticks them. Reads the "bundle" extra of TeacherSelectActivity (teacherList, group, type); the
 * groups come from the messaging cache when none were passed. "完成" returns RESULT_OK with a
 * "bundle" of teacherList, group, the number of ticked teachers (checkNum) and type.
 */
@EActivity(R.layout.activity_teacher_group_select)
public class TeaccherGroupSelectActivity extends BaseActivity {

    @ViewById(R.id.topbar_right_icon)
    IconTextView rightIcon;
    @ViewById(R.id.teacher_group_topbar)
    RelativeLayout topbarLayout;
    @ViewById(R.id.topbar_center_title)
    TextView titleText;
    @ViewById(R.id.teacher_group_listview)
    ListView groupListView;
    @ViewById(R.id.topbar_left_icon)
    IconTextView leftIcon;

    /**
     * Filled from the caller's teacher list; the isChecked flags on these entries are what this
     * screen changes and returns.
     */
    private ArrayList<TeacherModel.TeacherEntity> teachers = new ArrayList<>();
    /**
     * Groups shown in the list; their isChecked flags track the group ticks and go back in the
     * result.
     */
    private ArrayList<TeacherModel.TeacherEntity.GroupEntity> groups = new ArrayList<>();
    /**
     * Read from the incoming bundle and passed back unchanged in the result.
     */
    private int type;
    private TeacherGroupAdapter adapter;

    @AfterViews
    void initViews() {
        topbarLayout.setBackgroundColor(getResources().getColor(R.color.white));
        titleText.setText("按分组选择");
        titleText.setTextColor(getResources().getColor(R.color.font_color));
        leftIcon.setText(R.string.cancel);
        leftIcon.setTextColor(getResources().getColor(R.color.red1));
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without setResult, so the caller gets RESULT_CANCELED and no bundle.
                finish();
            }
        });
        rightIcon.setText(R.string.finish);
        rightIcon.setTextColor(getResources().getColor(R.color.red1));
        rightIcon.setVisibility(View.VISIBLE);

        // The caller must supply this bundle; the lists inside it may be absent.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        List<TeacherModel.TeacherEntity> teacherList = (List<TeacherModel.TeacherEntity>) bundle.getSerializable("teacherList");
        if (teacherList != null) {
            teachers.addAll(teacherList);
        }
        List<TeacherModel.TeacherEntity.GroupEntity> groupList = (List<TeacherModel.TeacherEntity.GroupEntity>) bundle.getSerializable("group");
        // A missing or empty group list falls back to the groups stored in the messaging cache.
        if (groupList != null && !groupList.isEmpty()) {
            groups.addAll(groupList);
        } else {
            groups.addAll(ImDatabaseUtils.getTeacherGroups(this));
        }
        type = bundle.getInt("type", 0);

        adapter = new TeacherGroupAdapter(this, groups);
        adapter.setOnCheckChangeListener(new TeacherGroupAdapter.OnCheckChangeListener() {
            @Override
            public void onCheckChanged(boolean selected, int position) {
                // Records the tick on the group itself so the row redraws in its new state after
                // notifyDataSetChanged.
                TeacherModel.TeacherEntity.GroupEntity group = groups.get(position);
                group.setIsChecked(selected);
                markGroupTeachers(group.getId(), selected);
                adapter.notifyDataSetChanged();
            }
        });
        groupListView.setAdapter(adapter);
    }

    /** Ticks or unticks every teacher of the group (matched by user id). */
    private void markGroupTeachers(String groupId, boolean checked) {
        // Membership comes from the cache by group id as user ids in string form, so each
        // teacher's id is turned into a string to compare. A teacher in two groups is unticked
        // when either group is unticked, even if the other stays ticked; teachers outside the
        // group keep their state.
        List<String> ids = ImDatabaseUtils.getTeacherIdsInGroup(this, groupId);
        for (TeacherModel.TeacherEntity teacher : teachers) {
            if (ids.contains(String.valueOf(teacher.getUser_id()))) {
                teacher.setIsChecked(checked);
            }
        }
    }

    @Click(R.id.topbar_right_icon)
    void onClickView(View view) {
        // Counts every ticked teacher, including ones ticked before this screen opened, not only
        // those ticked through a group.
        int checkNum = 0;
        for (TeacherModel.TeacherEntity teacher : teachers) {
            if (teacher.isChecked()) {
                checkNum++;
            }
        }
        Bundle bundle = new Bundle();
        // Sends the whole lists back, not just the ticked entries.
        bundle.putSerializable("teacherList", teachers);
        bundle.putSerializable("group", groups);
        bundle.putInt("checkNum", checkNum);
        bundle.putInt("type", type);
        Intent intent = new Intent();
        intent.putExtra("bundle", bundle);
        setResult(RESULT_OK, intent);
        finish();
    }
}
