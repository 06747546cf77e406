/*
 * Subclass of ChangePhoneActivity that binds the annotated view fields and starts the screen.
 * onCreate installs its own OnViewChangedNotifier, registers itself as a listener, runs the parent
 * onCreate, restores the previous notifier and then sets the layout. Each setContentView override
 * fires the notifier, which calls onViewChanged to look up every view and finally call initViews.
 * The nested builder creates an Intent aimed at this subclass, so the screen that gets launched is
 * this one.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.ProgressView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChangePhoneActivity_ extends ChangePhoneActivity implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

    public static ChangePhoneIntentBuilder intentBuilder(Context context) {
        return new ChangePhoneIntentBuilder(context);
    }

    public void onCreate(Bundle savedInstanceState) {
        // The swap sends the registration made in initInjection to this activity's notifier.
        // Restoring the previous notifier afterwards leaves any outer one as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.annotationHelper);
        this.initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last is what triggers onViewChanged, so fields are bound only after
        // the parent onCreate has run.
        this.setContentView(R.layout.activity_change_phone);
    }

    private void initInjection(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.annotationHelper.notifyViewChanged(this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.annotationHelper.notifyViewChanged(this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        this.annotationHelper.notifyViewChanged(this);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only on SDK levels below 5 is the first back press sent to onBackPressed here. The event
        // still falls through to the parent handler.
        if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.onBackPressed();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Every field is assigned before initViews is called, because initViews uses them straight
        // away.
        this.nextButton = (Button)hasViews.findViewById(R.id.change_phone_ok);
        this.tipText = (TextView)hasViews.findViewById(R.id.change_phone_tip);
        this.errorText = (AppCompatTextView)hasViews.findViewById(R.id.change_phone_error);
        this.stateView = (ProgressView)hasViews.findViewById(R.id.change_phone_state);
        this.countButton = (TextView)hasViews.findViewById(R.id.change_passwd_count);
        this.phoneInput = (AppCompatEditText)hasViews.findViewById(R.id.change_phone_value);
        this.codeLayout = (RelativeLayout)hasViews.findViewById(R.id.change_phone_root_code);
        this.codeInput = (AppCompatEditText)hasViews.findViewById(R.id.change_phone_code);
        this.initViews();
    }

    public static class ChangePhoneIntentBuilder extends ActivityIntentBuilder<ChangePhoneIntentBuilder> {
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public ChangePhoneIntentBuilder(Context context) {
            super(context, ChangePhoneActivity_.class);
        }

        /**
         * Launches from whichever host is set, preferring a support fragment, then a framework
         * fragment, then an Activity context. Any other kind of context can only use a plain
         * startActivity, so no result comes back in that case.
         */
        @Override
        public void startForResult(int requestCode) {
            if(this.supportFragment != null) {
                this.supportFragment.startActivityForResult(this.intent, requestCode);
            } else if(this.fragment != null) {
                this.fragment.startActivityForResult(this.intent, requestCode, this.lastOptions);
            } else if(this.context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity)this.context, this.intent, requestCode, this.lastOptions);
            } else {
                this.context.startActivity(this.intent, this.lastOptions);
            }

        }
    }
}
