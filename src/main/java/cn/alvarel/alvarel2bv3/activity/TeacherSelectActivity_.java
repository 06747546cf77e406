/*
 * Extends TeacherSelectActivity to inflate activity_teacher_select, copy its views into the
 * parent's fields, bind clicks on the group row and finish button to onViewClicked, and then run
 * init. onCreate makes this instance's notifier current, registers the activity and calls
 * super.onCreate. It then restores the previous notifier and sets the content view. Every
 * setContentView overload fires the notifier, which calls onViewChanged, so views are bound before
 * init reads them. The nested builder targets this subclass and chooses fragment, activity or
 * plain-context launching in startForResult.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.SideBar;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TeacherSelectActivity_
        extends TeacherSelectActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Receives this activity as listener during onCreate; each setContentView overload fires it.
     */
    private final OnViewChangedNotifier injectionHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the previously current notifier so it can be restored right after super.onCreate,
        // limiting registration to this window.
        OnViewChangedNotifier previousInjectionHelper = OnViewChangedNotifier.replaceNotifier(this.injectionHelper);
        this.injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjectionHelper);
        // Triggers onViewChanged and then init, so init runs at the end of onCreate after the
        // parent's onCreate work.
        this.setContentView(R.layout.activity_teacher_select);
    }

    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after inflation lets findViewById in onViewChanged find the new views.
        this.injectionHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.injectionHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.injectionHelper.notifyViewChanged(this);
    }

    /**
     * Callers chain extra("bundle", ...) carrying teacherList, checkNum and type, as init expects,
     * before starting.
     */
    public static TeacherSelectActivity_.TeacherSelectIntentBuilder intentBuilder(Context context) {
        return new TeacherSelectActivity_.TeacherSelectIntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK 5 the first back press (repeat count 0) is sent to onBackPressed by hand;
        // super still receives the event.
        if(SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {

        // Ids absent from the layout leave fields null; only the two click targets are
        // null-checked before use.
        this.topCharText = (TextView)hasViews.findViewById(R.id.top_char);
        this.sideBar = (SideBar)hasViews.findViewById(R.id.sidrbar);
        this.selectedCountText = (TextView)hasViews.findViewById(R.id.is_selected_textview);
        this.topbarLayout = (RelativeLayout)hasViews.findViewById(R.id.teacher_select_topbar);
        this.teacherListView = (ListView)hasViews.findViewById(R.id.country_lvcountry);
        this.topLayout = (LinearLayout)hasViews.findViewById(R.id.top_layout);
        this.selectAllButton = (ImageButton)hasViews.findViewById(R.id.all_select_btn);
        this.leftIcon = (IconTextView)hasViews.findViewById(R.id.topbar_left_icon);
        this.dialogText = (TextView)hasViews.findViewById(R.id.dialog);
        this.titleText = (TextView)hasViews.findViewById(R.id.topbar_center_title);
        this.rightIcon = (IconTextView)hasViews.findViewById(R.id.topbar_right_icon);
        this.groupLayout = (RelativeLayout)hasViews.findViewById(R.id.teacher_select_group_lt);

        // Both click targets go to onViewClicked, which tells them apart by view id.
        if(groupLayout != null) {
            groupLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TeacherSelectActivity_.this.onViewClicked(v);
                }
            });
        }
        if(rightIcon != null) {
            rightIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TeacherSelectActivity_.this.onViewClicked((View) v);
                }
            });
        }
        // init needs every field above assigned, so it is called last; any later setContentView
        // call would run it again.
        init();
    }

    public static class TeacherSelectIntentBuilder extends ActivityIntentBuilder<TeacherSelectIntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public TeacherSelectIntentBuilder(Context context) {
            super(context, TeacherSelectActivity_.class);
        }

        @Override
        public void  startForResult(int requestCode) {
            // Preference goes to a support fragment, then a framework fragment, then an Activity
            // context; a plain Context can only startActivity, so the requestCode is dropped.
            if(this.supportFragment != null) {
                this.supportFragment.startActivityForResult(this.intent, requestCode);
            } else if(this.fragment != null) {
                this.fragment.startActivityForResult(this.intent, requestCode, this.lastOptions);
            } else {
                if (this.context instanceof Activity) {
                    ActivityCompat.startActivityForResult((Activity) this.context, this.intent, requestCode, this.lastOptions);
                } else {
                    this.context.startActivity(this.intent, this.lastOptions);
                }
            }
        }
    }
}
