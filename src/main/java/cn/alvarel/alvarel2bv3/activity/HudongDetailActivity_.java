/*
 * Binds HudongDetailActivity's web view and title view from the activity_huodong_detail layout,
 * then calls its initViews, which resolves and loads the page. onCreate registers the activity on
 * a notifier owned by this instance and then sets the content view. Every setContentView overload
 * fires that notifier, which leads to onViewChanged. A nested builder opens the screen, optionally
 * for a result.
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

public final class HudongDetailActivity_ extends HudongDetailActivity implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap limits the registration to this instance and is undone after the
        // parent onCreate.
        OnViewChangedNotifier previousHelper = OnViewChangedNotifier.replaceNotifier(annotationHelper);
        this.initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousHelper);
        // Inflating here, after the registration, is what triggers the binding and the page load;
        // reversing the order would leave webView null in initViews.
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

    public static HudongDetailActivityBuilder builder(Context context) {
        return new HudongDetailActivityBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On SDK levels below 5 a first back press goes to the overridden onBackPressed, so it too
        // steps back through web history first.
        if (!(SdkVersionHelper.getSdkInt() >= 5) && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.onBackPressed();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews_) {
        this.webView = (ProgressWebView) hasViews_.findViewById(R.id.huodong_detail_webview);
        this.titleView = (TextView) hasViews_.findViewById(R.id.topbar_center_title);
        // Both views are bound before initViews, which needs webView to load the page and
        // titleView for the title callback.
        this.initViews();
    }

    public static class HudongDetailActivityBuilder extends ActivityIntentBuilder<HudongDetailActivityBuilder> {
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public HudongDetailActivityBuilder(Context context) {
            super(context, HudongDetailActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // Launch order: support fragment, framework fragment, Activity context, else a plain
            // start that returns no result.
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
