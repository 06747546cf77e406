/*
 * Binds DaoxueStatisticsActivity to its layout. A notifier installed during onCreate makes
 * setContentView call onViewChanged once the layout is inflated. onViewChanged finds both tab
 * views, gives them one shared click listener that forwards to onTabClick, and then runs
 * initViews. Both the tabs and their listeners are therefore ready before initViews selects the
 * first tab. The nested builder starts the screen and returns any result to a fragment, an
 * activity or a plain context.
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

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binding subclass of DaoxueStatisticsActivity: sets activity_daoxue_statistics, binds the two
 * tabs with their clicks and runs initViews. Start it through intent(Context) with course_id,
 * class_id, is_toa and title.
 */
public final class DaoxueStatisticsActivity_ extends DaoxueStatisticsActivity implements HasViews, OnViewChangedListener {

    /**
     * Owned by this instance; every setContentView overload fires it after the content is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The current notifier is swapped for this instance's one while init_ and super.onCreate
        // run, so the listener registered in init_ attaches here; the previous notifier is
        // restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating the layout triggers onViewChanged and so initViews; the fragment container
        // therefore exists before the fragments are added.
        setContentView(R.layout.activity_daoxue_statistics);
    }

    private void init_(Bundle savedInstanceState) {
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

    public static DaoxueStatisticsActivity_.IntentBuilder intent(Context context) {
        return new DaoxueStatisticsActivity_.IntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below API level 5 the back key is mapped to onBackPressed by hand; on later levels this
        // condition is false and the platform handles it.
        if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        byNameTab = (TextView) hasViews.findViewById(R.id.daoxue_statistics_by_name);
        byNumberTab = (TextView) hasViews.findViewById(R.id.daoxue_statistics_by_number);
        // A single listener serves both tabs; onTabClick tells them apart by the clicked view's
        // id.
        View.OnClickListener tabListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DaoxueStatisticsActivity_.this.onTabClick(view);
            }
        };
        // A tab that is missing from the layout simply gets no listener instead of failing here.
        if (byNameTab != null) {
            byNameTab.setOnClickListener(tabListener);
        }
        if (byNumberTab != null) {
            byNumberTab.setOnClickListener(tabListener);
        }
        // Runs after the tab fields are set because showTab, called from initViews, changes their
        // selection and color.
        initViews();
    }

    public static class IntentBuilder extends ActivityIntentBuilder<DaoxueStatisticsActivity_.IntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, DaoxueStatisticsActivity_.class);
        }

        /**
         * The result goes back to the first caller set, in this order: support fragment, platform
         * fragment, activity. Any other context only starts the screen, with no result.
         */
        @Override
        public void startForResult(int requestCode) {
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
        }
    }
}
