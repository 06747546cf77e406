/*
 * Lists the classes of one interest course from data passed in the intent, without any network
 * request. initViews reads the course name and class list, sets the title, and builds an anonymous
 * BaseAdapter over the list. The adapter's click listener uses the same list to open a class's
 * detail screen. The description helper builds both the row's second line and part of the extra
 * passed to the detail screen.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.response.XingquClassIndexModel;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * The classes of one interest course, opened from XingquClassIndexActivity when the course has
 * several classes. Extras: classes (the course's ClassEntity list) and courseName. A row opens
 * the class's students (XingquClassDetailActivity), as the index does for a single class.
 */
@EActivity(R.layout.activity_xingqu_class_list)
public class XingquClassListActivity extends BaseActivity {

    @ViewById(R.id.xq_class_list_rv)
    RecyclerView recyclerView;

    private String courseName;
    /**
     * The same list feeds the adapter's count, its rows and the click handler, so its positions
     * match the positions on screen.
     */
    private List<XingquClassIndexModel.ListEntity.ClassEntity> classes;

    @AfterViews
    @SuppressWarnings("unchecked")
    void initViews() {
        courseName = getIntent().getStringExtra("courseName");
        // Because of erasure, the cast checks only that the extra is a List. An element of the
        // wrong type would fail later, when get() is called in bindView or onItemClick.
        classes = (List<XingquClassIndexModel.ListEntity.ClassEntity>) getIntent().getSerializableExtra("classes");
        // A missing extra becomes an empty list, so getItemCount returns 0 instead of throwing.
        if (classes == null) {
            classes = new ArrayList<>();
        }
        setTitleText(courseName);

        BaseAdapter adapter = new BaseAdapter() {
            @Override
            protected int getLayoutId(int viewType) {
                return R.layout.item_xingqu_class_list;
            }

            @Override
            public int getItemCount() {
                // Reads the activity's classes field directly, so the count always matches the
                // list that rows and clicks index into.
                return classes.size();
            }

            @Override
            protected void bindView(BaseViewHolder holder, int position) {
                XingquClassIndexModel.ListEntity.ClassEntity entity = classes.get(position);
                ((TextView) holder.getView(R.id.item_xq_class_list_name)).setText(entity.getClass_name());
                ((TextView) holder.getView(R.id.item_xq_class_list_des)).setText(description(entity));
            }
        };
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // position indexes the same list that bindView used, so a tap opens the class
                // whose row was tapped.
                XingquClassIndexModel.ListEntity.ClassEntity entity = classes.get(position);
                // The description extra is the class name followed directly by the formatted line,
                // with no separator between them.
                XingquClassDetailActivity_.intentBuilder(XingquClassListActivity.this)
                        .extra("description", entity.getClass_name() + description(entity))
                        .extra("classId", entity.getClass_id())
                        .extra("courseName", courseName)
                        .start();
            }
        });
        // A vertical list in normal order, not reversed.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    /** Teacher, registered and maximum numbers, in the index's wording (xingqu_class_list_des). */
    private String description(XingquClassIndexModel.ListEntity.ClassEntity entity) {
        // The format's placeholders are filled in order: teacher name, registered count, maximum
        // count.
        return String.format(getString(R.string.xingqu_class_list_des), entity.getTeacher_name(),
                entity.getRegister_num(), entity.getMax_num());
    }
}
