/*
 * Subclass of OutPublishActivity that binds its views and click handlers and offers an intent
 * builder for starting it. onCreate installs hierarchyHolder as the current notifier while the
 * superclass is created, so this activity registers on it, then restores the previous notifier and
 * sets the layout. Each setContentView overload notifies hierarchyHolder, which calls
 * onViewChanged. onViewChanged looks up the six views, routes clicks on both time rows to
 * onTimeClick and ends with setupViews, which needs those fields assigned.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OutPublishActivity_ extends OutPublishActivity implements HasViews, OnViewChangedListener {

    /**
     * Holds the listeners registered during onCreate; it is the static current notifier only while
     * super.onCreate runs.
     */
    private final OnViewChangedNotifier hierarchyHolder = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saves the notifier that was current so it can be put back; injectExtras registers on
        // whichever notifier is current, here hierarchyHolder.
        OnViewChangedNotifier previousHierarchyHolder = OnViewChangedNotifier.replaceNotifier(hierarchyHolder);
        injectExtras(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousHierarchyHolder);
        // Called after the notifier is restored; through the override below, it inflates the
        // layout and triggers onViewChanged.
        setContentView(R.layout.activity_out_publish);
    }

    /**
     * Receives the saved-state bundle but reads nothing from it; its only effect is registering
     * this activity with the current notifier.
     */
    private void injectExtras(Bundle extras_) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        hierarchyHolder.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        hierarchyHolder.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        hierarchyHolder.notifyViewChanged(this);
    }

    public static OutPublishIntentBuilder createIntentBuilder(Context context) {
        return new OutPublishIntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below API level 5 the platform does not call onBackPressed, so the first back press, not
        // auto-repeats, is forwarded here; the event still goes on to super.onKeyDown.
        if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * startForResult picks a launcher in this order: support fragment, framework fragment,
     * activity context, and finally plain startActivity for other contexts, where no result can
     * come back.
     */
    public static class OutPublishIntentBuilder extends ActivityIntentBuilder<OutPublishIntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public OutPublishIntentBuilder(Context context) {
            super(context, OutPublishActivity_.class);
        }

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

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null if the layout lacks that id, which is why the listeners below are
        // attached only after null checks.
        endTimeLayout = ((RelativeLayout) hasViews.findViewById(R.id.end_time_lt));
        leaveEdit = ((EditText) hasViews.findViewById(R.id.leave_edit));
        endTimeView = ((TextView) hasViews.findViewById(R.id.end_time_tv));
        beginTimeView = ((TextView) hasViews.findViewById(R.id.begin_time_tv));
        beginTimeLayout = ((RelativeLayout) hasViews.findViewById(R.id.begin_time_lt));
        countView = ((TextView) hasViews.findViewById(R.id.count_tv));
        if (beginTimeLayout != null) {
            beginTimeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OutPublishActivity_.this.onTimeClick(view);
                }
            });
        }
        if (endTimeLayout != null) {
            endTimeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OutPublishActivity_.this.onTimeClick(view);
                }
            });
        }
        // Runs last, so setupViews and the picker setup see the views bound above.
        setupViews();
    }

}
