/*
 * Callbacks for one download: start with its content length, progress updates, completion with a
 * path, or failure with a code and message.
 */
package com.belrovik.app.net.httpdown;

public interface MtDownListener {
    void onStart(long contentLength);
    void onProgress(int progress);
    void onCompleted(String path);
    void onFailed(int code, String msg);
}
