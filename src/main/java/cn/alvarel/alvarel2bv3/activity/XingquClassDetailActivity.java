/*
 * Shows the students enrolled in one interest class, taking the course name, description and class
 * id from the launching intent. Shortly after the views are bound, the pull-to-refresh layout
 * starts a refresh whose listener calls loadData, which requests the class details for that id.
 * The response callback swaps the shared students list and moves the MultiStateView to content,
 * empty or error, and the empty and error views reload on tap. The list adapter is created on the
 * first non-empty result and afterwards only notified, reading the students field each time it
 * binds.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.graphics.Color;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.XingQuStudentListModel;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_xingqu_class_detail)
public class XingquClassDetailActivity extends BaseActivity {

    @ViewById(R.id.xq_class_detail_rv)
    RecyclerView classDetailList;

    @ViewById(R.id.xq_class_list_des)
    TextView classDescription;

    @ViewById(R.id.refresh_layout)
    MaterialRefreshLayout refreshLayout;

    @ViewById(R.id.xq_class_detail_mv)
    MultiStateView stateView;


    /**
     * Sent as class_id with every details request; it stays null if the launching intent carried
     * no classId extra.
     */
    private String classId;

    private BaseAdapter adapter;

    /**
     * Rows shown by the adapter; fillData replaces this reference, and the adapter still sees the
     * new list because getItemCount and bindView read the field on each call.
     */
    private List<XingQuStudentListModel.ListEntity> students = new ArrayList<>();


    @AfterViews
    void initViews() {
        getTitleView().setText(getIntent().getStringExtra("courseName"));
        classDescription.setText(getIntent().getStringExtra("description"));
        classId = getIntent().getStringExtra("classId");
        // Both a manual pull-down and the automatic refresh land here, so loadData is the single
        // entry point for fetching.
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadData();
            }
        });
        setupRefresh();
    }

    private void setupRefresh() {
        // The automatic refresh is posted 500 ms later rather than run at once; its listener, set
        // in initViews, then calls loadData.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 500);
        // Load-more is switched off, so the list has only the pull-down refresh and no paging
        // request.
        refreshLayout.setLoadMore(false);
    }

    @Override
    public void loadData() {
        super.loadData();
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        // Asks the interest/class_details endpoint for this class; onAfter ends the refresh
        // animation, while onNoData and onFail switch to the empty and error states, each with
        // tap-to-reload.
        ApiRequest.createRequest(this, "16/", "interest/class_details").addParams("class_id", classId).addHeader("k12av", "1.1")
                .with(this).execute(new NormalCallBack<BaseModel<XingQuStudentListModel>>() {
            @Override
            public void onSuccess(BaseModel<XingQuStudentListModel> res) {
                fillData(res);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                refreshLayout.finishRefresh();
            }

            @Override
            public void onNoData(ws_ret ret) {
                showEmpty();
            }

            @Override
            public void onFail(ws_ret r) {
                showError();
            }

            public void fillData(BaseModel<XingQuStudentListModel> res) {
                stateView.setViewState(MultiStateView.ViewState.CONTENT);
                students.clear();
                students = res.getData().getList();

                // An empty list in a successful response falls through to showEmpty, so success
                // can still end in the empty state.
                if (students.size() > 0) {
                    showList();
                } else {
                    showEmpty();
                }
            }

        });
    }

    private void showEmpty() {
        stateView.setViewState(MultiStateView.ViewState.EMPTY);
        // The empty layout's icon is hidden and its text replaced; the root then reloads on tap,
        // and each call sets a fresh listener in place of the last.
        IconTextView emptyIcon = (IconTextView) stateView.findViewById(R.id.empty_icon_text);
        emptyIcon.setVisibility(View.GONE);
        TextView emptyText = (TextView) stateView.findViewById(R.id.empty_text);
        emptyText.setText("暂无学生选择,点击重新加载");
        LinearLayout emptyRoot = (LinearLayout) stateView.findViewById(R.id.empty_root_layout);
        emptyRoot.setClickable(true);
        emptyRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
            }
        });
    }

    private void showError() {
        stateView.setViewState(MultiStateView.ViewState.ERROR);
        LinearLayout errorRoot = (LinearLayout) stateView.findViewById(R.id.error_root_layout);
        TextView errorText = (TextView) stateView.findViewById(R.id.error_text);
        errorText.setText("获取数据失败,点击重新加载");
        errorRoot.setClickable(true);
        errorRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
            }
        });
    }

    private void showList() {
        if (adapter == null) {
            // Built once; the row count and binding both read the activity's students field rather
            // than a copy.
            adapter = new BaseAdapter() {

                @Override
                protected int getLayoutId(int viewType) {
                    return R.layout.item_xingqu_student_list;
                }

                @Override
                public int getItemCount() {
                    return students.size();
                }

                @Override
                protected void bindView(BaseViewHolder holder, int position) {
                    XingQuStudentListModel.ListEntity data = students.get(position);

                    TextView name = holder.getView(R.id.item_xq_stu_list_name);
                    TextView gradle = holder.getView(R.id.item_xq_stu_list_gradle);
                    TextView state = holder.getView(R.id.item_xq_stu_list_state);
                    LinearLayout rootLayout = holder.getView(R.id.item_xq_student_list_root);

                    // alternate row colours
                    rootLayout.setBackgroundColor(getRowBackground(position % 2));
                    name.setText(data.getStudent_name());
                    gradle.setText(data.getClass_name());
                    // getScoreLabelAndColor gives the label at index 0 and a colour string at
                    // index 1, which Color.parseColor turns into the text colour; it is called
                    // once for each.
                    state.setText(Utils.getScoreLabelAndColor(data.getMark())[0]);
                    state.setTextColor(Color.parseColor(Utils.getScoreLabelAndColor(data.getMark())[1]));
                }
            };
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, OrientationHelper.VERTICAL, false);
            layoutManager.setAutoMeasureEnabled(true);
            classDetailList.setLayoutManager(layoutManager);
            classDetailList.setAdapter(adapter);
        } else {
            // Later loads reuse the adapter; since it reads the students field directly, a notify
            // is enough to show the new list.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Takes the row parity rather than the position: 1 gives the relativelayout colour and 0 gives
     * white, so position 3 (3 % 2 = 1) is tinted and position 4 is white.
     */
    private int getRowBackground(int position) {
        return position == 1?getResources().getColor(R.color.relativelayout):getResources().getColor(R.color.white);
    }
}
