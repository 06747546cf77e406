package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.alvarel.alvarel2bv3.R;

/**
 * A voice clip: a speaker with sound waves and its length in seconds (12''). The view is wider
 * for longer clips (up to 60 s). While playing, the waves appear one after another.
 * The waves sit at the left and open to the right; {@link AudioProgressViewRight} mirrors this.
 */
public class AudioProgressView extends View {

    private static final int MAX_SECONDS = 60;
    private static final long FRAME_MILLIS = 300;

    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private final float density;
    private int audioLength;
    private boolean animating;
    private int frame = 3;

    private final Runnable frameRunnable = new Runnable() {
        @Override
        public void run() {
            frame = frame % 3 + 1;
            invalidate();
            postDelayed(this, FRAME_MILLIS);
        }
    };

    public AudioProgressView(Context context) {
        this(context, null);
    }

    public AudioProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        int color = getResources().getColor(R.color.widgets_text_main);
        wavePaint.setColor(color);
        wavePaint.setStyle(Paint.Style.STROKE);
        wavePaint.setStrokeWidth(2 * density);
        wavePaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(color);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** The waves are drawn on the right, opening to the left, when true. */
    protected boolean isWaveOnRight() {
        return false;
    }

    /** The clip's length in seconds. */
    public void setAudioLength(int seconds) {
        audioLength = Math.max(0, seconds);
        requestLayout();
        invalidate();
    }

    /** Starts or stops the playing animation. */
    public void setStartAnim(boolean start) {
        if (start == animating) {
            return;
        }
        animating = start;
        removeCallbacks(frameRunnable);
        if (start) {
            frame = 1;
            postDelayed(frameRunnable, FRAME_MILLIS);
        } else {
            frame = 3;
        }
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(frameRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animating) {
            removeCallbacks(frameRunnable);
            postDelayed(frameRunnable, FRAME_MILLIS);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float min = 72 * density;
        float max = 200 * density;
        int seconds = Math.min(audioLength, MAX_SECONDS);
        int width = (int) (min + (max - min) * seconds / MAX_SECONDS) + getPaddingLeft() + getPaddingRight();
        int height = Math.round(40 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        boolean right = isWaveOnRight();
        float margin = 12 * density;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // The speaker point is where the waves start; each wave is an arc around it.
        float pointX = right ? getWidth() - getPaddingRight() - margin : getPaddingLeft() + margin;
        canvas.drawCircle(pointX, cy, 1.5f * density, textPaint);
        for (int i = 1; i <= frame; i++) {
            float r = i * 5 * density;
            arcRect.set(pointX - r, cy - r, pointX + r, cy + r);
            canvas.drawArc(arcRect, right ? 135 : -45, 90, false, wavePaint);
        }
        String text = audioLength + "''";
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = cy - (fm.ascent + fm.descent) / 2;
        float textWidth = textPaint.measureText(text);
        float textX = right ? getPaddingLeft() + margin : getWidth() - getPaddingRight() - margin - textWidth;
        canvas.drawText(text, textX, baseline, textPaint);
    }
}
