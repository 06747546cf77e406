package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * A grid whose column count is as many columns of the given width (in pixels) as fit the list's
 * width, at least one.
 */
public class GridAutofitLayoutManager extends GridLayoutManager {

    private final int columnWidth;
    private int lastWidth = -1;

    public GridAutofitLayoutManager(Context context, int columnWidth) {
        super(context, 1);
        this.columnWidth = columnWidth;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int width = getWidth();
        if (columnWidth > 0 && width > 0 && width != lastWidth) {
            int totalSpace = width - getPaddingLeft() - getPaddingRight();
            setSpanCount(Math.max(1, totalSpace / columnWidth));
            lastWidth = width;
        }
        super.onLayoutChildren(recycler, state);
    }
}
