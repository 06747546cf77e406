/*
 * Binds the views and the add-row click for SetQuestionChangeActivity, then runs its initViews.
 * onCreate makes hooks_ the current notifier while the superclass is created, so registerHooks
 * attaches this object to it. The old notifier is then restored and the layout set. Every
 * setContentView variant fires hooks_, which calls onViewChanged to look up the four views by id,
 * attach the click handler and call initViews with all fields in place.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SetQuestionChangeActivity_ extends SetQuestionChangeActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier hooks_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restoring the previous notifier right after super.onCreate confines the swap to this
        // activity's setup.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(hooks_);
        registerHooks(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_change_question_title);
    }

    private void registerHooks(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        hooks_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        hooks_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        hooks_.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK level 5, the back key is routed to onBackPressed by hand, on its first press
        // only and not on repeats.
        if (SdkVersionHelper.getSdkInt() < 5) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        addQuestionLayout = (RelativeLayout) hasViews.findViewById(R.id.add_question_lt);
        childQuestionRecyclerView = (RecyclerView) hasViews.findViewById(R.id.add_child_question_recyclerview);
        titleEdit = (EditText) hasViews.findViewById(R.id.change_question_title_edit);
        questionCountView = (TextView) hasViews.findViewById(R.id.add_question_count_tv);
        // The click handler is attached only when the layout contains that row.
        if (addQuestionLayout != null) {
            addQuestionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SetQuestionChangeActivity_.this.onAddClick(view);
                }

            });
        }
        // Called last, so initViews sees every bound field.
        initViews();
    }

}
