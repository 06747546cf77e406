package com.cjj;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Stand-in for the MaterialRefreshLayout library (com.cjj, materialrefeshlayout): a FrameLayout
 * around one content view. It holds only the members the app calls. A pull down on the content
 * (when it cannot scroll up) starts a refresh; a pull up (when it cannot scroll down and load-more
 * is on) starts a load-more. A small progress bar shows at the top or bottom while each runs.
 */
public class MaterialRefreshLayout extends FrameLayout {

    private MaterialRefreshListener refreshListener;
    private boolean loadMore;
    private boolean isRefreshing;
    private boolean isLoadMoreing;

    private final ProgressBar headerView;
    private final ProgressBar footerView;

    private final int touchSlop;
    private final int triggerDistance;
    private float downY;
    private boolean dragging;

    public MaterialRefreshLayout(Context context) {
        this(context, null);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (64 * context.getResources().getDisplayMetrics().density);
        int size = (int) (36 * context.getResources().getDisplayMetrics().density);

        headerView = new ProgressBar(context);
        headerView.setVisibility(View.GONE);
        addView(headerView, new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL));

        footerView = new ProgressBar(context);
        footerView.setVisibility(View.GONE);
        addView(footerView, new LayoutParams(size, size, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Keep the two indicators drawn above the content that the layout file adds after them.
        if (child != headerView && child != footerView && headerView != null) {
            headerView.bringToFront();
            footerView.bringToFront();
        }
    }

    public void setMaterialRefreshListener(MaterialRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    /**
     * Starts a refresh as a pull down would: shows the top indicator and calls onRefresh (posted).
     */
    public void autoRefresh() {
        post(new Runnable() {
            @Override
            public void run() {
                startRefresh();
            }
        });
    }

    /**
     * Ends the refresh at once (call on the main thread).
     */
    public void finishRefreshing() {
        isRefreshing = false;
        headerView.setVisibility(View.GONE);
    }

    /**
     * Ends the refresh (posted to the main thread).
     */
    public void finishRefresh() {
        post(new Runnable() {
            @Override
            public void run() {
                finishRefreshing();
            }
        });
    }

    /**
     * Ends the load-more (posted to the main thread).
     */
    public void finishRefreshLoadMore() {
        post(new Runnable() {
            @Override
            public void run() {
                isLoadMoreing = false;
                footerView.setVisibility(View.GONE);
            }
        });
    }

    private void startRefresh() {
        if (isRefreshing) {
            return;
        }
        isRefreshing = true;
        headerView.setVisibility(View.VISIBLE);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        if (isLoadMoreing || isRefreshing) {
            return;
        }
        isLoadMoreing = true;
        footerView.setVisibility(View.VISIBLE);
        if (refreshListener != null) {
            refreshListener.onRefreshLoadMore(this);
        }
    }

    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView && child != footerView) {
                return child;
            }
        }
        return null;
    }

    private boolean canPull(float dy) {
        View content = getContentView();
        if (dy > 0) {
            return !isRefreshing && (content == null || !content.canScrollVertically(-1));
        }
        return loadMore && !isLoadMoreing && (content == null || !content.canScrollVertically(1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (Math.abs(dy) > touchSlop && canPull(dy)) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dy = ev.getY() - downY;
                if (dragging || Math.abs(dy) > touchSlop) {
                    if (dy > triggerDistance && canPull(dy)) {
                        startRefresh();
                    } else if (dy < -triggerDistance && canPull(dy)) {
                        startLoadMore();
                    }
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
