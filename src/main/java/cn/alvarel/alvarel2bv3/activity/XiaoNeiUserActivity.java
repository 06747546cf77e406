/*
 * Shows the cached teachers as a checklist, ticks those in the incoming "teacherList", and returns
 * the ticked ones. The selection lives in each TeacherEntity's checked flag: initViews sets the
 * flags from the extra, item clicks toggle them, and menuClick reads them back into new
 * XiaoNeiTargetModel objects.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.NormalAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.response.TeacherModel;
import cn.alvarel.alvarel2bv3.response.XiaoNeiTargetModel;
import cn.alvarel.alvarel2bv3.utils.ImDatabaseUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Chooses the teachers a 校内通知 goes to, from the school's teachers cached for messaging. The
 * "teacherList" extra (the teachers chosen before) preselects; returns RESULT_OK with the chosen
 * teachers as XiaoNeiTargetModel under "teacherList".
 */
@EActivity(R.layout.activity_xiao_nei_user)
public class XiaoNeiUserActivity extends BaseActivity {

    @ViewById(R.id.xiaonei_user_rv)
    RecyclerView userRecycler;

    /**
     * Replaced in initViews by the list from ImDatabaseUtils; the click handler indexes it by the
     * adapter's position, so its order must match the adapter's rows.
     */
    private List<TeacherModel.TeacherEntity> teachers = new ArrayList<>();
    private NormalAdapter<TeacherModel.TeacherEntity> adapter;

    @AfterViews
    void initViews() {
        setTitleText("选择发布对象");
        setMenuText("确定");
        teachers = ImDatabaseUtils.getTeachers(this);
        // Null when the extra is absent, and then nothing is pre-ticked.
        List<XiaoNeiTargetModel> chosen = (List<XiaoNeiTargetModel>) getIntent().getSerializableExtra("teacherList");
        if (chosen != null) {
            for (TeacherModel.TeacherEntity teacher : teachers) {
                for (XiaoNeiTargetModel target : chosen) {
                    // Each teacher is compared with every chosen target; a target whose id matches
                    // no teacher is ignored. Example: a target with id 7 ticks the teacher whose
                    // id is 7.
                    if (target.getTeacher_id() == teacher.getTeacher_id()) {
                        teacher.setIsChecked(true);
                    }
                }
            }
        }
        if (teachers.isEmpty()) {
            // Only a message is shown; the empty list is still given to the adapter below.
            showMessage(userRecycler, "暂无教师");
        }
        adapter = new NormalAdapter<TeacherModel.TeacherEntity>(teachers, R.layout.item_choose_target) {
            @Override
            protected void bindView(BaseViewHolder holder, int position) {
                ImageView check = holder.getView(R.id.item_target_check);
                TextView title = holder.getView(R.id.item_target_title);
                // The row's icon reflects the flag at the time of binding, so a change to the flag
                // shows only after the adapter is notified.
                check.setImageResource(dataList.get(position).isChecked() ? R.mipmap.check_box_check : R.mipmap.check_box_uncheck);
                title.setText(dataList.get(position).getName());
            }
        };
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Flips the flag and redraws the whole list, so the icon updates at once.
                teachers.get(position).setIsChecked(!teachers.get(position).isChecked());
                adapter.notifyDataSetChanged();
            }
        });
        userRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        userRecycler.setAdapter(adapter);
    }

    /** 确定: needs one teacher ticked; returns the ticked ones. */
    @Override
    public void menuClick(View view) {
        // Each target carries only id and name, in the order of the teacher list rather than the
        // order of ticking.
        ArrayList<XiaoNeiTargetModel> targets = new ArrayList<>();
        for (TeacherModel.TeacherEntity teacher : teachers) {
            if (teacher.isChecked()) {
                XiaoNeiTargetModel target = new XiaoNeiTargetModel();
                target.setTeacher_id(teacher.getTeacher_id());
                target.setName(teacher.getName());
                targets.add(target);
            }
        }
        if (targets.isEmpty()) {
            showMessage(userRecycler, "请选择发布对象");
            return;
        }
        // Has no component and serves only as result data for the caller.
        Intent intent = new Intent();
        intent.putExtra("teacherList", targets);
        setResult(RESULT_OK, intent);
        finish();
    }
}
