/*
 * Subclass of LianxiStateListFragment that inflates its layout and fills the three @ViewById
 * fields. onCreate installs its own notifier while the parent onCreate runs and registers itself
 * as the listener. onCreateView keeps the root view that findViewById searches, and onViewCreated
 * notifies the listener, which assigns stateView, recyclerView and refreshLayout. The fields are
 * therefore set only after onViewCreated, and findViewById returns null once onDestroyView clears
 * rootView.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.cjj.MaterialRefreshLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LianxiStateListFragment_ extends cn.alvarel.alvarel2bv3.fragment.LianxiStateListFragment
        implements HasViews, OnViewChangedListener {

    private View rootView;

    private final OnViewChangedNotifier viewHelper_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around initInjection and the parent onCreate, so the
        // listener registers with viewHelper_; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(viewHelper_);
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewHelper);
    }

    @Override
    public View findViewById(int id) {
        return ((rootView == null) ? null : rootView.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to the layout named in @EFragment when the parent creates no view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_lianxi_state_list, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        rootView = null;
        super.onDestroyView();
    }

    private void initInjection(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewHelper_.notifyViewChanged( (HasViews) this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        stateView = ((MultiStateView) hasViews.findViewById(R.id.lianxi_index_mv));
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.lianxi_index_rv));
        refreshLayout = ((MaterialRefreshLayout) hasViews.findViewById(R.id.lianxi_index_refresh));
    }

}
