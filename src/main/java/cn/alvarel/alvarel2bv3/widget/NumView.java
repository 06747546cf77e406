/*
 * Draws a text string centred in a filled circle sized from the view's padded area, optionally
 * with a thin stroked ring just inside its edge. Each setter changes one paint or field and calls
 * invalidate, so onDraw picks up the change on the next frame.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A number in a filled circle, with an optional ring around it (used to mark the current item).
 */
public class NumView extends View {

    private final Paint innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Display density, read once in the constructor; every dp size below is multiplied by it.
     */
    private final float density;
    private String numText = "";
    private boolean needOuter;

    public NumView(Context context) {
        this(context, null);
    }

    public NumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        innerPaint.setStyle(Paint.Style.FILL);
        innerPaint.setColor(Color.GRAY);
        outerPaint.setStyle(Paint.Style.STROKE);
        outerPaint.setStrokeWidth(1.5f * density);
        outerPaint.setColor(Color.GRAY);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Text size is in sp, so it follows the user's font scale as well as the density.
        textPaint.setTextSize(13 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setNumText(String text) {
        // Null becomes an empty string, so drawText is never handed null.
        numText = text == null ? "" : text;
        invalidate();
    }

    public void setInnerBg(int color) {
        innerPaint.setColor(color);
        invalidate();
    }

    public void setNeedOuter(boolean needOuter) {
        this.needOuter = needOuter;
        invalidate();
    }

    public void setOuterBg(int color) {
        outerPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted size is 34dp square plus padding, and resolveSize lets an exact or smaller
        // parent spec override it. At density 2 this asks for 68 by 68 pixels.
        int size = Math.round(34 * density);
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + w / 2;
        float cy = getPaddingTop() + h / 2;
        // Half the smaller side keeps the circle inside a non-square view. For a 68-pixel square
        // with no padding this is 34, giving an inner radius of 34 minus 8 = 26.
        float radius = Math.min(w, h) / 2;
        // The inner circle keeps its size with or without the ring, so items line up.
        float innerRadius = radius - 4 * density;
        if (needOuter) {
            // The ring's stroke is centred on its path, so pulling the radius in by half the
            // stroke width keeps the whole ring inside the view. The ring is drawn before the
            // fill, so the fill sits on top of it.
            canvas.drawCircle(cx, cy, radius - outerPaint.getStrokeWidth() / 2, outerPaint);
        }
        canvas.drawCircle(cx, cy, innerRadius, innerPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Shifting the baseline by half of ascent plus descent centres the glyphs vertically on
        // cy.
        canvas.drawText(numText, cx, cy - (fm.ascent + fm.descent) / 2, textPaint);
    }
}
