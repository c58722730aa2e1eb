/*
 * Presenter for the in-app browser that also checks each loaded URL for script injection and the
 * auth callback.
 */
package com.belrovik.app.presenter;

public interface IBcHtmlPresenter extends IPresenter {
    void startInjectMonitor(String url);
}
