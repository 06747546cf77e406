package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that shows an HTML string and, with wrap_content height, grows with its content.
 */
public class HtmlWrapWebView extends WebView {

    public HtmlWrapWebView(Context context) {
        this(context, null);
    }

    public HtmlWrapWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
    }

    public void setHtml(String html) {
        loadDataWithBaseURL(null, html == null ? "" : html, "text/html", "UTF-8", null);
    }
}
