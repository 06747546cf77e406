package cn.alvarel.alvarel2bv3.fragment;

import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.indicator.PageModel;
import cn.alvarel.alvarel2bv3.utils.ApiRequest;
import cn.alvarel.alvarel2bv3.utils.CacheUtils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the module pages of the home tab (家校公告, 校内通知, 练习): the module's entries of
 * pm_new/list_app_v3_1, paged by last_id, in a refreshable list with empty and error views. The
 * first page is cached under the page's key and shown until the first load; the page's reload
 * events load it again. The page gives its row layout and binding, what a row opens, its empty
 * texts, cache key and events, and sends the request with a callback of its own response type
 * that hands the result to {@link #onPageLoaded}, {@link #onPageFailed}, {@link #onNoMorePages}
 * and {@link #onPageFinished}.
 *
 * @param <T> an entry of the list
 */
public abstract class FeedPageFragment<T> extends BaseLazyFragment {

    /** Bound by the page's {@code _} class from the page's layout. */
    MaterialRefreshLayout refreshLayout;
    MultiStateView stateView;
    RecyclerView recyclerView;

    protected List<T> items = new ArrayList<>();
    protected BaseAdapter adapter;
    private PageModel pageModel;
    /** Paging cursor sent as last_id: 0 the first page, -1 no more pages. */
    private int lastId;

    /** Gives the new fragment its page (argument "model"). */
    static <F extends FeedPageFragment<?>> F withPageModel(F fragment, PageModel pageModel) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("model", pageModel);
        fragment.setArguments(bundle);
        return fragment;
    }

    /** The string of the empty view's icon. */
    protected abstract int emptyIconRes();

    protected abstract String emptyText();

    /** Key of the cached first page. */
    protected abstract String cacheKey();

    protected abstract int itemLayoutId();

    protected abstract void bindItem(BaseViewHolder holder, T item);

    /** A tap on the row. */
    protected abstract void openDetail(T item);

    /**
     * Parses the entry's detail JSON into its model; false when it has none (the entry is then
     * left out).
     */
    protected abstract boolean parseDetail(T entity);

    /** Sends the page request with a callback that hands the result to the onPage* methods. */
    protected abstract void requestPage(OkHttpRequest request, int mode);

    /** An event on which the page loads again. */
    protected abstract boolean isReloadEvent(int code);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        pageModel = (PageModel) getArguments().getSerializable("model");
        bindErrorView(refreshLayout, stateView);
        bindEmptyView(refreshLayout, stateView);
        IconTextView emptyIcon = (IconTextView) stateView.findViewById(R.id.empty_icon_text);
        emptyIcon.setText(getString(emptyIconRes()));
        TextView emptyTextView = (TextView) stateView.findViewById(R.id.empty_text);
        emptyTextView.setText(emptyText());
        List<T> cached = (List<T>) CacheUtils.readObject(getActivity(), cacheKey());
        if (cached != null) {
            items = cached;
        }
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
    }

    @Override
    protected void onFirstVisible() {
        setupAdapter();
        setupRefresh();
    }

    private void setupAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            if (recyclerView.getAdapter() != adapter) {
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                recyclerView.setAdapter(adapter);
            }
            return;
        }
        adapter = new BaseAdapter() {
            @Override
            protected int getLayoutId(int position) {
                return itemLayoutId();
            }

            @Override
            protected void bindView(BaseViewHolder holder, int position) {
                bindItem(holder, items.get(position));
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        };
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                openDetail(items.get(position));
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    private void setupRefresh() {
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 500);
        refreshLayout.setLoadMore(true);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadData(2);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                loadData(3);
            }
        });
    }

    /** mode 3 loads the next page; any other mode reloads from the first. */
    public void loadData(final int mode) {
        if (mode != 3) {
            lastId = 0;
        }
        requestPage(ApiRequest.buildRequest(getActivity(), "", "pm_new/list_app_v3_1")
                .addHeader("k12av", "1.1")
                .addParams("module_id", String.valueOf(pageModel.getModele_id()))
                .addParams("last_id", String.valueOf(lastId))
                .build(), mode);
    }

    /** The entries of a page arrived; next is the cursor of the following page. */
    protected void onPageLoaded(int mode, List<T> entities, int next) {
        if (mode != 3) {
            items.clear();
            stateView.setViewState(MultiStateView.ViewState.CONTENT);
        }
        // Each entry's detail is a JSON string; entries without one are left out.
        for (T entity : entities) {
            if (parseDetail(entity)) {
                items.add(entity);
            }
        }
        lastId = next;
        setupAdapter();
    }

    protected void onPageFailed(int mode, ws_ret error) {
        if (mode != 3) {
            items.clear();
            setupAdapter();
            stateView.setViewState(MultiStateView.ViewState.ERROR);
        } else {
            showMessage(recyclerView, error.getMsg());
        }
    }

    protected void onNoMorePages(int mode) {
        lastId = -1;
        if (mode != 3) {
            items.clear();
            setupAdapter();
            stateView.setViewState(MultiStateView.ViewState.EMPTY);
        }
    }

    protected void onPageFinished(int mode) {
        if (mode != 3 && !items.isEmpty()) {
            CacheUtils.saveObject(getActivity(), cacheKey(), new ArrayList<>(items));
        }
        if (mode == 3) {
            refreshLayout.finishRefreshLoadMore();
        } else {
            refreshLayout.finishRefresh();
        }
        refreshLayout.setLoadMore(lastId != -1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverEventBus(EventMessage eventMessage) {
        if (isReloadEvent(eventMessage.getCode())) {
            if (refreshLayout != null) {
                setupRefresh();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
