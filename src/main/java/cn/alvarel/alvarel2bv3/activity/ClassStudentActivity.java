/*
 * Lists the students of one class in a three-column grid and opens a student's file when one is
 * tapped. initViews reads the class id, the class name and two pass-through type extras from the
 * launch intent. It then titles the screen with the class name and calls loadStudents under a
 * loading state. A successful reply switches to content and hands the list to bindAdapter. A
 * failure or an empty reply shows the empty state, and tapping it reloads the same way.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.ClassStudentModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_class_student)
public class ClassStudentActivity extends BaseActivity {
    @ViewById(R.id.class_student_mv)
    MultiStateView studentStateView;
    @ViewById(R.id.class_student_rv)
    RecyclerView studentRecycler;
    /**
     * Replaced as a whole by each successful load. The adapter reads this field at bind time
     * instead of holding its own copy, so a new list shows up after notifyDataSetChanged.
     */
    private List<ClassStudentModel.ListEntity> students;
    private BaseAdapter studentAdapter;
    private String classId;
    private String className;
    /**
     * fromType and clickType are not read on this screen; they are only forwarded to the student
     * file screen.
     */
    private String fromType;
    private String clickType;

    @AfterViews
    void initViews() {
        Intent intent = getIntent();
        className = intent.getStringExtra("class_name");
        classId = intent.getStringExtra("class_id");
        fromType = intent.getStringExtra("from_type");
        clickType = intent.getStringExtra("click_type");
        getTitleView().setText(className);
        studentStateView.setViewState(MultiStateView.ViewState.LOADING);
        loadStudents();
    }

    private void showEmptyState() {
        studentStateView.setViewState(MultiStateView.ViewState.EMPTY);
        // The empty view's root and text are looked up inside the state view. Setting a listener
        // on each call replaces the earlier one rather than adding another.
        LinearLayout emptyLayout = (LinearLayout) studentStateView.findViewById(R.id.empty_root_layout);
        TextView emptyText = (TextView) studentStateView.findViewById(R.id.empty_text);
        emptyText.setText("暂无数据,点击重新加载");
        emptyLayout.setClickable(true);
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                studentStateView.setViewState(MultiStateView.ViewState.LOADING);
                loadStudents();
            }
        });
    }

    private void loadStudents() {
        // Asks the school endpoint for the students of the class whose id came in the launch
        // intent.
        ApiRequest.buildSchoolRequest(this, "", "school/setting/get_class_students").with(this)
                .addHeader("k12av", "1.1").addParams("class_id", classId).build()
                .execute(new NormalCallBack<BaseModel<ClassStudentModel>>() {
                    @Override
                    public void onSuccess(BaseModel<ClassStudentModel> response) {
                        handleSuccess(response);
                    }

                    @Override
                    public void onFail(ws_ret error) {
                        showEmptyState();
                    }

                    @Override
                    public void onNoData(ws_ret error) {
                        showEmptyState();
                    }

                    public void handleSuccess(BaseModel<ClassStudentModel> response) {
                        studentStateView.setViewState(MultiStateView.ViewState.CONTENT);
                        students = response.getData().getList();
                        bindAdapter();
                    }
                });
    }

    /**
     * The first call creates the adapter, its click handler and the grid, and attaches them. Later
     * loads only notify, because the adapter already reads the current students list.
     */
    private void bindAdapter() {
        if (null == studentAdapter) {
            studentAdapter = new BaseAdapter() {
                // Each cell shows the sequence number, a space, then the name; for example,
                // sequence 3 gives "3 " followed by the name.
                @Override
                protected void bindView(BaseViewHolder holder, int pos) {
                    ((TextView) holder.getView(R.id.item_class_student_tv))
                            .setText(students.get(pos).getSequence_no() + " "
                                    + students.get(pos).getStudent_name());
                }

                @Override
                protected int getLayoutId(int pos) {
                    return R.layout.item_class_student;
                }

                @Override
                public int getItemCount() {
                    return students.size();
                }
            };
            studentAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The position indexes the current students list. The student id is turned
                    // into a string by appending "", while fromType and clickType are passed
                    // through unchanged.
                    StudentFileActivity_.intentBuilder(ClassStudentActivity.this)
                            .extra("student_id", students.get(position).getStudent_id() + "")
                            .extra("from_type", fromType)
                            .extra("click_type", clickType)
                            .start();
                }
            });
            // Three columns per row. Auto-measure lets the grid measure its rows when the
            // RecyclerView wraps its content.
            GridLayoutManager glm = new GridLayoutManager(this, 3);
            glm.setAutoMeasureEnabled(true);
            studentRecycler.setLayoutManager(glm);
            studentRecycler.setAdapter(studentAdapter);
        } else {
            studentAdapter.notifyDataSetChanged();
        }
    }
}
