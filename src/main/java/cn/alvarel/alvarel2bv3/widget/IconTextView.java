/*
 * Loads the bundled font file once into a static field and applies it to every instance, so text
 * set on the view renders as that font's glyphs.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that draws the icon font's glyphs (R.string.icon_*).
 */
public class IconTextView extends TextView {

    /**
     * Shared by all instances so the asset is read only once.
     */
    private static Typeface iconTypeface;

    public IconTextView(Context context) {
        this(context, null);
    }

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (iconTypeface == null) {
            iconTypeface = Typeface.createFromAsset(context.getAssets(), "iconfont/fontello.ttf");
        }
        setTypeface(iconTypeface);
    }
}
