package cn.alvarel.alvarel2bv3.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * A WebView with JavaScript on and a thin loading bar along its top edge. It reports the page
 * title to an OnWebViewTitleListener, keeps http and https links inside the view, and hands any
 * other scheme (the pages' app links, such as one containing "cancel_filter") to an
 * OnWebViewGetSchemeListener instead of loading it; without a listener such a link opens the screen
 * registered for it.
 */
public class ProgressWebView extends WebView {

    public interface OnWebViewTitleListener {
        void onReceivedTitle(String title);
    }

    public interface OnWebViewGetSchemeListener {
        void onGetScheme(String url);
    }

    private ProgressBar progressBar;
    private OnWebViewTitleListener titleListener;
    private OnWebViewGetSchemeListener schemeListener;

    public ProgressWebView(Context context) {
        super(context);
        init(context);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProgressWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        int height = (int) (3 * context.getResources().getDisplayMetrics().density + 0.5f);
        progressBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height, 0, 0));
        progressBar.setVisibility(View.GONE);
        addView(progressBar);

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    return false;
                }
                if (schemeListener != null) {
                    schemeListener.onGetScheme(url);
                } else if (url != null) {
                    // Without a listener the app link opens the screen registered for it (the
                    // k12tob deep links), as a WebView without a client would.
                    try {
                        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        Logger.log("no screen for " + url);
                    }
                }
                return true;
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (titleListener != null) {
                    titleListener.onReceivedTitle(title);
                }
            }
        });
    }

    public void setOnWebViewTitleListener(OnWebViewTitleListener listener) {
        this.titleListener = listener;
    }

    public void setOnWebViewGetSchemeListener(OnWebViewGetSchemeListener listener) {
        this.schemeListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The bar is a child of the scrolling view, so it is moved to stay at the visible top.
        LayoutParams params = (LayoutParams) progressBar.getLayoutParams();
        params.x = l;
        params.y = t;
        progressBar.setLayoutParams(params);
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
