/*
 * Shows an activity feedback page in a web view, reusing the detail layout, and titles the screen
 * with the page's own title. The address comes only from a k12tob deep link.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.text.TextUtils;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.utils.ProgressWebView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Description : 活动的反馈
 */
@EActivity(R.layout.activity_huodong_detail)
public class HuodongFeedbackAcitivty extends BaseActivity {

    private String url;
    @ViewById(R.id.huodong_detail_webview)
    ProgressWebView webView;

    @ViewById(R.id.topbar_center_title)
    TextView titleView;

    @AfterViews
    void initViews() {

        String scheme = getIntent().getScheme();
        String dataString = getIntent().getDataString();
        // Only a non-empty k12tob link yields an address, its query part, which is loaded with no
        // extra headers; otherwise the view stays blank.
        if (!TextUtils.isEmpty(scheme) && !TextUtils.isEmpty(dataString)) {
            if (scheme.equals("k12tob")) {
                url = getIntent().getData().getQuery();
            }
        }

        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }

        webView.setOnWebViewTitleListener(new ProgressWebView.OnWebViewTitleListener() {
            @Override
            public void onReceivedTitle(String titleStr) {
                titleView.setText(titleStr);
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Back closes the screen directly rather than stepping back through web history.
        super.onBackPressed();
    }
}
