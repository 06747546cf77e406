/*
 * Inflates fragment_lianxi_answer when the superclass returns none, and assigns stateView and
 * recyclerView once the view is created, so showAnswers finds both when onActivityCreated calls
 * it. registerCallbacks registers this fragment on injectHelper while that notifier is current
 * during onCreate. onDestroyView clears both fields along with the root. Between views,
 * showAnswers therefore returns early, and setAnswer only stores its text until the next view is
 * bound.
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

/**
 * Subclass that inflates fragment_lianxi_answer and assigns stateView and recyclerView. newInstance
 * returns this type.
 */
public final class LianxiAnswerFragment_
        extends LianxiAnswerFragment
        implements HasViews, OnViewChangedListener {
    private View rootView;
    private final OnViewChangedNotifier injectHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier that was current is restored after super.onCreate, so registration only
        // reaches injectHelper during this call.
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(injectHelper);
        registerCallbacks(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjector);
    }

    @Override
    public View findViewById(int id) {
        return (this.rootView == null) ? null : this.rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_lianxi_answer, container, false);
        }
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        this.rootView = null;
        // The fields are nulled before super.onDestroyView, so a later setAnswer does not touch
        // views of the destroyed hierarchy, because showAnswers checks both fields first.
        this.stateView = null;
        this.recyclerView = null;
        super.onDestroyView();
    }

    private void registerCallbacks(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds the fields before onActivityCreated, which calls showAnswers on them.
        this.injectHelper.notifyViewChanged((HasViews) this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.stateView = ((MultiStateView) hasViews.findViewById(cn.alvarel.alvarel2bv3.R.id.lianxi_answer_mv));
        this.recyclerView = ((RecyclerView) hasViews.findViewById(cn.alvarel.alvarel2bv3.R.id.lianxi_answer_rv));
    }
}
