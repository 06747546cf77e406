package cn.alvarel.alvarel2bv3.fragment;

import android.os.Bundle;

/**
 * Base of the pages of a ViewPager, which load when first seen: onFirstVisible runs the first time
 * the page is shown with its views ready (after onActivityCreated, while resumed, its user-visible
 * hint set by the pager and not hidden), onVisible each later time and onInvisible when it stops
 * being seen; onLazyDestroy runs when the views of a page that was shown go away.
 */
public class BaseLazyFragment extends BaseFragment {

    private boolean viewReady;
    private boolean resumed;
    /** The state last reported to the hooks. */
    private boolean shown;
    /** onFirstVisible ran for the current views. */
    private boolean firstShown;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewReady = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        updateVisibility();
    }

    @Override
    public void onPause() {
        resumed = false;
        updateVisibility();
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateVisibility();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisibility();
    }

    @Override
    public void onDestroyView() {
        viewReady = false;
        updateVisibility();
        if (firstShown) {
            firstShown = false;
            onLazyDestroy();
        }
        super.onDestroyView();
    }

    private void updateVisibility() {
        boolean visible = viewReady && resumed && getUserVisibleHint() && !isHidden();
        if (visible == shown) {
            return;
        }
        shown = visible;
        if (!visible) {
            onInvisible();
        } else if (!firstShown) {
            firstShown = true;
            onFirstVisible();
        } else {
            onVisible();
        }
    }

    /** The page is seen for the first time: set it up and load. */
    protected void onFirstVisible() {
    }

    /** The page is seen again. */
    protected void onVisible() {
    }

    /** The page is no longer seen. */
    protected void onInvisible() {
    }

    /** The views of a page that was shown are going away. */
    protected void onLazyDestroy() {
    }
}
