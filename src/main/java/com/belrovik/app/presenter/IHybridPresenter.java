/*
 * Extends the base presenter with a prompt handler that returns a string, an auth-code notice and
 * opening an item by id.
 */
package com.belrovik.app.presenter;

public interface IHybridPresenter extends IPresenter {
    String handleJsPrompt(String message, String defaultValue);
    void notifyTbAuthCode(String authCode);
    void openJupenDetail(String id);
}
