/*
 * Binds the views of LeaveManagerActivity and starts its logic once its layout is set, and
 * provides a builder that launches it for a result. onCreate makes viewHelper the current notifier
 * so this activity registers on it, runs the superclass onCreate, restores the previous notifier
 * and then sets activity_leave_manager. That setContentView fires viewHelper. onViewChanged then
 * binds managerStateView and targetList before calling init, so init and loadData find both views
 * set.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LeaveManagerActivity_
        extends LeaveManagerActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Notifier owned by this activity; every setContentView overload fires it, whichever notifier
     * is current.
     */
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(this.viewHelper);
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewHelper);
        // Runs after the previous notifier is restored. The override below still fires viewHelper
        // directly, so onViewChanged runs once the layout exists.
        setContentView(R.layout.activity_leave_manager);
    }

    private void initInjection(Bundle savedInstanceState) {
        // Registers on whatever notifier is current, which onCreate has just set to viewHelper.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewHelper.notifyViewChanged(this);
    }

    public static LeaveManagerActivity_.LeaveManagerIntentBuilder createIntentBuilder(Context context) {
        return new LeaveManagerActivity_.LeaveManagerIntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK level 5 a first back press (repeat count 0) is forwarded to onBackPressed; the
        // superclass still receives the key event.
        if (SdkVersionHelper.getSdkInt() < 5) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both views must be assigned before init(), which puts managerStateView into the loading
        // state and later fills targetList.
        managerStateView = ((MultiStateView) hasViews.findViewById(R.id.xiaowu_manager_mv));
        targetList = ((RecyclerView) hasViews.findViewById(R.id.choose_target));
        init();
    }

    public static class LeaveManagerIntentBuilder
            extends ActivityIntentBuilder<LeaveManagerActivity_.LeaveManagerIntentBuilder> {
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public LeaveManagerIntentBuilder(Context context) {
            super(context, LeaveManagerActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // A support fragment is tried first, then a platform fragment, then an Activity
            // context. A plain context starts the activity with no result, so the caller's
            // onActivityResult would not fire.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
        }

    }

}
