package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The sent-message voice clip: an {@link AudioProgressView} with the waves at the right.
 */
public class AudioProgressViewRight extends AudioProgressView {

    public AudioProgressViewRight(Context context) {
        this(context, null);
    }

    public AudioProgressViewRight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean isWaveOnRight() {
        return true;
    }
}
