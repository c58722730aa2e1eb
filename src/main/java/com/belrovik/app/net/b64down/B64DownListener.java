/*
 * Callbacks for a batch of Base64 saves: one start, one call per saved bean, then completion.
 */
package com.belrovik.app.net.b64down;

public interface B64DownListener {
    void onStart();
    void onSaveFinish(B64Bean bean);
    void onCompleted();
}
