/*
 * Inflates fragment_lianxi_object when the superclass returns no view, and binds
 * expandableListView from that view. In onCreate, its own OnViewChangedNotifier is made current so
 * that registerCallbacks registers this fragment on it. The previous notifier is then restored.
 * onViewCreated fires this notifier, and onViewChanged assigns the list field before
 * LianxiObjectFragment.onActivityCreated uses it.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import cn.alvarel.alvarel2bv3.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates fragment_lianxi_object and assigns expandableListView. newInstance
 * returns this type.
 */
public final class LianxiObjectFragment_
        extends LianxiObjectFragment
        implements HasViews, OnViewChangedListener {
    private View rootView;
    /**
     * This fragment has its own notifier, so notifying it reaches only this fragment's
     * onViewChanged.
     */
    private final OnViewChangedNotifier injectHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(injectHelper);
        registerCallbacks(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The previous notifier is restored so that later registrations do not go to this
        // fragment's notifier.
        OnViewChangedNotifier.replaceNotifier(previousInjector);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so lookups made then find
        // nothing.
        return (this.rootView == null) ? null : this.rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_lianxi_object, container, false);
        }
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        // The root is cleared before super runs, so findViewById returns null from then on.
        this.rootView = null;
        super.onDestroyView();
    }

    private void registerCallbacks(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewChanged runs here, right after the view exists.
        this.injectHelper.notifyViewChanged((HasViews) this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.expandableListView = ((ExpandableListView) hasViews.findViewById(cn.alvarel.alvarel2bv3.R.id.lianxi_object_exlv));
    }
}
