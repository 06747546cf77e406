package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

/**
 * The jiecao standard video player with a close action: while a close listener is set, the back
 * arrow also shows in the normal (in-layout) screen, and tapping it there calls closed() instead of
 * leaving full screen. Used where a lesson video is shown in place of the resource list.
 */
public class CloseableVideoPlayer extends JCVideoPlayerStandard {

    public interface OnCloseListener {
        void closed();
    }

    private OnCloseListener closeListener;

    public CloseableVideoPlayer(Context context) {
        super(context);
    }

    public CloseableVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCloseListener(OnCloseListener closeListener) {
        this.closeListener = closeListener;
        updateCloseButton();
    }

    @Override
    public void setUp(String url, int screen, Object... objects) {
        super.setUp(url, screen, objects);
        updateCloseButton();
    }

    @Override
    public void onClick(View v) {
        if (v == backButton && closeListener != null && isNormalScreen()) {
            closeListener.closed();
            return;
        }
        super.onClick(v);
    }

    private boolean isNormalScreen() {
        return currentScreen == SCREEN_LAYOUT_NORMAL || currentScreen == SCREEN_LAYOUT_LIST;
    }

    private void updateCloseButton() {
        if (backButton != null && isNormalScreen()) {
            backButton.setVisibility(closeListener != null ? View.VISIBLE : View.GONE);
        }
    }
}
