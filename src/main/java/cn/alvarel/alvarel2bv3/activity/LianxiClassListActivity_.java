package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.indicator.TabPageIndicator;
import cn.alvarel.alvarel2bv3.widget.NoScrollViewPager;

import org.androidannotations.api.b.b;
import org.androidannotations.api.b.c;
import org.androidannotations.api.b_2;

/**
 * Subclass that supplies the layout and view binding for LianxiClassListActivity. Launch it
 * through intentBuilder so that this class, not the parent, is started.
 */
public final class LianxiClassListActivity_
    extends LianxiClassListActivity
    implements org.androidannotations.api.b.a_2, b
{

    private final c onViewChangedNotifier_ = new c();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs inside the pair of c.a calls and before super.onCreate. The second call takes
        // back what this one returned.
        c previousNotifier = c.a(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        c.a(previousNotifier);
        // setContentView comes after super.onCreate, so the views are bound and initViews has run
        // only once this call finishes.
        setContentView(R.layout.activity_lianxi_class_list);
    }

    private void init_(Bundle savedInstanceState) {
        c.a((b) this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notifier is told only after the super call has set the content, so the lookups in
        // a(...) can find the views.
        onViewChangedNotifier_.a((org.androidannotations.api.b.a_2) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.a((org.androidannotations.api.b.a_2) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.a((org.androidannotations.api.b.a_2) this);
    }

    public static IntentBuilder intentBuilder(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            default:
                // Only a first Back press (repeat count 0) calls onBackPressed, and only while
                // b_2.a() is below 5. The key still reaches super.onKeyDown.
                if ((b_2.a() < 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
                    onBackPressed();
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void a(org.androidannotations.api.b.a_2 hasViews) {
        tabIndicator = ((TabPageIndicator) hasViews.findViewById(R.id.indicator));
        viewPager = ((NoScrollViewPager) hasViews.findViewById(R.id.viewpager));
        // initViews uses both fields, so it must stay after these assignments.
        initViews();
    }

    public static class IntentBuilder
        extends org.androidannotations.api.a.a_2<IntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, LianxiClassListActivity_.class);
        }

        @Override
        public void a(int requestCode) {
            // Only a Context constructor exists here, so the choice rests on the context. An
            // Activity gets a start with a request code; any other Context drops requestCode.
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(c, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(c, requestCode, a);
                } else {
                    if (b instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) b), c, requestCode, a);
                    } else {
                        b.startActivity(c, a);
                    }
                }
            }
        }

    }

}
