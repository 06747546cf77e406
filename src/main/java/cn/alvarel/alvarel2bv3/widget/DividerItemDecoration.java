/*
 * Takes the divider drawable from the theme's listDivider attribute, or a plain colour when the
 * theme has none, and fixes its thickness once. getItemOffsets then reserves that thickness after
 * each child, and onDraw paints the drawable into the gap. The orientation passed in decides the
 * axis for both methods; any value other than VERTICAL is treated as horizontal.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.alvarel.alvarel2bv3.R;

/**
 * Draws the theme's list divider between the rows (orientation LinearLayoutManager.VERTICAL) or
 * columns (HORIZONTAL) of a list.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final int size;
    private final int orientation;

    public DividerItemDecoration(Context context, int orientation) {
        this.orientation = orientation;
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        Drawable themed = a.getDrawable(0);
        a.recycle();
        // A theme without listDivider gives null here, so a flat colour is used instead.
        if (themed == null) {
            themed = new ColorDrawable(context.getResources().getColor(R.color.widgets_divider));
        }
        divider = themed;
        int intrinsic = orientation == LinearLayoutManager.VERTICAL
                ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth();
        // A ColorDrawable has no intrinsic size and reports -1, so the thickness then falls back
        // to 1 pixel.
        size = intrinsic > 0 ? intrinsic : 1;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        if (orientation == LinearLayoutManager.VERTICAL) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            for (int i = 0; i < count; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Adding the translation keeps the line attached to a child while it is animated;
                // the line spans the list's width inside its padding.
                int top = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
                divider.setBounds(left, top, right, top + size);
                divider.draw(c);
            }
        } else {
            int top = parent.getPaddingTop();
            int bottom = parent.getHeight() - parent.getPaddingBottom();
            for (int i = 0; i < count; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
                int left = child.getRight() + lp.rightMargin + Math.round(child.getTranslationX());
                divider.setBounds(left, top, left + size, bottom);
                divider.draw(c);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Every item, the last one included, gets a gap after it, and onDraw paints a line for
            // each child, so a line also follows the final row.
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }
}
