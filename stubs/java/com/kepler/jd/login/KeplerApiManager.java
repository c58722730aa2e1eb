// Stand-in for the JD Kepler SDK (no JD app or service here): initialising succeeds; opening a page is an
// ACTION_VIEW intent, and when nothing can open it the action gets OpenAppAction_result_NoJDAPP.
package com.kepler.jd.login;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.kepler.jd.Listener.OpenAppAction;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;

import org.json.JSONException;

public class KeplerApiManager {
    public interface AsyncInitListener {
        void onSuccess();

        void onFailure();
    }

    public static void asyncInitSdk(Application application, String appKey, String keySecret, AsyncInitListener listener) {
        listener.onSuccess();
    }

    public static KeplerApiManager getWebViewService() {
        return new KeplerApiManager();
    }

    public void openJDUrlPage(String url, KeplerAttachParameter param, Context context, OpenAppAction action,
                              int timeout) throws JSONException {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            action.onStatus(OpenAppAction.OpenAppAction_result_NoJDAPP);
        }
    }
}
