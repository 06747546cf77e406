package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A small tag: its text and a rounded border in one colour.
 */
public class RoundBoundTextView extends TextView {

    private final GradientDrawable border = new GradientDrawable();
    private final float density;

    public RoundBoundTextView(Context context) {
        this(context, null);
    }

    public RoundBoundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        border.setShape(GradientDrawable.RECTANGLE);
        border.setCornerRadius(3 * density);
        border.setColor(Color.TRANSPARENT);
        setGravity(Gravity.CENTER);
        if (getPaddingLeft() == 0 && getPaddingRight() == 0) {
            int h = Math.round(4 * density);
            int v = Math.round(1 * density);
            setPadding(h, v, h, v);
        }
    }

    /** Shows text with text and border in the colour resource colorRes. */
    public void setData(String text, int colorRes) {
        int color = ContextCompat.getColor(getContext(), colorRes);
        setText(text);
        setTextColor(color);
        border.setStroke(Math.max(1, Math.round(density)), color);
        setBackground(border);
    }

    /** As {@link #setData(String, int)}, with the text size in sp. */
    public void setData(String text, int colorRes, int textSizeSp) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        setData(text, colorRes);
    }
}
