package cn.alvarel.alvarel2bv3.utils;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

/**
 * Picks how an image is fitted into the view that shows it.
 */
public class ImageScaleUtils {

    /**
     * A long page (taller in proportion than the view) is fitted to the top, so the beginning of
     * the answer is in sight; any other image is fitted in the centre. The image's size comes
     * from the local file for a file path or file:// URI, or from the w and h query parameters of
     * an image URL; when the size or the view's size is not known yet, the centre fit is used.
     */
    public static ImageView.ScaleType getScaleType(View view, String path) {
        int[] size = getImageSize(path);
        int viewWidth = view == null ? 0 : view.getWidth();
        int viewHeight = view == null ? 0 : view.getHeight();
        if (size == null || size[0] <= 0 || size[1] <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return ImageView.ScaleType.FIT_CENTER;
        }
        // Compare height/width ratios without division: image h/w > view h/w.
        if ((long) size[1] * viewWidth > (long) viewHeight * size[0]) {
            return ImageView.ScaleType.FIT_START;
        }
        return ImageView.ScaleType.FIT_CENTER;
    }

    /**
     * {width, height} of the image, or null when it cannot be told without downloading it.
     */
    private static int[] getImageSize(String path) {
        if (path == null || path.length() == 0) {
            return null;
        }
        String localPath = null;
        if (path.startsWith("file://")) {
            localPath = Uri.parse(path).getPath();
        } else if (path.startsWith("/")) {
            localPath = path;
        }
        if (localPath != null) {
            if (!new File(localPath).exists()) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(localPath, options);
            return new int[]{options.outWidth, options.outHeight};
        }
        try {
            Uri uri = Uri.parse(path);
            String w = uri.getQueryParameter("w");
            String h = uri.getQueryParameter("h");
            if (w != null && h != null) {
                return new int[]{Integer.parseInt(w), Integer.parseInt(h)};
            }
        } catch (Exception e) {
            // Not a hierarchical URI or not numbers: size unknown.
        }
        return null;
    }
}
