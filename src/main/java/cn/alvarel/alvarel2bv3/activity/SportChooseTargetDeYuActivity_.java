/*
 * Subclass of SportChooseTargetDeYuActivity that binds the annotated RecyclerView and runs
 * initView as soon as a content view is set. onCreate installs this instance's
 * OnViewChangedNotifier while the parent's onCreate runs, restores the previous notifier, and then
 * sets the layout. Each setContentView overload calls notifyViewChanged, which calls back into
 * onViewChanged. IntentBuilder builds the launch intent for this class and starts it for a result
 * from a support fragment, a platform fragment or the context.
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

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SportChooseTargetDeYuActivity_
    extends SportChooseTargetDeYuActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the static notifier during super.onCreate makes listeners registered in that
        // window attach to this instance's notifier. The previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerNotifier(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last triggers onViewChanged, so initView runs only after the parent's
        // onCreate has finished.
        setContentView(R.layout.activity_sport_choose_target_deyu);
    }

    private void registerNotifier(Bundle savedInstanceState) {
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

    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On platform API levels below 5, a first back key press is routed to onBackPressed; later
        // levels use the default key handling.
        if ((SdkVersionHelper.getSdkInt()< 5)) {
            if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
                this.onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called through the notifier after each setContentView. It re-binds targetRecycler and calls
     * initView, so setting the content view again reloads the data.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        targetRecycler = ((RecyclerView) hasViews.findViewById(R.id.sport_publish_target));
        initView();
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<IntentBuilder>
    {

        private android.support.v4.app.Fragment supportFragment;
        private Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, SportChooseTargetDeYuActivity_.class);
        }

        /**
         * Tries launch routes in order: support fragment, then platform fragment, then the
         * context. A non-Activity context gets a plain startActivity, so no result comes back.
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
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
        }

    }

}
