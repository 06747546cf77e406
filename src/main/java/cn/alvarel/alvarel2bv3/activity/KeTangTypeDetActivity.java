/*
 * Lists the student names of one S-P area from data the caller hands in, with no network request.
 * initViews copies the intent's student list into students. When nothing came it shows EMPTY and
 * stops; otherwise it sets up a vertical list whose adapter reads students by position.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.KetangStuModel2;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * S-P学生分析 of one area of a lesson: the area's name (extra "tips") and its students (extra
 * "entity", a list of KetangStuModel2.ListEntity.StudentEntity), under extra "title".
 */
@EActivity(R.layout.activity_ke_tang_type_det)
public class KeTangTypeDetActivity extends BaseActivity {

    @ViewById(R.id.ke_tang_type_det_tips)
    TextView tipsView;

    @ViewById(R.id.ke_tang_type_det_mv)
    MultiStateView stateView;

    @ViewById(R.id.ke_tang_type_det_rv)
    RecyclerView recyclerView;

    /**
     * Starts empty, so a missing extra still leaves a usable list and leads to the EMPTY state.
     */
    private List<KetangStuModel2.ListEntity.StudentEntity> students = new ArrayList<>();

    @AfterViews
    @SuppressWarnings("unchecked")
    void initViews() {
        setTitleText(getIntent().getStringExtra("title"));
        tipsView.setText(getIntent().getStringExtra("tips"));
        // Unchecked cast: the extra must hold a List of StudentEntity; a null extra is skipped.
        List<KetangStuModel2.ListEntity.StudentEntity> entity =
                (List<KetangStuModel2.ListEntity.StudentEntity>) getIntent().getSerializableExtra("entity");
        if (entity != null) {
            students.addAll(entity);
        }
        // An empty list returns here, so no layout manager or adapter is ever set.
        if (students.isEmpty()) {
            stateView.setViewState(MultiStateView.ViewState.EMPTY);
            return;
        }
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(new BaseAdapter() {
            @Override
            protected int getLayoutId(int viewType) {
                return R.layout.item_ke_tang_type_det;
            }

            @Override
            protected void bindView(BaseViewHolder holder, int position) {
                TextView nameView = holder.getView(R.id.item_ke_tang_type_det_name);
                // Each row shows only the name of the student at the same position in students.
                nameView.setText(students.get(position).getStudent_name());
            }

            @Override
            public int getItemCount() {
                return students.size();
            }
        });
    }
}
