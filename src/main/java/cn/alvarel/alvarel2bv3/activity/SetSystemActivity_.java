/*
 * Subclass of SetSystemActivity that fills in its view fields and click handlers once a layout is
 * set. onCreate makes this instance's OnViewChangedNotifier the current one and registers the
 * activity with it. It then runs the parent onCreate, restores the previous notifier and sets
 * activity_system_set as the content view. Each setContentView overload calls notifyViewChanged,
 * which leads to onViewChanged: it looks up five views, routes clicks on four of them to
 * onOptionClick and finally calls afterViews. IntentBuilder, obtained through create, launches the
 * screen from a support fragment, a platform fragment or a plain context.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SetSystemActivity_ extends SetSystemActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds an Intent aimed at SetSystemActivity_ and decides which component launches it when a
     * result is wanted.
     */
    public static class IntentBuilder
        extends ActivityIntentBuilder<SetSystemActivity_.IntentBuilder>
    {

        @Override
        public void startForResult(int i)
        {
            // The launchers are tried in a fixed order: support fragment, then platform fragment,
            // then an Activity context, and the first match handles the launch. The
            // support-fragment path passes no launch options.
            if(fragmentSupport != null)
            {
                fragmentSupport.startActivityForResult(intent, i);
                return;
            }
            if(fragment != null)
            {
                fragment.startActivityForResult(intent, i, lastOptions);
                return;
            }
            if(context instanceof Activity)
            {
                ActivityCompat.startActivityForResult((Activity)context, intent, i, lastOptions);
                return;
            } else
            {
                // A context that is not an Activity cannot receive a result, so the request code
                // is dropped and the screen is started normally.
                context.startActivity(intent, lastOptions);
                return;
            }
        }

        private Fragment fragment;
        private android.support.v4.app.Fragment fragmentSupport;

        public IntentBuilder(Context context)
        {
            super(context, SetSystemActivity_.class);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current before. Swapping in this
        // instance's notifier makes the registration inside init_ land on it, and swapping the old
        // one back afterwards leaves the shared state as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        {
            // The layout is set only after super.onCreate, so every view field is still null while
            // the parent's onCreate runs.
            this.setContentView(R.layout.activity_system_set);
        }
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies after the view is in place, so onViewChanged can find the views
        // by id.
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

    public static SetSystemActivity_.IntentBuilder create(Context context) {
        return new SetSystemActivity_.IntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before ECLAIR (API 5) the platform does not route the back key to onBackPressed, so the
        // first press (repeat count 0) is sent there by hand. The event still goes on to super.
        if (SdkVersionHelper.getSdkInt() < VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null when the id is absent from the layout; the null checks below then
        // skip that listener, but afterViews still runs.
        updateButton = ((TextView) hasViews.findViewById(R.id.update_btn));
        clearCacheButton = ((TextView) hasViews.findViewById(R.id.clear_cache_btn));
        appVersionView = ((TextView) hasViews.findViewById(R.id.ic_app_version));
        feedbackLayout = ((RelativeLayout) hasViews.findViewById(R.id.feedback_lt));
        logoutButton = ((TextView) hasViews.findViewById(R.id.login_out_btn));
        if (feedbackLayout != null) {
            feedbackLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    SetSystemActivity_.this.onOptionClick(v);
                }

            });
        }
        if (logoutButton != null) {
            logoutButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    SetSystemActivity_.this.onOptionClick(v);
                }

            });
        }
        if (clearCacheButton != null) {
            clearCacheButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    SetSystemActivity_.this.onOptionClick(v);
                }

            });
        }
        if (updateButton != null) {
            updateButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    SetSystemActivity_.this.onOptionClick(v);
                }

            });
        }
        // afterViews runs last, once all five fields have been assigned.
        afterViews();
    }

    /**
     * A field initializer runs before onCreate, so this notifier already exists when
     * replaceNotifier is called.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

}
