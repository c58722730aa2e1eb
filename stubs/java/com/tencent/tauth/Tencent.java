// Stand-in for the QQ SDK (no QQ client here): login and share answer onError at once.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
    private static final String NO_CLIENT = "QQ client not installed";

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        listener.onError(new UiError(-1, NO_CLIENT, NO_CLIENT));
        return -1;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError(-1, NO_CLIENT, NO_CLIENT));
    }

    /**
     * This stub ignores its arguments, calls no listener and answers false; the QQ SDK hands the
     * login or share result on to the listener.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
