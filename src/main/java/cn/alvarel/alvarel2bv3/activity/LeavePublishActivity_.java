/*
 * Binds LeavePublishActivity's leave form and wires its clickable rows before init runs. onCreate
 * registers this instance on its own notifier and sets ativity_leave_publish. The setContentView
 * overrides fire that notifier, so onViewChanged fills the nine inherited fields and attaches one
 * shared click listener to the begin time, end time and approver rows. init is called only after
 * all of this, so it finds every field set and every row clickable.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binding subclass of LeavePublishActivity (我要请假): binds the form's views, wires the begin time,
 * end time and approver rows to onItemClick and then calls init(). Started by XiaoWuListActivity
 * (type 1), with a Parcelable "model" to edit a leave.
 */
public final class LeavePublishActivity_
        extends LeavePublishActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Per-instance notifier; it triggers onViewChanged after each content view change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current while init_ registers on it and super.onCreate runs, then
        // restores the previous one so other activities' registrations stay apart.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after super.onCreate; setting the layout leads straight to onViewChanged and init.
        setContentView(R.layout.ativity_leave_publish);
    }

    private void init_(Bundle savedInstanceState) {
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

    public static LeavePublishActivity_.IntentBuilder intent(Context context) {
        return new LeavePublishActivity_.IntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below platform level 5 a first back press calls onBackPressed; the key event still
        // reaches super.
        if ((SdkVersionHelper.getSdkInt() < 5) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fills the fields inherited from LeavePublishActivity from the inflated layout; init must
        // not run before this block.
        beginTimeLayout = ((RelativeLayout) hasViews.findViewById(R.id.begin_time_lt));
        endTimeLayout = ((RelativeLayout) hasViews.findViewById(R.id.end_time_lt));
        beginTimeText = ((TextView) hasViews.findViewById(R.id.begin_time_tv));
        endTimeText = ((TextView) hasViews.findViewById(R.id.end_time_tv));
        reasonEdit = ((EditText) hasViews.findViewById(R.id.leave_edit));
        countText = ((TextView) hasViews.findViewById(R.id.count_tv));
        phoneEdit = ((EditText) hasViews.findViewById(R.id.phone_number_edittext));
        approverLayout = ((RelativeLayout) hasViews.findViewById(R.id.shenheren_lt));
        approverText = ((TextView) hasViews.findViewById(R.id.shenheren_tv));
        // One listener serves all three rows and passes the clicked view on to onItemClick.
        View.OnClickListener itemClick = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                LeavePublishActivity_.this.onItemClick(view);
            }
        };
        {
            // A row missing from the layout is skipped instead of failing; it then gets no click
            // handling.
            View view = hasViews.findViewById(R.id.end_time_lt);
            if (view != null) {
                view.setOnClickListener(itemClick);
            }
        }
        {
            View view = hasViews.findViewById(R.id.shenheren_lt);
            if (view != null) {
                view.setOnClickListener(itemClick);
            }
        }
        {
            View view = hasViews.findViewById(R.id.begin_time_lt);
            if (view != null) {
                view.setOnClickListener(itemClick);
            }
        }
        // Runs last, after every field and click listener is in place.
        init();
    }

    public static class IntentBuilder
            extends ActivityIntentBuilder<LeavePublishActivity_.IntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, LeavePublishActivity_.class);
        }

        /**
         * Order of choice: support fragment (without the options bundle), fragment, Activity
         * context, and finally a plain startActivity, which returns no result to the caller.
         */
        @Override
        public void startForResult(int requestCode) {
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment != null) {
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
