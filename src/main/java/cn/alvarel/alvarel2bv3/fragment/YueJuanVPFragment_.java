/*
 * Supplies YueJuanVPFragment with its layout, binds its grid and starts its setup. onCreate makes
 * this instance's notifier current while init_ registers the fragment with it, then restores the
 * previous one. After that, onCreateView keeps the root, onViewCreated notifies, and onViewChanged
 * assigns recyclerView from that root and runs initViews. onDestroyView drops the root before the
 * superclass unregisters from EventBus.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.alvarel2bv3.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binding subclass of YueJuanVPFragment: inflates fragment_yuejuan_vp, binds the grid and calls
 * initViews. Create it with newInstance().
 */
public final class YueJuanVPFragment_
        extends YueJuanVPFragment
        implements HasViews, OnViewChangedListener {

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static YueJuanVPFragment_ newInstance() {
        return new YueJuanVPFragment_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null when no root is held, before onCreateView or after onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass takes precedence; otherwise fragment_yuejuan_vp is inflated
        // unattached, leaving the fragment manager to add it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_yuejuan_vp, container, false);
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
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.recyclerView = ((RecyclerView) hasViews.findViewById(R.id.yuejuan_vp_rv));
        // initViews must follow the assignment: it sets the grid layout manager on recyclerView,
        // resets the adapter and shows items that setData stored before the view existed.
        initViews();
    }
}
