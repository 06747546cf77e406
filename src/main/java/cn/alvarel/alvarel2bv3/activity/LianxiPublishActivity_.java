/*
 * Wires the publish form. It inflates activity_lianxi_publish and binds its switch, text,
 * edit-text, list and row views to the parent's fields. Clicks on the start-time, end-time,
 * object, question-type and review-flow rows go to onViewClick, and initViews runs afterwards.
 * This instance's notifier is current only while the activity registers itself, and inflating
 * through the overridden setContentView is what triggers the binding. A nested builder opens the
 * form, for a result where the caller allows.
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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.switchbutton.SwitchButton;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LianxiPublishActivity_
    extends LianxiPublishActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Instance notifier fired by the setContentView overrides; it holds the listener registered
     * during onCreate.
     */
    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration targets the current notifier, so this instance's notifier is swapped in and
        // the earlier one is saved for restoring.
        OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(viewHelper);
        setupInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewHelper);
        // The layout is inflated after the previous notifier is restored; this call fires
        // viewHelper and therefore onViewChanged.
        setContentView(R.layout.activity_lianxi_publish);
    }

    private void setupInjection(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Framework inflation comes first, so the lookups in onViewChanged find the views.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewHelper.notifyViewChanged(this);
    }

    public static LianxiPublishActivity_ .LianxiPublishIntentBuilder intentBuilder(Context context) {
        return new LianxiPublishActivity_ .LianxiPublishIntentBuilder(context);
    }

    public static class LianxiPublishIntentBuilder
        extends ActivityIntentBuilder<LianxiPublishActivity_ .LianxiPublishIntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public LianxiPublishIntentBuilder(Context context) {
            super(context, LianxiPublishActivity_ .class);
        }

        /**
         * Launch order: a support fragment (called without lastOptions), then a platform fragment,
         * then an Activity context through ActivityCompat; otherwise a plain start that delivers
         * no result.
         */
        @Override
        public void startForResult(int requestCode) {
            if (supportFragment!= null) {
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

    /**
     * On SDK below 5, a first back press (repeat count 0) calls onBackPressed, and the key event
     * is still forwarded to the framework.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((SdkVersionHelper.getSdkInt() < 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Fields are assigned from lookups that may return null; only the rows that are found get
     * listeners.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        chijiaoSwitch = ((SwitchButton) hasViews.findViewById(R.id.chijiao_switchbtn));
        endTimeLayout = ((RelativeLayout) hasViews.findViewById(R.id.lianxi_end_time_lt));
        piyueTv = ((TextView) hasViews.findViewById(R.id.lianxi_publish_piyue_liucheng_tv));
        answerImgsRecycler = ((RecyclerView) hasViews.findViewById(R.id.lianxi_publish_answer_imgs_recyclerview));
        questionTypeTv = ((TextView) hasViews.findViewById(R.id.lianxi_publish_question_type_tv));
        objectTv = ((TextView) hasViews.findViewById(R.id.lianxi_publish_object_tv));
        questionTypeLayout = ((RelativeLayout) hasViews.findViewById(R.id.lianxi_publish_question_type_lt));
        objectLayout = ((RelativeLayout) hasViews.findViewById(R.id.lianxi_publish_object_lt));
        piyueLayout = ((RelativeLayout) hasViews.findViewById(R.id.lianxi_publish_piyue_lt));
        startTimeTv = ((TextView) hasViews.findViewById(R.id.lianxi_publish_start_time_tv));
        questionImgsRecycler = ((RecyclerView) hasViews.findViewById(R.id.lianxi_publish_question_imgs_recyclerview));
        editView = ((EditText) hasViews.findViewById(R.id.lianxi_publish_edit_view));
        endTimeTv = ((TextView) hasViews.findViewById(R.id.lianxi_publish_end_time_tv));
        startTimeLayout = ((RelativeLayout) hasViews.findViewById(R.id.lianxi_start_time_lt));
        // Each of the five clickable rows passes itself to onViewClick, which must branch on the
        // view it receives; a row missing from the layout just gets no listener.
        if (startTimeLayout!= null) {
            startTimeLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LianxiPublishActivity_ .this.onViewClick(view);
                }

            });
        }
        if (endTimeLayout!= null) {
            endTimeLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LianxiPublishActivity_ .this.onViewClick(view);
                }

            });
        }
        if (objectLayout!= null) {
            objectLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LianxiPublishActivity_ .this.onViewClick(view);
                }

            });
        }
        if (questionTypeLayout!= null) {
            questionTypeLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LianxiPublishActivity_ .this.onViewClick(view);
                }

            });
        }
        if (piyueLayout!= null) {
            piyueLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LianxiPublishActivity_ .this.onViewClick(view);
                }

            });
        }
        // initViews runs after all bindings and listeners, so it can use any field found in the
        // layout.
        initViews();
    }

}
