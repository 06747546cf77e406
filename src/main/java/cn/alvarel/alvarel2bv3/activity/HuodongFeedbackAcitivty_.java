/*
 * Binds HuodongFeedbackAcitivty's web view and title view from the shared activity_huodong_detail
 * layout, then calls its initViews to load the deep-linked page. onCreate registers the activity
 * on its own notifier, and each setContentView overload fires that notifier. This wrapper has no
 * builder of its own.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.utils.ProgressWebView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HuodongFeedbackAcitivty_ extends HuodongFeedbackAcitivty implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration is routed to this instance's notifier, and the previous notifier is
        // restored after the parent onCreate.
        OnViewChangedNotifier previousHelper = OnViewChangedNotifier.replaceNotifier(annotationHelper);
        this.initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousHelper);
        // This inflation, after the registration, fires onViewChanged and so initViews.
        this.setContentView(R.layout.activity_huodong_detail);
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK 5 a first back press is turned into onBackPressed, which here just closes the
        // screen.
        if (!(SdkVersionHelper.getSdkInt() >= 5) && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.onBackPressed();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews_) {
        this.webView = (ProgressWebView) hasViews_.findViewById(R.id.huodong_detail_webview);
        this.titleView = (TextView) hasViews_.findViewById(R.id.topbar_center_title);
        // initViews runs only after both views are bound, since it loads into webView and sets the
        // title listener.
        this.initViews();
    }
}
