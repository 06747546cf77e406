package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The layout of the publish guide; {@link TYPE} tells which activity kinds the guide offers.
 */
public class AnimLayout extends LinearLayout {

    /** ALL: both kinds; DEIYU and XUEKE: only that one kind. */
    public enum TYPE {
        ALL, DEIYU, XUEKE
    }

    public AnimLayout(Context context) {
        this(context, null);
    }

    public AnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
