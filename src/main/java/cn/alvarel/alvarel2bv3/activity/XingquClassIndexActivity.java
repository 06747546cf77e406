/*
 * Lists the interest courses for one grade under a summary header, and opens either a course's
 * class list or, when the course has a single class, that class's student details. A delayed
 * automatic refresh calls loadGroupList, whose success path copies the response into the courses
 * and header fields and calls showList. showList builds or notifies the adapter and then requests
 * the selection end date, which only rebinds the header row. Empty and failed responses switch the
 * MultiStateView and reload the course list on tap.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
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
import cn.alvarel.alvarel2bv3.response.XingquClassIndexModel;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_xingqu_class_index)
public class XingquClassIndexActivity extends BaseActivity {

    @ViewById(R.id.interest_class_rv)
    RecyclerView indexList;

    @ViewById(R.id.refresh_layout)
    MaterialRefreshLayout refreshLayout;

    @ViewById(R.id.interest_mv)
    MultiStateView stateView;

    private BaseAdapter adapter;
    /**
     * Read from the grade_id extra, defaulting to 0 when absent, and sent with each course list
     * request.
     */
    private int gradeId;
    /**
     * courseNum and classNum are formatted into the header title at position 0.
     */
    private String courseNum;
    private String classNum;

    private List<XingquClassIndexModel.ListEntity> courses = new ArrayList<>();

    /**
     * Starts as a single space, which TextUtils.isEmpty treats as non-empty, so the header shows
     * that space in the normal colour until a date arrives; an empty value from the server shows
     * the red hint instead.
     */
    private String selectEndDate = " ";

    @AfterViews
    void initViews() {
        gradeId = getIntent().getIntExtra("grade_id", 0);

        getTitleView().setText(getResources().getString(R.string.xingqu));

        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadGroupList();
            }
        });
        setupRefresh();
    }

    private void setupRefresh() {
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 500);
        // Load-more is off; the pull-down refresh is the only way to reload.
        refreshLayout.setLoadMore(false);
    }

    private void loadGroupList() {
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        // Unlike the detail screen, an empty course list in a successful response still goes to
        // showList, where zero courses gives zero rows and not even the header.
        ApiRequest.createRequest(this, "", "interest/group_list").addHeader("k12av", "1.1")
                .addParams("grade_id", String.valueOf(gradeId)).build().execute(new NormalCallBack<BaseModel<XingquClassIndexModel>>() {
            @Override
            public void onSuccess(BaseModel<XingquClassIndexModel> res) {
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

            public void fillData(BaseModel<XingquClassIndexModel> res) {
                stateView.setViewState(MultiStateView.ViewState.CONTENT);
                // The qualified call reaches the activity's fillData; an unqualified fillData(res)
                // here would resolve to this same callback method and recurse.
                XingquClassIndexActivity.this.fillData(res);
                showList();
            }
        });
    }

    private void loadSelectEndDate() {
        // Runs after every showList, so the adapter already exists when the callbacks notify
        // position 0; no-data and failure still rebind the header with the previous selectEndDate.
        ApiRequest.createRequest(this, "", "interest/get_select_end_date").addHeader("k12av", "1.1")
                .build().execute(new NormalCallBack<BaseModel<JsonObject>>() {
            @Override
            public void onSuccess(BaseModel<JsonObject> res) {
                fillData(res);
            }

            @Override
            public void onNoData(ws_ret ret) {
                adapter.notifyItemChanged(0);
            }

            @Override
            public void onFail(ws_ret r) {
                adapter.notifyItemChanged(0);
            }

            public void fillData(BaseModel res) {
                try {
                    // The Gson JsonObject is turned back into JSON text and parsed with org.json;
                    // optString yields an empty string when select_end_date is missing, which
                    // makes the header show the red hint. A parse error is only printed and leaves
                    // the header as it was.
                    JSONObject json = new JSONObject(res.getData().toString());
                    selectEndDate = json.optString("select_end_date");
                    adapter.notifyItemChanged(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void fillData(BaseModel<XingquClassIndexModel> res) {
        // Clears the previous list object, then points courses at the response list; the adapter
        // reads the field on every call, so it sees the new one.
        courses.clear();
        courses = res.getData().getList();
        courseNum = res.getData().getCourse_num();
        classNum = res.getData().getClass_num();
    }

    private void showList() {
        if (adapter == null) {
            adapter = new BaseAdapter() {

                // position 0 is the summary header, courses follow
                @Override
                protected int getLayoutId(int viewType) {
                    return (viewType == 0)?R.layout.item_xingqu_class_index_title:R.layout
                            .item_xingqu_class_index;
                }

                @Override
                public int getItemCount() {
                    // One extra row for the header: 3 courses give 4 rows, with positions 1 to 3
                    // mapped to courses 0 to 2 through position - 1.
                    return (courses.size() > 0)?(courses.size() + 1):0;
                }

                @Override
                protected void bindView(BaseViewHolder holder, int position) {
                    if (position == 0) {
                        String title = String.format(getResources().getString(R.string
                                .xingqu_class_index_title), courseNum, classNum);
                        ((TextView) holder.getView(R.id.item_xq_class_list_title_tv)).setText(title);
                        TextView hintTv = holder.getView(R.id.item_xq_class_list_hint_tv);
                        // The hint shows the end date when one is set, otherwise the red default
                        // hint text.
                        if (!TextUtils.isEmpty(selectEndDate)) {
                            hintTv.setTextColor(getResources().getColor(R.color.font_color));
                            hintTv.setText(selectEndDate);
                        } else {
                            hintTv.setTextColor(getResources().getColor(R.color.red1));
                            hintTv.setText(getResources().getString(R.string
                                    .xingqu_class_index_title_hint));
                        }
                    } else {
                        TextView courseNameTv = holder.getView(R.id.course_name_tv);
                        TextView classNumTv = holder.getView(R.id.class_num_tv);
                        TextView dateTv = holder.getView(R.id.date_tv);
                        TextView tagTv = holder.getView(R.id.grade_tv);
                        courseNameTv.setText(courses.get(position - 1).getCourse_name());
                        // The count comes from the size of the course's class list, so a course
                        // with 2 classes fills 2 into the count string.
                        classNumTv.setText(String.format(getResources().getString(R.string
                                .xingqu_class_index_num_hint), courses.get(position - 1).getClassX
                                ().size()));
                        dateTv.setText(courses.get(position - 1).getDate());
                        tagTv.setText(courses.get(position - 1).getObject());
                    }
                }
            };
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int index) {
                    // Index 0 is the header and does nothing. The check below is != 1, so a course
                    // with zero classes also opens the class list, passing its empty class list.
                    if (index > 0) {
                        // several classes open the class list, a single class opens its details directly
                        if (courses.get(index - 1).getClassX().size() != 1) {
                            XingquClassListActivity_.intentBuilder
                                    (XingquClassIndexActivity.this).extra("classes", courses.get(index - 1).getClassX()).extra
                                    ("courseName", courses.get(index - 1).getCourse_name()).start();
                        } else {
                            XingquClassIndexModel.ListEntity.ClassEntity entity = courses.get
                                    (index - 1).getClassX().get(0);
                            // The description is the class name followed by the formatted teacher
                            // name, registered count and maximum count; description, classId and
                            // courseName are the extras XingquClassDetailActivity reads in
                            // initViews.
                            String description = entity.getClass_name() + String.format(getResources
                                    ().getString(R.string.xingqu_class_list_des), entity
                                    .getTeacher_name(), entity.getRegister_num(), entity.getMax_num());
                            XingquClassDetailActivity_.intentBuilder(XingquClassIndexActivity.this).extra
                                    ("description", description).extra("classId", entity.getClass_id()).extra
                                    ("courseName", courses.get(index - 1).getCourse_name()).start();
                        }
                    }
                }
            });
            LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                    OrientationHelper.VERTICAL, false);
            layoutManager.setAutoMeasureEnabled(true);
            indexList.setLayoutManager(layoutManager);
            indexList.setAdapter(adapter);
        } else {
            // Later loads keep the same adapter and click listener and only notify.
            adapter.notifyDataSetChanged();
        }
        loadSelectEndDate();
    }


    private void showEmpty() {
        stateView.setViewState(MultiStateView.ViewState.EMPTY);
        IconTextView emptyIcon = (IconTextView) stateView.findViewById(R.id.empty_icon_text);
        emptyIcon.setVisibility(View.GONE);
        TextView emptyText = (TextView) stateView.findViewById(R.id.empty_text);
        // Reached through onNoData; a tap on the root reruns loadGroupList, and each call replaces
        // the earlier listener.
        emptyText.setText("请去电脑端设置兴趣课,点击重新加载");
        LinearLayout emptyRoot = (LinearLayout) stateView.findViewById(R.id.empty_root_layout);
        emptyRoot.setClickable(true);
        emptyRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadGroupList();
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
                loadGroupList();
            }
        });
    }

}
