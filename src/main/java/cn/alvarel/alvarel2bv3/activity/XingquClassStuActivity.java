/*
 * Lists the students of one homeroom class, with how many interest courses each has chosen, using
 * RefreshListActivity for refresh and state handling. initViews sets the title, keeps the class id
 * and calls initList. loadData's callback sends the rows to onListLoaded, an empty response to
 * showEmpty and a failure to onLoadFailed, and onAfter ends with onLoadFinished. A tapped row
 * forwards its count to the single-student screen.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.jiang.com.library.ws_ret;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.XingquClassStuModel;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

/**
 * 兴趣班 of a homeroom class (management menu 310, group 106): the class's students with the number
 * of interest courses each has chosen. A row opens that student's selections
 * (XingquSingleStuActivity). Extras: class_id and title.
 */
@EActivity(R.layout.activity_xingqu_class_stu)
public class XingquClassStuActivity extends RefreshListActivity<XingquClassStuModel.ListEntity> {

    private String classId;

    @AfterViews
    void initViews() {
        setTitleText(getIntent().getStringExtra("title"));
        // classId is assigned before initList, so any load that list setup starts sends the right
        // class_id.
        classId = getIntent().getStringExtra("class_id");
        initList();
    }

    @Override
    public void loadData() {
        // Posts to interest/class_student_list with the k12av header set to 1.1. The rows are
        // getData().getList() of the response.
        ApiRequest.createRequest(this, "", "interest/class_student_list")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("class_id", classId)
                .build()
                .execute(new NormalCallBack<BaseModel<XingquClassStuModel>>() {
                    @Override
                    public void onSuccess(BaseModel<XingquClassStuModel> response) {
                        onListLoaded(response.getData().getList());
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        // An empty response shows the empty state from emptyIconRes and emptyText.
                        showEmpty();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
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
        return R.string.icon_menu_xingqu;
    }

    @Override
    protected String emptyText() {
        return "暂无学生,点击重新加载";
    }

    @Override
    protected int itemLayoutId() {
        return R.layout.item_xingqu_class_stu;
    }

    @Override
    protected void bindItem(BaseViewHolder holder, XingquClassStuModel.ListEntity student) {
        ((TextView) holder.getView(R.id.item_xq_class_stu_name)).setText(student.getStudent_name());
        TextView count = holder.getView(R.id.item_xq_class_stu_count);
        // A negative count leaves the cell blank. Otherwise it reads as, for example, 已选3门 for 3
        // and 已选0门 for 0.
        if (student.getCourse_count() < 0) {
            count.setText("");
        } else {
            count.setText("已选" + student.getCourse_count() + "门");
        }
    }

    @Override
    protected void openItem(XingquClassStuModel.ListEntity student) {
        // The row's count is passed on unchanged, including a negative value that showed a blank
        // cell here.
        XingquSingleStuActivity_.intentBuilder(this)
                .extra("student_id", student.getStudent_id())
                .extra("course_count", student.getCourse_count())
                .extra("student_name", student.getStudent_name())
                .start();
    }
}
