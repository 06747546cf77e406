// Stand-in for the outside HTTP library android.jiang.com.library (not published anywhere we can
// reach), written from the app's calls.
package android.jiang.com.library;

import com.google.gson.annotations.SerializedName;

/**
 * The server's envelope {"status":..,"msg":..,"data":..}: handed to onFail/onNoData, and to
 * onSuccess of callbacks that carry no type argument.
 */
public class ws_ret {
    @SerializedName("status")
    private int state;
    private String msg;
    private Object data;

    public ws_ret() {
    }

    public ws_ret(int state, String msg) {
        this.state = state;
        this.msg = msg;
    }

    public int getState() {
        return state;
    }

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ws_ret{state=" + state + ", msg='" + msg + "', data=" + data + "}";
    }
}
