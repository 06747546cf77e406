package cn.alvarel.alvarel2bv3.utils;

import android.view.View;
import android.widget.Toast;

/**
 * Short messages for the user, shown as a toast in the window of the view the caller passes.
 */
public class ToastUtils {

    private static Toast toast;

    /**
     * Shows msg for a short time. A message still on screen is replaced, so quick taps do not
     * queue up a row of toasts. A null view or an empty message shows nothing.
     */
    public static void show(View view, String msg) {
        if (view == null || msg == null || msg.length() == 0) {
            return;
        }
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(view.getContext().getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }
}
