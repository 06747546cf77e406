package cn.alvarel.alvarel2bv3.adapter;

import java.util.List;

/**
 * {@link BaseAdapter} over a list, one row per item, all rows with the same layout. Subclasses
 * fill a row in bindView and read the items from {@link #dataList}.
 */
public abstract class NormalAdapter<T> extends BaseAdapter {

    /** The list given to the constructor, not a copy: changes to it show after a notify. */
    protected List<T> dataList;
    private int layoutId;

    public NormalAdapter(List<T> dataList, int layoutId) {
        this.dataList = dataList;
        this.layoutId = layoutId;
    }

    @Override
    protected int getLayoutId(int viewType) {
        return layoutId;
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }
}
