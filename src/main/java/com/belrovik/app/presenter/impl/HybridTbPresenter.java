/*
 * Drives authorization and page opening for an external app through AlibcMgr and relays results to
 * the web page as jp.* calls. taobaoLogin checks, in order, that the app package is installed, the
 * network is up and the SDK is initialised, then debounces repeated taps with mIsTbLogining and
 * mLastTbTs before starting the login. When the SDK is not ready, both login and openTaobaoNative
 * start its initialisation and ask the user to retry rather than waiting. An H5 alternative opens
 * the configured auth URL in the "bchtml" page, and notifyTbAuthCode forwards an auth code to the
 * page.
 */
package com.belrovik.app.presenter.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.belrovik.app.beans.AppConfigBean;
import com.belrovik.app.manager.AlibcMgr;
import com.belrovik.app.model.appconfig.AppConfigStorage;
import com.belrovik.app.view.IHybridView;
import com.belrovik.app.view.UiRoute;
import com.yjoy800.tools.ApkUtils;
import com.yjoy800.tools.DeviceUtils;
import com.yjoy800.tools.Logger;

public class HybridTbPresenter extends BasePresenter<IHybridView> {

    private static Logger log = Logger.getLogger(HybridTbPresenter.class.getSimpleName());


    /**
     * Set when a login starts and cleared by either callback; together with mLastTbTs it blocks a
     * new login for 10 s. Example: a login starts at t=0, a tap at t=4 s is refused with a toast,
     * and a tap at t=12 s starts a new login even if no callback has cleared the flag.
     */
    private boolean mIsTbLogining = false;
    private long mLastTbTs = 0;


    public HybridTbPresenter(IHybridView view) {
        super(view);
    }

    @Override
    public void start() {
    }

    // 是否已经授权淘宝
    public boolean isTaobaoAuthed() {
        return AlibcMgr.isTbAuth();
    }


    // 授权淘宝SDK
    public void taobaoLogin() {
        if (!ApkUtils.isAppInstalled(mAppContext, "com.taobao.taobao")) {
            Toast.makeText(mAppContext, "请先安装手机淘宝！", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!DeviceUtils.isNetworkConnected(mAppContext)) {
            Toast.makeText(mAppContext, "请检查网络，稍后重试！", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!AlibcMgr.sSdkInited) {
            Toast.makeText(getAppContext(), "正在初始化系统，请稍候再试！", Toast.LENGTH_SHORT).show();
            // The cast requires getAppContext() to be the Application object. This path returns
            // without logging in, so the user has to tap again once initialisation is done.
            AlibcMgr.initBaiChuan((Application) getAppContext());
            return;
        }

        if (mIsTbLogining) {
            long now = System.currentTimeMillis();
            if (now - mLastTbTs < 10 * 1000) {
                Toast.makeText(mAppContext, "正在处理，请稍候！", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        mLastTbTs = System.currentTimeMillis();
        mIsTbLogining = true;

        AlibcMgr.tbLogin(new AlibcMgr.AlibcCallback() {
            @Override
            public void onSuccess(int errCode, String message) {
                // Cleared before the view check, so a later tap is accepted even if the page is
                // gone.
                mIsTbLogining = false;

                IHybridView view = getView();
                if (view != null) {
                    view.callJS("jp.baichuanLoginResp('" + escapeJsString(message) + "')", null);
                }
            }

            @Override
            public void onFailed(int errCode, String message) {
                mIsTbLogining = false;
                // Failures are shown only as a toast with the code and message; the page is not
                // notified and must not wait for a reply.
                Toast.makeText(mAppContext, "授权结果：" + errCode + ", " + message, Toast.LENGTH_LONG).show();
            }
        });
    }

    // 淘宝登出
    public void taobaoLogout() {
        AlibcMgr.tbLogout(new AlibcMgr.AlibcCallback() {
            @Override
            public void onSuccess(int errCode, String message) {
                IHybridView view = getView();
                if (view != null) {
                    view.callJS("jp.taobaoLogoutResp()", null);
                }
            }

            @Override
            public void onFailed(int errCode, String message) {

            }
        });
    }


    // 拉起手机淘宝打开淘宝链接
    public void openTaobaoNative(final String url) {
        Context appCtx = getAppContext();
        if (!AlibcMgr.sSdkInited) {
            Toast.makeText(appCtx, "正在初始化系统，请稍候再试！", Toast.LENGTH_SHORT).show();
            AlibcMgr.initBaiChuan((Application) appCtx);
            return;
        }

        IHybridView view = getView();
        if (view != null) {
            final Activity act = view.getActivity();
            if (act != null) {
                // Posted to the UI thread so the page opens from there, whichever thread calls
                // this method.
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlibcMgr.openPage(act, url);
                    }
                });
            }
        }
    }

    // 授权淘宝H5（跳转淘宝授权H5页面）
    public void openTaobaoOauth() {
        AppConfigStorage storage = new AppConfigStorage(getAppContext());
        // Reads the config saved through AppConfigStorage, for example by
        // HybridPagePresenter.configApp; a null or empty auth URL does nothing.
        AppConfigBean appConfig = storage.read();
        String url = appConfig.getTbAuthUrl();

        if (TextUtils.isEmpty(url)) return;

        openBcHtml(url);
    }

    private void openBcHtml(String url) {
        IHybridView view = getView();
        if (view == null) return;
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putBoolean("showTitleBar", true);
        bundle.putBoolean("showTitleBarClose", false);
        // Opens "bchtml" with a title bar but no close button, and the false finish flag keeps
        // this page open.
        view.goNextPage(UiRoute.getPage("bchtml"), bundle, false, 100);
    }

    public void notifyTbAuthCode(String code) {
        IHybridView view = getView();
        if (view != null) {
            // String.format inserts the escaped code into a single-quoted call with a trailing
            // semicolon; a null code arrives as 'null', and a '%' inside the code cannot disturb
            // formatting because it is an argument, not part of the format.
            view.callJS(String.format("jp.taobaoOauthResp('%s');", escapeJsString(code)), null);
        }
    }

    /**
     * Same escaping as in the other hybrid presenters; for example, a newline becomes the two
     * characters \n, so the generated call stays on one line.
     */
    private static String escapeJsString(String s) {
        if (s == null) return "null";
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                case '<': sb.append("\\u003c"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

}
