/*
 * Holds two statistics fragments in one container and switches between them by showing one and
 * hiding the other. initViews creates both fragments from the same curricula id, class id and
 * is_toa, unless the fragment manager already holds them under their tags. It then selects the
 * by-name tab. A tab click calls showTab, which also updates each tab's selected state and text
 * color.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.fragment.DaoXueXinmingFragment;
import cn.alvarel.alvarel2bv3.fragment.DaoxueFinishFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 导学统计: the answers of a class to one guiding lesson (extras "course_id" = curricula id,
 * "class_id", "is_toa", "title"), in two tabs: by student (DaoXueXinmingFragment) and by question
 * (DaoxueFinishFragment).
 */
@EActivity(R.layout.activity_daoxue_statistics)
public class DaoxueStatisticsActivity extends BaseActivity {

    /**
     * The tags let the fragment manager find fragments it restored after the activity is
     * recreated, so new ones are not added on top of them.
     */
    private static final String TAG_BY_NAME = "by_name";
    private static final String TAG_BY_NUMBER = "by_number";

    @ViewById(R.id.daoxue_statistics_by_name)
    TextView byNameTab;

    @ViewById(R.id.daoxue_statistics_by_number)
    TextView byNumberTab;

    private Fragment byNameFragment;
    private Fragment byNumberFragment;

    @AfterViews
    void initViews() {
        String courseId = getIntent().getStringExtra("course_id");
        String classId = getIntent().getStringExtra("class_id");
        String isToa = getIntent().getStringExtra("is_toa");
        setTitleText(getIntent().getStringExtra("title"));

        FragmentManager manager = getFragmentManager();
        byNameFragment = manager.findFragmentByTag(TAG_BY_NAME);
        byNumberFragment = manager.findFragmentByTag(TAG_BY_NUMBER);
        // Both fragments are added to the same container in one transaction; from then on only
        // their visibility changes.
        if (byNameFragment == null || byNumberFragment == null) {
            byNameFragment = DaoXueXinmingFragment.newInstance(courseId, classId, isToa);
            byNumberFragment = DaoxueFinishFragment.newInstance(courseId, classId, isToa);
            manager.beginTransaction()
                    .add(R.id.daoxue_statistics_container, byNameFragment, TAG_BY_NAME)
                    .add(R.id.daoxue_statistics_container, byNumberFragment, TAG_BY_NUMBER)
                    .commit();
        }
        // The by-name tab is selected on every run of initViews, after recreation as well.
        showTab(true);
    }

    @Click({R.id.daoxue_statistics_by_name, R.id.daoxue_statistics_by_number})
    void onTabClick(View view) {
        // Only the two tab ids are bound to this method, so any id other than by-name means
        // by-number.
        showTab(view.getId() == R.id.daoxue_statistics_by_name);
    }

    private void showTab(boolean byName) {
        // Show and hide keep both fragments attached, so switching tabs does not recreate them.
        getFragmentManager().beginTransaction()
                .show(byName ? byNameFragment : byNumberFragment)
                .hide(byName ? byNumberFragment : byNameFragment)
                .commit();
        byNameTab.setSelected(byName);
        byNumberTab.setSelected(!byName);
        // The active tab is drawn in topbar_bg and the inactive one in text_hint.
        byNameTab.setTextColor(getResources().getColor(byName ? R.color.topbar_bg : R.color.text_hint));
        byNumberTab.setTextColor(getResources().getColor(byName ? R.color.text_hint : R.color.topbar_bg));
    }
}
