/*
 * Draws a fixed column of 27 index labels in equal vertical slots and turns touches on it into
 * label selections. dispatchTouchEvent maps the touch's y to a slot and records it in chosen. Only
 * when the slot changes does it tell the listener and update the optional letter TextView, then it
 * redraws so onDraw highlights the chosen label. Lifting or cancelling clears the choice, the
 * background and the TextView.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;

/**
 * The A-Z (and #) index at the side of a contact list. Touching or dragging over it reports the
 * letter under the finger and shows it in the TextView given to {@link #setTextView} until the
 * finger lifts.
 */
public class SideBar extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    /** Told the letter under the finger whenever it changes. */
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int normalColor;
    private final int chosenColor;
    private OnTouchingLetterChangedListener listener;
    private TextView letterDialog;
    /**
     * Index into LETTERS of the highlighted label, or -1 when no finger is down.
     */
    private int chosen = -1;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        normalColor = getResources().getColor(R.color.widgets_text_secondary);
        chosenColor = getResources().getColor(R.color.widgets_accent);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTextView(TextView dialog) {
        this.letterDialog = dialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = Math.round(24 * getResources().getDisplayMetrics().density) + getPaddingLeft() + getPaddingRight();
        Paint.FontMetrics fm = paint.getFontMetrics();
        // The preferred height gives each label 1.2 times its text line height. Example: a
        // 20-pixel line gives 24 per label, so 648 for all 27, plus padding.
        int height = (int) ((fm.descent - fm.ascent) * 1.2f * LETTERS.length) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The actual height is split evenly, so the labels spread out or squeeze into whatever
        // height the parent gives.
        float slot = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) LETTERS.length;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == chosen ? chosenColor : normalColor);
            paint.setFakeBoldText(i == chosen);
            float cy = getPaddingTop() + slot * i + slot / 2;
            canvas.drawText(LETTERS[i], cx, cy - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        float slot = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) LETTERS.length;
        // Example: 540 pixels of content give slots of 20, so y 95 past the top padding maps to 4,
        // the label E. A zero-height view yields -1, which matches no label.
        int index = slot <= 0 ? -1 : (int) ((event.getY() - getPaddingTop()) / slot);
        // Every touch event is handled here and true is returned, so the view keeps the whole
        // gesture.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            chosen = -1;
            setBackgroundColor(Color.TRANSPARENT);
            if (letterDialog != null) {
                letterDialog.setVisibility(View.INVISIBLE);
            }
            invalidate();
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            // A background is shown while the finger is down and reset to transparent on up or
            // cancel.
            setBackgroundColor(0x22000000);
        }
        // Moving within one slot reports nothing. Positions that fall outside the label range are
        // ignored rather than clamped, so the last label in range stays chosen.
        if (index != chosen && index >= 0 && index < LETTERS.length) {
            chosen = index;
            if (listener != null) {
                listener.onTouchingLetterChanged(LETTERS[index]);
            }
            if (letterDialog != null) {
                letterDialog.setText(LETTERS[index]);
                letterDialog.setVisibility(View.VISIBLE);
            }
            invalidate();
        }
        return true;
    }
}
