/*
 * Exam-centre screen that loads a web page into a ProgressWebView, with a filter button in the top
 * bar and a close button. After views are bound, initViews shows the close button and reads the
 * "url" extra into a full address. It then sets up the top bar and loads the page, with callbacks
 * that copy the page title into the header and react to scheme URLs from the page. The back key
 * and onBackPressed both step back through the page history before closing. onDestroy releases the
 * web view.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.utils.Logger;
import cn.alvarel.alvarel2bv3.utils.ProgressWebView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 考试中心
 */

@EActivity(R.layout.activity_webview)
public class KaoshiActivity extends BaseActivity {

    @ViewById(R.id.webview)
    ProgressWebView webView;

    @ViewById(R.id.topbar_center_title)
    TextView titleView;

    @ViewById(R.id.webview_close_btn)
    TextView closeButton;

    @ViewById(R.id.topbar_view)
    TextView topBarView;

    /**
     * Full page address. It stays null when the extra is missing or empty, and then setupWebView
     * loads nothing and sets no listeners.
     */
    private String url;

    @AfterViews
    void initViews() {
        closeButton.setClickable(true);
        closeButton.setVisibility(View.VISIBLE);
        readUrlExtra();
        setupTopBar();
        setupWebView();
    }

    private void setupTopBar() {
        // The topbar_view text is hidden while the menu view shows the filter icon text, so clicks
        // reach menuClick.
        getMenuView().setVisibility(View.VISIBLE);
        topBarView.setVisibility(View.INVISIBLE);
        getMenuView().setClickable(true);
        setMenuText(getString(R.string.icon_filter));
    }

    @Override
    public void menuClick(View view) {
        // Lets the loaded page open its filter
        webView.loadUrl("javascript:exam_filter_url()");
    }

    @Click(R.id.webview_close_btn)
    void onCloseClicked(View view) {
        // Only the close button is bound to this handler, so the switch always ends in finish.
        switch (view.getId()) {
            case R.id.webview_close_btn:
                finish();
                break;
        }
    }

    private void readUrlExtra() {
        String link = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(link)) {
            // The extra is treated as a path appended to a fixed base address, not as a complete
            // URL.
            url = "http://b.exam-portal.example/" + link;
        }
        Logger.log("KaoshiActivity url = " + url);
    }


    private void setupWebView() {
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
            webView.setOnWebViewTitleListener(new ProgressWebView.OnWebViewTitleListener() {
                @Override
                public void onReceivedTitle(String title) {
                    titleView.setText(title);
                }
            });
            webView.setOnWebViewGetSchemeListener(new ProgressWebView.OnWebViewGetSchemeListener() {
                @Override
                public void onGetScheme(String url) {
                    Logger.log("scheme url = " + url);
                    // A scheme URL from the page that contains "cancel_filter" is handled like a
                    // back press. It steps back one page if there is history, otherwise it closes
                    // the screen.
                    if (!TextUtils.isEmpty(url) && url.contains("cancel_filter")) {
                        onBackPressed();
                    }
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean ret;

        // The back key is consumed only when the web view has history; otherwise the parent's key
        // handling applies, which may close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    @Override
    public void onBackPressed() {
        // Shared with the scheme callback, so a cancelled filter returns to the previous page
        // rather than always leaving.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed before the parent's onDestroy runs.
        webView.destroy();
        super.onDestroy();
    }
}
