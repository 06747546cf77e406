package cn.alvarel.alvarel2bv3;

import android.os.Bundle;

import cn.alvarel.alvarel2bv3.fragment.BaseIndexFragment;
import cn.alvarel.alvarel2bv3.service.WebSocketService;

/**
 * Base of the message pages: from onCreate to onDestroy the page receives the IM socket's frames
 * (JSON strings) in onSocketMessage, on the main thread. It is a BaseIndexFragment because
 * ImIndexFragment is one of IndexActivity's tabs.
 */
public class BaseCommuncationFragment extends BaseIndexFragment {

    private final WebSocketService.SocketListener socketListener = new WebSocketService.SocketListener() {
        @Override
        public void onSocketMessage(String frame) {
            BaseCommuncationFragment.this.onSocketMessage(frame);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebSocketService.addListener(socketListener);
    }

    @Override
    public void onDestroy() {
        WebSocketService.removeListener(socketListener);
        super.onDestroy();
    }

    /** A frame from the IM server, e.g. {"cmd":"fromMsg",...} or {"cmd":"sendStatus",...}. */
    protected void onSocketMessage(String message) {
    }
}
