package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.GradeClassModel;
import cn.alvarel.alvarel2bv3.response.JiaXiaoPublishModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Chooses the classes a 家校公告 goes to: the teacher's grades, each with its classes to tick.
 * The classes come from school_public/grade_class_by_power; the "entity" extra (the list this
 * screen returned before) only preselects. Returns RESULT_OK with "entity": every class as a
 * PublishTargetModel (type 1, administrative) with its checked flag.
 */
@EActivity(R.layout.activity_choose_target)
public class JiaXiaoChooseTargetActivity extends BaseActivity {

    @ViewById(R.id.choose_target)
    ExpandableListView targetListView;

    private final List<String> gradeNames = new ArrayList<>();
    private final List<List<JiaXiaoPublishModel.PublishTargetModel>> gradeClasses = new ArrayList<>();
    private List<JiaXiaoPublishModel.PublishTargetModel> previous;
    private TargetAdapter adapter;

    @AfterViews
    void initViews() {
        setTitleText("选择发布对象");
        setMenuText("确定");
        previous = (List<JiaXiaoPublishModel.PublishTargetModel>) getIntent().getSerializableExtra("entity");
        adapter = new TargetAdapter();
        targetListView.setAdapter(adapter);
        targetListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                JiaXiaoPublishModel.PublishTargetModel target = gradeClasses.get(groupPosition).get(childPosition);
                target.setChecked(!target.isChecked());
                adapter.notifyDataSetChanged();
                return true;
            }
        });
        loadData();
    }

    @Override
    public void loadData() {
        showLoading();
        ApiRequest.request(this, "", "school_public/grade_class_by_power")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("group_id", "")
                .addParams("grade_id", "")
                .build()
                .execute(new NormalCallBack<BaseModel<GradeClassModel>>() {
                    @Override
                    public void onSuccess(BaseModel<GradeClassModel> data) {
                        showTargets(data.getData().getList());
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        showMessage(targetListView, error.getMsg());
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        showMessage(targetListView, "暂无发布对象");
                    }

                    @Override
                    public void onAfter() {
                        hideLoading();
                    }
                });
    }

    /** One group per grade with its classes; a class checked in the earlier list stays checked. */
    private void showTargets(List<GradeClassModel.ListEntity> grades) {
        gradeNames.clear();
        gradeClasses.clear();
        if (grades != null) {
            for (GradeClassModel.ListEntity grade : grades) {
                List<JiaXiaoPublishModel.PublishTargetModel> classes = new ArrayList<>();
                if (grade.getClassX() != null) {
                    for (GradeClassModel.ListEntity.ClassEntity classEntity : grade.getClassX()) {
                        JiaXiaoPublishModel.PublishTargetModel target = new JiaXiaoPublishModel.PublishTargetModel();
                        target.setId(classEntity.getClass_id());
                        target.setName(classEntity.getClass_name());
                        target.setType(1);
                        target.setXingzheng_type(0);
                        target.setChecked(wasChecked(classEntity.getClass_id()));
                        classes.add(target);
                    }
                }
                gradeNames.add(grade.getGrade_name());
                gradeClasses.add(classes);
            }
        }
        adapter.notifyDataSetChanged();
        for (int i = 0; i < gradeNames.size(); i++) {
            targetListView.expandGroup(i);
        }
    }

    private boolean wasChecked(int classId) {
        if (previous != null) {
            for (JiaXiaoPublishModel.PublishTargetModel target : previous) {
                if (target.isChecked() && target.getType() == 1 && target.getId() == classId) {
                    return true;
                }
            }
        }
        return false;
    }

    /** 确定: needs one class ticked; returns every class with its flag under "entity". */
    @Override
    public void menuClick(View view) {
        ArrayList<JiaXiaoPublishModel.PublishTargetModel> targets = new ArrayList<>();
        boolean anyChecked = false;
        for (List<JiaXiaoPublishModel.PublishTargetModel> classes : gradeClasses) {
            for (JiaXiaoPublishModel.PublishTargetModel target : classes) {
                targets.add(target);
                anyChecked = anyChecked || target.isChecked();
            }
        }
        if (!anyChecked) {
            showMessage(targetListView, "请选择发布对象");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("entity", targets);
        setResult(RESULT_OK, intent);
        finish();
    }

    /** Grades (item_choose_target_parent) with their classes (item_choose_target, a check box). */
    private class TargetAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return gradeNames.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return gradeClasses.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return gradeNames.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return gradeClasses.get(groupPosition).get(childPosition);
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
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_target_parent, parent, false);
            }
            IconTextView indicator = (IconTextView) convertView.findViewById(R.id.item_target_parent_indicator);
            TextView title = (TextView) convertView.findViewById(R.id.item_target_parent_title);
            indicator.setText(getString(isExpanded ? R.string.icon_indicator_up : R.string.icon_indicator_down));
            title.setText(gradeNames.get(groupPosition));
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_target, parent, false);
            }
            JiaXiaoPublishModel.PublishTargetModel target = gradeClasses.get(groupPosition).get(childPosition);
            ImageView check = (ImageView) convertView.findViewById(R.id.item_target_check);
            TextView title = (TextView) convertView.findViewById(R.id.item_target_title);
            check.setImageResource(target.isChecked() ? R.mipmap.check_box_check : R.mipmap.check_box_uncheck);
            title.setText(target.getName());
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
