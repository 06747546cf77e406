/*
 * Draws an on/off switch itself instead of using a button drawable. The track is a fully rounded
 * rectangle filling the padded area, coloured by the checked state. A white, shadowed thumb circle
 * sits at the right end when checked and at the left end otherwise. The view asks for 50 by 30 dp
 * plus padding, and setChecked triggers a redraw so the picture follows the state.
 */
package cn.alvarel.alvarel2bv3.widget.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import cn.alvarel.alvarel2bv3.R;

/**
 * An on/off switch: a rounded track with a round thumb, at the right and in the accent colour
 * when checked. A tap toggles it and tells the OnCheckedChangeListener.
 */
public class SwitchButton extends CompoundButton {

    /**
     * The paints and the rect are made once and reused by every onDraw, so drawing allocates
     * nothing per frame.
     */
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF trackRect = new RectF();
    /**
     * Pixels per dp, used to turn the dp sizes below into pixels; at density 2, 50 dp becomes 100
     * px.
     */
    private final float density;
    private final int onColor;
    private final int offColor;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        onColor = getResources().getColor(R.color.widgets_accent);
        offColor = getResources().getColor(R.color.widgets_divider);
        trackPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(Color.WHITE);
        // The shadow has a 1.5 dp blur and is shifted 0.5 dp down, in black at alpha 0x40.
        thumbPaint.setShadowLayer(1.5f * density, 0, 0.5f * density, 0x40000000);
        // With no button drawable and no background, only the shapes drawn in onDraw show.
        setButtonDrawable(null);
        setBackground(null);
        setClickable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps an exact spec, caps this size under an at-most spec and uses it as is
        // when unspecified; at density 2 with no padding the wish is 100 by 60 px.
        int width = Math.round(50 * density) + getPaddingLeft() + getPaddingRight();
        int height = Math.round(30 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // A redraw makes onDraw pick the new track colour and thumb side.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - top;
        trackRect.set(left, top, right, bottom);
        trackPaint.setColor(isChecked() ? onColor : offColor);
        // A corner radius of half the height turns both ends of the track into semicircles.
        canvas.drawRoundRect(trackRect, height / 2, height / 2, trackPaint);
        // The thumb is 2 dp smaller than an end cap, leaving a 2 dp ring of track colour; at
        // density 2 and height 60 px the radius is 26 px.
        float thumbRadius = height / 2 - 2 * density;
        // The thumb is centred half a height in from the chosen end, so it is concentric with that
        // end cap; with right 100 and height 60 it sits at 70 when checked.
        float cx = isChecked() ? right - height / 2 : left + height / 2;
        canvas.drawCircle(cx, top + height / 2, thumbRadius, thumbPaint);
    }
}
