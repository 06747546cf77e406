/*
 * Extends DaoXueXinmingFragment to inflate fragment_daoxue_finish when the parent returns no view,
 * keep that root for findViewById and fill recyclerView and stateView from it. onCreate puts in
 * its own OnViewChangedNotifier, through which injectExtras registers this fragment, and then
 * restores the previous notifier. onViewCreated fires that notifier, which calls onViewChanged to
 * look up both views. This happens before onActivityCreated, so both fields are set when the
 * parent first uses them.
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

public final class DaoXueXinmingFragment_
    extends DaoXueXinmingFragment
    implements HasViews, OnViewChangedListener
{

    private View rootView;
    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap gives registration in injectExtras this fragment's own notifier; restoring the
        // old one afterwards keeps other listeners off it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(annotationHelper);
        injectExtras(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so lookups outside that window
        // yield null views.
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_daoxue_finish, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The root is dropped before the parent's teardown so later lookups return null.
        rootView = null;
        super.onDestroyView();
    }

    private void injectExtras(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires the listener registered in onCreate, which is this fragment, so onViewChanged runs
        // with the root view already stored.
        annotationHelper.notifyViewChanged((HasViews) this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.daoxue_finish_rv));
        stateView = ((MultiStateView) hasViews.findViewById(R.id.daoxue_finish_mv));
    }

}
