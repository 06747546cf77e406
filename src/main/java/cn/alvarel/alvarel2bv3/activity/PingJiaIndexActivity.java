/*
 * Shows a web page in a ProgressWebView. The relative path from the "pingjia_url" extra is
 * appended to a fixed base URL and loaded with school code and token headers, and the page title
 * is mirrored into the title bar. Back steps through the web history before leaving the activity.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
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

@EActivity(R.layout.activity_pingjia_main)
public class PingJiaIndexActivity extends BaseActivity {
    @ViewById(R.id.pingjia_webview)
    ProgressWebView webView;

    private Map<String, String> headers = new HashMap<String, String>();
    private String itemName;
    private String pingjiaUrl;

    @AfterViews
    void initWebView() {
        Intent intent = getIntent();
        itemName = intent.getStringExtra("item_name");
        pingjiaUrl = intent.getStringExtra("pingjia_url");

        // With an empty or missing path nothing is loaded and no title listener is set, so the
        // page stays blank.
        if (!TextUtils.isEmpty(pingjiaUrl)) {
            Logger.log("pingjia url = http://b.example/" + pingjiaUrl);
            // Both header values are read from Utils at load time, so they reflect what is stored
            // when this activity's views are bound.
            headers.put("k12code", Utils.getUserInfo(this).getSchool_code());
            headers.put("k12token", Utils.getRelation(this).getSchool_token());
            webView.loadUrl("http://b.example/" + pingjiaUrl, headers);

            webView.setOnWebViewTitleListener(new ProgressWebView.OnWebViewTitleListener() {
                @Override
                public void onReceivedTitle(String title) {
                    getTitleView().setText(title);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first; the activity closes only when there is no earlier
        // page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
