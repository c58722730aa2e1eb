/*
 * Callback for auth and share outcomes: success with data, error message, or user cancel.
 */
package com.belrovik.app.social;

public interface SocialListener {

    void onComplete(SocialBaseData data);

    void onError(String msg);

    void onCancel();
}
