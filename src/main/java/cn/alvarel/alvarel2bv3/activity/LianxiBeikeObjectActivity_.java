/*
 * Subclass that Android actually launches, which binds the two views and then runs init. onCreate
 * installs its own notifier around super.onCreate, and each setContentView overload fires it, so
 * onViewChanged looks up the views and calls init once the layout is set. LaunchBuilder builds the
 * intent for this class and starts it for a result.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.widget.ExpandableListView;

import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LianxiBeikeObjectActivity_ extends LianxiBeikeObjectActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Delivers view-changed callbacks to this activity when content is set.
     */
    private final OnViewChangedNotifier lifecycleHelper = new OnViewChangedNotifier();

    public LianxiBeikeObjectActivity_() {
    }

    public void onCreate(android.os.Bundle savedInstanceState) {
        // The notifier is swapped in only around super.onCreate so this activity registers as a
        // listener, then the previous notifier is restored.
        final OnViewChangedNotifier previousHelper = OnViewChangedNotifier.replaceNotifier(lifecycleHelper);
        registerHelper(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousHelper);
        // Setting the layout here triggers onViewChanged, so init runs only after both views
        // exist.
        setContentView(cn.alvarel.alvarel2bv3.R.layout.lianxi_beike_object);
    }

    private void registerHelper(android.os.Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        lifecycleHelper.notifyViewChanged(this);
    }

    public void setContentView(android.view.View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        lifecycleHelper.notifyViewChanged(this);
    }

    public void setContentView(android.view.View view) {
        super.setContentView(view);
        lifecycleHelper.notifyViewChanged(this);
    }

    public static LianxiBeikeObjectActivity_ .LaunchBuilder createIntentBuilder(Context context) {
        return new LianxiBeikeObjectActivity_ .LaunchBuilder(context);
    }

    /**
     * Below SDK level 5 a first back press with no repeat calls onBackPressed; the key is then
     * passed to super in every case.
     */
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        if (SdkVersionHelper.getSdkInt() < 5) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getRepeatCount() == 0) {
                    onBackPressed();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Views are looked up by id before init, since init uses both of them at once.
     */
    public void onViewChanged(HasViews hasViews) {
        stateView = ((MultiStateView) hasViews.findViewById(cn.alvarel.alvarel2bv3.R.id.lianxi_beike_object_stateview));
        expandableListView = ((ExpandableListView) hasViews.findViewById(cn.alvarel.alvarel2bv3.R.id.lianxi_beike_object_exlv));
        init();
    }

    public static class LaunchBuilder
        extends ActivityIntentBuilder<LianxiBeikeObjectActivity_.LaunchBuilder>
    {

        private android.support.v4.app.Fragment supportFragment;
        private android.app.Fragment fragment;

        public LaunchBuilder(Context context) {
            super(context, LianxiBeikeObjectActivity_.class);
        }

        /**
         * Starts from the support fragment if one is set, else the framework fragment, else the
         * Activity context. A plain Context gets an ordinary start, with no result delivered.
         */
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
