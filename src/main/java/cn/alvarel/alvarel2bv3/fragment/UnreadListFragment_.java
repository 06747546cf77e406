/*
 * Subclass of UnreadListFragment that supplies and binds its view. fragment_unread_list is
 * inflated when the parent's onCreateView returns null, and the root is kept for findViewById.
 * onViewChanged stores the unread_listRv list in the parent's recyclerView field. That binding
 * runs from onViewCreated, so the field is null before then.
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

public final class UnreadListFragment_ extends UnreadListFragment
    implements HasViews, OnViewChangedListener
{

    private View rootView;
    private final OnViewChangedNotifier helper = new OnViewChangedNotifier();

    @Override
	public void onCreate(Bundle savedInstanceState) {
        // The notifier owned by this instance is current only while this instance registers and
        // the parent's onCreate runs; the previous notifier is put back afterwards.
        OnViewChangedNotifier previousHelper = OnViewChangedNotifier.replaceNotifier(helper);
        setupInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousHelper);
    }

    @Override
    public View findViewById(int id) {
        // Returns null outside the span between onCreateView and onDestroyView, since only the
        // stored root is searched.
        return ((rootView == null) ? null : rootView.findViewById(id));
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_unread_list, container, false);
        }
        return rootView;
    }

    @Override
	public void onDestroyView() {
        rootView = null;
        super.onDestroyView();
    }

    private void setupInjection(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        helper.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Reached through the notifier once the view exists; the cast assumes the id names a
        // RecyclerView.
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.unread_listRv));
    }

}
