/*
 * Builds a bottom-bar tab in code. The constructor reads the glyph and label from XML attributes,
 * stacks a frame holding the glyph, with the red dot over its top-end corner, above the label, and
 * paints both in the normal colour. setChecked later swaps the glyph and recolours glyph and label
 * together, and setNewInfo toggles the dot while keeping its state in a field.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;

/**
 * One tab of the home screen's bottom bar: an icon-font glyph (app:tabIcon) above its label
 * (android:text), plus a red dot for new information. Checked tabs are drawn in the accent colour.
 */
public class ButtomLinearLayout extends LinearLayout {

    private final IconTextView iconView;
    private final TextView labelView;
    private final View newInfoDot;
    private final int checkedColor;
    private final int normalColor;
    /**
     * Mirrors the dot's visibility, so getNewInfoByBool answers without reading the view.
     */
    private boolean newInfo;

    public ButtomLinearLayout(Context context) {
        this(context, null);
    }

    public ButtomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        float density = getResources().getDisplayMetrics().density;
        checkedColor = getResources().getColor(R.color.widgets_accent);
        normalColor = getResources().getColor(R.color.widgets_text_hint);

        // With the one-argument constructor attrs is null, so the icon string is null and no glyph
        // shows until setChecked supplies one.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ButtomLinearLayout);
        String icon = a.getString(R.styleable.ButtomLinearLayout_tabIcon);
        CharSequence label = a.getText(R.styleable.ButtomLinearLayout_android_text);
        a.recycle();

        // The frame lets the dot overlap the glyph instead of taking its own slot in this vertical
        // layout.
        FrameLayout iconFrame = new FrameLayout(context);
        iconView = new IconTextView(context);
        iconView.setText(icon);
        iconView.setTextColor(normalColor);
        iconView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        iconView.setGravity(Gravity.CENTER);
        iconFrame.addView(iconView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        newInfoDot = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(getResources().getColor(R.color.widgets_red));
        newInfoDot.setBackground(dot);
        newInfoDot.setVisibility(GONE);
        // 8 dp in pixels, for example 16 px at density 2.0.
        int dotSize = Math.round(8 * density);
        iconFrame.addView(newInfoDot, new FrameLayout.LayoutParams(dotSize, dotSize, Gravity.TOP | Gravity.END));
        // Added before the label so the vertical order is glyph, then label.
        addView(iconFrame, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        labelView = new TextView(context);
        labelView.setText(label);
        labelView.setTextColor(normalColor);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        labelView.setGravity(Gravity.CENTER);
        addView(labelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Marks the tab checked or not and shows the glyph given for that state. */
    public void setChecked(boolean checked, String icon) {
        // The caller passes the glyph for each state, so checked and unchecked tabs can show
        // different icons; the colour change covers glyph and label alike.
        iconView.setText(icon);
        int color = checked ? checkedColor : normalColor;
        iconView.setTextColor(color);
        labelView.setTextColor(color);
    }

    /** Shows or hides the new-information dot. */
    public void setNewInfo(boolean show) {
        newInfo = show;
        newInfoDot.setVisibility(show ? VISIBLE : GONE);
    }

    /** Whether the new-information dot is shown. */
    public boolean getNewInfoByBool() {
        return newInfo;
    }
}
