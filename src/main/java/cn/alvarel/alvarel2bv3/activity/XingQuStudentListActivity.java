/*
 * Shows the students of one interest class on top of RefreshListActivity's refresh, state and list
 * handling. initViews sets the title, keeps the class id and calls initList. loadData sends the
 * request, and its callback passes the outcome to onListLoaded, showEmpty or onLoadFailed, with
 * onLoadFinished called from onAfter. The remaining overrides give the empty-state icon and text,
 * the row layout, how a row is filled and which screen a tap opens.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.graphics.Color;
import android.jiang.com.library.ws_ret;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.XingQuStudentListModel;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.utils.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

/**
 * 兴趣社团: the students of the interest class a teacher teaches (teaching menu 310), with the
 * mark each has in it. Extras: title (the menu item's name) and class_id (the interest class).
 * A row opens that student's earlier interest classes (XingquSingleStuActivity, course_count -1).
 */
@EActivity(R.layout.activity_xingqu_student_list)
public class XingQuStudentListActivity extends RefreshListActivity<XingQuStudentListModel.ListEntity> {

    private String classId;

    @AfterViews
    void initViews() {
        setTitleText(getIntent().getStringExtra("title"));
        // classId is assigned before initList, so any load started while the list is being set up
        // already sends the right class_id.
        classId = getIntent().getStringExtra("class_id");
        initList();
    }

    @Override
    public void loadData() {
        // Posts to interest/class_details with the k12av header set to 1.1. The rows come from
        // getData().getList() of the response.
        ApiRequest.createRequest(this, "", "interest/class_details")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("class_id", classId)
                .build()
                .execute(new NormalCallBack<BaseModel<XingQuStudentListModel>>() {
                    @Override
                    public void onSuccess(BaseModel<XingQuStudentListModel> response) {
                        onListLoaded(response.getData().getList());
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        // When the server reports no data, the empty state is shown, using
                        // emptyIconRes and emptyText.
                        showEmpty();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        // A failure response is passed to the base class, which decides how the
                        // error is shown.
                        onLoadFailed(ret);
                    }

                    @Override
                    public void onAfter() {
                        // The base class's finish step runs from onAfter, separately from the
                        // success, empty and failure branches.
                        onLoadFinished();
                    }
                });
    }

    @Override
    protected int emptyIconRes() {
        // The empty-state icon is given as a string resource, not a drawable.
        return R.string.icon_menu_xingqu;
    }

    @Override
    protected String emptyText() {
        return "暂无学生选择,点击重新加载";
    }

    @Override
    protected int itemLayoutId() {
        return R.layout.item_xingqu_student_list;
    }

    @Override
    protected void bindItem(BaseViewHolder holder, XingQuStudentListModel.ListEntity student) {
        ((TextView) holder.getView(R.id.item_xq_stu_list_name)).setText(student.getStudent_name());
        ((TextView) holder.getView(R.id.item_xq_stu_list_gradle)).setText(student.getClass_name());
        // [0] is the mark's label, [1] its colour.
        String[] mark = Utils.getScoreLabelAndColor(student.getMark());
        // The state cell shows the mark label in the mark's colour. Color.parseColor throws
        // IllegalArgumentException for a colour string it cannot parse.
        TextView state = holder.getView(R.id.item_xq_stu_list_state);
        state.setText(mark[0]);
        state.setTextColor(Color.parseColor(mark[1]));
    }

    @Override
    protected void openItem(XingQuStudentListModel.ListEntity student) {
        // Sends -1 as course_count because this list has no count of chosen courses for the
        // student.
        XingquSingleStuActivity_.intentBuilder(this)
                .extra("student_id", student.getStudent_id())
                .extra("course_count", -1)
                .extra("student_name", student.getStudent_name())
                .start();
    }
}
