package cn.alvarel.alvarel2bv3;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.cjj.MaterialRefreshLayout;

/**
 * Base of the screens: the top bar (R.layout.include_topbar: back on the left, title, menu on the right),
 * the loading dialog, short messages, the retry taps of a MultiStateView and the screen's load hook.
 * Every screen is kept in AppManager's stack from onCreate to onDestroy.
 */
public class BaseActivity extends Activity {

    /** The dialog of showLoading; null until it is first shown. */
    protected ProgressDialog loadingDialog;

    /** The root view of the screen's content, for messages that need a view; set with the content. */
    protected View rootView;

    private String loadingMessage;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        AppManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        ViewGroup content = (ViewGroup) super.findViewById(android.R.id.content);
        rootView = content != null && content.getChildCount() > 0 ? content.getChildAt(0) : content;
    }

    /** The plain form that the binding classes' HasViews asks for. */
    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    /** A handler on the main thread. */
    public Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /**
     * The screen's load: screens override it with their request; the retry taps of
     * bindErrorView(MultiStateView) and bindEmptyView(MultiStateView) call it.
     */
    public void loadData() {
    }

    // ---------------------------------------------------------------- top bar

    public TextView getTitleView() {
        return (TextView) findViewById(R.id.topbar_center_title);
    }

    /** The left view of the top bar (back or cancel). */
    public TextView getBackTextView() {
        return (TextView) findViewById(R.id.topbar_left_icon);
    }

    /** The right view of the top bar (menu, submit, …); hidden until setMenuText. */
    public IconTextView getMenuView() {
        return (IconTextView) findViewById(R.id.topbar_right_icon);
    }

    public void setTitleText(String text) {
        getTitleView().setText(text);
    }

    public void setBackText(String text) {
        getBackTextView().setText(text);
    }

    /** Sets the right view's text (or icon) and shows it. */
    public void setMenuText(String text) {
        getMenuView().setText(text);
        getMenuView().setVisibility(View.VISIBLE);
    }

    /** The top bar's left view: finishes the screen. */
    public void backClick(View view) {
        finish();
    }

    /** The top bar's right view. */
    public void menuClick(View view) {
    }

    // ---------------------------------------------------------------- loading and messages

    public void showLoading() {
        showLoading(null, loadingMessage, true);
    }

    public void showLoading(String message) {
        showLoading(null, message, true);
    }

    public void showLoading(String title, String message) {
        showLoading(title, message, true);
    }

    /** Shows the loading dialog; with false the back key does not close it. */
    public void showLoading(boolean cancelable) {
        showLoading(null, loadingMessage, cancelable);
    }

    private void showLoading(String title, String message, boolean cancelable) {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.setTitle(TextUtils.isEmpty(title) ? null : title);
        loadingDialog.setMessage(TextUtils.isEmpty(message) ? getString(R.string.base_loading) : message);
        loadingDialog.setCancelable(cancelable);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /** The message of the loading dialog from now on (showLoading() and showLoading(boolean)). */
    public void setLoadingMessage(String message) {
        loadingMessage = message;
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.setMessage(message);
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /** A short message; the view is the one it concerns. */
    public void showMessage(View view, String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    // ---------------------------------------------------------------- state views

    /** A tap on the error view shows the content again and starts the refresh. */
    public void bindErrorView(MaterialRefreshLayout refreshLayout, MultiStateView stateView) {
        stateView.getViewForState(MultiStateView.ViewState.ERROR)
                .setOnClickListener(refreshOnClick(refreshLayout, stateView));
    }

    /** A tap on the empty view shows the content again and starts the refresh. */
    public void bindEmptyView(MaterialRefreshLayout refreshLayout, MultiStateView stateView) {
        stateView.getViewForState(MultiStateView.ViewState.EMPTY)
                .setOnClickListener(refreshOnClick(refreshLayout, stateView));
    }

    /** A tap on the error view shows the loading view and calls loadData. */
    public void bindErrorView(MultiStateView stateView) {
        stateView.getViewForState(MultiStateView.ViewState.ERROR).setOnClickListener(reloadOnClick(stateView));
    }

    /** A tap on the empty view shows the loading view and calls loadData. */
    public void bindEmptyView(MultiStateView stateView) {
        stateView.getViewForState(MultiStateView.ViewState.EMPTY).setOnClickListener(reloadOnClick(stateView));
    }

    /** The icon and the text of the screen's empty view. */
    public void setEmptyTip(String icon, String text) {
        ((TextView) findViewById(R.id.empty_icon_text)).setText(icon);
        ((TextView) findViewById(R.id.empty_text)).setText(text);
    }

    private View.OnClickListener refreshOnClick(final MaterialRefreshLayout refreshLayout,
                                                final MultiStateView stateView) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stateView.setViewState(MultiStateView.ViewState.CONTENT);
                refreshLayout.autoRefresh();
            }
        };
    }

    private View.OnClickListener reloadOnClick(final MultiStateView stateView) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stateView.setViewState(MultiStateView.ViewState.LOADING);
                loadData();
            }
        };
    }
}
