/*
 * Binds the annotated screen at run time: onCreate installs its own view-changed notifier around
 * super.onCreate, so the listener registered in init_ goes to it. Setting the layout then fires
 * onViewChanged, which looks up the four views, gives the three bottom buttons the same click
 * handler and calls initViews last. Each setContentView overload notifies again, so any new layout
 * rebinds the fields. The nested IntentBuilder starts the screen for a result from a support
 * fragment, a platform fragment, an activity or a plain context.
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
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binding subclass of LianxiSetQuestionTypeActivity: sets activity_lianxi_set_question_type, assigns the
 * view fields, binds the bottom clicks to onBottomClick and then runs initViews(). Start it with
 * intent(context), as LianxiPublishActivity does.
 */
public final class LianxiSetQuestionTypeActivity_
        extends LianxiSetQuestionTypeActivity
        implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier that the setContentView overrides fire after each layout change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is kept and put back after super.onCreate, so only the
        // registration made in init_ reaches this instance's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call goes through the override below, so the fields are bound and initViews runs
        // before onCreate returns.
        setContentView(R.layout.activity_lianxi_set_question_type);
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

    public static LianxiSetQuestionTypeActivity_.IntentBuilder intent(Context context) {
        return new LianxiSetQuestionTypeActivity_.IntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK 5 the first back press, not an auto-repeat (repeat count 0), is routed to
        // onBackPressed; the key is still passed to super.
        if ((SdkVersionHelper.getSdkInt()< 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        expandableListView = ((ExpandableListView) hasViews.findViewById(R.id.set_question_type_exlv));
        addTypeView = ((TextView) hasViews.findViewById(R.id.set_question_type_add_tv));
        manageView = ((TextView) hasViews.findViewById(R.id.set_question_type_manage_tv));
        deleteView = ((TextView) hasViews.findViewById(R.id.set_question_type_delete_tv));
        {
            View view = hasViews.findViewById(R.id.set_question_type_add_tv);
            // A listener is attached only when the view exists in the current layout.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        LianxiSetQuestionTypeActivity_.this.onBottomClick(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.set_question_type_manage_tv);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        LianxiSetQuestionTypeActivity_.this.onBottomClick(view);
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.set_question_type_delete_tv);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        LianxiSetQuestionTypeActivity_.this.onBottomClick(view);
                    }

                }
                );
            }
        }
        // initViews runs after all fields and listeners are set, since it uses the views straight
        // away.
        initViews();
    }

    public static class IntentBuilder
            extends ActivityIntentBuilder<LianxiSetQuestionTypeActivity_.IntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, LianxiSetQuestionTypeActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // Starts from the support fragment first, then the platform fragment, then the
            // activity, so the result goes back to whichever one started it.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an activity cannot receive a result, so it is only
                        // started.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
        }

    }

}
