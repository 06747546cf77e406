/*
 * Extends IndexActivity to bind its layout's views to fields and to offer an intent builder for
 * launching it. During onCreate a private notifier is made current so init_ can register this
 * activity as its listener. Each setContentView overload then fires that notifier, which calls
 * onViewChanged to look up every view by id and assign it. The nested builder starts the activity
 * for a result from a support fragment, a framework fragment, an activity or a plain context,
 * tried in that order.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.ButtomLinearLayout;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.switchbutton.SwitchButton;

import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IndexActivity_
    extends IndexActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance; it holds the listener registered in init_ and is fired after each
     * content view change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The registration in init_ goes to whichever notifier is current, so this one is swapped
        // in first and the previous one is restored once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so that if the parent sets the content view there, the
        // listener is already in place and the fields get filled.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fires onViewChanged with this activity, so the fields are read from the layout just set;
        // the other two overloads do the same.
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

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup is cast to the widget type the field expects, so a view of another type
        // under one of these ids throws ClassCastException, while an id absent from the layout
        // leaves its field null.
        systemItem = ((RelativeLayout) hasViews.findViewById(R.id.index_right_lt_system));
        drawerLayout = ((DrawerLayout) hasViews.findViewById(R.id.index_drawer_lt));
        guanliTab = ((ButtomLinearLayout) hasViews.findViewById(R.id.index_guanli));
        drawerName = ((TextView) hasViews.findViewById(R.id.index_right_lt_name));
        dongtaiTab = ((ButtomLinearLayout) hasViews.findViewById(R.id.index_dongtai));
        topAdd = ((IconTextView) hasViews.findViewById(R.id.index_top_add));
        findTab = ((ButtomLinearLayout) hasViews.findViewById(R.id.index_find));
        sixingTab = ((ButtomLinearLayout) hasViews.findViewById(R.id.index_sixing));
        topTitle = ((TextView) hasViews.findViewById(R.id.index_top_title));
        drawerSchool = ((TextView) hasViews.findViewById(R.id.index_right_lt_school));
        accountItem = ((RelativeLayout) hasViews.findViewById(R.id.index_right_lt_account));
        personInfoItem = ((RelativeLayout) hasViews.findViewById(R.id.index_right_lt_person_info));
        drawerRoles = ((RecyclerView) hasViews.findViewById(R.id.index_right_lt_roles));
        drawerAvatar = ((SimpleDraweeView) hasViews.findViewById(R.id.index_right_lt_avatar));
        topIcon = ((SimpleDraweeView) hasViews.findViewById(R.id.index_top_icon));
        pushSwitch = ((SwitchButton) hasViews.findViewById(R.id.push_switchbtn));
        jiaoxueTab = ((ButtomLinearLayout) hasViews.findViewById(R.id.index_jiaoxue));
    }

    public static IndexActivityBuilder intentBuilder(Context context) {
        return new IndexActivityBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On platforms below ECLAIR, the first back press (repeat count 0, not a held key's
        // repeats) calls onBackPressed here; the event is still passed to super in every case.
        if (SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0)
            {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public static class IndexActivityBuilder
        extends ActivityIntentBuilder<IndexActivityBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IndexActivityBuilder(Context context) {
            super(context, IndexActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            // A support fragment wins over a framework fragment, which wins over the context, so
            // the result goes to the first of these that is set.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so the
                        // activity is started plainly with the same options and requestCode is
                        // dropped.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
        }

    }

}
