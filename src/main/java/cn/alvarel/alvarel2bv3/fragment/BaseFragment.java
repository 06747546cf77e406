package cn.alvarel.alvarel2bv3.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.cjj.MaterialRefreshLayout;

/**
 * Base of the pages: the page's load hook, the loading dialog, short messages and the retry taps of
 * a MultiStateView.
 */
public class BaseFragment extends Fragment {

    /** The dialog of showLoading; null until it is first shown. */
    protected ProgressDialog loadingDialog;

    /**
     * The page's load: pages override it with their request; the retry taps of
     * bindErrorView(MultiStateView) and bindEmptyView(MultiStateView) call it.
     */
    public void loadData() {
    }

    public void showLoading() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(getActivity());
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setMessage(getString(R.string.base_loading));
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /** A short message; the view is the one it concerns. */
    public void showMessage(View view, String message) {
        Toast.makeText(view != null ? view.getContext() : getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /** Shows the error view with the message as its text. */
    public void showError(MultiStateView stateView, String message) {
        TextView errorText = (TextView) stateView.getViewForState(MultiStateView.ViewState.ERROR)
                .findViewById(R.id.error_text);
        if (errorText != null) {
            errorText.setText(message);
        }
        stateView.setViewState(MultiStateView.ViewState.ERROR);
    }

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

    @Override
    public void onDestroyView() {
        hideLoading();
        super.onDestroyView();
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
