/*
 * Subclass that inflates the class-detail layout, binds the annotated view fields and then runs
 * initViews, plus an intent builder for starting the screen. onCreate registers this activity with
 * its own view-change notifier, and setContentView then fires it, so onViewChanged looks up the
 * views before initViews uses them.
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
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.cjj.MaterialRefreshLayout;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class XingquClassDetailActivity_
    extends XingquClassDetailActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_ and super.onCreate so the listener
        // registration lands on this instance's notifier; the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating the layout triggers notifyViewChanged, which leads to onViewChanged and the
        // field binding, so initViews runs during onCreate.
        setContentView(R.layout.activity_xingqu_class_detail);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each setContentView overload notifies after inflation, so any later content change
        // rebinds the fields and runs initViews again.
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

    public static XingquClassDetailActivity_ .IntentBuilder_ intentBuilder(Context context) {
        return new XingquClassDetailActivity_ .IntentBuilder_(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On platforms below API level 5 a first, non-repeated back press calls onBackPressed
        // directly; the event is still passed on to the superclass.
        if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are looked up by id before initViews, which reads refreshLayout and
        // classDescription straight away.
        this.refreshLayout = ((MaterialRefreshLayout) hasViews.findViewById(R.id.refresh_layout));
        this.classDescription = ((TextView) hasViews.findViewById(R.id.xq_class_list_des));
        this.classDetailList = ((RecyclerView) hasViews.findViewById(R.id.xq_class_detail_rv));
        this.stateView = ((MultiStateView) hasViews.findViewById(R.id.xq_class_detail_mv));
        initViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, XingquClassDetailActivity_.class);
        }

        /**
         * Starts for a result from the support fragment, then the platform fragment, then an
         * Activity context; any other context falls back to startActivity, where no result can
         * come back. The support-fragment path passes no options bundle.
         */
        @Override
        public void startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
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
