/*
 * Wires views into the annotated activity. onCreate puts its own view notifier in place around
 * super.onCreate, then sets the layout. Each setContentView overload fires that notifier, and
 * onViewChanged then looks up the five views by id, stores them in the inherited fields and calls
 * initViews. IntentBuilder starts the activity from a support fragment, a fragment, an activity or
 * a plain context.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.utils.ProgressWebView;

import com.cjj.MaterialRefreshLayout;

import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;

public final class HuodongIndexActivity_
        extends HuodongIndexActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Holds the listeners registered during onCreate and fires them each time a content view is
     * set.
     */
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is made current so that the registration in registerViewListener lands on
        // it. The previous notifier is put back afterwards so that later registrations elsewhere
        // are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewNotifier);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after super.onCreate. Through the overridden setContentView it triggers
        // onViewChanged, so views are bound before initViews uses them.
        setContentView(R.layout.huodong_list_activity);
    }

    private void registerViewListener(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewNotifier.notifyViewChanged(this);
    }

    public static HuodongIndexActivity_.IntentBuilder intent(Context context) {
        return new HuodongIndexActivity_.IntentBuilder(context);
    }

    public static class IntentBuilder
            extends ActivityIntentBuilder<HuodongIndexActivity_.IntentBuilder> {

        private android.support.v4.app.Fragment supportFragment;

        private Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, HuodongIndexActivity_.class);
        }

        /**
         * Order of preference is support fragment, then fragment, then activity. A non-activity
         * context falls back to startActivity, which ignores requestCode and returns no result.
         */
        @Override
        public void startForResult(int requestCode) {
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK 5 back presses are routed to onBackPressed by hand. Newer platforms call
        // onBackPressed themselves.
        if (SdkVersionHelper.getSdkInt() < 5) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for any id missing from the current layout, and initViews
        // would then fail on that field.
        refreshLayout = ((MaterialRefreshLayout) hasViews.findViewById(R.id.huodong_index_ref));
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.tizhi_recycler));
        webView = ((ProgressWebView) hasViews.findViewById(R.id.huodong_index_webview));
        titleView = ((TextView) hasViews.findViewById(R.id.topbar_center_title));
        drawerLayout = ((DrawerLayout) hasViews.findViewById(R.id.huodong_drawer_lt));
        initViews();
    }
}
