/*
 * Subclass of ChangePasswdActivity that looks up the password page's views into the parent's
 * fields and then runs its initView. onCreate swaps in this instance's notifier only while
 * super.onCreate runs, so the listener registered in initAnnotations goes to it. Setting the
 * layout fires the notifier through the overridden setContentView methods, which leads to
 * onViewChanged. The nested builder starts the page from a context.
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

import cn.alvarel.alvarel2bv3.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * 修改密码页面
 */
public final class ChangePasswdActivity_
    extends ChangePasswdActivity
    implements
        HasViews,
        OnViewChangedListener
{

    /**
     * Holds this activity as its listener and calls onViewChanged after each setContentView.
     */
    private final OnViewChangedNotifier helper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous global notifier is saved and restored after super.onCreate, so the
        // registration stays with helper alone.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(helper);
        initAnnotations(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires helper, which binds the views and then calls initView.
        setContentView(R.layout.activity_change_passwd);
    }

    private void initAnnotations(Bundle savedInstanceState) {
        // At this moment the current notifier is helper, so the registration is made on it.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        helper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        helper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        helper.notifyViewChanged(this);
    }

    /**
     * Entry point for callers: wraps a context in a builder that targets this activity.
     */
    public static ChangePasswdActivity_.ChangePasswdIntentBuilder intent(Context context) {
        return new ChangePasswdActivity_.ChangePasswdIntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only below SDK level 5 is a first, non-repeated back press sent to onBackPressed; the
        // event is then still passed on.
        if ((SdkVersionHelper.getSdkInt() < 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All five fields must be set before initView, which reads errorText and submitButton
        // straight away and reads the inputs on submit.
        submitButton = ((Button) hasViews.findViewById(R.id.change_passwd_ok));
        confirmPasswordInput = ((AppCompatEditText) hasViews.findViewById(R.id.change_passwd_newpasswdagain));
        newPasswordInput = ((AppCompatEditText) hasViews.findViewById(R.id.change_passwd_newpasswd));
        oldPasswordInput = ((AppCompatEditText) hasViews.findViewById(R.id.change_passwd_passwd));
        errorText = ((AppCompatTextView) hasViews.findViewById(R.id.change_passwd_error));
        // Runs after each content view change, so the click listener is attached again every time.
        initView();
    }

    public static class ChangePasswdIntentBuilder
        extends ActivityIntentBuilder<ChangePasswdActivity_.ChangePasswdIntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public ChangePasswdIntentBuilder(Context context) {
            super(context, ChangePasswdActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // Launch order: support fragment, then platform fragment, then an Activity context;
            // any other context falls back to startActivity without a result.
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
