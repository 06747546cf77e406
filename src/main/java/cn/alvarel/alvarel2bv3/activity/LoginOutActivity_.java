/*
 * Binds the logout screen's exit button once its layout is set and provides an intent builder for
 * it, as a subclass of LoginOutActivity. onCreate makes this instance's notifier current,
 * registers the activity, runs the parent onCreate (which performs the logout), restores the
 * previous notifier and only then sets activity_login_out. Each setContentView overload notifies,
 * and onViewChanged assigns exitButton and calls initViews.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.alvarel.alvarel2bv3.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginOutActivity_
        extends LoginOutActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in init_ must happen while this instance's notifier is current; the saved
        // one is put back after the parent onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after logout has already run in the parent onCreate; this call
        // triggers onViewChanged.
        setContentView(R.layout.activity_login_out);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        notifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        notifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        notifier.notifyViewChanged(this);
    }

    public static LoginOutActivityIntentBuilder intentBuilder(Context context) {
        return new LoginOutActivityIntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before Eclair the platform doesn't call onBackPressed for Back, so the first press is
        // forwarded here; since the parent's onBackPressed is empty, Back still does nothing.
        if (SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR) {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        exitButton = ((Button) hasViews.findViewById(R.id.exit_login_ok));
        // initViews sets the click listener on exitButton without a null check, so it relies on
        // the layout containing exit_login_ok.
        initViews();
    }

    public static class LoginOutActivityIntentBuilder
            extends ActivityIntentBuilder
                    <LoginOutActivity_.LoginOutActivityIntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public LoginOutActivityIntentBuilder(Context context) {
            super(context, LoginOutActivity_.class);
        }

        /**
         * Launch order is the support fragment, then the framework fragment, then an Activity
         * context through ActivityCompat; any other Context uses plain startActivity, which
         * returns no result.
         */
        @Override
        public void startForResult(int requestCode) {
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
