/*
 * Subclass of SportChooseTypeActivity that binds typeRecycler and calls initView whenever a
 * content view is set. onCreate swaps in this instance's OnViewChangedNotifier around the parent's
 * onCreate, restores the old notifier, and then sets the type-selection layout. Every
 * setContentView overload fires notifyViewChanged, which leads to onViewChanged. The nested
 * IntentBuilder targets this class and starts it for a result through a support fragment, a
 * platform fragment or the context, in that order of preference.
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

public final class SportChooseTypeActivity_
    extends SportChooseTypeActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listeners registered while the parent's onCreate runs attach to this instance's
        // notifier; the previous static notifier is restored right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerNotifier(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the parent's onCreate, so view binding and initView happen only
        // once creation has finished.
        setContentView(R.layout.activity_sport_choose_type);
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
        // Below platform API level 5, the first back key press is routed to onBackPressed before
        // the default handling runs.
        if ((SdkVersionHelper.getSdkInt()< 5)) {
            if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
                this.onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs after each setContentView: it re-binds typeRecycler and calls initView, which reads the
     * extras again and may reload the list.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        typeRecycler = ((RecyclerView) hasViews.findViewById(R.id.sport_publish_type_rv));
        initView();
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<IntentBuilder>
    {

        private android.support.v4.app.Fragment supportFragment;
        private Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, SportChooseTypeActivity_.class);
        }

        /**
         * Prefers the support fragment, then the platform fragment, then the context. When the
         * context is not an Activity, a plain startActivity is used and no result is delivered.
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
