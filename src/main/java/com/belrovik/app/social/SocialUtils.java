/*
 * Builds a WeChat mini-program launch request and sends it through the given IWXAPI, returning the
 * boolean from sendReq.
 */
package com.belrovik.app.social;

import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class SocialUtils {
    public static boolean LaunchWeiXinMini(IWXAPI api, String username,String path,Integer type) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = username; // 填小程序原始id
        // A null or empty path leaves req.path unset instead of sending an empty string.
        if (!TextUtils.isEmpty(path)) {
            req.path = path;
        }

        // Type 0 selects release, 1 test and 2 preview; any other value, such as 5, falls back to
        // release.
        switch (type) {
            case 0:req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;break;
            case 1:req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST;break;
            case 2:req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;break;
            default:req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;break;// 可选打开 开发版，体验版和正式版
        }
        return api.sendReq(req);
    }
}
