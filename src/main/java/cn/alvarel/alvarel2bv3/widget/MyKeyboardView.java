/*
 * Draws every key on one canvas and handles touches itself, with no child views. Keys come from
 * KEYS in reading order across a COLUMNS by ROWS grid that fills the padded area, and keyAt maps a
 * touch point back to the same index, so drawing and hit testing agree. A key fires only if the
 * finger goes down and up on it without leaving it; pressedKey holds that key for highlighting and
 * is cleared on up, cancel or sliding off.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.alvarel.alvarel2bv3.R;

/**
 * A number pad for entering scores: keys 1-9, ".", 0 and delete in four rows. A tap on a key
 * sends its text to {@link OnKeyboardListener#onKeyInput} or calls
 * {@link OnKeyboardListener#onKeyDelete}.
 */
public class MyKeyboardView extends View {

    private static final String DELETE = "删除";
    /**
     * Index i sits at row i / 3 and column i % 3, so "." is bottom left (index 9) and DELETE
     * bottom right (index 11); keyAt can return any index up to COLUMNS * ROWS - 1, so the array
     * needs exactly that many entries.
     */
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", ".", "0", DELETE};
    private static final int COLUMNS = 3;
    private static final int ROWS = 4;

    /** Receives the keys pressed. */
    public interface OnKeyboardListener {
        void onKeyInput(String value);

        void onKeyDelete();
    }

    private final Paint keyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF keyRect = new RectF();
    private final float density;
    private final int keyColor;
    private final int pressedColor;
    private OnKeyboardListener listener;
    /**
     * -1 means no key is held; otherwise it is an index into KEYS.
     */
    private int pressedKey = -1;

    public MyKeyboardView(Context context) {
        this(context, null);
    }

    public MyKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        keyColor = getResources().getColor(R.color.widgets_white);
        pressedColor = getResources().getColor(R.color.widgets_divider);
        setBackgroundColor(getResources().getColor(R.color.widgets_keyboard_bg));
        keyPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(getResources().getColor(R.color.widgets_text_main));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(22 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setIOnKeyboardListener(OnKeyboardListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view asks for 320dp of width and 52dp per row plus padding. resolveSize returns the
        // parent's size for an exact spec, or the smaller of the wish and the limit for an at-most
        // spec.
        int width = Math.round(320 * density);
        int height = Math.round(ROWS * 52 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private int keyAt(float x, float y) {
        float keyWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) COLUMNS;
        float keyHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) ROWS;
        // Casting truncates toward zero, so a point just left of or above the padding would still
        // give column or row 0; the explicit padding checks below reject it.
        int column = (int) ((x - getPaddingLeft()) / keyWidth);
        int row = (int) ((y - getPaddingTop()) / keyHeight);
        // Points past the right or bottom edge of the grid give a column or row at or beyond the
        // count and are rejected too, so every returned index is in 0..11.
        if (x < getPaddingLeft() || y < getPaddingTop() || column >= COLUMNS || row >= ROWS) {
            return -1;
        }
        return row * COLUMNS + column;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float gap = 3 * density;
        float keyWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) COLUMNS;
        float keyHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) ROWS;
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        for (int i = 0; i < KEYS.length; i++) {
            float left = getPaddingLeft() + (i % COLUMNS) * keyWidth;
            float top = getPaddingTop() + (i / COLUMNS) * keyHeight;
            // Each key is inset by a 3dp gap on every side, so neighbouring keys sit 6dp apart and
            // the background shows between them.
            keyRect.set(left + gap, top + gap, left + keyWidth - gap, top + keyHeight - gap);
            keyPaint.setColor(i == pressedKey ? pressedColor : keyColor);
            canvas.drawRoundRect(keyRect, 4 * density, 4 * density, keyPaint);
            // Subtracting half of ascent plus descent centres the text vertically: ascent is
            // negative, so the baseline moves down by about half the text height.
            canvas.drawText(KEYS[i], keyRect.centerX(), keyRect.centerY() - (fm.ascent + fm.descent) / 2, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on down is needed to receive the move and up events that follow;
                // a touch outside every key stores -1 and highlights nothing.
                pressedKey = keyAt(event.getX(), event.getY());
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Sliding off a key cancels the press for good, because pressedKey is now -1 and
                // sliding back does not select the key again.
                if (pressedKey != -1 && keyAt(event.getX(), event.getY()) != pressedKey) {
                    pressedKey = -1;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                int key = pressedKey;
                pressedKey = -1;
                invalidate();
                // The key is sent only when the up point is still on the pressed key, so releasing
                // elsewhere does nothing.
                if (key != -1 && key == keyAt(event.getX(), event.getY())) {
                    onKey(key);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                pressedKey = -1;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private void onKey(int key) {
        // With no listener set, keys still highlight but nothing is sent.
        if (listener == null) {
            return;
        }
        // DELETE is recognised by its label, so every other key, including ".", is sent as its
        // text.
        if (DELETE.equals(KEYS[key])) {
            listener.onKeyDelete();
        } else {
            listener.onKeyInput(KEYS[key]);
        }
    }
}
