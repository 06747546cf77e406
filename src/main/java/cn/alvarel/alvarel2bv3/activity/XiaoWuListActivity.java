/*
 * Builds a two-page request list for one request type, with both pages in the same container. init
 * reads the type and permission extras, sets the title and menu text, and adds one or two tagged
 * XiaoWuListFragment pages in a single transaction. It then calls showPage(false) so only the
 * own-requests page is visible. Tab clicks go through onTabClick to showPage, which hides one page
 * and shows the other. The menu button uses the same type code that picks the title to choose
 * which publisher screen to start.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.fragment.XiaoWuListFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 校务 list hub, opened from a SchoolFragment tile with "type" (1 leave, 2 repair, 3 car, 4 going
 * out) and "user_permission" (the function's is_admin). It shows the user's own requests of that
 * type and, for an administrator (1), a second page of the requests waiting for their decision.
 * The top-bar menu starts the type's publisher.
 */
@EActivity(R.layout.activity_xiao_wu_list)
public class XiaoWuListActivity extends BaseActivity {

    /**
     * The tags let findFragmentByTag find pages that the fragment manager restored when the
     * activity was recreated, so init reuses them instead of adding copies.
     */
    private static final String TAG_MINE = "xiaowu_mine";
    private static final String TAG_AUDIT = "xiaowu_audit";

    @ViewById(R.id.xiaowu_list_tabs)
    LinearLayout tabLayout;
    @ViewById(R.id.xiaowu_list_mine)
    TextView mineTab;
    @ViewById(R.id.xiaowu_list_audit)
    TextView auditTab;

    private int type;
    private int userPermission;
    private Fragment mineFragment;
    private Fragment auditFragment;

    @AfterViews
    void init() {
        // A missing type reads as 1 (leave). A missing permission reads as 0, which hides the tab
        // row and the audit page.
        type = getIntent().getIntExtra("type", 1);
        userPermission = getIntent().getIntExtra("user_permission", 0);
        setTitleText(getTypeTitle(type));
        setMenuText("申请");

        // Pages restored with the activity are reused rather than added twice.
        FragmentManager manager = getFragmentManager();
        // Both pages are added in this one transaction and committed before showPage starts its
        // own transaction to hide and show them.
        FragmentTransaction transaction = manager.beginTransaction();
        mineFragment = manager.findFragmentByTag(TAG_MINE);
        if (mineFragment == null) {
            mineFragment = XiaoWuListFragment.newInstance(type, false);
            transaction.add(R.id.xiaowu_list_content, mineFragment, TAG_MINE);
        }
        // Only the exact value 1 creates the audit page. For any other value auditFragment stays
        // null, and showPage then always shows the own-requests page.
        if (userPermission == 1) {
            tabLayout.setVisibility(View.VISIBLE);
            auditFragment = manager.findFragmentByTag(TAG_AUDIT);
            if (auditFragment == null) {
                auditFragment = XiaoWuListFragment.newInstance(type, true);
                transaction.add(R.id.xiaowu_list_content, auditFragment, TAG_AUDIT);
            }
        } else {
            tabLayout.setVisibility(View.GONE);
        }
        transaction.commit();
        // Both pages sit in the same container, and a newly added page is visible. This call
        // leaves only the own-requests page showing at start, with its tab marked selected.
        showPage(false);
    }

    @Click({R.id.xiaowu_list_mine, R.id.xiaowu_list_audit})
    void onTabClick(View view) {
        // Any clicked view other than the audit tab selects the own-requests page.
        showPage(view.getId() == R.id.xiaowu_list_audit);
    }

    private void showPage(boolean audit) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // If the audit page is asked for but does not exist, the else branch runs, so the
        // own-requests page stays on screen.
        if (audit && auditFragment != null) {
            transaction.hide(mineFragment).show(auditFragment);
        } else {
            transaction.show(mineFragment);
            if (auditFragment != null) {
                transaction.hide(auditFragment);
            }
        }
        transaction.commit();
        // Selected state and text colour follow the audit flag. The tab for the requested page
        // gets topbar_bg and the other tab gets text_color.
        mineTab.setSelected(!audit);
        auditTab.setSelected(audit);
        mineTab.setTextColor(getResources().getColor(audit ? R.color.text_color : R.color.topbar_bg));
        auditTab.setTextColor(getResources().getColor(audit ? R.color.topbar_bg : R.color.text_color));
    }

    /** 申请: a new request of this type. */
    @Override
    public void menuClick(View view) {
        // Codes outside 1 to 4 start nothing, while getTypeTitle falls back to 校务 for them.
        switch (type) {
            case 1:
                LeavePublishActivity_.intent(this).start();
                break;
            case 2:
                FixPublishActivity_.builder(this).start();
                break;
            case 3:
                MyUserCarActivity_.intentBuilder(this).start();
                break;
            case 4:
                OutPublishActivity_.createIntentBuilder(this).start();
                break;
        }
    }

    /**
     * Uses the same codes as menuClick to pick the top-bar title; for example, type 3 gives 用车 and
     * type 7 gives 校务.
     */
    private static String getTypeTitle(int type) {
        switch (type) {
            case 1:
                return "请假";
            case 2:
                return "报修";
            case 3:
                return "用车";
            case 4:
                return "外出";
            default:
                return "校务";
        }
    }
}
