/*
 * Starts the JD Kepler SDK asynchronously with the app key and secret. It sets sSdkInited when the
 * SDK reports success and logs otherwise.
 */
package com.belrovik.app.manager;

import android.app.Application;

import com.kepler.jd.login.KeplerApiManager;
import com.yjoy800.tools.Logger;

/**
 * 京东开普勒SDK初始化
 */
public class JdMgr {
    private static Logger log = Logger.getLogger(JdMgr.class.getSimpleName());

    public static final String KEPLER_APP_KEY = "YOUR_KEPLER_APP_KEY";
    public static final String KEPLER_APP_SECRET = "YOUR_KEPLER_APP_SECRET";

    /**
     * False until the success callback runs; a failure leaves it false, and nothing here resets
     * it.
     */
    public static boolean sSdkInited = false;

    public static void initJD(Application app) {
        KeplerApiManager.asyncInitSdk(app, KEPLER_APP_KEY, KEPLER_APP_SECRET, new KeplerApiManager.AsyncInitListener() {
            @Override
            public void onSuccess() {
                sSdkInited = true;
            }

            @Override
            public void onFailure() {
                log.e("initJD failed");
            }
        });
    }
}
