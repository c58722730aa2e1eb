/*
 * Callbacks MtDownMgr sends for a batch of HTTP downloads: start, each saved bean, one failure
 * message, or completion.
 */
package com.belrovik.app.net.httpdown;

public interface MtMultiDownListener {
    void onStart();
    void onSaveFinish(MtBean mtBean);
    void onFailed(String errMsg);
    void onCompleted();
}
