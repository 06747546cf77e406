package cn.alvarel.alvarel2bv3.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;

import cn.alvarel.alvarel2bv3.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks a photo before upload: ImageCompressor.with(context).load(file)
 * .setCompressListener(listener).launch(). On a background thread the image is decoded at a
 * reduced size (longest side at most MAX_SIDE pixels), turned upright from its EXIF orientation
 * and written as a JPEG of quality QUALITY into the app's cache folder "compress". The original
 * file is not changed.
 */
public class ImageCompressor {

    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 75;

    private final Context context;
    private File source;
    private OnCompressListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageCompressor(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ImageCompressor with(Context context) {
        return new ImageCompressor(context);
    }

    public ImageCompressor load(File file) {
        this.source = file;
        return this;
    }

    public ImageCompressor setCompressListener(OnCompressListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Starts the compression. Nothing happens without a listener to hear the result.
     */
    public void launch() {
        if (listener == null) {
            return;
        }
        final OnCompressListener callback = listener;
        final File input = source;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File result = compress(input);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                } catch (final Throwable e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                }
            }
        }).start();
    }

    private File compress(File input) throws IOException {
        if (input == null || !input.isFile()) {
            throw new IOException("no image file: " + input);
        }
        String path = input.getAbsolutePath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not a readable image: " + path);
        }
        // Halve the size until the longest side fits (1.0 to 0.5 of MAX_SIDE after the last step).
        int sampleSize = 1;
        int longest = Math.max(options.outWidth, options.outHeight);
        while (longest / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("decoding failed: " + path);
        }
        float degree = Utils.getExifRotation(path);
        if (degree != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (rotated != bitmap) {
                bitmap.recycle();
                bitmap = rotated;
            }
        }
        File dir = new File(context.getCacheDir(), "compress");
        // another photo of the same upload may create the folder at the same moment
        if (!dir.mkdirs() && !dir.isDirectory()) {
            bitmap.recycle();
            throw new IOException("cannot create " + dir);
        }
        File output = new File(dir, System.currentTimeMillis() + "_" + Math.abs(path.hashCode()) + ".jpg");
        FileOutputStream out = new FileOutputStream(output);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out)) {
                throw new IOException("JPEG encoding failed: " + path);
            }
            out.flush();
        } finally {
            out.close();
            bitmap.recycle();
        }
        return output;
    }
}
