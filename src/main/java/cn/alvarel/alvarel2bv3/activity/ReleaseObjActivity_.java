/*
 * Subclass of ReleaseObjActivity that binds recyclerView and the confirm click, then calls
 * setupViews once a layout is set. onCreate installs its own notifier while the parent's onCreate
 * runs, then sets the layout. Each setContentView overload fires that notifier, and its listener,
 * this instance, does the wiring.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.alvarel2bv3.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReleaseObjActivity_
        extends ReleaseObjActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in the notifier only for the parent's onCreate makes the registration in
        // registerInjections target this instance; the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerInjections(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_release_obj);
    }

    private void registerInjections(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK 5 the back key is sent to onBackPressed here; later versions do this
        // themselves.
        if (SdkVersionHelper.getSdkInt() < 5 &&
                keyCode == KeyEvent.KEYCODE_BACK &&
                event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = (RecyclerView) hasViews.findViewById(R.id.recycler_obj);
        View view_confirm = hasViews.findViewById(R.id.topbar_right_icon);
        // The confirm handler is attached only when the layout contains the top-bar button, so a
        // layout without it simply has no confirm action.
        if (view_confirm != null) {
            view_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReleaseObjActivity_.this.onConfirmClick(view);
                }
            });
        }
        // Runs after recyclerView is assigned, because setupList needs it.
        setupViews();
    }

}
