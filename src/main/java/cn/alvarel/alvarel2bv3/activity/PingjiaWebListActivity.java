/*
 * Loads a web page whose path comes from the query part of the launching intent's data URI. The
 * load sends school code and token headers, and the page title is shown in the title bar. Back
 * walks the web history and then reloads the page it returns to.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.text.TextUtils;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.utils.ProgressWebView;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.utils.Logger;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_pingjia_list)
public class PingjiaWebListActivity extends BaseActivity {
    @ViewById(R.id.pingjia_list_webview)
    ProgressWebView webView;

    private Map<String, String> headers = new HashMap<String, String>();
    private String pageQuery;

    @AfterViews
    void initWebView() {
        String schemeStr = getIntent().getScheme();
        String schemeData = getIntent().getDataString();

        // A launch without both a scheme and a data string, such as an explicit intent with no
        // data, leaves the view empty.
        if (TextUtils.isEmpty(schemeStr) || TextUtils.isEmpty(schemeData)) {
            return;
        }

        Logger.log("PingjiaWebListActivity schemeData = " + schemeData);
        pageQuery = getIntent().getData().getQuery();
        if (pageQuery == null) {
            return;
        }
        Logger.log("PingjiaWebListActivity url = " + pageQuery);

        // The headers go with this load call, read from the stored user and relation data.
        headers.put("k12code", Utils.getUserInfo(this).getSchool_code());
        headers.put("k12token", Utils.getRelation(this).getSchool_token());
        webView.loadUrl("http://b.example/" + pageQuery, headers);

        webView.setOnWebViewTitleListener(new ProgressWebView.OnWebViewTitleListener() {
            @Override
            public void onReceivedTitle(String title) {
                getTitleView().setText(title);
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            // After goBack starts, the page is reloaded one second later, so the earlier page is
            // fetched again instead of only being shown from history.
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    webView.reload();
                }
            }, 1000);
        } else {
            super.onBackPressed();
        }
    }
}
