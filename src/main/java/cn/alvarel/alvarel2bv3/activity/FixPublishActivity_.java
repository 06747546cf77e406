/*
 * Wraps FixPublishActivity so that its view fields and click handlers are filled in from the
 * activity_fix_publish layout before its initViews runs. onCreate registers the activity as a
 * listener on its own notifier. Setting the content view then fires that notifier, which calls
 * onViewChanged to look up each view, send row taps to onViewClick and finally call initViews. A
 * nested builder starts this activity, for a result when the caller can receive one.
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

public final class FixPublishActivity_ extends FixPublishActivity implements HasViews, OnViewChangedListener {
    /**
     * Notifier owned by this instance; every setContentView overload fires it, so onViewChanged
     * binds the fields again whenever the content changes.
     */
    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static current notifier is swapped for this instance's one only while initInjection
        // and the parent onCreate run, so the registration lands on annotationHelper; the previous
        // notifier is put back right after, so other components keep theirs.
        OnViewChangedNotifier previousHelper = OnViewChangedNotifier.replaceNotifier(annotationHelper);
        this.initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousHelper);
        // Must come after the registration above: inflating the layout here is what triggers
        // onViewChanged and so initViews, and without the earlier registration the fields would
        // stay null.
        this.setContentView(R.layout.activity_fix_publish);
    }

    private void initInjection(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.annotationHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.annotationHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.annotationHelper.notifyViewChanged(this);
    }

    /**
     * Entry point for opening this screen; extras are added on the returned builder before it is
     * started.
     */
    public static FixPublishActivityBuilder builder(Context context) {
        return new FixPublishActivityBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only on SDK levels below 5 is a first, non-repeated back key turned into onBackPressed
        // here, since newer platforms dispatch it themselves; the key still goes to the parent in
        // every case.
        if (!(SdkVersionHelper.getSdkInt() >= 5) && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.onBackPressed();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews_) {
        this.priorityLevelText = (TextView) hasViews_.findViewById(R.id.priority_level_tv);
        this.countText = (TextView) hasViews_.findViewById(R.id.count_tv);
        this.leaveEdit = (EditText) hasViews_.findViewById(R.id.leave_edit);
        this.approverText = (TextView) hasViews_.findViewById(R.id.shenheren_tv);
        this.priorityLevelLayout = (RelativeLayout) hasViews_.findViewById(R.id.priority_level_lt);
        this.approverLayout = (RelativeLayout) hasViews_.findViewById(R.id.shenheren_lt);
        // Taps on either row are passed, with the tapped view, to the same onViewClick; a row
        // whose id is absent from the layout is found as null and simply gets no listener.
        if (this.approverLayout != null) {
            this.approverLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FixPublishActivity_.this.onViewClick(view);
                }
            });
        }

        if (this.priorityLevelLayout != null) {
            this.priorityLevelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FixPublishActivity_.this.onViewClick(view);
                }
            });
        }

        // Called last so initViews sees every field already bound.
        this.initViews();
    }

    public static class FixPublishActivityBuilder extends ActivityIntentBuilder<FixPublishActivityBuilder> {
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public FixPublishActivityBuilder(Context context) {
            super(context, FixPublishActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // Picks the launcher in this order: support fragment, framework fragment, then the
            // context when it is an Activity, so the result returns to whichever started it; any
            // other context can't receive a result, so the last branch just starts the screen and
            // the request code is dropped.
            if (this.supportFragment != null) {
                this.supportFragment.startActivityForResult(this.intent, requestCode);
            } else if (this.fragment != null) {
                this.fragment.startActivityForResult(this.intent, requestCode, this.lastOptions);
            } else if (this.context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) this.context, this.intent, requestCode, this.lastOptions);
            } else {
                this.context.startActivity(this.intent, this.lastOptions);
            }

        }
    }
}
