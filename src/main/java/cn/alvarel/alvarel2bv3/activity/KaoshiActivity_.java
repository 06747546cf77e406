/*
 * Subclass of the exam web activity that binds its four views, wires the close button and offers
 * an intent builder, using the AndroidAnnotations notifier. onCreate installs this instance's
 * notifier while init_ registers the activity and the parent's onCreate runs, then restores the
 * old notifier and sets the layout. Each setContentView overload notifies the listener.
 * onViewChanged then assigns the fields, attaches the click listener and calls initViews. As a
 * result, initViews in the parent finds the web view, title and close button ready before it reads
 * the URL extra.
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
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.utils.ProgressWebView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KaoshiActivity_
    extends KaoshiActivity
    implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in init_ goes to the current notifier, so this swap makes it land on this
        // instance's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Through the override below, this triggers onViewChanged and thus the parent's initViews.
        setContentView(R.layout.activity_webview);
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

    /**
     * Callers start the screen through the returned builder and add the "url" extra that the
     * parent reads.
     */
    public static KaoshiActivity_.KaoshiIntentBuilder intentBuilder(Context context) {
        return new KaoshiActivity_.KaoshiIntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below API level 5 a first back press is forwarded to onBackPressed. KaoshiActivity's own
        // onKeyDown still runs afterwards through super.
        if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All fields must be set before initViews, which uses closeButton, topBarView and webView
        // right away.
        closeButton = (TextView) hasViews.findViewById(R.id.webview_close_btn);
        topBarView = (TextView) hasViews.findViewById(R.id.topbar_view);
        webView = (ProgressWebView) hasViews.findViewById(R.id.webview);
        titleView = (TextView) hasViews.findViewById(R.id.topbar_center_title);
        // The listener is only attached when the layout actually contains the close button.
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Forwards the click to the parent's handler, which finishes the activity.
                    KaoshiActivity_.this.onCloseClicked(view);
                }
            });
        }
        initViews();
    }

    public static class KaoshiIntentBuilder
        extends ActivityIntentBuilder<KaoshiActivity_.KaoshiIntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public KaoshiIntentBuilder(Context context) {
            super(context, KaoshiActivity_.class);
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

}
