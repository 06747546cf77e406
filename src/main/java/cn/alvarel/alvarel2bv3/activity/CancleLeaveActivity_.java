/*
 * Subclass of CancleLeaveActivity that finds the leave-cancelling page's views, stores them in the
 * parent's fields and attaches the end-time click handler once the content view is set. onCreate
 * installs this instance's notifier for the length of super.onCreate and then sets the layout.
 * Each setContentView overload fires that notifier, which calls onViewChanged to look up the views
 * and then run initView. The nested builder starts the page from a platform Fragment and falls
 * back to the builder's context when no fragment is held.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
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

/**
 * 销假的页面
 */
public final class CancleLeaveActivity_
    extends CancleLeaveActivity
    implements
        HasViews,
        OnViewChangedListener
{

    /**
     * Shared by onCreate and the setContentView overloads; it holds the listener registered in
     * initAnnotations and calls it back each time a content view is set.
     */
    private final OnViewChangedNotifier helper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The current global notifier is saved and put back after super.onCreate, so only
        // registrations made during this activity's setup go to helper.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(helper);
        initAnnotations(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the notifier is restored and still reaches onViewChanged,
        // because the overridden setContentView calls helper directly.
        setContentView(R.layout.activity_cancle_leave);
    }

    private void initAnnotations(Bundle savedInstanceState) {
        // Registers on whichever notifier is current at this moment, which onCreate has just set
        // to helper.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        helper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        helper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        helper.notifyViewChanged(this);
    }

    /**
     * Builds the launch intent with the fragment's host activity as its context and keeps the
     * fragment for startForResult.
     */
    public static CancleLeaveActivity_.CancleLeaveIntentBuilder intent(Fragment fragment) {
        return new CancleLeaveActivity_.CancleLeaveIntentBuilder(fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only below SDK level 5 is a first, non-repeated back key press sent to onBackPressed;
        // the event is then still passed to the superclass.
        if ((SdkVersionHelper.getSdkInt() < 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        endTimeText = ((TextView) hasViews.findViewById(R.id.end_time_tv));
        beginTimeText = ((TextView) hasViews.findViewById(R.id.begin_time_tv));
        endTimeLayout = ((RelativeLayout) hasViews.findViewById(R.id.end_time_lt));
        // The lookup can return null when the layout lacks this row, so the listener is attached
        // only when the row was found.
        if (endTimeLayout!= null) {
            endTimeLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CancleLeaveActivity_.this.onEndTimeClick(view);
                }
            }
            );
        }
        // initView runs only after all three fields have been assigned, so it can use them.
        initView();
    }

    public static class CancleLeaveIntentBuilder
        extends ActivityIntentBuilder<CancleLeaveActivity_.CancleLeaveIntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public CancleLeaveIntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), CancleLeaveActivity_.class);
            this.fragment = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Launch order: support fragment first, then platform fragment, then the context as an
            // Activity; a context that is not an Activity falls back to startActivity, which
            // returns no result.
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
