// Stand-in for the outside HTTP library android.jiang.com.library (not published anywhere we can
// reach), written from the app's calls.
package android.jiang.com.library.callback;

/**
 * Callback of a download: onProgress gets the percent (0..100), onSuccess the absolute path of the
 * saved file (a String).
 */
public abstract class DownLoadCallBack<T> extends HttpCallBack<T> {

    @Override
    public abstract void onProgress(long total);
}
