/*
 * Starts the JVerification SDK with the given context; nothing else happens here.
 */
package com.belrovik.app.manager;

import android.content.Context;

import cn.jiguang.verifysdk.api.JVerificationInterface;

public class JVerificationMgr {
    public static void initVerification(Context context) {
        JVerificationInterface.init(context);
    }
}
