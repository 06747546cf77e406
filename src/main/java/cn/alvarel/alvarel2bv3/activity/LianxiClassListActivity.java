/*
 * Shows a course's lists in four tabs, each a LianxiStateListFragment_ filtered by a state id. The
 * intent's "type" extra picks the mode: 10 scopes the lists to a class and hides the top-bar menu,
 * while any other value scopes them to a grade and turns the menu into a 发布 button that opens
 * LianxiPublishActivity_. initViews reads the extras, initTabs fills two parallel lists and
 * initAdapter wraps them. The pager and indicator are then bound to that adapter.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Fragment;
import android.view.View;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.fragment.LianxiStateListFragment_;
import cn.alvarel.alvarel2bv3.indicator.PageAdapter;
import cn.alvarel.alvarel2bv3.indicator.PageModel;
import cn.alvarel.alvarel2bv3.indicator.TabPageIndicator;
import cn.alvarel.alvarel2bv3.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_lianxi_class_list)
public class LianxiClassListActivity extends BaseActivity implements View.OnClickListener {
    @ViewById(R.id.indicator)
    TabPageIndicator tabIndicator;
    @ViewById(R.id.viewpager)
    NoScrollViewPager viewPager;
    private PageAdapter pagerAdapter;

    private String courseId, courseTitle, classId;
    /**
     * This list is kept index-aligned with pageModels: entry i is the page for tab i, and the
     * adapter reads both lists by the same position.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<PageModel> pageModels = new ArrayList<>();
    private int type;
    private String gradeId = "";

    /**
     * Returns null until initViews has read the "title" extra.
     */
    public String getCourseTitle() {
        return courseTitle;
    }
    @AfterViews
    void initViews() {
        // getExtras() must be non-null, so the starting intent needs extras. A missing "type"
        // reads as 0, which takes the grade branch.
        type = getIntent().getExtras().getInt("type");
        if (type == 10) {
            classId = getIntent().getExtras().getString("class_id");
            getMenuView().setVisibility(View.INVISIBLE);
        } else {
            // Only grade mode reads grade_id. In type-10 mode gradeId keeps its initial value and
            // classId is used instead.
            gradeId = getIntent().getExtras().getString("grade_id");
            getMenuView().setVisibility(View.VISIBLE);
            getMenuView().setText("发布");
            getMenuView().setClickable(true);
            getMenuView().setOnClickListener(this);
        }
        courseId = getIntent().getExtras().getString("course_id");
        courseTitle = getIntent().getExtras().getString("title");
        setTitleText(courseTitle);
        // initTabs must fill the lists before the adapter is set and before the offscreen limit is
        // taken from their size.
        initTabs();
        initAdapter();
        viewPager.setAdapter(pagerAdapter);
        // With four pages the limit is 4, so each tab's fragment stays alive once created instead
        // of being torn down when swiped away.
        viewPager.setOffscreenPageLimit(pageModels.size());
        tabIndicator.setVisibility(View.VISIBLE);
        tabIndicator.setViewPager(viewPager, 0);
    }

    private void initAdapter() {
        // The anonymous adapter reads pageModels and fragments at call time, so it sees their
        // current contents rather than a snapshot.
        pagerAdapter = new PageAdapter(getFragmentManager()) {
            @Override
            public PageModel getPageModel(int position) {
                return pageModels.get(position);
            }

            @Override
            public int getPageCount() {
                return pageModels.size();
            }

            @Override
            public Fragment getPageFragment(int position) {
                return fragments.get(position);
            }
        };
    }

    private void initTabs() {
        String queryId;
        if (type == 10) {
            queryId = classId;
        } else { //其他类型都用gradeId
            queryId = gradeId;
        }
        // Tab order and state ids differ: the tabs run 0, 2, 1, 3, and each fragment gets its own
        // tab's id. For example, the second tab's fragment is created with id 2.
        PageModel model1 = new PageModel(0, "全部");
        pageModels.add(model1);
        fragments.add(LianxiStateListFragment_.newInstance(model1.getModele_id(), type, queryId, courseId));

        PageModel model2 = new PageModel(2, "进行中");
        pageModels.add(model2);
        fragments.add(LianxiStateListFragment_.newInstance(model2.getModele_id(), type, queryId, courseId));

        PageModel model3 = new PageModel(1, "未开始");
        pageModels.add(model3);
        fragments.add(LianxiStateListFragment_.newInstance(model3.getModele_id(), type, queryId, courseId));

        PageModel model4 = new PageModel(3, "已结束");
        pageModels.add(model4);
        fragments.add(LianxiStateListFragment_.newInstance(model4.getModele_id(), type, queryId, courseId));

    }

    @Override
    public void onClick(View v) {
        // Only the top-bar right icon is handled. The branches mirror initViews: type-10 mode
        // sends class_id with group "102", and otherwise grade_id is sent with group "105". Both
        // start the publish screen with type 0.
        switch (v.getId()) {
            case R.id.topbar_right_icon:
                if (type == 10) {
                    LianxiPublishActivity_.intentBuilder(this).extra("course_id", courseId)
                            .extra("class_id", classId)
                            .extra("group_id", "102")
                            .extra("type", 0)
                            .start();
                } else {
                    LianxiPublishActivity_.intentBuilder(this).extra("course_id", courseId)
                            .extra("grade_id", gradeId)
                            .extra("group_id", "105")
                            .extra("type", 0)
                            .start();
                }
                break;
        }
    }
}
