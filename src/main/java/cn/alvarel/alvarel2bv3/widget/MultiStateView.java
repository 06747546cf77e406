package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import cn.alvarel.alvarel2bv3.R;

/**
 * A frame that shows either its content (the children given in the layout) or one of three state
 * views: loading, error (error_root_layout, error_text) and empty (empty_root_layout,
 * empty_icon_text, empty_text). The state views are inflated at once, from app:msv_loadingView,
 * app:msv_errorView and app:msv_emptyView or the default view_state_* layouts, so their children
 * can be found with findViewById in any state; app:msv_viewState picks the first state.
 */
public class MultiStateView extends FrameLayout {

    public enum ViewState {
        CONTENT, LOADING, ERROR, EMPTY
    }

    private View loadingView;
    private View errorView;
    private View emptyView;
    private ViewState viewState = ViewState.CONTENT;

    public MultiStateView(Context context) {
        this(context, null);
    }

    public MultiStateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiStateView, defStyleAttr, 0);
        int loadingLayout = a.getResourceId(R.styleable.MultiStateView_msv_loadingView, R.layout.view_state_loading);
        int errorLayout = a.getResourceId(R.styleable.MultiStateView_msv_errorView, R.layout.view_state_error);
        int emptyLayout = a.getResourceId(R.styleable.MultiStateView_msv_emptyView, R.layout.view_state_empty);
        int state = a.getInt(R.styleable.MultiStateView_msv_viewState, 0);
        a.recycle();

        LayoutInflater inflater = LayoutInflater.from(context);
        loadingView = inflater.inflate(loadingLayout, this, false);
        errorView = inflater.inflate(errorLayout, this, false);
        emptyView = inflater.inflate(emptyLayout, this, false);
        addView(loadingView);
        addView(errorView);
        addView(emptyView);

        switch (state) {
            case 1:
                viewState = ViewState.LOADING;
                break;
            case 2:
                viewState = ViewState.ERROR;
                break;
            case 3:
                viewState = ViewState.EMPTY;
                break;
            default:
                viewState = ViewState.CONTENT;
                break;
        }
        applyState();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The content children from the layout are added after the constructor ran.
        applyState();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (isContent(child)) {
            child.setVisibility(viewState == ViewState.CONTENT ? View.VISIBLE : View.GONE);
        }
    }

    public ViewState getViewState() {
        return viewState;
    }

    public void setViewState(ViewState state) {
        if (state == null) {
            return;
        }
        viewState = state;
        applyState();
    }

    /**
     * The view shown for the state: the state's own view, or for CONTENT the first content child
     * (null when there is none).
     */
    public View getViewForState(ViewState state) {
        switch (state) {
            case LOADING:
                return loadingView;
            case ERROR:
                return errorView;
            case EMPTY:
                return emptyView;
            default:
                for (int i = 0; i < getChildCount(); i++) {
                    if (isContent(getChildAt(i))) {
                        return getChildAt(i);
                    }
                }
                return null;
        }
    }

    private boolean isContent(View child) {
        return child != loadingView && child != errorView && child != emptyView;
    }

    private void applyState() {
        if (loadingView == null || errorView == null || emptyView == null) {
            return;
        }
        loadingView.setVisibility(viewState == ViewState.LOADING ? View.VISIBLE : View.GONE);
        errorView.setVisibility(viewState == ViewState.ERROR ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(viewState == ViewState.EMPTY ? View.VISIBLE : View.GONE);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isContent(child)) {
                child.setVisibility(viewState == ViewState.CONTENT ? View.VISIBLE : View.GONE);
            }
        }
    }
}
