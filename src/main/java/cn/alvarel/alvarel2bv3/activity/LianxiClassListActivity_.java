/*
 * Completes the course-list activity by binding its tab indicator and view pager from the layout,
 * then calling the parent's initViews(). During onCreate this instance registers with its own
 * notifier, the parent's onCreate runs, and the layout is set. Each setContentView override fires
 * that notifier, whose callback onViewChanged does the lookups. The nested IntentBuilder, built
 * only from a Context, starts this activity.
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

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.indicator.TabPageIndicator;
import cn.alvarel.alvarel2bv3.widget.NoScrollViewPager;

import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;

public final class LianxiClassListActivity_
    extends LianxiClassListActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Each instance has its own notifier. The setContentView overrides fire it, and onViewChanged
     * is the listener that init_ attaches.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs inside the pair of replaceNotifier calls and before super.onCreate. The second call takes
        // back what this one returned.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This triggers onViewChanged through the override below, so initViews reads the intent
        // extras and builds the tabs during this call, after super.onCreate.
        setContentView(R.layout.activity_lianxi_class_list);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notifier is told only after the super call has set the content, so the lookups in
        // onViewChanged(...) can find the views.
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

    public static IntentBuilder intentBuilder(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            default:
                // Only a first Back press (repeat count 0) calls onBackPressed, and only                 // SdkVersionHelper.getSdkInt() is below 5. The key still reaches super.onKeyDown.
                if ((SdkVersionHelper.getSdkInt() < 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
                    onBackPressed();
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // initViews uses both fields straight after, so they must be assigned first; ids missing
        // from the layout would leave them null.
        tabIndicator = ((TabPageIndicator) hasViews.findViewById(R.id.indicator));
        viewPager = ((NoScrollViewPager) hasViews.findViewById(R.id.viewpager));
        initViews();
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<IntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, LianxiClassListActivity_.class);
        }

        /**
         * Picks the first launcher available: a support fragment, then a framework fragment, then
         * an Activity context. The intent and lastOptions come from ActivityIntentBuilder.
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
                        // A context that is not an Activity cannot receive a result, so
                        // requestCode is ignored and the activity is simply started with the
                        // stored options.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
        }

    }

}
