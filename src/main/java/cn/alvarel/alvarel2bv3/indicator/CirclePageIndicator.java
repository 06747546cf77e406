/*
 * Draws one dot per page of the attached ViewPager, filling the dot of the selected page.
 * setViewPager subscribes to page selection and to the pager's current adapter. onPageSelected
 * then moves the filled dot, and the adapter observer remeasures and redraws when the data set
 * changes. pageCount reads the pager's adapter on every measure and draw, so with no pager or
 * adapter the view measures to its padding and draws nothing.
 */
package cn.alvarel.alvarel2bv3.indicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import cn.alvarel.alvarel2bv3.R;

/**
 * A row of dots, one per page of a ViewPager, with the current page's dot filled.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private PagerAdapter observedAdapter;
    private int currentPage;

    /**
     * A data set change can change the page count, which sets both the width and the number of
     * dots, hence a new layout as well as a redraw.
     */
    private final DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }
    };

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Radius of 4dp in pixels; density 2 gives 8px, which sets both dot size and spacing.
        radius = 4 * getResources().getDisplayMetrics().density;
        pagePaint.setStyle(Paint.Style.FILL);
        pagePaint.setColor(getResources().getColor(R.color.widgets_divider));
        currentPaint.setStyle(Paint.Style.FILL);
        currentPaint.setColor(getResources().getColor(R.color.widgets_accent));
    }

    public void setViewPager(ViewPager pager) {
        // The previous pager and adapter are detached first, so repeated calls leave one listener
        // and one observer; pager must not be null.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(adapterObserver);
            observedAdapter = null;
        }
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        // Only the adapter present now is observed; pageCount still reads whatever adapter the
        // pager holds later.
        if (pager.getAdapter() != null) {
            observedAdapter = pager.getAdapter();
            observedAdapter.registerDataSetObserver(adapterObserver);
        }
        currentPage = pager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    private int pageCount() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        return viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = pageCount();
        // Dots of diameter 2r with gaps of 2r, plus 1 against truncation: r=8 and 3 pages give 48
        // + 32 + 1 = 81 px plus padding.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius
                + Math.max(0, count - 1) * radius * 2 + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = pageCount();
        if (count == 0) {
            return;
        }
        // Centres are 4r apart (diameter plus gap) and the row is centred in the padded width:
        // r=8, 3 pages and 100 px of content give total 80 and centres at 18, 50 and 82 past the
        // left padding.
        float step = radius * 4;
        float total = count * 2 * radius + (count - 1) * radius * 2;
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float left = getPaddingLeft() + (contentWidth - total) / 2 + radius;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, cy, radius, i == currentPage ? currentPaint : pagePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Only selection moves the filled dot; the scroll callbacks are left empty, so it jumps rather
     * than slides.
     */
    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
