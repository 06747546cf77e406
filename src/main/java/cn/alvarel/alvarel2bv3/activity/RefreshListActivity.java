package cn.alvarel.alvarel2bv3.activity;

import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the list screens loaded in one request, with pull-to-refresh (no load more), a loading
 * view until the first answer, and empty and error views whose taps load again. The screen gives
 * its row layout and binding, what a row opens and its empty icon and text, and in
 * {@link #loadData()} sends its request with a callback of its own response type that hands the
 * result to {@link #onListLoaded}, {@link #showEmpty}, {@link #onLoadFailed} and
 * {@link #onLoadFinished}.
 *
 * @param <T> a row of the list
 */
public abstract class RefreshListActivity<T> extends BaseActivity {

    /** Bound by the screen's {@code _} class from the screen's layout. */
    MaterialRefreshLayout refreshLayout;
    MultiStateView stateView;
    RecyclerView recyclerView;

    protected List<T> items = new ArrayList<>();
    private BaseAdapter adapter;

    /** The string of the empty view's icon. */
    protected abstract int emptyIconRes();

    protected abstract String emptyText();

    protected abstract int itemLayoutId();

    protected abstract void bindItem(BaseViewHolder holder, T item);

    /** A tap on the row. */
    protected abstract void openItem(T item);

    /** Sets up the state views and the refresh, shows the loading view and loads. */
    protected void initList() {
        bindEmptyView(stateView);
        bindErrorView(stateView);
        refreshLayout.setLoadMore(false);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadData();
            }
        });
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        loadData();
    }

    /** The rows arrived; none (or null) shows the empty view. */
    protected void onListLoaded(List<T> list) {
        items = list;
        if (items == null || items.isEmpty()) {
            items = new ArrayList<>();
            showEmpty();
        } else {
            stateView.setViewState(MultiStateView.ViewState.CONTENT);
            showList();
        }
    }

    protected void showEmpty() {
        setEmptyTip(getString(emptyIconRes()), emptyText());
        stateView.setViewState(MultiStateView.ViewState.EMPTY);
    }

    protected void onLoadFailed(ws_ret ret) {
        stateView.setViewState(MultiStateView.ViewState.ERROR);
        showMessage(recyclerView, ret.getMsg());
    }

    protected void onLoadFinished() {
        refreshLayout.finishRefresh();
    }

    private void showList() {
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                protected int getLayoutId(int viewType) {
                    return itemLayoutId();
                }

                @Override
                public int getItemCount() {
                    return items.size();
                }

                @Override
                protected void bindView(BaseViewHolder holder, int position) {
                    bindItem(holder, items.get(position));
                }
            };
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    openItem(items.get(position));
                }
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }
}
