/*
 * Fills HuoDongIndexFragment's recyclerView, stateView and refreshLayout fields from
 * huodong_index_layout. onCreate registers this object with its own notifier, onCreateView keeps
 * the root view in contentView_, and onViewCreated fires the notifier so onViewChanged looks each
 * view up by id. findViewById searches only contentView_, so lookups give null before onCreateView
 * and after onDestroyView.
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

public final class HuoDongIndexFragment_ extends HuoDongIndexFragment
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();
    private View contentView_;

    public HuoDongIndexFragment_() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The per-instance notifier is current only while init_ and super.onCreate run, so the
        // registration reaches it; the caller's notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated without attaching when the superclass gives no root view; the fragment
            // manager adds it to the container.
            contentView_ = inflater.inflate(R.layout.huodong_index_layout, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fields are set here, before onActivityCreated, which already uses stateView and
        // refreshLayout.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id gives null, and the cast of null still succeeds.
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.huodong_index_rv));
        stateView = ((MultiStateView) hasViews.findViewById(R.id.huodong_index_mv));
        refreshLayout = ((MaterialRefreshLayout) hasViews.findViewById(R.id.huodong_index_refresh));
    }

}
