/*
 * Adapts HttpCallBack so that a subclass only has to supply onSuccess and onFail; onBefore,
 * onAfter, onFinishResponse and onNoData get empty bodies that ignore their calls.
 */
package cn.alvarel.alvarel2bv3.response;

import android.jiang.com.library.callback.HttpCallBack;
import android.jiang.com.library.ws_ret;

import okhttp3.Response;

public abstract class NormalCallBack<Z> extends HttpCallBack<Z> {
    @Override
    public void onBefore() {

    }

    @Override
    public void onAfter() {

    }

    @Override
    public void onFinishResponse(Response response) {

    }

    @Override
    public abstract void onFail(ws_ret error);

    @Override
    public abstract void onSuccess(Z z);

    @Override
    public void onNoData(ws_ret ret) {

    }


}
