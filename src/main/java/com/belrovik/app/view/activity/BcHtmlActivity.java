/*
 * Web page for the authorization flow, built on WebActivity. It supplies its presenter, a default
 * chrome client and a web client that passes each page-start url to the presenter. It supplies no
 * custom view and no JS object or interface name. The presenter is started in onViewInitComplete,
 * not in onCreate.
 */
package com.belrovik.app.view.activity;

import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrovik.app.presenter.IBcHtmlPresenter;
import com.belrovik.app.presenter.impl.BcHtmlPresenter;
import com.belrovik.app.view.IBcHtmlView;

/**
 * 淘宝H5授权页：每个开始加载的URL都交给 presenter 判断注入与回调
 */
public class BcHtmlActivity extends WebActivity<IBcHtmlPresenter> implements IBcHtmlView {

    @Override
    protected IBcHtmlPresenter createPresenter() {
        return new BcHtmlPresenter(this);
    }

    @Override
    protected WebViewClient createWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // super runs first; the presenter then sees every url as its load begins, before
                // the content arrives.
                mPresenter.startInjectMonitor(url);
            }
        };
    }

    @Override
    protected WebChromeClient createWebChromeClient() {
        return new WebChromeClient();
    }

    @Override
    int getContentViewId() {
        return 0;
    }

    @Override
    void initCustomView() {
    }

    @Override
    void onViewInitComplete() {
        // Started here, once WebActivity signals that the view is set up.
        mPresenter.start();
    }

    @Override
    protected Object getJsObj() {
        return null;
    }

    @Override
    protected String getJsInterfaceName() {
        return null;
    }
}
