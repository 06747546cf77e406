/*
 * Subclass of the school-details activity that binds its comment bar and list views and offers an
 * intent builder, using the AndroidAnnotations notifier. During onCreate this instance's notifier
 * is made current so init_ can register the activity, and the previous notifier is restored once
 * the parent's onCreate returns. Setting the layout then runs through the overridden
 * setContentView, which notifies the listener. onViewChanged fills four view fields and then calls
 * initViews, so the parent's setup code sees every field already assigned.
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
import android.widget.EditText;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.ComnmentLayout;
import cn.alvarel.alvarel2bv3.widget.LoadMoreRecyclerView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class JiaXiaoDetailsActivity_
    extends JiaXiaoDetailsActivity
    implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap is scoped to the parent's onCreate: only listeners registered in between go to
        // this instance's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Because setContentView is overridden below, this call ends in onViewChanged and thus in
        // initViews.
        setContentView(R.layout.activity_jia_xiao_details);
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

    /**
     * Callers start this screen through the returned builder, which targets this subclass.
     */
    public static JiaXiaoDetailsActivity_.DetailsIntentBuilder intentBuilder(Context context) {
        return new JiaXiaoDetailsActivity_.DetailsIntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below API level 5, where onBackPressed is not called by the platform, a first back press
        // is forwarded to it. The parent's onKeyDown still runs for every key.
        if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast assumes the matching id in activity_jia_xiao_details has that widget type. All
        // four fields are set before initViews, which may use any of them.
        commitText = (TextView) hasViews.findViewById(R.id.jiaxiao_details_buttom_commit);
        commentLayout = (ComnmentLayout) hasViews.findViewById(R.id.jiaxiao_details_buttom);
        commentEdit = (EditText) hasViews.findViewById(R.id.jiaxiao_details_buttom_et);
        recyclerView = (LoadMoreRecyclerView) hasViews.findViewById(R.id.jiaxiao_details_recyclerview);
        initViews();
    }

    public static class DetailsIntentBuilder
        extends ActivityIntentBuilder<JiaXiaoDetailsActivity_.DetailsIntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public DetailsIntentBuilder(Context context) {
            super(context, JiaXiaoDetailsActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment != null) {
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
