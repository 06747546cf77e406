/*
 * Subclass that wires WorkDetailActivity to its layout and starts it. onCreate puts its own
 * notifier in place while the base class is created, and every later setContentView fires
 * onViewChanged. onViewChanged looks up the two views, binds the top-bar right icon to
 * onSubmitClick and then calls onViews, so the intent data is read only after the layout exists.
 * IntentBuilder opens the screen from a support fragment, a framework fragment or a context.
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
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WorkDetailActivity_
    extends WorkDetailActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier aaHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listeners registered in initAnnotations attach to aaHelper, and the previous notifier is
        // restored once super.onCreate returns.
        OnViewChangedNotifier superHelper = OnViewChangedNotifier.replaceNotifier(aaHelper);
        initAnnotations(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(superHelper);
        // Setting the layout here leads to onViewChanged and then onViews, which starts the whole
        // load path.
        setContentView(R.layout.activity_work_detail);
    }

    private void initAnnotations(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        aaHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        aaHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        aaHelper.notifyViewChanged(this);
    }

    public static WorkDetailActivity_.IntentBuilder intentBuilder(Context context) {
        return new WorkDetailActivity_.IntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On SDK versions below 5 a first back press calls onBackPressed directly, and the key is
        // still passed on to the superclass.
        if ((SdkVersionHelper.getSdkInt()<5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        multiStateView = ((MultiStateView) hasViews.findViewById(R.id.zuoye_detail_multistateview));
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.zuoye_detail_recycleview));
        View view_c96 = hasViews.findViewById(R.id.topbar_right_icon);
        // The click handler is attached only when the layout contains the right icon.
        if (view_c96 != null) {
            view_c96.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onSubmitClick();
                }

            }
            );
        }
        // Runs last, once the view fields and click handler are set.
        onViews();
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<WorkDetailActivity_.IntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, WorkDetailActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // Starts from the support fragment if one is set, then from a framework fragment, then
            // from an activity context; a plain context can only start the activity without a
            // result.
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
