/*
 * Paints a filled circle behind the text, keeping the circle's colour in one paint that is set
 * from a ColorDrawable background at construction or by later setBackgroundColor calls; onDraw
 * paints the circle first and then lets TextView draw the text on top.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A TextView drawn on a filled circle; setBackgroundColor sets the circle's colour.
 */
public class CircleTextView extends TextView {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleTextView(Context context) {
        this(context, null);
    }

    public CircleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setStyle(Paint.Style.FILL);
        // Stays transparent unless a colour is given, so with no colour only the text shows.
        circlePaint.setColor(Color.TRANSPARENT);
        // A colour given as android:background becomes the circle's colour.
        if (getBackground() instanceof ColorDrawable) {
            circlePaint.setColor(((ColorDrawable) getBackground()).getColor());
            // Clearing the background stops the view from also filling its whole rectangle with
            // the same colour behind the circle.
            setBackground(null);
        }
        setGravity(Gravity.CENTER);
    }

    @Override
    public void setBackgroundColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the shorter side, so a 100x60 view gets a circle of radius 30 centred
        // at (50, 30), leaving bare strips at the left and right.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, circlePaint);
        super.onDraw(canvas);
    }
}
