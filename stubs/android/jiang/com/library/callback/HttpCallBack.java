// Stand-in for the outside HTTP library android.jiang.com.library (not published anywhere we can
// reach), written from the app's calls.
package android.jiang.com.library.callback;

import android.jiang.com.library.ws_ret;

import okhttp3.Response;

/**
 * Callback of a request. Z is the type the response body is parsed into; it is read from the
 * generic superclass of the (anonymous) subclass. onFinishResponse runs on the network thread with
 * the raw response; the others run on the main thread in the order onBefore, then one of
 * onSuccess / onFail / onNoData, then onAfter.
 */
public abstract class HttpCallBack<Z> {

    public void onBefore() {
    }

    public void onAfter() {
    }

    public void onFinishResponse(Response response) {
    }

    public abstract void onFail(ws_ret error);

    public abstract void onSuccess(Z z);

    public void onNoData(ws_ret ret) {
    }

    /**
     * Download progress in percent, 0..100.
     */
    public void onProgress(long total) {
    }
}
