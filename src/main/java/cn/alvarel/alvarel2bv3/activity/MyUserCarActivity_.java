/*
 * Binds the request form's views and row clicks once its layout is set, and supplies an intent
 * builder for opening it, as a subclass of MyUserCarActivity. onCreate makes this instance's
 * notifier current, registers the activity with it, runs the parent onCreate, restores the
 * previous notifier and then sets activity_use_car_publish. Each setContentView overload notifies;
 * onViewChanged then assigns the eleven view fields, routes clicks on the trip type, go time and
 * back time rows to onFieldClick, and last runs setupViews, which fills the form.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyUserCarActivity_
        extends MyUserCarActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Owned per instance and used directly by setContentView, so notification still reaches this
     * activity after the static notifier is restored.
     */
    private final OnViewChangedNotifier notifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ must register while this notifier is current; the previous one is put back after
        // the parent onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(notifier);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call triggers onViewChanged, so the form is bound and filled only now, after the
        // parent onCreate.
        setContentView(R.layout.activity_use_car_publish);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        notifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        notifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        notifier.notifyViewChanged(this);
    }

    public static MyUserCarActivityIntentBuilder intentBuilder(Context context) {
        return new MyUserCarActivityIntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before Eclair the platform doesn't route Back to onBackPressed, so the first press is
        // forwarded here and the form's confirmation dialog still appears.
        if (SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR) {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        backTimeLayout = ((RelativeLayout) hasViews.findViewById(R.id.back_time_lt));
        remarkEdit = ((EditText) hasViews.findViewById(R.id.use_car_edit));
        timeLayout = ((LinearLayout) hasViews.findViewById(R.id.time_lt));
        phoneEdit = ((EditText) hasViews.findViewById(R.id.phone_number_edittext));
        backTimeText = ((TextView) hasViews.findViewById(R.id.back_time_tv));
        countText = ((TextView) hasViews.findViewById(R.id.count_tv));
        tripTypeText = ((TextView) hasViews.findViewById(R.id.xingcheng_type_tv));
        tripTypeLayout = ((RelativeLayout) hasViews.findViewById(R.id.xingcheng_type_lt));
        goTimeLayout = ((RelativeLayout) hasViews.findViewById(R.id.go_time_lt));
        // The separator is used as a plain View, so it needs no cast.
        separatorView = hasViews.findViewById(R.id.view_one);
        goTimeText = ((TextView) hasViews.findViewById(R.id.go_time_tv));
        if (tripTypeLayout != null) {
            tripTypeLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MyUserCarActivity_.this.onFieldClick(view);
                }
            });
        }
        if (goTimeLayout != null) {
            goTimeLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MyUserCarActivity_.this.onFieldClick(view);
                }
            });
        }
        if (backTimeLayout != null) {
            backTimeLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    MyUserCarActivity_.this.onFieldClick(view);
                }
            });
        }
        // setupViews and the fillForm it calls use these fields without null checks, so every
        // field must be bound before this call.
        setupViews();
    }

    public static class MyUserCarActivityIntentBuilder
            extends ActivityIntentBuilder
                    <MyUserCarActivity_.MyUserCarActivityIntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public MyUserCarActivityIntentBuilder(Context context) {
            super(context, MyUserCarActivity_.class);
        }

        /**
         * Launch order is the support fragment (without options), then the framework fragment,
         * then an Activity context via ActivityCompat; another Context falls back to startActivity
         * and the request code is lost.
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
