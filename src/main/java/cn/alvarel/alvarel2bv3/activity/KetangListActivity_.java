/*
 * Wires up the views of KetangListActivity and lets callers build intents to start it. onCreate
 * makes this instance's own OnViewChangedNotifier the current one while the parent's onCreate
 * runs, so the registration done then is tied to this instance. It then restores the previous
 * notifier and sets the layout. Each setContentView overload notifies listeners afterwards, which
 * runs onViewChanged: it looks up the refresh layout, recycler view and state view and then calls
 * initViews. IntentBuilder starts the activity from a support fragment, a platform fragment or a
 * plain context.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.cjj.MaterialRefreshLayout;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KetangListActivity_ extends KetangListActivity implements HasViews, OnViewChangedListener {

    /**
     * Per-instance notifier; the listener registered during onCreate ends up here and is fired
     * after every setContentView call.
     */
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current, so it can be put back once the
        // parent's onCreate is done.
        OnViewChangedNotifier previousState = OnViewChangedNotifier.replaceNotifier(injector);
        // Registration must happen before super.onCreate, so that a setContentView made by the
        // parent already reaches onViewChanged.
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousState);
        // Called after the notifier is restored; the override below still notifies injector, so
        // the view fields are set before onCreate returns.
        setContentView(R.layout.activity_ketang_list);
    }

    private void initInjection(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after super.setContentView means the layout is already inflated when
        // onViewChanged calls findViewById.
        injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injector.notifyViewChanged(this);
    }

    public static KetangListActivity_.IntentBuilder intentBuilder(Context context) {
        return new KetangListActivity_.IntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK 5 the first back key press is routed to onBackPressed by hand; repeated
        // presses and newer SDKs skip this, and the event still goes on to super.
        if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews view) {
        // Fields are assigned before initViews runs so it can use them; an id missing from the
        // layout leaves the field null.
        refreshLayout = (MaterialRefreshLayout) view.findViewById(R.id.ketang_list_refresh);
        recyclerView = (RecyclerView) view.findViewById(R.id.ketang_list_rv);
        stateView = (MultiStateView) view.findViewById(R.id.ketang_list_mv);
        initViews();
    }

    public static class IntentBuilder extends ActivityIntentBuilder<KetangListActivity_.IntentBuilder> {

        private android.support.v4.app.Fragment supportFragment;

        private android.app.Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, KetangListActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // Preference order is support fragment, then platform fragment, then an Activity
            // context; a non-Activity context falls back to startActivity, which delivers no
            // result.
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment!= null) {
                fragment.startActivityForResult(intent, requestCode, lastOptions);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent, lastOptions);
            }
        }
    }
}
