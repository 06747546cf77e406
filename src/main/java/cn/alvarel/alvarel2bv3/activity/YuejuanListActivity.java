/*
 * Lists the exam papers under marking for one grade and course, and opens the marking progress of
 * the chosen paper. The RefreshListActivity base runs the list: this class supplies loadData and
 * the hooks for the empty icon and text, row layout, row binding and row click. It passes each
 * response back through onListLoaded, showEmpty, onLoadFailed and onLoadFinished.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.jiang.com.library.ws_ret;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.YuejuanListModel;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

/**
 * 阅卷 (management menu 313): the exam papers being marked for a grade and course (int extras
 * grade_id and course_id). A row opens the paper's marking progress (YuejuanXiangqingActivity).
 */
@EActivity(R.layout.activity_yuejuan_list)
public class YuejuanListActivity extends RefreshListActivity<YuejuanListModel.ListEntity> {

    /**
     * Each is read once in initViews, set to 0 when absent, and sent as a string on every load.
     */
    private int gradeId;
    private int courseId;

    @AfterViews
    void initViews() {
        gradeId = getIntent().getIntExtra("grade_id", 0);
        courseId = getIntent().getIntExtra("course_id", 0);
        setTitleText("阅卷");
        // Called after both ids are read, so any load started from the list setup already sends
        // them.
        initList();
    }

    @Override
    public void loadData() {
        ApiRequest.getRequest(this, "", "marking_new/exam_paper_list")
                .with(this)
                .addHeader("k12av", "1.1")
                .addParams("grade_id", String.valueOf(gradeId))
                .addParams("course_id", String.valueOf(courseId))
                .build()
                .execute(new NormalCallBack<BaseModel<YuejuanListModel>>() {
                    @Override
                    public void onSuccess(BaseModel<YuejuanListModel> response) {
                        // Hands the paper list to the base class, which shows it.
                        onListLoaded(response.getData().getList());
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        // No data shows the empty view with the icon and "暂无阅卷" text from the
                        // hooks below.
                        showEmpty();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        onLoadFailed(ret);
                    }

                    @Override
                    public void onAfter() {
                        onLoadFinished();
                    }
                });
    }

    @Override
    protected int emptyIconRes() {
        return R.string.icon_menu_yuejuan;
    }

    @Override
    protected String emptyText() {
        return "暂无阅卷";
    }

    @Override
    protected int itemLayoutId() {
        return R.layout.item_yuejuan_list;
    }

    @Override
    protected void bindItem(BaseViewHolder holder, YuejuanListModel.ListEntity paper) {
        ((TextView) holder.getView(R.id.item_yuejuan_list_name)).setText(paper.getExam_paper_name());
        ((TextView) holder.getView(R.id.item_yuejuan_list_info)).setText("共" + paper.getCount() + "份试卷");
    }

    @Override
    protected void openItem(YuejuanListModel.ListEntity paper) {
        // Passes the clicked row's id, name and count as extras named exam_paper_id,
        // exam_paper_name and count.
        YuejuanXiangqingActivity_.intent(this)
                .extra("exam_paper_id", paper.getExam_paper_id())
                .extra("exam_paper_name", paper.getExam_paper_name())
                .extra("count", paper.getCount())
                .start();
    }
}
