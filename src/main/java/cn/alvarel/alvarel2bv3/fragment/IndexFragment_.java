/*
 * Subclass of IndexFragment that provides the fragment_index root view and binds stateView,
 * tabIndicator and viewPager. onCreate registers the fragment with its own notifier, which is
 * swapped in only for injectFields and super.onCreate. onViewCreated then fires the notifier, and
 * onViewChanged looks up the three views through the stored root before
 * IndexFragment.onActivityCreated uses them. schoolNameText is not bound here.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.indicator.TabPageIndicator;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;
import cn.alvarel.alvarel2bv3.widget.NoScrollViewPager;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IndexFragment_ extends IndexFragment implements HasViews, OnViewChangedListener {
    private View rootView;
    private final OnViewChangedNotifier viewHolder = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in injectFields must happen while this notifier is installed; the previous
        // one is put back once super.onCreate returns.
        OnViewChangedNotifier previousValue = OnViewChangedNotifier.replaceNotifier(this.viewHolder);
        this.injectFields(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousValue);
    }

    @Override
    public View findViewById(int id) {
        // Returns null outside the span from onCreateView to onDestroyView.
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only when the parent supplies no view.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_index, container, false);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        rootView = null;
        super.onDestroyView();
    }

    private void injectFields(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, so the three fields are set only after the parent's
        // onViewCreated has finished.
        this.viewHolder.notifyViewChanged((HasViews) this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        stateView = ((MultiStateView) (hasViews.findViewById(R.id.index_dongtai)));
        tabIndicator = ((TabPageIndicator) (hasViews.findViewById(R.id.indicator)));
        viewPager = ((NoScrollViewPager) (hasViews.findViewById(R.id.viewpager)));
    }
}
