package cn.alvarel.alvarel2bv3;

import android.os.Bundle;
import android.view.View;

import cn.alvarel.alvarel2bv3.service.WebSocketService;

/**
 * Base of the chat screens: from onCreate to onDestroy the screen receives the IM socket's frames
 * (JSON strings) in onSocketMessage, on the main thread, and sends its frames through socketHelper.
 * The result of a sent chat message comes back as EventMessage 700001 {msg_id, is_success}.
 */
public class BaseCommuncationActivity extends BaseActivity {

    /** The sender of frames (WebSocketService's); queues them while the socket is not open. */
    protected final WebSocketService.Sender socketHelper = WebSocketService.getSender();

    private boolean showMenu;
    private boolean contentSet;

    private final WebSocketService.SocketListener socketListener = new WebSocketService.SocketListener() {
        @Override
        public void onSocketMessage(String frame) {
            BaseCommuncationActivity.this.onSocketMessage(frame);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebSocketService.addListener(socketListener);
    }

    @Override
    protected void onDestroy() {
        WebSocketService.removeListener(socketListener);
        super.onDestroy();
    }

    /** A frame from the IM server, e.g. {"cmd":"fromMsg",...} or {"cmd":"sendStatus",...}. */
    protected void onSocketMessage(String message) {
    }

    /**
     * Whether the top bar's menu view shows; may be called before the content is set, and holds
     * for the content set afterwards.
     */
    public void initTitleBar(boolean showMenu) {
        this.showMenu = showMenu;
        if (contentSet) {
            applyTitleBar();
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        contentSet = true;
        applyTitleBar();
    }

    private void applyTitleBar() {
        View menu = findViewById(R.id.topbar_right_icon);
        if (menu != null) {
            menu.setVisibility(showMenu ? View.VISIBLE : View.INVISIBLE);
            menu.setClickable(showMenu);
        }
    }
}
