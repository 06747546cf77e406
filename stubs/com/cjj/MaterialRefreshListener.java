package com.cjj;

/**
 * Stand-in for the listener of the MaterialRefreshLayout library (com.cjj, materialrefeshlayout).
 * It holds only the members the app calls: pull-to-refresh and load-more callbacks.
 */
public abstract class MaterialRefreshListener {

    /**
     * Called when a refresh starts, by a pull down or by {@link MaterialRefreshLayout#autoRefresh()}.
     */
    public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);

    /**
     * Called when a load-more starts (pull up at the end of the content, load-more enabled).
     */
    public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
    }
}
