/*
 * Binds YuejuanXiangqingActivity's state view and list from its layout, runs its setup, and
 * provides a builder for intents that open it. onCreate installs this screen's notifier while
 * init_ registers the screen, restores the previous notifier after super.onCreate, and then sets
 * the layout. Each setContentView overload fires the notifier, and onViewChanged looks up both
 * fields before calling initViews, so setup always finds the views bound. No extras are read here,
 * so the screen reads exam_paper_id, exam_paper_name and count on its own.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binding subclass of YuejuanXiangqingActivity: binds the state view and the list, then calls initViews.
 * Start it through intent(Context) with String exam_paper_id, exam_paper_name and count.
 */
public final class YuejuanXiangqingActivity_
    extends YuejuanXiangqingActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds this screen as its one listener, registered by init_.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installed before init_ so the registration attaches here; restoring the previous
        // notifier afterward keeps nested creations apart.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after the restore; the overrides below still fire this screen's own notifier.
        setContentView(R.layout.activity_yuejuan_xiangqing);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fires onViewChanged, so binding and initViews run again on any later content change.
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

    public static YuejuanXiangqingActivity_.IntentBuilder_ intent(Context context) {
        return new YuejuanXiangqingActivity_.IntentBuilder_(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK 5, a first back press, not a key repeat, goes to onBackPressed and is then
        // still passed to super.
        if (((SdkVersionHelper.getSdkInt()< 5)&&(keyCode == KeyEvent.KEYCODE_BACK))&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both fields are set before initViews, which uses them immediately.
        this.multiStateView = ((MultiStateView) hasViews.findViewById(R.id.yuejuan_xiangqing_msv));
        this.recyclerView = ((RecyclerView) hasViews.findViewById(R.id.yuejuan_xiangqing_rv));
        initViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<YuejuanXiangqingActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, YuejuanXiangqingActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // Tries a support fragment, then a framework fragment, then an Activity context, and
            // otherwise a plain start with no result; the support-fragment branch leaves out
            // lastOptions.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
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
