/*
 * Subclass of ChangeEmailActivity that looks up the email page's views into the parent's fields
 * and then calls its initView. During onCreate this instance's notifier replaces the current one,
 * so the registration in initAnnotations lands on it. Once the layout is set, each setContentView
 * overload fires the notifier, which calls onViewChanged. The nested builder starts the page from
 * a context, and startForResult lets the caller receive the email that the parent returns with
 * RESULT_OK.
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

/**
 * 修改邮箱页面
 */
public final class ChangeEmailActivity_
    extends ChangeEmailActivity
    implements
        HasViews,
        OnViewChangedListener
{

    /**
     * Holds this activity as its listener and calls onViewChanged each time a content view is set.
     */
    private final OnViewChangedNotifier helper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The global notifier is swapped only around super.onCreate and then put back, so this
        // activity's registration stays with helper alone.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(helper);
        initAnnotations(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here is what triggers view binding and, through it, initView.
        setContentView(R.layout.activity_change_email);
    }

    private void initAnnotations(Bundle savedInstanceState) {
        // Registers on the notifier that is current at this moment, which onCreate has set to
        // helper.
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
     * Entry point for callers: wraps a context in a builder for this activity.
     */
    public static ChangeEmailActivity_.ChangeEmailIntentBuilder intent(Context context) {
        return new ChangeEmailActivity_.ChangeEmailIntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK level 5 the first back key press calls onBackPressed, which in the parent
        // closes the page; the key event still continues to the superclass.
        if ((SdkVersionHelper.getSdkInt() < 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All eight fields are assigned before initView runs, because initView and showStep use
        // them straight away.
        submitButton = ((Button) hasViews.findViewById(R.id.change_email_ok));
        tipText = ((TextView) hasViews.findViewById(R.id.change_email_tip));
        sendCodeButton = ((TextView) hasViews.findViewById(R.id.change_passwd_count));
        emailInput = ((AppCompatEditText) hasViews.findViewById(R.id.change_email_value));
        stateView = ((ProgressView) hasViews.findViewById(R.id.change_email_state));
        codeInput = ((AppCompatEditText) hasViews.findViewById(R.id.change_email_code));
        errorText = ((AppCompatTextView) hasViews.findViewById(R.id.change_email_error));
        rootCodeLayout = ((RelativeLayout) hasViews.findViewById(R.id.change_email_root_code));
        // initView runs on every setContentView call, so setting a new content view repeats the
        // setup and shows the page at its current step.
        initView();
    }

    public static class ChangeEmailIntentBuilder
        extends ActivityIntentBuilder<ChangeEmailActivity_.ChangeEmailIntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public ChangeEmailIntentBuilder(Context context) {
            super(context, ChangeEmailActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // Launch order: support fragment, then platform fragment, then an Activity context; a
            // plain context uses startActivity and gets no result back.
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
