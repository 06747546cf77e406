/*
 * Binds the login screen's views and clicks once its layout is set, and offers an intent builder
 * for opening it, as a subclass of LoginActivity. onCreate makes this instance's notifier the
 * current one, registers the activity as its listener, runs the parent onCreate, restores the
 * earlier notifier and then sets activity_login. Every setContentView overload passes the change
 * to the notifier, which calls back onViewChanged. That callback fills the view fields, sends
 * clicks from four views to onFieldClick and finally runs setupViews.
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
import android.widget.EditText;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginActivity_
        extends LoginActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Owned by this instance and used directly by the setContentView overloads, so they still
     * reach onViewChanged after the static current notifier has been restored.
     */
    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is saved because registration in init_ must land on this
        // instance's notifier; the old one is put back once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here, after the parent onCreate, is what triggers onViewChanged and
        // so the view binding.
        setContentView(R.layout.activity_login);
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

    public static LoginActivityIntentBuilder intentBuilder(Context context) {
        return new LoginActivityIntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Releases before Eclair don't route the Back key to onBackPressed, so the first,
        // non-repeated press is forwarded by hand; the key is passed on to the parent either way.
        if (SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR) {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null when the id is absent from the layout; the listeners below are
        // attached only to views that were found.
        passwordEdit = ((EditText) hasViews.findViewById(R.id.login_password_edit));
        usernameEdit = ((EditText) hasViews.findViewById(R.id.login_username_edit));
        loginButton = ((Button) hasViews.findViewById(R.id.loginBtn));
        privacyText = ((TextView) hasViews.findViewById(R.id.privacy_clause));
        if (loginButton != null) {
            loginButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LoginActivity_.this.onFieldClick(view);
                }
            });
        }
        {
            View view = hasViews.findViewById(R.id.reset_account);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        LoginActivity_.this.onFieldClick(view);
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.reset_password);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        LoginActivity_.this.onFieldClick(view);
                    }
                });
            }
        }
        if (privacyText != null) {
            privacyText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LoginActivity_.this.onFieldClick(view);
                }
            });
        }
        // Runs last so it sees every field and listener already in place.
        setupViews();
    }

    public static class LoginActivityIntentBuilder
            extends ActivityIntentBuilder
                    <LoginActivity_.LoginActivityIntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public LoginActivityIntentBuilder(Context context) {
            super(context, LoginActivity_.class);
        }

        /**
         * Launches through the first available starter: the support fragment (without the saved
         * options), then the framework fragment, then an Activity context via ActivityCompat. A
         * plain Context can't receive results, so it falls back to startActivity and the request
         * code is dropped.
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
