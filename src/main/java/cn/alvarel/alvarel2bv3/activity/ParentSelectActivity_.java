/*
 * Subclass that binds the views of ParentSelectActivity and routes its clicks. During onCreate it
 * sets the layout. Its setContentView overrides then fire a notifier that calls onViewChanged,
 * which looks up each view by id, attaches click listeners and finally runs initViews. A nested
 * IntentBuilder starts this activity, choosing a fragment or activity as the caller for results.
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
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ParentSelectActivity_
        extends ParentSelectActivity
        implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this instance; it is fired by every setContentView overload below.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier so registerHelper's registration lands on it. The
        // previous notifier is restored after super.onCreate, so other instances keep their own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        registerHelper(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the notifier is restored. The override below then fires
        // onViewChanged, and through it initViews.
        setContentView(R.layout.activity_select_parent);
    }

    private void registerHelper(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Each overload notifies, so views are bound however the layout is supplied.
     */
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

    /**
     * Returns a builder for an intent aimed at this subclass; the caller adds extras and starts
     * it.
     */
    public static IntentBuilder createIntent(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only below API level 5 is the back key routed by hand to onBackPressed, and only on the
        // first event, not on repeats. The event always goes on to super.
        if (SdkVersionHelper.getSdkInt() < 5) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (event.getRepeatCount() == 0) {
                        onBackPressed();
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null if the layout lacks that id; the null checks below then skip its
        // listener.
        selectNumberView = ((TextView) hasViews.findViewById(R.id.select_parent_select_number));
        rightIcon = ((IconTextView) hasViews.findViewById(R.id.topbar_right_icon));
        topBar = ((RelativeLayout) hasViews.findViewById(R.id.topbar));
        listView = ((ExpandableListView) hasViews.findViewById(R.id.select_parent_listview));
        leftIcon = ((IconTextView) hasViews.findViewById(R.id.topbar_left_icon));
        titleView = ((TextView) hasViews.findViewById(R.id.topbar_center_title));
        checkAllButton = ((ImageButton) hasViews.findViewById(R.id.select_parent_all_checkbox));
        // All three listeners call onViewClick, which switches on the clicked view's id.
        if (leftIcon != null) {
            leftIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ParentSelectActivity_.this.onViewClick(view);
                }
            });
        }
        if (rightIcon != null) {
            rightIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ParentSelectActivity_.this.onViewClick(view);
                }
            });
        }
        if (checkAllButton != null) {
            checkAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ParentSelectActivity_.this.onViewClick(view);
                }
            });
        }
        // Runs last, so every field above is bound before initViews uses it.
        initViews();
    }

    /**
     * Builder that keeps an optional caller fragment and decides which object starts the activity.
     */
    public static class IntentBuilder
            extends ActivityIntentBuilder<IntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, ParentSelectActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // Order of preference: the support fragment, then the framework fragment, then the
            // context if it is an Activity.
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment != null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot get a result, so requestCode is
                        // dropped and a plain start is used.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
        }

    }

}
