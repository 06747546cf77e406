package cn.alvarel.alvarel2bv3.fragment;

/**
 * Base of the tabs of IndexActivity, which share the activity's top bar (getTitleView, getTopAdd):
 * initTitleBar sets it up for the tab whenever the tab is shown (resumed and not hidden, or shown
 * again by IndexActivity.switchFragment).
 */
public class BaseIndexFragment extends BaseFragment {

    /** Sets the host's top bar up for this tab. */
    protected void initTitleBar() {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            initTitleBar();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initTitleBar();
        }
    }
}
