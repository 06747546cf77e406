/*
 * Draws a copy of the first visible group's header over the top of the list while that group is
 * expanded. updateHeader runs after every scroll callback and every layout: it picks the group,
 * gets and measures a header view from the adapter, and computes headerTop. dispatchDraw then
 * paints the header after the list's own children. dispatchTouchEvent claims any gesture that
 * begins on the painted header, so the rows underneath never see it, and it collapses the group
 * when the finger lifts on the header.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that keeps the header of the expanded group being scrolled through pinned
 * at the top, pushed up by the next group's header. A tap on the pinned header collapses its group.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    /**
     * Header view passed back to the adapter as the convertView on each update. It is never added
     * as a child, so it is measured, laid out and drawn by hand.
     */
    private View headerView;
    /**
     * Group whose header is pinned, or -1 when nothing is drawn.
     */
    private int headerGroup = -1;
    /**
     * Vertical offset of the pinned header: zero, or negative while the next group's header pushes
     * it up.
     */
    private int headerTop;
    /**
     * True from a down on the pinned header until that gesture ends.
     */
    private boolean headerTouched;
    private OnScrollListener scrollListener;

    public PinnedHeaderExpandableListView(Context context) {
        this(context, null);
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The list listens to its own scrolling through super, and the override below only stores
        // a caller's listener. This way both the header update and the caller's callbacks run.
        super.setOnScrollListener(this);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The header position is recomputed before the event is forwarded to the caller.
        updateHeader();
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // After a layout, such as an expand or collapse, the top rows may belong to another group.
        updateHeader();
    }

    private void updateHeader() {
        ExpandableListAdapter adapter = getExpandableListAdapter();
        int group = -1;
        if (adapter != null && getChildCount() > 0) {
            long packed = getExpandableListPosition(getFirstVisiblePosition());
            group = getPackedPositionGroup(packed);
        }
        // No adapter, no rows, or a collapsed group at the top each hide the pinned header.
        if (group < 0 || !isGroupExpanded(group)) {
            headerGroup = -1;
            invalidate();
            return;
        }
        // The adapter is asked for the group view in its expanded form, reusing the previous
        // header view.
        headerView = adapter.getGroupView(group, true, headerView, this);
        headerGroup = group;
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(),
                MeasureSpec.EXACTLY);
        ViewGroup.LayoutParams lp = headerView.getLayoutParams();
        // A positive fixed height in the layout params is used exactly; otherwise the header takes
        // its natural height.
        int heightSpec = lp != null && lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        headerView.measure(widthSpec, heightSpec);
        headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());

        // The next group's header pushes the pinned one up as it reaches it.
        headerTop = 0;
        if (group + 1 < adapter.getGroupCount()) {
            int nextFlat = getFlatListPosition(getPackedPositionForGroup(group + 1));
            View next = getChildAt(nextFlat - getFirstVisiblePosition());
            // getChildAt returns null when the next header is not on screen. Example: with a
            // header 48 pixels tall and the next header's top at 30, headerTop is -18, so the
            // pinned header slides up ahead of it.
            if (next != null && next.getTop() < headerView.getMeasuredHeight()) {
                headerTop = next.getTop() - headerView.getMeasuredHeight();
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerGroup >= 0 && headerView != null) {
            canvas.save();
            // The header was laid out at x 0, so it is shifted right by the left padding to line
            // up with the rows.
            canvas.translate(getPaddingLeft(), headerTop);
            headerView.draw(canvas);
            canvas.restore();
        }
    }

    private boolean inHeader(MotionEvent ev) {
        // Only the vertical position is tested, so the header's whole width counts.
        return headerGroup >= 0 && headerView != null
                && ev.getY() >= headerTop && ev.getY() <= headerTop + headerView.getMeasuredHeight();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Once a down lands on the header, the moves, up and cancel of the same gesture
                // are consumed too, so the list never gets half a gesture.
                headerTouched = inHeader(ev);
                if (headerTouched) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (headerTouched) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (headerTouched) {
                    headerTouched = false;
                    if (inHeader(ev)) {
                        int group = headerGroup;
                        // Collapsing the group and then selecting it brings that group's header
                        // row to the top of the list.
                        collapseGroup(group);
                        setSelectedGroup(group);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (headerTouched) {
                    headerTouched = false;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
