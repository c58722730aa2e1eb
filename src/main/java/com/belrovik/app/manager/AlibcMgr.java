/*
 * Wraps the Baichuan trade SDK. initBaiChuan starts asynchronous initialization and records
 * success in sSdkInited. The login and logout calls route AlibcLogin results to the caller's
 * AlibcCallback. openPage opens a Taobao URL with AlibcTaokeParams built from the stored app
 * config, falling back to a fixed id.
 */
package com.belrovik.app.manager;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.trade.biz.AlibcTradeCallback;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.init.AlibcTradeSDK;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.belrovik.app.constants.ConstantDef;
import com.belrovik.app.model.appconfig.AppConfigStorage;
import com.yjoy800.tools.Logger;

import java.util.HashMap;

/**
 * 百川SDK：初始化、淘宝授权登录、打开淘宝页面
 */
public class AlibcMgr {
    private static Logger log = Logger.getLogger(AlibcMgr.class.getSimpleName());

    /**
     * Starts false and becomes true only when asyncInit reports success. A failed init leaves it
     * false and is only logged.
     */
    public static boolean sSdkInited = false;

    /**
     * Caller-side result listener; the codes and messages are passed straight through from
     * AlibcLogin.
     */
    public interface AlibcCallback {
        void onSuccess(int code, String message);

        void onFailed(int code, String message);
    }

    /**
     * Init is asynchronous, so code that runs right after this call can still see sSdkInited as
     * false.
     */
    public static void initBaiChuan(Application app) {
        AlibcTradeSDK.asyncInit(app, new AlibcTradeSDK.InitCallback() {
            @Override
            public void onSuccess() {
                sSdkInited = true;
            }

            @Override
            public void onFailure(int code, String msg) {
                log.e("initBaiChuan failed: " + code + ", " + msg);
            }
        });
    }

    /**
     * Asks the SDK's login singleton directly and does not look at sSdkInited.
     */
    public static boolean isTbAuth() {
        return AlibcLogin.getInstance().isLogin();
    }

    public static void tbLogin(AlibcCallback callback) {
        AlibcLogin.getInstance().showLogin(forward(callback));
    }

    public static void tbLogout(AlibcCallback callback) {
        AlibcLogin.getInstance().logout(forward(callback));
    }

    /**
     * Adapts AlibcLogin.Callback to AlibcCallback, mapping onFailure to onFailed. The callback is
     * invoked without a null check, so callers must pass one.
     */
    private static AlibcLogin.Callback forward(final AlibcCallback callback) {
        return new AlibcLogin.Callback() {
            @Override
            public void onSuccess(int code, String msg) {
                callback.onSuccess(code, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailed(code, msg);
            }
        };
    }

    /**
     * 通过百川打开淘宝链接，淘客ID取自应用配置
     */
    public static void openPage(Activity activity, String url) {
        AlibcShowParams showParams = new AlibcShowParams();
        showParams.setOpenType(OpenType.Auto);
        // The saved config is read again on each call. read() returns an empty config rather than
        // null when nothing is stored.
        String taokeId = new AppConfigStorage(activity.getApplicationContext()).read().getTaokeID();
        // A blank taoke id falls back to ConstantDef.TB_PID; for example, an empty stored config
        // opens the page with TB_PID.
        AlibcTaokeParams taokeParams = new AlibcTaokeParams(TextUtils.isEmpty(taokeId) ? ConstantDef.TB_PID : taokeId, "", "");
        // A trade success is ignored and failures are only logged, so the caller of openPage gets
        // no result either way.
        AlibcTrade.openByUrl(activity, "", url, null, null, null, showParams, taokeParams,
                new HashMap<String, String>(), new AlibcTradeCallback() {
                    @Override
                    public void onTradeSuccess(AlibcTradeResult tradeResult) {
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        log.e("openPage failed: " + code + ", " + msg);
                    }
                });
    }
}
