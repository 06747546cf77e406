/*
 * Subclass that binds the activity's views and click handler at runtime and offers an intent
 * builder for launching it. onCreate installs its own OnViewChangedNotifier around super.onCreate,
 * registers itself as a listener, restores the previous notifier and then sets the layout. Each
 * setContentView variant notifies listeners, so onViewChanged looks up the four views, attaches
 * the header click, and only then calls initData, which depends on those fields.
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

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LianxiSetChildQuestionActivity_ extends LianxiSetChildQuestionActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier injectionHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this notifier makes the listener registered in injectExtras_ land on this
        // activity's helper; restoring it afterwards leaves any outer notifier unchanged.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injectionHelper);
        injectExtras_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here triggers onViewChanged, so initData runs during onCreate.
        setContentView(R.layout.activity_change_question_title);
    }

    private void injectExtras_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        injectionHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injectionHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injectionHelper.notifyViewChanged(this);
    }

    public static LianxiSetChildQuestionActivity_.IntentBuilder intent(Context context) {
        return new LianxiSetChildQuestionActivity_.IntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only below SDK version 5 is the first back press forwarded to onBackPressed; the key
        // event still goes to the superclass either way.
        if ((SdkVersionHelper.getSdkInt()< 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        titleEdit = ((EditText) finder.findViewById(R.id.change_question_title_edit));
        addQuestionLayout = ((RelativeLayout) finder.findViewById(R.id.add_question_lt));
        addQuestionCountView = ((TextView) finder.findViewById(R.id.add_question_count_tv));
        childQuestionRecyclerView = ((RecyclerView) finder.findViewById(R.id.add_child_question_recyclerview));
        // The click listener is attached only when the layout contains the header view.
        if (addQuestionLayout!= null) {
            addQuestionLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    LianxiSetChildQuestionActivity_.this.onAddQuestionClick(view);
                }

            }
            );
        }
        // Runs last, so the view fields read by initData are already bound.
        initData();
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<LianxiSetChildQuestionActivity_.IntentBuilder>
    {

        private android.support.v4.app.Fragment supportFragment;
        private Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, LianxiSetChildQuestionActivity_.class);
        }

        /**
         * Tries a support fragment first, then a framework fragment, then an activity. Any other
         * context starts the activity without a result, so requestCode is dropped. lastOptions is
         * not passed on the support-fragment path.
         */
        @Override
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
