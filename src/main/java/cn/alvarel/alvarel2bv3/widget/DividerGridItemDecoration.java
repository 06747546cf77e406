/*
 * Reserves space in getItemOffsets and paints lines into it in onDraw, with both using the same
 * span count and the same last-row and last-column checks, so the painted lines fall in the gaps.
 * Each cell gets a right and a bottom offset of size pixels unless it sits in the last column or
 * last row. Rows and columns are worked out from adapter positions alone, so the checks hold only
 * when every item takes one span, in position order.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import cn.alvarel.alvarel2bv3.R;

/**
 * Draws grid lines between the cells of a list: a line right of every cell that is not in the
 * last column and below every cell that is not in the last row. Any other layout manager counts
 * as one column.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int size;

    public DividerGridItemDecoration(Context context) {
        this(context, 1);
    }

    /** @param size the line thickness in pixels */
    public DividerGridItemDecoration(Context context, int size) {
        // A thickness below 1 is raised to 1, so 0 or a negative size still draws one-pixel lines.
        this.size = Math.max(1, size);
        paint.setColor(context.getResources().getColor(R.color.widgets_divider));
        paint.setStyle(Paint.Style.FILL);
    }

    private int spanCount(RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            return ((GridLayoutManager) manager).getSpanCount();
        }
        if (manager instanceof StaggeredGridLayoutManager) {
            return ((StaggeredGridLayoutManager) manager).getSpanCount();
        }
        return 1;
    }

    private boolean isLastColumn(int position, int spanCount) {
        // With 3 columns, positions 2, 5 and 8 end their rows: (2 + 1) % 3 == 0.
        return (position + 1) % spanCount == 0;
    }

    private boolean isLastRow(int position, int spanCount, int itemCount) {
        // The row count is itemCount divided by spanCount, rounded up: 7 items in 3 columns give
        // (7 + 2) / 3 = 3 rows, so position 6 (6 / 3 = 2) is in the last row.
        int rows = (itemCount + spanCount - 1) / spanCount;
        return position / spanCount == rows - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Views being removed or not yet bound have no adapter position, so they get no offset
        // rather than one based on a wrong index.
        if (position == RecyclerView.NO_POSITION || parent.getAdapter() == null) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        int spanCount = spanCount(parent);
        int itemCount = parent.getAdapter().getItemCount();
        int right = isLastColumn(position, spanCount) ? 0 : size;
        int bottom = isLastRow(position, spanCount, itemCount) ? 0 : size;
        outRect.set(0, 0, right, bottom);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (parent.getAdapter() == null) {
            return;
        }
        int spanCount = spanCount(parent);
        int itemCount = parent.getAdapter().getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (!isLastRow(position, spanCount, itemCount)) {
                // The horizontal line runs from the cell's left margin edge to size pixels past
                // its right margin, so it also covers the corner where it meets the vertical line
                // on the right.
                int top = child.getBottom() + lp.bottomMargin;
                c.drawRect(child.getLeft() - lp.leftMargin, top,
                        child.getRight() + lp.rightMargin + size, top + size, paint);
            }
            if (!isLastColumn(position, spanCount)) {
                // The vertical line starts just past the right margin, inside the offset reserved
                // in getItemOffsets, and spans the cell's height including its margins.
                int left = child.getRight() + lp.rightMargin;
                c.drawRect(left, child.getTop() - lp.topMargin,
                        left + size, child.getBottom() + lp.bottomMargin, paint);
            }
        }
    }
}
