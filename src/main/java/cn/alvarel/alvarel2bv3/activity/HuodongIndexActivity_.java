package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.utils.ProgressWebView;

import com.cjj.MaterialRefreshLayout;

import org.androidannotations.api.b.b;
import org.androidannotations.api.b.c;
import org.androidannotations.api.b_2;

public final class HuodongIndexActivity_
        extends HuodongIndexActivity
        implements org.androidannotations.api.b.a_2, b {

    private final c viewNotifier = new c();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        c previousNotifier = c.a(viewNotifier);
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        c.a(previousNotifier);
        setContentView(R.layout.huodong_list_activity);
    }

    private void registerViewListener(Bundle savedInstanceState) {
        c.a((b) this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewNotifier.a((org.androidannotations.api.b.a_2) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewNotifier.a((org.androidannotations.api.b.a_2) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewNotifier.a((org.androidannotations.api.b.a_2) this);
    }

    public static HuodongIndexActivity_.IntentBuilder intent(Context context) {
        return new HuodongIndexActivity_.IntentBuilder(context);
    }

    public static class IntentBuilder
            extends org.androidannotations.api.a.a_2<HuodongIndexActivity_.IntentBuilder> {

        private android.support.v4.app.Fragment supportFragment;

        private Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, HuodongIndexActivity_.class);
        }

        @Override
        public void a(int requestCode) {
            if (supportFragment != null) {
                supportFragment.startActivityForResult(c, requestCode);
            } else if (fragment != null) {
                fragment.startActivityForResult(c, requestCode, a);
            } else {
                if (b instanceof Activity) {
                    Activity activity = ((Activity) b);
                    ActivityCompat.startActivityForResult(activity, c, requestCode, a);
                } else {
                    b.startActivity(c, a);
                }
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (b_2.a() < 5) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void a(org.androidannotations.api.b.a_2 hasViews) {
        refreshLayout = ((MaterialRefreshLayout) hasViews.findViewById(R.id.huodong_index_ref));
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.tizhi_recycler));
        webView = ((ProgressWebView) hasViews.findViewById(R.id.huodong_index_webview));
        titleView = ((TextView) hasViews.findViewById(R.id.topbar_center_title));
        drawerLayout = ((DrawerLayout) hasViews.findViewById(R.id.huodong_drawer_lt));
        initViews();
    }
}
