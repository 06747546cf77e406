/*
 * Binds AccountSafeActivity to activity_account_safe when it is created. onCreate installs this
 * instance's notifier, registers the activity on it, runs the base onCreate, restores the previous
 * notifier and then sets the layout. Every setContentView overload calls notifyViewChanged, which
 * reaches onViewChanged; there the two text fields and the three row click listeners are bound
 * before initViews runs.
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
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds AccountSafeActivity's fields and click handlers through AndroidAnnotations.
 * Start this class, through intentBuilder, not AccountSafeActivity, or the views stay unbound.
 */
public final class AccountSafeActivity_
        extends AccountSafeActivity
        implements HasViews, OnViewChangedListener {

    /**
     * One notifier per instance; it calls back only the listeners registered while it was the
     * current notifier, here this activity in init_.
     */
    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must surround init_ so that registerOnViewChangedListener attaches this
        // activity to its own notifier; restoring the previous one afterwards leaves the outer
        // notifier in place.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so the screen is already in AppManager's stack.
        // BaseActivity's onContentChanged has also set rootView before initViews runs.
        setContentView(R.layout.activity_account_safe);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Without this call onViewChanged never runs, and phoneText, emailText and the row clicks
        // stay unset.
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

    public static AccountSafeActivityIntentBuilder intentBuilder(Context context) {
        return new AccountSafeActivityIntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below API 5 a first back press (repeat count 0) is routed to onBackPressed. The event
        // goes on to the base class in every case.
        if (SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR) {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        phoneText = ((TextView) hasViews.findViewById(R.id.account_safe_phone_tv));
        emailText = ((TextView) hasViews.findViewById(R.id.account_safe_email_tv));
        {
            // Each row is looked up and null-checked, so a layout without a row leaves it without
            // a listener instead of throwing. All three rows share onItemClick, which switches on
            // the view id.
            View view = hasViews.findViewById(R.id.account_safe_passwd_lt);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        AccountSafeActivity_.this.onItemClick(view);
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.account_safe_phone_lt);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        AccountSafeActivity_.this.onItemClick(view);
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.account_safe_email_lt);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        AccountSafeActivity_.this.onItemClick(view);
                    }
                });
            }
        }
        // Called last, so showAccount finds phoneText and emailText already assigned.
        initViews();
    }

    public static class AccountSafeActivityIntentBuilder
            extends ActivityIntentBuilder<AccountSafeActivity_.AccountSafeActivityIntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public AccountSafeActivityIntentBuilder(Context context) {
            super(context, AccountSafeActivity_.class);
        }

        /**
         * Picks what to start from: a support fragment first, then a framework fragment, then an
         * Activity context. A non-Activity context falls back to startActivity, which delivers no
         * result for requestCode.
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
