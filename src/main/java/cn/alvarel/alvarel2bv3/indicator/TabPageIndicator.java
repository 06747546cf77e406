/*
 * Shows one TextView per adapter page in a row that scrolls when wider than the view, keeps a
 * selected index in step with the ViewPager, and draws an underline beneath the selected tab.
 * setViewPager registers this view as the pager's listener and builds the tabs. A tab tap and a
 * pager page change both end in updateTabs, which recolours the tabs, scrolls the chosen one
 * toward the middle and invalidates so dispatchDraw repaints the line. notifyDataSetChanged has to
 * run again whenever titles or counts change.
 */
package cn.alvarel.alvarel2bv3.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;

/**
 * A row of tab titles for a ViewPager, with a line under the selected one. Tapping a tab turns the
 * pager to it. With a {@link PageAdapter} a page whose model has a count above zero shows the
 * count after its title.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private final LinearLayout tabLayout;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int lineHeight;
    private final int tabPadding;
    private final int selectedColor;
    private final int normalColor;
    private final int countColor;
    private ViewPager viewPager;
    /**
     * Index of the underlined tab; when no child has this index, updateTabs and dispatchDraw skip
     * the scroll and the line.
     */
    private int selectedIndex;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        // Sizes are dp turned into pixels, e.g. at density 3 the line is 6 px tall and each tab
        // gets 36 px of padding on both sides.
        lineHeight = Math.round(2 * density);
        tabPadding = Math.round(12 * density);
        selectedColor = getResources().getColor(R.color.widgets_accent);
        normalColor = getResources().getColor(R.color.widgets_text_secondary);
        countColor = getResources().getColor(R.color.widgets_red);
        linePaint.setColor(selectedColor);
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        // With fillViewport the row is stretched to at least the view's width, so the tabs'
        // weights share out any space left over; a wider row keeps natural widths and scrolls.
        addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /** Follows the pager and starts on initialPosition. */
    public void setViewPager(ViewPager pager, int initialPosition) {
        // Detaches from a previous pager so its page changes no longer reach this view.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        // Tabs are built before selecting, so setCurrentItem has children to colour and scroll to.
        notifyDataSetChanged();
        setCurrentItem(initialPosition);
    }

    /** Rebuilds the tabs from the pager's adapter, e.g. after a page's count changed. */
    public void notifyDataSetChanged() {
        // Old tabs are dropped first, so with no pager or no adapter the row ends up empty.
        tabLayout.removeAllViews();
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(tabTitle(adapter, i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(index);
                }
            });
            tabLayout.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        // Keeps the selection inside the new tab count: with 3 tabs an index of 5 becomes 2, and
        // with no tabs it becomes 0.
        if (selectedIndex >= count) {
            selectedIndex = Math.max(0, count - 1);
        }
        updateTabs();
        requestLayout();
    }

    private CharSequence tabTitle(PagerAdapter adapter, int position) {
        // For a PageAdapter the title comes from its PageModel: title "Inbox" with count 3 gives
        // "Inbox(3)" with "(3)" in the count colour, and count 0 gives "Inbox" alone; a null title
        // becomes empty. Other adapters, or a null model, fall back to getPageTitle.
        if (adapter instanceof PageAdapter) {
            PageModel model = ((PageAdapter) adapter).getPageModel(position);
            if (model != null) {
                SpannableStringBuilder title = new SpannableStringBuilder(
                        model.getTitle() == null ? "" : model.getTitle());
                if (model.getCount() > 0) {
                    int start = title.length();
                    title.append("(").append(String.valueOf(model.getCount())).append(")");
                    title.setSpan(new ForegroundColorSpan(countColor), start, title.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                return title;
            }
        }
        CharSequence title = adapter.getPageTitle(position);
        return title == null ? "" : title;
    }

    private void setCurrentItem(int item) {
        selectedIndex = item;
        // When the page changes, the pager's onPageSelected call repeats this with the same index.
        if (viewPager != null) {
            viewPager.setCurrentItem(item);
        }
        updateTabs();
    }

    private void updateTabs() {
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            TextView tab = (TextView) tabLayout.getChildAt(i);
            boolean selected = i == selectedIndex;
            tab.setSelected(selected);
            tab.setTextColor(selected ? selectedColor : normalColor);
        }
        // The scroll is posted so the tab's left and width are read when the runnable runs, not
        // now. It centres the tab: a tab at x 400, 100 wide, in a 300-wide view gives 400 - (300 -
        // 100) / 2 = 300.
        final View selectedTab = tabLayout.getChildAt(selectedIndex);
        if (selectedTab != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(selectedTab.getLeft() - (getWidth() - selectedTab.getWidth()) / 2, 0);
                }
            });
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Adding the row's left to the tab's bounds puts the line under the tab; it is lineHeight
        // tall along the bottom edge and drawn after the children, so it sits on top.
        View selectedTab = tabLayout.getChildAt(selectedIndex);
        if (selectedTab != null) {
            int left = tabLayout.getLeft() + selectedTab.getLeft();
            int right = tabLayout.getLeft() + selectedTab.getRight();
            canvas.drawRect(left, getHeight() - lineHeight, right, getHeight(), linePaint);
        }
    }

    /**
     * Empty, so the underline jumps when a page is selected instead of following a drag.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        selectedIndex = position;
        updateTabs();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
