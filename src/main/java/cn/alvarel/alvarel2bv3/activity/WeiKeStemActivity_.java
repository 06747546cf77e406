/*
 * Binds the stem activity's views and intent extras through the AndroidAnnotations notifier.
 * onCreate makes this instance's notifier current, registers the activity with it and reads the
 * extras, then calls the parent onCreate. The parent's setContentView reaches the overrides here,
 * which notify the listener. So onViewChanged looks up every view, wires both top-bar icons to
 * onTopBarClick and calls initViews before the parent onCreate returns. A new intent is stored
 * with setIntent, which reads the extras again, and a nested builder starts the activity from a
 * platform fragment.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WeiKeStemActivity_ extends WeiKeStemActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Current only while super.onCreate runs, so the registration in requestPermission attaches to
     * it.
     */
    private final OnViewChangedNotifier headerHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(headerHelper);
        // Runs before super.onCreate, so the fields filled from extras are set before initViews
        // runs inside the parent onCreate.
        requestPermission();
        super.onCreate(savedInstanceState);
        // By the time the notifier is restored, the parent has set the layout and all view binding
        // is done.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void requestPermission() {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        requestPermission0();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The parent onCreate calls this, and this is the point where onViewChanged runs.
        this.headerHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(view, layoutParams);
        this.headerHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.headerHelper.notifyViewChanged(this);
    }

    public static IntentBuilder intent(Fragment fragment) {
        return new IntentBuilder(fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int buildVersionSdk = SdkVersionHelper.getSdkInt();
        // Only below API level 5 does a first Back press call onBackPressed; the event still
        // reaches the parent.
        if (buildVersionSdk < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A failed lookup leaves a field null. initViews below uses the seek bar, web view and top
        // bar directly, so the layout must contain those ids.
        titleView = ((TextView) hasViews.findViewById(R.id.topbar_center_title));
        seekBar = ((SeekBar) hasViews.findViewById(R.id.mSeekBar));
        webView = ((WebView) hasViews.findViewById(R.id.mStemWebView));
        leftIcon = ((IconTextView) hasViews.findViewById(R.id.topbar_left_icon));
        topBar = ((RelativeLayout) hasViews.findViewById(R.id.all_topbar));
        bottomView = ((RelativeLayout) hasViews.findViewById(R.id.bottomView));
        rightIcon = ((IconTextView) hasViews.findViewById(R.id.topbar_right_icon));
        // Guarded so a layout without the icon skips the listener instead of failing.
        if (leftIcon != null) {
            leftIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view_leftIcon_onClick0) {
                    onTopBarClick(view_leftIcon_onClick0);
                }
            });
        }
        if (rightIcon != null) {
            rightIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view_rightIcon_onClick1) {
                    onTopBarClick(view_rightIcon_onClick1);
                }
            });
        }
        initViews();
    }

    private void requestPermission0() {
        // Skipped when the intent has no extras, which leaves every extra field null and fromType
        // 0.
        if (getIntent().getExtras() != null) {
            readIntentExtras();
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Keeps the fields in step with whichever intent was set last.
        requestPermission0();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so the fields reflect the new extras; views are not set up
        // again.
        setIntent(intent);
    }

    public static class IntentBuilder extends ActivityIntentBuilder<WeiKeStemActivity_.IntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Fragment fragment) {
            // The fragment must be attached, because getActivity() supplies the context.
            super(fragment.getActivity(), WeiKeStemActivity_.class);
            this.fragment = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Same order as the play builder: support fragment, platform fragment, then the
            // context. A context that is not an activity gets a plain startActivity without the
            // request code.
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent, lastOptions);
                }
            }
        }

    }

}
