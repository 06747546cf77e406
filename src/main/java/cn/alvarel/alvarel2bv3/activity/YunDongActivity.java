package cn.alvarel.alvarel2bv3.activity;

import android.text.TextUtils;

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
 * 运动指导 (menu 303): the sports-guide page of the school portal. The menus pass the whole page
 * address as extra "url"; it is loaded with the school's k12code/k12token headers, and the
 * page's title becomes the screen's title.
 */
@EActivity(R.layout.activity_yundong)
public class YunDongActivity extends BaseActivity {

    @ViewById(R.id.yundong_webview)
    ProgressWebView webView;

    private Map<String, String> headers = new HashMap<>();

    @AfterViews
    void initViews() {
        String url = getIntent().getStringExtra("url");
        Logger.log("YunDongActivity url = " + url);
        webView.setOnWebViewTitleListener(new ProgressWebView.OnWebViewTitleListener() {
            @Override
            public void onReceivedTitle(String title) {
                setTitleText(title);
            }
        });
        if (!TextUtils.isEmpty(url)) {
            headers.put("k12code", Utils.getUserInfo(this).getSchool_code());
            headers.put("k12token", Utils.getRelation(this).getSchool_token());
            webView.loadUrl(url, headers);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
