/*
 * Subclass of SportChooseTargetActivity that binds its expandable list and starts its setup once
 * the layout is set. onCreate makes this instance's OnViewChangedNotifier current, registers the
 * activity with it, runs the parent onCreate and restores the previous notifier. It then sets
 * activity_sport_choose_target, and the setContentView override's notifyViewChanged leads to
 * onViewChanged. That method assigns targetList and calls initViews, so extras are read and data
 * is loaded only after the list exists. createIntent returns an IntentBuilder that starts the
 * screen for a result from a support fragment, a platform fragment or a context.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import cn.alvarel.alvarel2bv3.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SportChooseTargetActivity_ extends SportChooseTargetActivity implements HasViews, OnViewChangedListener {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The old notifier is kept so it can be restored; while this one is current, init_
        // registers the activity with it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        {
            // Setting the layout after super.onCreate means the parent's onCreate sees targetList
            // as null.
            this.setContentView(R.layout.activity_sport_choose_target);
        }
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

    public static SportChooseTargetActivity_.IntentBuilder createIntent(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before ECLAIR (API 5), the first back-key press (repeat count 0) is routed to
        // onBackPressed by hand; super still receives the event.
        if (SdkVersionHelper.getSdkInt() < VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // initViews calls refreshList and showMessage with targetList, so the field must be
        // assigned before initViews runs.
        targetList = ((ExpandableListView) hasViews.findViewById(R.id.sport_publish_target));
        initViews();
    }

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static class IntentBuilder
        extends ActivityIntentBuilder<SportChooseTargetActivity_.IntentBuilder> {

        public IntentBuilder(Context context) { super(context, SportChooseTargetActivity_.class); }

        @Override
        public void startForResult(int requestCode) {
            // Checks the support fragment, then the platform fragment, then an Activity context; a
            // context that is not an Activity just starts the screen and drops requestCode.
            if (fragmentSupport != null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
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

        private Fragment fragment;
        private android.support.v4.app.Fragment fragmentSupport;

    }

}
