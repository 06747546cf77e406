package cn.alvarel.alvarel2bv3.activity;

import android.text.TextUtils;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.utils.Logger;
import cn.alvarel.alvarel2bv3.utils.ProgressWebView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * A web page viewer: shows the "url" extra (document previews, attachments, links) under the
 * "title" extra, or under the page's own title when no title is given.
 */
@EActivity(R.layout.activity_web_view)
public class WebViewActivity extends BaseActivity {

    @ViewById(R.id.web_view)
    ProgressWebView webView;

    @AfterViews
    void initViews() {
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        Logger.log("WebViewActivity url = " + url);
        if (!TextUtils.isEmpty(title)) {
            setTitleText(title);
        } else {
            webView.setOnWebViewTitleListener(new ProgressWebView.OnWebViewTitleListener() {
                @Override
                public void onReceivedTitle(String pageTitle) {
                    setTitleText(pageTitle);
                }
            });
        }
        if (TextUtils.isEmpty(url)) {
            showMessage(webView, "链接地址为空");
            return;
        }
        webView.loadUrl(url);
    }

    /** Back steps through the page's history first. */
    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
