/*
 * Finishes setup of the class-detail activity by binding its view pager and tab indicator fields
 * from the layout, then running the parent's init(). onCreate registers this instance with its own
 * notifier, runs the parent's onCreate, and then sets the layout. Every setContentView override
 * fires that notifier, which calls back onViewChanged to do the lookups and init(). The nested
 * IntentBuilder starts this activity from a context or a fragment.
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

public final class LianxiClassDetailActivity_
    extends LianxiClassDetailActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Each instance has its own notifier. The three setContentView overrides fire it, and
     * onViewChanged is the listener that init_ attaches to it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs between this replaceNotifier call and the one below, and before super.onCreate. The
        // second call is handed back what this one returned, so keep them paired.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This goes through the override below, so the view lookups and init() happen here, after
        // super.onCreate has finished rather than inside it.
        setContentView(R.layout.activity_lianxi_class_detail);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notifier is told only after the super call has set the content, so the lookups in
        // onViewChanged(...) can find the new views.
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

    /**
     * Despite the parameter name, this takes a framework Fragment. The builder keeps it and later
     * starts the activity from it, using the fragment's activity as the context.
     */
    public static IntentBuilder intentBuilder(Fragment supportFragment) {
        return new IntentBuilder(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            default:
                // Only a first Back press (repeat count 0) calls onBackPressed here, and only
                // while SdkVersionHelper.getSdkInt() is below 5. The event still goes on to super.onKeyDown.
                if ((SdkVersionHelper.getSdkInt() < 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
                    onBackPressed();
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both fields must be set before init() runs, since it is called right after; a layout
        // without these ids leaves them null.
        viewPager = ((NoScrollViewPager) hasViews.findViewById(R.id.viewpager));
        tabIndicator = ((TabPageIndicator) hasViews.findViewById(R.id.indicator));
        init();
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<IntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, LianxiClassDetailActivity_.class);
        }

        public IntentBuilder(Fragment fragment) {
            // getActivity() is read at construction, so the fragment must already be attached for
            // the builder to have a context.
            super(fragment.getActivity(), LianxiClassDetailActivity_.class);
            this.fragment = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Picks the first launcher available: a support fragment, then a framework fragment,
            // then an Activity context. The intent and lastOptions come from
            // ActivityIntentBuilder.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity, such as an application context,
                        // cannot receive a result, so requestCode is dropped and the activity is
                        // simply started.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
        }

    }

}
