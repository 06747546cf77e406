/*
 * Subclass that creates and wires the views of LianxiClassPiYueFragment. It inflates
 * fragment_lianxi_class_piyue when the parent returns no view. Once the view exists, it looks up
 * the list and the state view by id and stores them in the parent's fields.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LianxiClassPiYueFragment_
        extends LianxiClassPiYueFragment
        implements HasViews, OnViewChangedListener {
    private View rootView;
    private final OnViewChangedNotifier injectHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around creation, so registerCallbacks registers this
        // fragment with its own injectHelper; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(injectHelper);
        registerCallbacks(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjector);
    }

    @Override
    public View findViewById(int id) {
        // Lookups go through the stored root, so they return null before onCreateView and after
        // onDestroyView.
        return (this.rootView == null) ? null : this.rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_lianxi_class_piyue, container, false);
        }
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        // The root is dropped first so that lookups stop reaching the destroyed view.
        this.rootView = null;
        super.onDestroyView();
    }

    private void registerCallbacks(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifying after the parent's onViewCreated runs onViewChanged, which fills recyclerView
        // and stateView.
        this.injectHelper.notifyViewChanged((HasViews) this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.recyclerView = ((RecyclerView) hasViews.findViewById(cn.alvarel.alvarel2bv3.R.id.lianxi_class_piyue_rv));
        this.stateView = ((MultiStateView) hasViews.findViewById(cn.alvarel.alvarel2bv3.R.id.lianxi_class_piyue_root));
    }
}
