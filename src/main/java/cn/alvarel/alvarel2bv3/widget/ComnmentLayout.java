package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The comment bar at the bottom of a notice's details (an input and its send button).
 */
public class ComnmentLayout extends LinearLayout {

    public ComnmentLayout(Context context) {
        this(context, null);
    }

    public ComnmentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
