/*
 * Subclass of ImRecentFragment that supplies its root view and binds its recyclerView and
 * stateView fields from the fragment_im_recent layout. onCreate swaps in this instance's notifier
 * so that injectFields registers the fragment as its listener, then puts the previous notifier
 * back. Once the view exists, onViewCreated fires the notifier, and onViewChanged looks up both
 * views through findViewById on the stored root.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;
import cn.alvarel.alvarel2bv3.widget.TouchableRecyclerView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ImRecentFragment_ extends ImRecentFragment implements HasViews, OnViewChangedListener {
    private View rootView;
    private final OnViewChangedNotifier viewHolder = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around injectFields and super.onCreate, so the
        // registration lands in this instance's notifier. Restoring the returned previous value
        // afterward leaves the shared slot as it was before this call.
        OnViewChangedNotifier previousValue = OnViewChangedNotifier.replaceNotifier(this.viewHolder);
        this.injectFields(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousValue);
    }

    @Override
    public View findViewById(int id) {
        // Lookups go through the stored root, so they return null before onCreateView and after
        // onDestroyView.
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the parent's onCreateView takes priority. The layout is inflated only when
        // the parent returns null, with attachToRoot false.
        rootView = super.onCreateView(inflater,container,savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_im_recent, container, false);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        rootView = null;
        super.onDestroyView();
    }

    private void injectFields(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener)this);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens only after super.onViewCreated, so code in the parent's onViewCreated
        // runs before recyclerView and stateView are assigned.
        this.viewHolder.notifyViewChanged((HasViews)this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = ((TouchableRecyclerView) (hasViews.findViewById(R.id.im_recent_recyclerview)));
        stateView = ((MultiStateView) (hasViews.findViewById(R.id.recent_im_stateview)));
    }

}
