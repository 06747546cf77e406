/*
 * Lets the user pick one approver from a teacher list fetched from the server, and hands that
 * choice back to the caller. init reads the current choice and a function id from the intent,
 * shows the loading state and calls loadData. A successful reply replaces the teachers list,
 * pre-checks the teacher matching the incoming id and builds or refreshes the adapter. Failure
 * shows the error state, and a reply with no data shows a tap-to-retry empty view. Tapping a row
 * makes it the only checked entry, and backClick returns id and name with RESULT_OK, or cancels
 * when either is empty.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.XiaowuManagerModel;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 添加审核人
 */
@EActivity(R.layout.activity_leave_manager)
public class LeaveManagerActivity extends BaseActivity {


    @ViewById(R.id.xiaowu_manager_mv)
    MultiStateView managerStateView;
    @ViewById(R.id.choose_target)
    RecyclerView targetList;

    private String functionId;
    /**
     * Shared by the adapter, the click listener and handleTeacherList, and replaced on each
     * successful load. The adapter sees the new list because it reads through this field every
     * time.
     */
    private List<XiaowuManagerModel.ListEntity> teachers;
    private BaseAdapter adapter;
    /**
     * Start as the caller's choice and change only on a row tap; backClick returns them.
     */
    private String selectedPersonId;
    private String selectedPersonName;

    @AfterViews
    void init() {
        // These are the same extra keys that backClick writes, so a caller can pass a previous
        // result straight back in.
        selectedPersonId = getIntent().getStringExtra("choosePersonId");
        selectedPersonName = getIntent().getStringExtra("choosePersonName");
        functionId = getIntent().getStringExtra("functionId");
        setTitleText("选择审核人");
        managerStateView.setViewState(MultiStateView.ViewState.LOADING);
        loadData();
    }

    /**
     * 请求审核人数据
     */
    @Override
    public void loadData() {
        ApiRequest.get(this, "manage/teacher_list", "manage/teacher_list")
                .addHeader("k12av", "1.1")
                .addParams("function_id", functionId)
                .build().execute(new NormalCallBack<BaseModel<XiaowuManagerModel>>() {
            @Override
            public void onSuccess(BaseModel<XiaowuManagerModel> model) {
                handleTeacherList(model);
            }

            @Override
            public void onFail(ws_ret ret) {
                managerStateView.setViewState(MultiStateView.ViewState.ERROR);
            }

            @Override
            public void onNoData(ws_ret ret) {
                showEmptyView();
            }

            private void handleTeacherList(BaseModel<XiaowuManagerModel> model) {
                managerStateView.setViewState(MultiStateView.ViewState.CONTENT);
                teachers = model.getData().getList();
                // Only the first teacher whose id, as a string, equals the incoming id gets
                // checked. For an incoming "12" the loop stops at the teacher with id 12. With no
                // incoming id, nothing is checked.
                if (!TextUtils.isEmpty(selectedPersonId)) {
                    for (int i = 0; i < teachers.size(); i++) {
                        if (!selectedPersonId.equals(String.valueOf(teachers.get(i).getTeacher_id()))) {
                            continue;
                        } else {
                            teachers.get(i).setChecked(true);
                            break;
                        }
                    }
                }
                // Called after teachers is assigned, because the adapter's count and rows read it.
                setupAdapter();
            }
        });
    }

    private void showEmptyView() {
        // The EMPTY state is set first, and then its text and root layout are looked up inside
        // managerStateView.
        managerStateView.setViewState(MultiStateView.ViewState.EMPTY);
        LinearLayout emptyRootLayout = (LinearLayout) managerStateView.findViewById(R.id.empty_root_layout);
        TextView emptyText = (TextView) managerStateView.findViewById(R.id.empty_text);
        emptyText.setText("暂无数据,点击重新加载");
        emptyRootLayout.setClickable(true);
        // Tapping the empty view returns to LOADING and calls loadData again. Each empty reply
        // replaces this listener rather than adding another.
        emptyRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                managerStateView.setViewState(MultiStateView.ViewState.LOADING);
                loadData();
            }
        });
    }

    /**
     * 适配器
     */
    void setupAdapter() {

        // The first call builds the adapter, layout manager and click listener once. Later loads
        // only refresh the existing adapter against the new teachers list.
        if (adapter == null) {

            adapter = new BaseAdapter() {

                @Override
                protected void bindView(BaseViewHolder holder, int position) {
                    TextView shenheren_name_tv = holder.getView(R.id.shenheren_name_tv);
                    TextView shenheren_is_choose = holder.getView(R.id.shenheren_is_choose);
                    // The mark is shown for the checked teacher and hidden for every other row, so
                    // a reused row view never keeps a stale mark.
                    if (teachers.get(position).isChecked()) {
                        shenheren_is_choose.setVisibility(View.VISIBLE);
                    } else {
                        shenheren_is_choose.setVisibility(View.GONE);
                    }
                    shenheren_name_tv.setText(teachers.get(position).getTeacher_name());
                }

                @Override
                protected int getLayoutId(int viewType) {
                    return R.layout.item_shenheren_rv;
                }

                @Override
                public int getItemCount() {
                    return teachers.size();
                }
            };

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
                    LinearLayoutManager.VERTICAL, false);
            linearLayoutManager.setAutoMeasureEnabled(true);
            targetList.setLayoutManager(linearLayoutManager);
            targetList.setAdapter(adapter);

            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Single selection: stores the tapped id and name, clears every checked flag,
                    // checks the tapped row, then redraws all rows.
                    selectedPersonId = String.valueOf(teachers.get(position).getTeacher_id());
                    selectedPersonName = teachers.get(position).getTeacher_name();
                    for (int i= 0;i<teachers.size();i++){
                        teachers.get(i).setChecked(false);
                    }
                    teachers.get(position).setChecked(true);

                    adapter.notifyDataSetChanged();
                }
            });

        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void backClick(View view) {
        // If either value is empty there is no valid choice, so the caller gets RESULT_CANCELED
        // with no data. Otherwise both values go back under the keys that init reads.
        if (TextUtils.isEmpty(selectedPersonId) || TextUtils.isEmpty(selectedPersonName)) {
            setResult(RESULT_CANCELED);
            finish();
        } else {

            Intent intent = new Intent();
            intent.putExtra("choosePersonId", selectedPersonId);
            intent.putExtra("choosePersonName", selectedPersonName);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

}
