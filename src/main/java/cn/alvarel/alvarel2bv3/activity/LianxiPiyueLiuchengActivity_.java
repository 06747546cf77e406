/*
 * Binds the single list view of the flow-choice screen and then runs initPage. It follows the same
 * order as the other screen classes here: this instance's notifier is made current while the
 * activity registers, activity_lianxi_piyue_liucheng is inflated, and the setContentView override
 * fires onViewChanged. A nested builder launches the screen, for a result when the caller can
 * receive one.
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

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LianxiPiyueLiuchengActivity_
    extends LianxiPiyueLiuchengActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapped in so the registration in setupInjection lands in this instance's notifier; the
        // previous notifier is restored before inflating.
        OnViewChangedNotifier previousViewHelper = OnViewChangedNotifier.replaceNotifier(viewHelper);
        setupInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewHelper);
        // Inflation fires onViewChanged, so recyclerView is already bound when initPage runs.
        setContentView(R.layout.activity_lianxi_piyue_liucheng);
    }

    private void setupInjection(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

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

    public static LianxiPiyueLiuchengActivity_ .LianxiPiyueLiuchengIntentBuilder intentBuilder(Context context) {
        return new LianxiPiyueLiuchengActivity_ .LianxiPiyueLiuchengIntentBuilder(context);
    }

    public static class LianxiPiyueLiuchengIntentBuilder
        extends ActivityIntentBuilder<LianxiPiyueLiuchengActivity_ .LianxiPiyueLiuchengIntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public LianxiPiyueLiuchengIntentBuilder(Context context) {
            super(context, LianxiPiyueLiuchengActivity_ .class);
        }

        /**
         * Launcher order: support fragment, then platform fragment, then an Activity context
         * through ActivityCompat, then a plain start that delivers no result.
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
     * Below SDK 5, the first back press maps to onBackPressed, and the key still goes on to the
     * framework's own handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((SdkVersionHelper.getSdkInt() < 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * initPage calls setLayoutManager on recyclerView directly, so the layout must contain this
     * id; otherwise the field is null and that call throws.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.lianxi_piyue_liucheng_rv));
        initPage();
    }

}
