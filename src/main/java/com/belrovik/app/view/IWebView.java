/*
 * Web page view a presenter drives: running script with a result callback, loading, and reloading
 * only when changed.
 */
package com.belrovik.app.view;

public interface IWebView extends IView {
    void callJS(String scriptCode, JsListener listener);

    void loadUrl();

    void reloadIfModified();
}
