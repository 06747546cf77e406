/*
 * Shows an image that can be zoomed and panned, and keeps a list of marks stored in image pixel
 * coordinates. The image is drawn under zoomMatrix, and the marks are drawn through imageToView,
 * which combines the drawable's bounds scale, the image matrix, padding and zoom, so marks stay on
 * the same image pixels at any zoom. Touches go the other way through its inverse in toImage.
 * onTouchEvent handles pan and pinch zoom, or starting, growing and committing a mark. Every new
 * image clears marks and zoom.
 */
package cn.alvarel.alvarel2bv3.widget.canvasview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * An image that can be zoomed with two fingers and panned, and marked up: free strokes, rectangles
 * and text, all kept in the image's own pixels. In move mode (setInteractionMode(1), the start)
 * one finger pans; setPenMode(4 pen, 5 rectangle, 6 text) switches to drawing. In text mode a tap
 * asks the {@link OnKeyboardListener} for text, which {@link #updateText} then shows at the tapped
 * place. {@link #getCanvasBitmap()} gives the image with the marks at full size.
 */
public class PinchZoomCanvasView extends ImageView {

    /** Asked for text when the user taps a place in text mode (view coordinates). */
    public interface OnKeyboardListener {
        /**
         * The coordinates given are view coordinates, not image coordinates.
         */
        void onTextInputRequested(float x, float y);
    }

    private static final int INTERACTION_DRAW = 0;
    private static final int INTERACTION_MOVE = 1;
    private static final int PEN_FREE = 4;
    private static final int PEN_RECTANGLE = 5;
    private static final int PEN_TEXT = 6;
    /**
     * Upper bound on zoomMatrix's scale; zoomBy keeps the lower bound at 1.
     */
    private static final float MAX_ZOOM = 5f;
    /**
     * Decoded images are sampled down by powers of two until neither side exceeds this.
     */
    private static final int MAX_IMAGE_SIDE = 2048;

    /** A mark drawn in image coordinates. */
    private abstract static class Mark {
        final Paint paint;

        Mark(Paint paint) {
            this.paint = paint;
        }

        abstract void draw(Canvas canvas);

        /**
         * Strokes are never empty; rectangles and text override this. isModified uses it to skip
         * marks that show nothing.
         */
        boolean isEmpty() {
            return false;
        }
    }

    private static class StrokeMark extends Mark {
        final Path path = new Path();
        float lastX;
        float lastY;

        StrokeMark(Paint paint, float x, float y) {
            super(paint);
            path.moveTo(x, y);
            lastX = x;
            lastY = y;
        }

        void lineTo(float x, float y) {
            // The curve runs to the midpoint between the previous and the new point, with the
            // previous point as control, which smooths the polyline. Example: from (0,0), a point
            // (10,0) curves to (5,0); a next point (10,10) then curves to (10,5) around control
            // (10,0).
            path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            lastX = x;
            lastY = y;
        }

        @Override
        void draw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }
    }

    private static class RectMark extends Mark {
        final float startX;
        final float startY;
        final RectF rect = new RectF();

        RectMark(Paint paint, float x, float y) {
            super(paint);
            startX = x;
            startY = y;
            rect.set(x, y, x, y);
        }

        void moveTo(float x, float y) {
            // Min and max keep the rectangle valid when dragging up or to the left of the start.
            rect.set(Math.min(startX, x), Math.min(startY, y), Math.max(startX, x), Math.max(startY, y));
        }

        @Override
        void draw(Canvas canvas) {
            canvas.drawRect(rect, paint);
        }

        @Override
        boolean isEmpty() {
            // Less than one image pixel in either direction counts as empty.
            return rect.width() < 1 || rect.height() < 1;
        }
    }

    private static class TextMark extends Mark {
        final float x;
        final float y;
        /**
         * Starts empty and is filled later through updateText.
         */
        String text = "";

        TextMark(Paint paint, float x, float y) {
            super(paint);
            this.x = x;
            this.y = y;
        }

        @Override
        void draw(Canvas canvas) {
            canvas.drawText(text, x, y, paint);
        }

        @Override
        boolean isEmpty() {
            return TextUtils.isEmpty(text);
        }
    }

    private final List<Mark> marks = new ArrayList<>();
    private final Matrix zoomMatrix = new Matrix();
    private final float density;
    private final float scaledDensity;
    private final int touchSlop;
    /**
     * One colour for every mark.
     */
    private final int markColor = Color.parseColor("#FF3B30");

    private int interactionMode = INTERACTION_MOVE;
    private int penMode = PEN_FREE;
    /**
     * When false, taps in text mode create no new text.
     */
    private boolean textExpectTouch = true;
    private OnKeyboardListener keyboardListener;
    /**
     * The text mark that updateText edits; it is already in marks.
     */
    private TextMark currentText;
    /**
     * The stroke or rectangle under the finger. It is not in marks until finishMark adds it, so
     * onDraw draws it separately.
     */
    private Mark drawing;
    /**
     * Counter advanced by each setImageUri call, so a download that finishes after a newer load
     * has started is discarded.
     */
    private int loadGeneration;

    private boolean multiTouch;
    /**
     * Set once the finger moves past the touch slop from the down point. A rectangle needs it set;
     * a text needs it unset.
     */
    private boolean moved;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    /**
     * Finger spacing at the last pinch step. While it is 0, the next step pans but does not zoom.
     */
    private float lastDistance;
    private float lastMidX;
    private float lastMidY;

    public PinchZoomCanvasView(Context context) {
        this(context, null);
    }

    public PinchZoomCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnKeyBoardListener(OnKeyboardListener listener) {
        this.keyboardListener = listener;
    }

    /** 1 is move (pan and zoom); 0 is drawing with the current pen. */
    public void setInteractionMode(int mode) {
        interactionMode = mode;
        // Dropping the mark in progress means a mode change mid-gesture commits nothing.
        drawing = null;
    }

    /** 4 pen, 5 rectangle, 6 text; switches to drawing. */
    public void setPenMode(int mode) {
        penMode = mode;
        interactionMode = INTERACTION_DRAW;
        drawing = null;
    }

    /**
     * Whether a tap in text mode starts a new text. Turning it back on ends the current text
     * (an empty one is dropped).
     */
    public void setTextExpectTouch(boolean expect) {
        textExpectTouch = expect;
        if (expect && currentText != null) {
            if (currentText.isEmpty()) {
                // An empty text is removed, so it does not stay in marks for undo to remove.
                marks.remove(currentText);
            }
            currentText = null;
            invalidate();
        }
    }

    /** Sets the text of the text being typed. */
    public void updateText(String text) {
        if (currentText != null) {
            currentText.text = text == null ? "" : text;
            invalidate();
        }
    }

    /** Whether any mark has been made. */
    public boolean isModified() {
        for (Mark mark : marks) {
            if (!mark.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** Removes the last mark. */
    public void undo() {
        if (!marks.isEmpty()) {
            Mark removed = marks.remove(marks.size() - 1);
            // Forgetting the removed text stops updateText from editing a mark that is no longer
            // shown.
            if (removed == currentText) {
                currentText = null;
            }
            invalidate();
        }
    }

    /** Removes every mark and the zoom. */
    public void reset() {
        marks.clear();
        currentText = null;
        drawing = null;
        zoomMatrix.reset();
        invalidate();
    }

    /**
     * Loads the image from a file path, a file:// uri or an http(s) url (in the background);
     * large images are scaled down to at most 2048 pixels a side.
     */
    public void setImageUri(final String uri) {
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        // A local load also advances the generation, so any download still pending is then
        // ignored.
        final int generation = ++loadGeneration;
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The download runs on the new thread, and the result is posted back so
                    // setImageBitmap runs on the UI thread.
                    final Bitmap bitmap = download(uri);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap != null && generation == loadGeneration) {
                                setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            }).start();
        } else {
            String path = uri.startsWith("file://") ? Uri.parse(uri).getPath() : uri;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions, so the sample size can be chosen before
            // any pixels are allocated.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap != null) {
                setImageBitmap(bitmap);
            }
        }
    }

    private static int sampleSize(int width, int height) {
        int sample = 1;
        // The sample doubles until both sides fit. Example: 5000 by 3000 tries 1 and 2 (2500 is
        // still too wide), then stops at 4, decoding about 1250 by 750.
        while (width / sample > MAX_IMAGE_SIDE || height / sample > MAX_IMAGE_SIDE) {
            sample *= 2;
        }
        return sample;
    }

    private static Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // The whole body is held in memory, because it is decoded twice from the same bytes.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            byte[] data = out.toByteArray();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (IOException e) {
            // A network or read failure gives null, which the caller skips. Bytes that do not
            // decode as an image also give null.
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Called by ImageView's constructor before this class's fields exist.
        if (marks != null) {
            // Marks and zoom are cleared because the marks are in the old image's coordinates.
            clearForNewImage();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        clearForNewImage();
    }

    private void clearForNewImage() {
        marks.clear();
        currentText = null;
        drawing = null;
        zoomMatrix.reset();
        invalidate();
    }

    /** The image with every mark, at the image's own size, on white. */
    public Bitmap getCanvasBitmap() {
        Drawable drawable = getDrawable();
        int[] size = imageSize();
        // The output is the size imageSize reports, which is the coordinate system the marks use,
        // so each mark lands where it was drawn on screen.
        Bitmap result = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            canvas.drawBitmap(((BitmapDrawable) drawable).getBitmap(), 0, 0, null);
        } else if (drawable != null) {
            // The bounds are borrowed for the off-screen draw and then restored, because on-screen
            // drawing and imageToView both read them.
            Rect old = new Rect(drawable.getBounds());
            drawable.setBounds(0, 0, size[0], size[1]);
            drawable.draw(canvas);
            drawable.setBounds(old);
        }
        for (Mark mark : marks) {
            mark.draw(canvas);
        }
        return result;
    }

    /** Width and height of the image coordinate system: the bitmap's pixels where there is one. */
    private int[] imageSize() {
        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            return new int[]{bitmap.getWidth(), bitmap.getHeight()};
        }
        if (drawable != null && !drawable.getBounds().isEmpty()) {
            return new int[]{drawable.getBounds().width(), drawable.getBounds().height()};
        }
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            return new int[]{drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()};
        }
        // With no usable drawable, the view size is used, at least 1 by 1 so that createBitmap
        // accepts it.
        return new int[]{Math.max(1, getWidth()), Math.max(1, getHeight())};
    }

    /** Maps image coordinates to view coordinates, zoom included. */
    private Matrix imageToView() {
        Matrix matrix = new Matrix();
        Drawable drawable = getDrawable();
        if (drawable != null) {
            int[] size = imageSize();
            Rect bounds = drawable.getBounds();
            if (!bounds.isEmpty()) {
                // Scales image pixels to the drawable's bounds. For example, a bitmap 2000 pixels
                // wide with bounds 1000 wide gives 0.5.
                matrix.setScale(bounds.width() / (float) size[0], bounds.height() / (float) size[1]);
                matrix.postTranslate(bounds.left, bounds.top);
            }
            // Next come the image matrix, the padding and the zoom, matching the order of the
            // canvas transforms in onDraw and in ImageView's own drawing.
            matrix.postConcat(getImageMatrix());
            matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        }
        matrix.postConcat(zoomMatrix);
        return matrix;
    }

    private float[] toImage(float x, float y) {
        Matrix inverse = new Matrix();
        // The inverse maps a touch in view pixels back to image pixels.
        imageToView().invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point;
    }

    /** Pixels of the image per pixel of the screen, for sizes given on screen. */
    private float screenToImageScale() {
        // mapRadius(1) gives the on-screen size of one image pixel, and its reciprocal converts
        // screen sizes into image pixels. Example: an image shown at half size gives 0.5, so a 3dp
        // stroke is stored 6dp wide in image pixels and still shows as 3dp.
        float scale = imageToView().mapRadius(1f);
        return scale > 0 ? 1f / scale : 1f;
    }

    private Paint strokePaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(markColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(3 * density * screenToImageScale());
        return paint;
    }

    private Paint textPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(markColor);
        paint.setStyle(Paint.Style.FILL);
        // Text is stored so it shows at 18sp at the zoom in effect when it is placed.
        paint.setTextSize(18 * scaledDensity * screenToImageScale());
        return paint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Only the image is drawn under the zoom here; the marks get the zoom through imageToView
        // below.
        canvas.concat(zoomMatrix);
        super.onDraw(canvas);
        canvas.restore();

        canvas.save();
        canvas.concat(imageToView());
        for (Mark mark : marks) {
            mark.draw(canvas);
        }
        // The unfinished mark is drawn on top of the committed ones.
        if (drawing != null) {
            drawing.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ViewParent parent = getParent();
                if (parent != null) {
                    // Stops a scrolling parent from taking over the gesture once the finger moves.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                downX = x;
                downY = y;
                lastX = x;
                lastY = y;
                moved = false;
                multiTouch = false;
                if (interactionMode == INTERACTION_DRAW) {
                    startMark(x, y);
                }
                // Returning true for the down makes this view receive the rest of the gesture.
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    multiTouch = true;
                    // A second finger discards any mark being drawn and switches the rest of the
                    // gesture to pinching.
                    drawing = null;
                    lastDistance = distance(event);
                    lastMidX = (event.getX(0) + event.getX(1)) / 2;
                    lastMidY = (event.getY(0) + event.getY(1)) / 2;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // After a second finger has come down, a single remaining finger does nothing
                // until every finger lifts.
                if (multiTouch && event.getPointerCount() >= 2) {
                    float distance = distance(event);
                    float midX = (event.getX(0) + event.getX(1)) / 2;
                    float midY = (event.getY(0) + event.getY(1)) / 2;
                    if (lastDistance > 0 && distance > 0) {
                        zoomBy(distance / lastDistance, midX, midY);
                    }
                    // The midpoint's movement pans, so zoom and pan combine in one step.
                    zoomMatrix.postTranslate(midX - lastMidX, midY - lastMidY);
                    clampZoom();
                    lastDistance = distance;
                    lastMidX = midX;
                    lastMidY = midY;
                    invalidate();
                } else if (!multiTouch) {
                    if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
                        moved = true;
                    }
                    if (interactionMode == INTERACTION_MOVE) {
                        // Pans by the finger's movement since the last event, then clamps.
                        zoomMatrix.postTranslate(x - lastX, y - lastY);
                        clampZoom();
                        invalidate();
                    } else {
                        continueMark(x, y);
                    }
                    lastX = x;
                    lastY = y;
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // Zeroing the distance skips zooming on the next move, so switching to a different
                // pair of fingers does not read as a pinch.
                lastDistance = 0;
                if (event.getPointerCount() > 2) {
                    int up = event.getActionIndex();
                    int first = up == 0 ? 1 : 0;
                    // These are the pointers that will hold indexes 0 and 1 once the lifted one is
                    // removed. Lifting index 0 leaves 1 and 2, index 1 leaves 0 and 2, and index 2
                    // or higher leaves 0 and 1.
                    int second = up <= 1 ? 2 : 1;
                    lastMidX = (event.getX(first) + event.getX(second)) / 2;
                    lastMidY = (event.getY(first) + event.getY(second)) / 2;
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A gesture that had two fingers never commits a mark.
                if (!multiTouch && interactionMode == INTERACTION_DRAW) {
                    finishMark(x, y);
                }
                drawing = null;
                multiTouch = false;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                drawing = null;
                multiTouch = false;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private static float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private float currentZoom() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        // The zoom has no rotation or skew, so the x scale is the zoom factor.
        return values[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float zoom = currentZoom();
        // Clamping the target and applying only the ratio keeps the zoom between 1 and 5. Example:
        // at 4, a factor of 1.5 aims at 6, is clamped to 5, and applies 1.25 about the focus.
        float target = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
        float applied = target / zoom;
        zoomMatrix.postScale(applied, applied, focusX, focusY);
    }

    /** Keeps the zoomed view covering the whole view: no zooming out past 1, no panning off. */
    private void clampZoom() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        float zoom = values[Matrix.MSCALE_X];
        // The content may shift left by at most the extra width it gains. At width 1000 and zoom
        // 2, the x translation stays between -1000 and 0, so the zoomed content always covers the
        // view.
        float minX = getWidth() - getWidth() * zoom;
        float minY = getHeight() - getHeight() * zoom;
        float tx = Math.max(minX, Math.min(0, values[Matrix.MTRANS_X]));
        float ty = Math.max(minY, Math.min(0, values[Matrix.MTRANS_Y]));
        // Applying only the difference leaves the scale untouched.
        zoomMatrix.postTranslate(tx - values[Matrix.MTRANS_X], ty - values[Matrix.MTRANS_Y]);
    }

    private void startMark(float x, float y) {
        float[] point = toImage(x, y);
        // Text mode creates no drawing here; a text is placed in finishMark instead.
        if (penMode == PEN_FREE) {
            drawing = new StrokeMark(strokePaint(), point[0], point[1]);
        } else if (penMode == PEN_RECTANGLE) {
            drawing = new RectMark(strokePaint(), point[0], point[1]);
        }
        invalidate();
    }

    private void continueMark(float x, float y) {
        float[] point = toImage(x, y);
        if (drawing instanceof StrokeMark) {
            ((StrokeMark) drawing).lineTo(point[0], point[1]);
        } else if (drawing instanceof RectMark) {
            ((RectMark) drawing).moveTo(point[0], point[1]);
        }
        invalidate();
    }

    private void finishMark(float x, float y) {
        float[] point = toImage(x, y);
        if (drawing instanceof StrokeMark) {
            StrokeMark stroke = (StrokeMark) drawing;
            // A tap leaves a dot.
            stroke.path.lineTo(point[0] + 0.1f, point[1] + 0.1f);
            // A stroke is committed whatever its length.
            marks.add(stroke);
        } else if (drawing instanceof RectMark) {
            RectMark rect = (RectMark) drawing;
            rect.moveTo(point[0], point[1]);
            // A rectangle is kept only if the finger passed the slop and the rectangle spans at
            // least one image pixel each way.
            if (moved && !rect.isEmpty()) {
                marks.add(rect);
            }
        } else if (penMode == PEN_TEXT && !moved && textExpectTouch) {
            // A tap without movement in text mode adds an empty text mark at the image point and
            // hands the view point to the listener; updateText then fills the mark in.
            currentText = new TextMark(textPaint(), point[0], point[1]);
            marks.add(currentText);
            if (keyboardListener != null) {
                keyboardListener.onTextInputRequested(x, y);
            }
        }
        drawing = null;
    }
}
