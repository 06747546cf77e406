/*
 * Hooks the play activity's views into the AndroidAnnotations view-change notifier. onCreate makes
 * this instance's notifier current and registers the activity with it. It then runs the parent
 * onCreate, restores the previous notifier and sets the layout. Each setContentView overload
 * notifies the listener, so onViewChanged, and with it initViews, runs once the layout is in
 * place. A nested builder starts the activity from a platform fragment.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.alvarel2bv3.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WeiKePlayActivity_ extends WeiKePlayActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Per-instance notifier. It is current only around super.onCreate, so listeners registered in
     * that window attach to this instance.
     */
    private final OnViewChangedNotifier headerHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(headerHelper);
        // Must come after the swap on the line above, or the listener would register with
        // whichever notifier was current before.
        requestPermission();
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the previous notifier is restored. This still works because the overrides
        // below notify the headerHelper field directly.
        setContentView(R.layout.activity_wei_ke_play);
    }

    private void requestPermission() {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the content is set means onViewChanged can see the inflated views.
        this.headerHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(view, layoutParams);
        this.headerHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.headerHelper.notifyViewChanged(this);
    }

    public static IntentBuilder intent(Fragment fragment) {
        return new IntentBuilder(fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int buildVersionSdk = SdkVersionHelper.getSdkInt();
        // Only below API level 5 is a first, non-repeated Back press turned into onBackPressed.
        // The key event is still passed to the parent afterwards.
        if (buildVersionSdk < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs once per setContentView call, so setting the layout again would run initViews
        // again.
        initViews();
    }

    public static class IntentBuilder extends ActivityIntentBuilder<WeiKePlayActivity_.IntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Fragment fragment) {
            // The fragment must already be attached, because its getActivity() supplies the
            // context the intent is built with.
            super(fragment.getActivity(), WeiKePlayActivity_.class);
            this.fragment = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Targets are tried in order: support fragment, platform fragment, then the context. A
            // context that is not an activity cannot receive a result, so it gets a plain
            // startActivity and the request code is dropped.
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

}
