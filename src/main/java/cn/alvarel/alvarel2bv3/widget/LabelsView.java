/*
 * Builds its children from a list of strings: setLabels clears the layout and adds one styled
 * TextView per string, each with its own click listener that captures its text and index. The
 * listener field is read at tap time, so setOnLabelClickListener works whether it is called before
 * or after setLabels. The FlowLayout parent places the children and receives margin layout params
 * for each.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.flowlayout.FlowLayout;

/**
 * A wrapping row of text labels, one TextView child per label (so getChildAt(i) is label i).
 * A tap on a label is reported with the label, its text and its position.
 */
public class LabelsView extends FlowLayout {

    /** Told which label was tapped. */
    public interface OnLabelClickListener {
        void onLabelClick(View label, String labelText, int position);
    }

    private OnLabelClickListener listener;

    public LabelsView(Context context) {
        this(context, null);
    }

    public LabelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Replaces the labels with one TextView per text. */
    public void setLabels(List<String> labels) {
        // Cleared first, so a null or empty list leaves no labels.
        removeAllViews();
        if (labels == null) {
            return;
        }
        // Sizes are given in dp and converted to pixels: at density 2, padding becomes 20 by 8 px
        // and each margin 10 px.
        float density = getResources().getDisplayMetrics().density;
        int horizontal = Math.round(10 * density);
        int vertical = Math.round(4 * density);
        int margin = Math.round(5 * density);
        for (int i = 0; i < labels.size(); i++) {
            final TextView label = new TextView(getContext());
            final String text = labels.get(i);
            // Copied to a final local so each listener reports its own index rather than the
            // loop's last value.
            final int position = i;
            label.setText(text);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            label.setTextColor(getResources().getColor(R.color.widgets_text_main));
            label.setPadding(horizontal, vertical, horizontal, vertical);
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(4 * density);
            background.setColor(getResources().getColor(R.color.widgets_page_bg));
            label.setBackground(background);
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The view passed is the tapped TextView itself, and the position is its
                        // index in the list given to setLabels.
                        listener.onLabelClick(label, text, position);
                    }
                }
            });
            MarginLayoutParams lp = new MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(margin, margin, margin, margin);
            addView(label, lp);
        }
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        this.listener = listener;
    }
}
