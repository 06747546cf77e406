/*
 * Draws an evenly spaced horizontal row of numbered circles, with a line between each pair of
 * neighbours and a title centred under each circle. setData copies the given items into the view's
 * own list and redraws. onDraw divides the padded width into one slot per step, draws all the
 * lines first, then the circles, numbers and titles, with colours chosen from each step's state.
 * Only 0x8e and 0x8f count as active; any other state value is drawn as a step still to come.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import cn.alvarel.alvarel2bv3.R;

/**
 * A row of numbered steps joined by lines, each with its title below. A step is done (0x8e),
 * current (0x8f) or still to come (0x90): done and current steps and the lines leading to them
 * are in the accent colour, steps to come are grey, and the current title is bold.
 */
public class ProgressView extends View {

    private static final int STATE_DONE = 0x8e;
    private static final int STATE_CURRENT = 0x8f;

    /** One step: its title and its state (0x8e done, 0x8f current, 0x90 to come). */
    public static class StepItem {
        private final String title;
        private final int state;

        public StepItem(String title, int state) {
            this.title = title;
            this.state = state;
        }
    }

    private final List<StepItem> steps = new ArrayList<>();
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    /**
     * Circle radius: 11dp in pixels.
     */
    private final float radius;
    private final int activeColor;
    private final int inactiveColor;
    /**
     * Colour of a line that leads to an inactive step, kept separate from the inactive circle
     * colour.
     */
    private final int inactiveLineColor;
    private final int titleColor;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        float scaled = getResources().getDisplayMetrics().scaledDensity;
        radius = 11 * density;
        // Colours are read from the app's resources once, in the constructor.
        activeColor = getResources().getColor(R.color.widgets_accent);
        inactiveColor = getResources().getColor(R.color.widgets_text_hint);
        inactiveLineColor = getResources().getColor(R.color.widgets_divider);
        titleColor = getResources().getColor(R.color.widgets_text_main);
        circlePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(2 * density);
        numberPaint.setColor(Color.WHITE);
        numberPaint.setTextAlign(Paint.Align.CENTER);
        numberPaint.setTextSize(12 * scaled);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setTextSize(13 * scaled);
    }

    public void setData(List<StepItem> items) {
        steps.clear();
        if (items != null) {
            // The items are copied into the view's list, so later changes to the caller's list do
            // not show until setData is called again. Null clears the row.
            steps.addAll(items);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = titlePaint.getFontMetrics();
        // The height holds the circle, an 8dp gap and one line of title text, plus one pixel to
        // cover the truncation in the cast. Example at density 2 with a 30-pixel title line: 44 +
        // 16 + 30 + 1 = 91, plus padding.
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 8 * density
                + (fm.descent - fm.ascent) + 1);
        // When the parent leaves the width free, it defaults to 240dp plus padding.
        int width = getPaddingLeft() + getPaddingRight() + Math.round(240 * density);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private boolean isActive(StepItem item) {
        return item.state == STATE_DONE || item.state == STATE_CURRENT;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = steps.size();
        if (count == 0) {
            return;
        }
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Each step gets an equal slot and sits at its centre. For example, 300 pixels and three
        // steps give slots of 100 and centres at 50, 150 and 250 past the left padding.
        float slot = contentWidth / count;
        float cy = getPaddingTop() + radius;
        // Lines first, so the circles cover their ends.
        for (int i = 1; i < count; i++) {
            float fromX = getPaddingLeft() + slot * (i - 1) + slot / 2;
            float toX = getPaddingLeft() + slot * i + slot / 2;
            // A line takes the colour of the step it leads to (step i), not the step it starts
            // from.
            linePaint.setColor(isActive(steps.get(i)) ? activeColor : inactiveLineColor);
            // Both ends are trimmed by the radius, so the line runs from the edge of one circle to
            // the edge of the next.
            canvas.drawLine(fromX + radius, cy, toX - radius, cy, linePaint);
        }
        Paint.FontMetrics numberMetrics = numberPaint.getFontMetrics();
        Paint.FontMetrics titleMetrics = titlePaint.getFontMetrics();
        // Titles start 8dp below the circles. Ascent is negative, so subtracting it puts the top
        // of the text at that point.
        float titleBaseline = cy + radius + 8 * density - titleMetrics.ascent;
        for (int i = 0; i < count; i++) {
            StepItem item = steps.get(i);
            float cx = getPaddingLeft() + slot * i + slot / 2;
            circlePaint.setColor(isActive(item) ? activeColor : inactiveColor);
            canvas.drawCircle(cx, cy, radius, circlePaint);
            // The circle shows its one-based position in the list, not any value taken from the
            // item.
            canvas.drawText(String.valueOf(i + 1), cx,
                    cy - (numberMetrics.ascent + numberMetrics.descent) / 2, numberPaint);
            titlePaint.setColor(isActive(item) ? titleColor : inactiveColor);
            // Fake bold is set or cleared for every step, because one paint is shared by all the
            // titles.
            titlePaint.setFakeBoldText(item.state == STATE_CURRENT);
            canvas.drawText(item.title == null ? "" : item.title, cx, titleBaseline, titlePaint);
        }
    }
}
