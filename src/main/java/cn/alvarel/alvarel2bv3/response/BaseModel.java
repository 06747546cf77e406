/*
 * Generic envelope that replies are parsed into, with T as the payload type, such as one of the
 * list models in this package.
 */
package cn.alvarel.alvarel2bv3.response;

/** The server's reply envelope {"status":200,"msg":"...","data":<T>}. */
public class BaseModel<T> {

    /**
     * Holds the status code as sent, and 0 until it is set.
     */
    private int status;
    private String msg;
    private T data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Prints data through data's own toString. The models in this package don't override it,
        // so they print as a class name and hash.
        return "BaseModel{" +
                "status=" + status +
                ", msg=" + msg +
                ", data=" + data +
                "}";
    }
}
