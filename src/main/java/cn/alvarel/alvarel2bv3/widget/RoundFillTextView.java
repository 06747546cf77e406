package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A small label with white text on a rounded, filled background of one colour. The leave
 * "确认" button variant is outlined instead: text and border in the colour.
 */
public class RoundFillTextView extends TextView {

    private final float density;

    public RoundFillTextView(Context context) {
        this(context, null);
    }

    public RoundFillTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        setGravity(Gravity.CENTER);
        if (getPaddingLeft() == 0 && getPaddingRight() == 0) {
            int h = Math.round(4 * density);
            int v = Math.round(1 * density);
            setPadding(h, v, h, v);
        }
    }

    /** White text on the colour resource colorRes, corners of 3dp. */
    public void setData(String text, int colorRes) {
        setData(text, colorRes, Math.round(3 * density));
    }

    /** White text on the colour resource colorRes, with the corner radius in pixels. */
    public void setData(String text, int colorRes, int radius) {
        GradientDrawable fill = new GradientDrawable();
        fill.setShape(GradientDrawable.RECTANGLE);
        fill.setCornerRadius(radius);
        fill.setColor(ContextCompat.getColor(getContext(), colorRes));
        setText(text);
        setTextColor(Color.WHITE);
        setBackground(fill);
    }

    /** The leave-confirm button: text and rounded border in the colour resource colorRes. */
    public void setQingJiaQueRenData(String text, int colorRes) {
        int color = ContextCompat.getColor(getContext(), colorRes);
        GradientDrawable outline = new GradientDrawable();
        outline.setShape(GradientDrawable.RECTANGLE);
        outline.setCornerRadius(3 * density);
        outline.setColor(Color.TRANSPARENT);
        outline.setStroke(Math.max(1, Math.round(density)), color);
        setText(text);
        setTextColor(color);
        setBackground(outline);
    }
}
