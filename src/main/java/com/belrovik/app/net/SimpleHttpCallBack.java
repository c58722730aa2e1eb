package com.belrovik.app.net;

import com.belrovik.app.model.BaseHttpResult;

/**
 * Gets a successful server reply, on the main thread.
 */
public abstract class SimpleHttpCallBack {
    public abstract void onSuccess(BaseHttpResult result);
}
