/*
 * Sets the title, defaulting to 微课, then finds the player and, when a url is given, resolves it
 * and starts playback by clicking the player's start button. Playback is released on pause, and
 * the back key goes to the player first.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.text.TextUtils;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.utils.Utils;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

/**
 * 微课播放: plays a question's micro-lecture (its weike address, extra "url"; a stored key is
 * taken relative to the file server) under the title of extra "title".
 */
@EActivity(R.layout.activity_wei_ke_play)
public class WeiKePlayActivity extends BaseActivity {

    JCVideoPlayerStandard videoPlayer;

    @AfterViews
    void initViews() {
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        setTitleText(TextUtils.isEmpty(title) ? "微课" : title);

        videoPlayer = (JCVideoPlayerStandard) findViewById(R.id.wei_ke_play_video);
        if (TextUtils.isEmpty(url)) {
            showMessage(videoPlayer, "暂无微课");
            return;
        }
        // Anything not starting with "http", such as a relative path, is prefixed with
        // Utils.getDefaultBaseUrl(this); https addresses also pass through unchanged.
        if (!url.startsWith("http")) {
            url = Utils.getDefaultBaseUrl(this) + url;
        }
        videoPlayer.setUp(url, JCVideoPlayer.SCREEN_LAYOUT_NORMAL, TextUtils.isEmpty(title) ? "" : title);
        // Simulates the user's tap so that playback starts as soon as the screen opens.
        videoPlayer.startButton.performClick();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Called after super.onPause, so playback stops whenever the screen leaves the foreground.
        JCVideoPlayer.releaseAllVideos();
    }

    /**
     * Back first leaves full screen.
     */
    @Override
    public void onBackPressed() {
        // When backPress reports that it handled the key, the activity stays open.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }
}
