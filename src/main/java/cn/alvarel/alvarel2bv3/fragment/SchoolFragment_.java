/*
 * Subclass of SchoolFragment that inflates fragment_school_index and fills its @ViewById fields.
 * During onCreate it installs its own OnViewChangedNotifier, registers itself as the listener and
 * then restores the previous notifier. onViewCreated later calls onViewChanged, which looks up
 * refreshLayout, stateView, recyclerView and testView in the held content view. onViewCreated runs
 * before onActivityCreated, so the parent's setup code finds these fields already set.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.cjj.MaterialRefreshLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SchoolFragment_
        extends SchoolFragment
        implements HasViews, OnViewChangedListener {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerHelper(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so view lookups only succeed
        // while the content view is held.
        if (contentView_ == null) return null;
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // If the parent supplies no view, the layout is inflated here without attaching it to
            // the container; the fragment manager adds the returned view itself.
            contentView_ = inflater.inflate(R.layout.fragment_school_index, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The reference is cleared before the parent tears down, so later findViewById calls
        // return null and the old view tree is no longer held.
        contentView_ = null;
        super.onDestroyView();
    }

    @SuppressWarnings("all")
    private void registerHelper(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        refreshLayout = ((MaterialRefreshLayout) hasViews.findViewById(R.id.school_refresh));
        stateView = ((MultiStateView) hasViews.findViewById(R.id.index_school_mv));
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.recycler_view));
        testView = ((TextView) hasViews.findViewById(R.id.testTv));
    }
}
