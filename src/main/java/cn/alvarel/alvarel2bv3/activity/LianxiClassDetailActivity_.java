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
 * Subclass that wires the layout and view lookups onto LianxiClassDetailActivity. IntentBuilder
 * always targets this class, not the parent.
 */
public final class LianxiClassDetailActivity_
    extends LianxiClassDetailActivity
    implements org.androidannotations.api.b.a_2, b
{

    private final c onViewChangedNotifier_ = new c();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs between this c.a call and the one below, and before super.onCreate. The
        // second call is handed back what this one returned, so keep them paired.
        c previousNotifier = c.a(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        c.a(previousNotifier);
        // The layout is set only after super.onCreate returns, so the parent's onCreate runs
        // before viewPager and tabIndicator are assigned.
        setContentView(R.layout.activity_lianxi_class_detail);
    }

    private void init_(Bundle savedInstanceState) {
        c.a((b) this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notifier is told only after the super call has set the content, so the lookups in
        // a(...) can find the new views.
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

    public static IntentBuilder intentBuilder(Fragment supportFragment) {
        return new IntentBuilder(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            default:
                // Only a first Back press (repeat count 0) calls onBackPressed here, and only
                // while b_2.a() is below 5. The event still goes on to super.onKeyDown.
                if ((b_2.a() < 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
                    onBackPressed();
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void a(org.androidannotations.api.b.a_2 hasViews) {
        // Both fields are assigned before init() so that it can use them.
        viewPager = ((NoScrollViewPager) hasViews.findViewById(R.id.viewpager));
        tabIndicator = ((TabPageIndicator) hasViews.findViewById(R.id.indicator));
        init();
    }

    public static class IntentBuilder
        extends org.androidannotations.api.a.a_2<IntentBuilder>
    {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, LianxiClassDetailActivity_.class);
        }

        public IntentBuilder(Fragment fragment) {
            // The fragment must be attached, because getActivity() supplies the context for the
            // intent.
            super(fragment.getActivity(), LianxiClassDetailActivity_.class);
            this.fragment = fragment;
        }

        @Override
        public void a(int requestCode) {
            // Starter order: support fragment, then platform fragment, then an Activity context. A
            // plain Context starts the activity without requestCode, so no result comes back.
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
