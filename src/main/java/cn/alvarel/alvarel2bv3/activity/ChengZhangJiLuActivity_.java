/*
 * Subclass of ChengZhangJiLuActivity that reads launch extras, binds the annotated views and click
 * handlers, and starts the screen. onCreate installs its own OnViewChangedNotifier. initInjection
 * then registers the activity and reads extras before the parent onCreate runs. After the notifier
 * is restored, setContentView fires onViewChanged, which assigns each view field, attaches click
 * listeners and calls initViews. Replacing the intent, including through onNewIntent, reads the
 * extras again. The nested builder targets this subclass when starting the screen.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.cjj.MaterialRefreshLayout;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChengZhangJiLuActivity_ extends ChengZhangJiLuActivity implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

    public static ChengZhangJiLuIntentBuilder intentBuilder(Context context) {
        return new ChengZhangJiLuIntentBuilder(context);
    }

    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.annotationHelper);
        this.initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        this.setContentView(R.layout.activity_chengzhang_jilu);
    }

    private void initInjection(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras are read before super.onCreate, so any values taken from them are in place before
        // views are bound and before initViews runs.
        this.initRefresh();
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.annotationHelper.notifyViewChanged(this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.annotationHelper.notifyViewChanged(this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        this.annotationHelper.notifyViewChanged(this);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK 5 the first back press is sent to onBackPressed, and the event still reaches
        // the parent handler afterwards.
        if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.onBackPressed();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up by id in the new content view. They are all set before any
        // listener is attached and before initViews runs.
        this.topLinear = (LinearLayout)hasViews.findViewById(R.id.top_linear);
        this.detailRecycler = (RecyclerView)hasViews.findViewById(R.id.czjl_detail_recycler);
        this.refreshLayout = (MaterialRefreshLayout)hasViews.findViewById(R.id.czjl_materialLayout);
        this.stateView = (MultiStateView)hasViews.findViewById(R.id.multiStateView);
        this.recommendIcon = (IconTextView)hasViews.findViewById(R.id.icon_tuijian);
        this.noContentLayout = (LinearLayout)hasViews.findViewById(R.id.no_content);
        this.rightIcon = (IconTextView)hasViews.findViewById(R.id.topbar_right_icon);
        this.contentLayout = (LinearLayout)hasViews.findViewById(R.id.content);
        this.titleView = (TextView)hasViews.findViewById(R.id.title);
        // The right top-bar icon, the left top-bar icon and the recommend row all forward the
        // clicked view to onViewClick. Each one is null-checked, so a layout that lacks one of
        // them simply skips that listener.
        if(this.rightIcon != null) {
            this.rightIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ChengZhangJiLuActivity_.this.onViewClick(view);
                }
            });
        }

        View view_topbar_left_icon = hasViews.findViewById(R.id.topbar_left_icon);
        if(view_topbar_left_icon != null) {
            view_topbar_left_icon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ChengZhangJiLuActivity_.this.onViewClick(view);
                }
            });
        }

        View view_tuijian_linear = hasViews.findViewById(R.id.tuijian_linear);
        if(view_tuijian_linear != null) {
            view_tuijian_linear.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ChengZhangJiLuActivity_.this.onViewClick(view);
                }
            });
        }

        this.initViews();
    }

    private void initRefresh() {
        // readExtras runs only when the intent actually carries extras.
        if(this.getIntent().getExtras() != null) {
            this.readExtras();
        }

    }

    /**
     * Every intent replacement re-reads the extras, so the screen's fields follow the latest
     * intent.
     */
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        this.initRefresh();
    }

    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passing the new intent to setIntent makes later getIntent calls return it. Through the
        // override above, it also reads that intent's extras.
        this.setIntent(intent);
    }

    public static class ChengZhangJiLuIntentBuilder extends ActivityIntentBuilder<ChengZhangJiLuIntentBuilder> {
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public ChengZhangJiLuIntentBuilder(Context context) {
            super(context, ChengZhangJiLuActivity_.class);
        }

        @Override
        public void startForResult(int requestCode) {
            if(this.supportFragment != null) {
                this.supportFragment.startActivityForResult(this.intent, requestCode);
            } else if(this.fragment != null) {
                this.fragment.startActivityForResult(this.intent, requestCode, this.lastOptions);
            } else if(this.context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity)this.context, this.intent, requestCode, this.lastOptions);
            } else {
                this.context.startActivity(this.intent, this.lastOptions);
            }

        }
    }
}
