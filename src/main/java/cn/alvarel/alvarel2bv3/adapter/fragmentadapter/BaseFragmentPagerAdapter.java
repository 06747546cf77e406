/*
 * A pager update runs startUpdate, then instantiateItem and destroyItem for the pages that come
 * and go, then setPrimaryItem for the current page, then finishUpdate. instantiateItem and
 * destroyItem add to one shared transaction, which finishUpdate commits and runs at once.
 * setPrimaryItem moves menu visibility and the user-visible hint from the old current page to the
 * new one.
 */
package cn.alvarel.alvarel2bv3.adapter.fragmentadapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter whose pages are framework fragments (android.app.Fragment), for
 * android.support.v4.view.ViewPager. Each page's fragment is made once by {@link #getItem},
 * tagged by pager id and position, and only detached when its page leaves; coming back
 * re-attaches the same fragment.
 */
public abstract class BaseFragmentPagerAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;
    private FragmentTransaction curTransaction;
    private Fragment currentPrimaryItem;

    public BaseFragmentPagerAdapter(FragmentManager fm) {
        this.fragmentManager = fm;
    }

    /** Creates the fragment of the page at position; called once per page. */
    public abstract Fragment getItem(int position);

    @Override
    public void startUpdate(ViewGroup container) {
        if (container.getId() == View.NO_ID) {
            // A fragment's tag contains the container id, so without an id its fragment could not
            // be found again.
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        // For a pager with id 7, page 0 gets the tag "android:switcher:7:0"; the tag depends only
        // on the position, so the fragment found for a position is whatever that position held
        // before.
        String name = makeFragmentName(container.getId(), position);
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        // A fragment detached earlier, or restored by the manager, is found by its tag and
        // attached again; getItem runs only when none exists.
        if (fragment != null) {
            curTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            curTransaction.add(container.getId(), fragment, name);
        }
        // Pages other than the current one start hidden from the options menu and marked as not
        // visible to the user.
        if (fragment != currentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        // Detach removes the fragment's view but keeps the fragment in the manager under its tag,
        // which is what lets instantiateItem find it again.
        curTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
                currentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (curTransaction != null) {
            // Committing while state loss is allowed does not throw after the host has saved its
            // state, but such a change may be missing after a restore.
            curTransaction.commitAllowingStateLoss();
            curTransaction = null;
            // Runs the commit at once so the fragments' views exist when the pager calls
            // isViewFromObject.
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A fragment matches the pager's page view only through its own view, which is null until
        // the transaction has run.
        return ((Fragment) object).getView() == view;
    }

    private static String makeFragmentName(int viewId, int position) {
        return "android:switcher:" + viewId + ":" + position;
    }
}
