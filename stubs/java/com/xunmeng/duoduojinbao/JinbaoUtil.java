// Stand-in for the PDD Jinbao SDK (not served here): a JavaScript interface on the WebView through which
// the page's jumpUrl(url, extraInfo) reaches the app's callback.
package com.xunmeng.duoduojinbao;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class JinbaoUtil {
    public static final String JS_NAME = "jinbao";

    public interface IJSCallback {
        boolean jumpUrl(String url, String extraInfo);
    }

    public static void initWebView(WebView webView, final IJSCallback callback) {
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public boolean jumpUrl(String url, String extraInfo) {
                return callback.jumpUrl(url, extraInfo);
            }
        }, JS_NAME);
    }
}
