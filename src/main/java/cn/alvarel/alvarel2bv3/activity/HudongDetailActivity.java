/*
 * Shows an activity page in a web view and titles the screen with whatever title the page reports.
 * initViews works out the address from a url extra or a k12tob deep link, adds two school headers
 * for addresses under the app's own host, and calls loadPage to load it. The back key steps back
 * through the web history before it closes the screen.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.text.TextUtils;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.utils.Logger;
import cn.alvarel.alvarel2bv3.utils.ProgressWebView;
import cn.alvarel.alvarel2bv3.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Description : 活动详情界面
 */
@EActivity(R.layout.activity_huodong_detail)
public class HudongDetailActivity extends BaseActivity{

    @ViewById(R.id.topbar_center_title)
    TextView titleView;

    @ViewById(R.id.huodong_detail_webview)
    ProgressWebView webView;

    private String url;

    private Map<String, String> headers = new HashMap<>();


    @AfterViews
    void initViews() {

        String scheme = getIntent().getScheme();
        String tokenUrl = getIntent().getStringExtra("url");
        // A url extra wins and is appended to the fixed host prefix. Without one, only a k12tob
        // deep link supplies an address, taken as the query part of its data. With neither, url
        // stays null and nothing loads.
        if (TextUtils.isEmpty(tokenUrl)){
            if (null != scheme && scheme.equals("k12tob")){
                url = getIntent().getData().getQuery();
            }
        }else {
            url = "http://app.school.example/" + tokenUrl;
        }
        Logger.log("detail url = " + url);
        // The page learns the school and the teacher from these, as HuodongIndexActivity sends them.
        if (url != null && url.startsWith("http://app.school.example/")) {
            headers.put("k12code", Utils.getUserInfo(this).getSchool_code());
            headers.put("k12token", Utils.getRelation(this).getSchool_token());
        }
        loadPage();
    }


    void loadPage(){
        // The title listener is set even when no page was loaded.
        if (!TextUtils.isEmpty(url)){
            webView.loadUrl(url, headers);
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
        if (webView.canGoBack()){
            webView.goBack();
        }else {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
