/*
 * Callback that receives the string result of a script run through IWebView.callJS.
 */
package com.belrovik.app.view;

public interface JsListener {
    void onReceiveValue(String value);
}
