/*
 * Wires view binding for LauncherActivity through the AndroidAnnotations notifier, and offers a
 * builder that starts it. During onCreate this instance's notifier is made current, so registering
 * itself as a listener lands on it; the previous notifier is put back afterwards. Each
 * setContentView overload then fires onViewChanged, which binds the logo view and calls start().
 * The nested builder chooses how to launch from the fragment or context it holds.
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

import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LauncherActivity_
        extends LauncherActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Notifier owned by this activity. It is current only while the superclass onCreate runs, and
     * the setContentView overloads fire it.
     */
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current, so it can be restored at the end;
        // registration in between goes to viewHelper.
        OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(this.viewHelper);
        handleJPushBundle(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewHelper);
    }

    /**
     * Only registers this activity as a view-change listener on the notifier that onCreate has
     * just installed; the bundle is not read.
     */
    private void handleJPushBundle(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Firing after the layout is set means findViewById in onViewChanged sees the new views.
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewHelper.notifyViewChanged(this);
    }

    public static LauncherActivity_.LauncherIntentBuilder createIntentBuilder(Context context) {
        return new LauncherActivity_.LauncherIntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK level 5 the first back press (repeat count 0) is sent to onBackPressed by
        // hand; the event still reaches the superclass either way.
        if (SdkVersionHelper.getSdkInt() < 5) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        logoView = ((SimpleDraweeView) hasViews.findViewById(R.id.launcher_iv));
        // Runs only after logoView is assigned on the line above, so start() sees the field set.
        start();
    }

    public static class LauncherIntentBuilder
            extends ActivityIntentBuilder<LauncherActivity_.LauncherIntentBuilder> {
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public LauncherIntentBuilder(Context context) {
            super(context, LauncherActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // A support fragment wins, then a platform fragment, then an Activity context. Any
            // other context can only startActivity, so requestCode is dropped and no result comes
            // back.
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
