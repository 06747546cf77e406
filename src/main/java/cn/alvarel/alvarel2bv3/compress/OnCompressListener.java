package cn.alvarel.alvarel2bv3.compress;

import java.io.File;

/**
 * Hears one ImageCompressor run: onStart before the work, then onSuccess with the compressed
 * file or onError with the reason. All three arrive on the main thread.
 */
public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
