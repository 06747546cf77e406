/*
 * Subclass of TeaccherGroupSelectActivity that binds its views and click handling and offers an
 * intent builder for starting it. onCreate briefly installs this instance's own notifier so that
 * injectExtras_ registers the activity on it, restores the previous notifier after super.onCreate,
 * and then sets the layout. Every setContentView override fires that notifier, which calls
 * onViewChanged to look up the views, wire the right icon to onClickView and run initViews.
 * Callers get a builder from intentBuilder, and its startForResult picks whatever can launch with
 * a request code.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TeaccherGroupSelectActivity_
        extends TeaccherGroupSelectActivity
        implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance; the three setContentView overrides notify it, and the listener
     * registered on it is this activity.
     */
    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current before, so it can be put back once
        // super.onCreate has run.
        OnViewChangedNotifier previousAnnotationHelper = OnViewChangedNotifier.replaceNotifier(annotationHelper);
        injectExtras_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousAnnotationHelper);
        // Setting the layout after the previous notifier is restored triggers onViewChanged, so
        // views are bound only after super.onCreate has finished.
        setContentView(R.layout.activity_teacher_group_select);
    }

    private void injectExtras_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        annotationHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        annotationHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        annotationHelper.notifyViewChanged(this);
    }

    public static TeaccherGroupSelectActivity_.TeaccherGroupSelectActivityBuilder intentBuilder(Context context) {
        return new TeaccherGroupSelectActivity_.TeaccherGroupSelectActivityBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only below SDK level 5 is a first, non-repeated back press routed to onBackPressed, and
        // the event still goes to super.onKeyDown in every case.
        if (SdkVersionHelper.getSdkInt() < 5) {
            if (((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup gives null if the layout lacks that id, and only rightIcon is checked before
        // use; initViews runs after all five fields are set.
        rightIcon = ((IconTextView) hasViews.findViewById(R.id.topbar_right_icon));
        topbarLayout = ((RelativeLayout) hasViews.findViewById(R.id.teacher_group_topbar));
        titleText = ((TextView) hasViews.findViewById(R.id.topbar_center_title));
        groupListView = ((ListView) hasViews.findViewById(R.id.teacher_group_listview));
        leftIcon = ((IconTextView) hasViews.findViewById(R.id.topbar_left_icon));
        if (rightIcon != null) {
            rightIcon.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    TeaccherGroupSelectActivity_.this.onClickView(view);
                }

            });
        }
        initViews();
    }

    public static class TeaccherGroupSelectActivityBuilder
            extends ActivityIntentBuilder<TeaccherGroupSelectActivity_.TeaccherGroupSelectActivityBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public TeaccherGroupSelectActivityBuilder(Context context) {
            super(context, TeaccherGroupSelectActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // Priority is support fragment, then platform fragment, then an Activity context; only
            // the support fragment path drops lastOptions.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so
                        // requestCode is dropped and a plain start is done.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
        }

    }

}
