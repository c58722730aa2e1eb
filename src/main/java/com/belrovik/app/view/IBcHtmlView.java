/*
 * View for the authorization web page; it adds nothing to IWebView.
 */
package com.belrovik.app.view;

public interface IBcHtmlView extends IWebView {
}
