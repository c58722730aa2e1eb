/*
 * Bridges the hybrid page and native code. The view forwards each JS prompt to handleJsPrompt,
 * which parses the JSON argument and switches on the method name. The call then goes to one of six
 * sub-presenters, to the view, or to static state on MainActivity and SettingData. start loads the
 * page, starts the sub-presenters and arms a 2-second timer that dismisses the cover only if
 * showFinish is already set. stop cancels that timer before stopping the sub-presenters and the
 * base.
 */
package com.belrovik.app.presenter.impl;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.belrovik.app.presenter.IHybridPresenter;
import com.belrovik.app.social.SocialBean;
import com.belrovik.app.store.SettingData;
import com.belrovik.app.view.IHybridView;
import com.belrovik.app.view.activity.MainActivity;
import com.belrovik.app.view.activity.PddQwbtDetailActivity;
import com.google.zxing.integration.android.IntentIntegrator;
import com.yjoy800.tools.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面桥：H5通过 prompt(method, argsJson) 调用原生功能，分发给各子 presenter
 */
public class HybridPresenter extends BasePresenter<IHybridView> implements IHybridPresenter {
    private static Logger log = Logger.getLogger(HybridPresenter.class.getSimpleName());

    /** 启动已满2秒 */
    public boolean twoSeconds;
    /** 页面已加载完成 */
    public boolean showFinish;

    private final HybridPagePresenter mPagePresenter;
    private final HybridTbPresenter mTbPresenter;
    private final HybridWxPresenter mWxPresenter;
    private final HybridSharePresenter mSharePresenter;
    private final HybridJdPresenter mJdPresenter;
    private final HybridVerificationPresenter mVerificationPresenter;
    /**
     * Holds the same six objects as the fields, so start and stop reach every one of them in the
     * same fixed order.
     */
    private final BasePresenter<?>[] mSubPresenters;

    /**
     * A main-looper handler owned only by this presenter, so clearing it in stop removes just the
     * cover timer.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Every sub-presenter gets the same view, so they all act on one page.
     */
    public HybridPresenter(IHybridView view) {
        super(view);
        mPagePresenter = new HybridPagePresenter(view);
        mTbPresenter = new HybridTbPresenter(view);
        mWxPresenter = new HybridWxPresenter(view);
        mSharePresenter = new HybridSharePresenter(view);
        mJdPresenter = new HybridJdPresenter(view);
        mVerificationPresenter = new HybridVerificationPresenter(view);
        mSubPresenters = new BasePresenter<?>[]{mPagePresenter, mTbPresenter, mWxPresenter,
                mSharePresenter, mJdPresenter, mVerificationPresenter};
    }

    @Override
    public void start() {
        // The view may already be detached, so each use of it is null-checked.
        IHybridView view = getView();
        if (view != null) {
            view.loadUrl();
        }
        for (BasePresenter<?> presenter : mSubPresenters) {
            presenter.start();
        }
        // After 2000 ms twoSeconds is set. If the page has already finished loading, the cover is
        // dismissed now; otherwise it is left for whatever later sets showFinish and checks
        // twoSeconds.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                twoSeconds = true;
                // The view is fetched again because it may have detached during the delay.
                IHybridView view = getView();
                if (showFinish && view != null) {
                    view.dismissCover();
                }
            }
        }, 2000);
    }

    @Override
    public void stop() {
        // The pending timer is cancelled first so it cannot dismiss the cover after the presenter
        // has stopped.
        mHandler.removeCallbacksAndMessages(null);
        for (BasePresenter<?> presenter : mSubPresenters) {
            presenter.stop();
        }
        super.stop();
    }

    @Override
    public void notifyTbAuthCode(String authCode) {
        // The Taobao auth code is handed to the sub-presenter that runs the Taobao login flow.
        mTbPresenter.notifyTbAuthCode(authCode);
    }

    @Override
    public void openJupenDetail(String id) {
        IHybridView view = getView();
        if (view != null) {
            // Builds the JS call with the id inside single quotes, for example id 42 gives
            // jp.openJupenDetail('42'); no result callback is passed.
            view.callJS("jp.openJupenDetail('" + id + "')", null);
        }
    }

    /**
     * message 为方法名，defaultValue 为参数 JSON；已知方法返回非 null（无返回值时为 ""），未知方法返回 null
     */
    @Override
    public String handleJsPrompt(String message, String defaultValue) {
        // Without a method name, null tells the caller this prompt is not a bridge call.
        if (message == null) {
            return null;
        }
        JSONObject json = null;
        try {
            // For example, a defaultValue of {"url":"x"} yields a one-key object, while an empty
            // defaultValue yields none.
            json = TextUtils.isEmpty(defaultValue) ? null : JSON.parseObject(defaultValue);
        } catch (JSONException e) {
            // 非 JSON 对象的参数（页面自己的 prompt 默认值）按无参数处理
        }
        // Empty input and a non-object argument both end up as an empty JSONObject. The fastjson
        // getters below then return null, false or 0 instead of throwing.
        if (json == null) {
            json = new JSONObject();
        }
        // Fetched once; each case that uses it checks for null and silently does nothing when the
        // view is gone, still answering "".
        IHybridView view = getView();
        switch (message) {
            // 页面、导航、环境、账号、推送
            case "exitApp":
                mPagePresenter.exitApp();
                break;
            case "detailBack":
                mPagePresenter.detailBack(json);
                break;
            case "detailHome":
                mPagePresenter.detailHome(json);
                break;
            case "changeSysBarColor":
                // Missing keys read as defaults; for example, {} gives showBar false, barcolor
                // null and isNull false.
                mPagePresenter.changeSysBarColor(json.getBooleanValue("showBar"), json.getString("barcolor"),
                        json.getBooleanValue("isNull"));
                break;
            case "openBrowserUrl":
                mPagePresenter.openBrowserUrl(json.getString("url"));
                break;
            case "openHtml":
                // handleSpecialScheme defaults to true when its key is absent, unlike the other
                // flags, which default to false. For example, {"url":"u"} opens with
                // handleSpecialScheme true and every other flag false.
                mPagePresenter.openHtml(json.getString("url"), json.getBooleanValue("showBar"),
                        json.getBooleanValue("isNull"), json.getBooleanValue("isSuspension"),
                        json.getString("title"), json.getBooleanValue("isUsingH5Title"),
                        json.getBooleanValue("nativeH5History"), json.getBooleanValue("interceptTaobaoDetail"),
                        !json.containsKey("handleSpecialScheme") || json.getBooleanValue("handleSpecialScheme"),
                        json.getString("model"));
                break;
            case "openJSHtml":
                // The whole argument object is passed on along with the url, so the sub-presenter
                // can read keys beyond it.
                mPagePresenter.openJSHtml(json.getString("url"), json);
                break;
            case "httpRequest":
                // The five string fields go through unchanged; any that is absent arrives as null.
                mPagePresenter.httpRequest(json.getString("code"), json.getString("url"), json.getString("param1"),
                        json.getString("param2"), json.getString("body"));
                break;
            case "getSysBarHeight":
                // Returns the number as a decimal string, because the prompt reply is always text.
                return String.valueOf(mPagePresenter.getSysBarHeight());
            case "configApp":
                mPagePresenter.configApp(json);
                break;
            case "getAppEnv":
                return mPagePresenter.getAppEnv();
            case "getAppSimpleEnv":
                return mPagePresenter.getAppSimpleEnv();
            case "requestAppPermissons":
                // A null result becomes "" through valueOf, keeping the reply of a known method
                // non-null.
                return valueOf(mPagePresenter.requestAppPermissons(json));
            case "checkNotificationsEnabled":
                return String.valueOf(mPagePresenter.checkNotificationsEnabled());
            case "openNotificationsSetting":
                mPagePresenter.openNotificationsSetting();
                break;
            case "synchronizeAccount":
                mPagePresenter.synchronizeAccount(json);
                break;
            case "syncPushTags":
                mPagePresenter.syncPushTags(json);
                break;
            case "reloadWebview":
                mPagePresenter.reloadWebview();
                break;
            case "toNativeVideoList":
                mPagePresenter.toNativeVideoList(json);
                break;
            // 淘宝
            case "isTaobaoAuthed":
                // The boolean reaches the page as the text "true" or "false".
                return String.valueOf(mTbPresenter.isTaobaoAuthed());
            case "taobaoLogin":
                mTbPresenter.taobaoLogin();
                break;
            case "taobaoLogout":
                mTbPresenter.taobaoLogout();
                break;
            case "openTaobaoNative":
                mTbPresenter.openTaobaoNative(json.getString("url"));
                break;
            case "openTaobaoOauth":
                mTbPresenter.openTaobaoOauth();
                break;
            // 微信、QQ
            case "t3Login":
                mWxPresenter.t3Login();
                break;
            case "shareMedia":
                mWxPresenter.shareMedia(json.getIntValue("platform"), json.getString("title"), json.getString("desc"),
                        json.getString("iconUrl"), json.getString("pageUrl"), json.getIntValue("shareType"));
                break;
            case "shareMiniProgram":
                // The argument object is mapped directly onto SocialBean by field name.
                mWxPresenter.shareMiniProgram(json.toJavaObject(SocialBean.class));
                break;
            case "launchWxMiniProgram":
                mWxPresenter.launchWxMiniProgram(json.getString("originId"), json.getString("path"),
                        json.getIntValue("miniType"));
                break;
            // 相册、系统分享
            case "saveVideo":
                mSharePresenter.saveVideo(json.getString("url"));
                break;
            case "shareImages":
                // The page's shareImages method goes to the share sub-presenter's shareMedia, not
                // the WeChat one. A missing imgUrls array gives an empty list rather than null.
                mSharePresenter.shareMedia(json.getIntValue("platform"), json.getString("title"), json.getString("text"),
                        toList(json.getJSONArray("imgUrls")), json.getString("link"), json.getIntValue("openFlag"));
                break;
            // 京东、一键登录
            case "openJDPage":
                mJdPresenter.openJDPage(json.getString("url"));
                break;
            case "isEnable":
                // The answer comes from the one-click-login sub-presenter and is returned as
                // "true" or "false".
                return String.valueOf(mVerificationPresenter.isEnable());
            // 页面本身
            case "debugServerConfig":
                if (view != null) view.debugServerConfig();
                break;
            case "openTaoBaoOauth":
                if (view != null) view.openTaoBaoOauth(json.getString("url"));
                break;
            case "pressNavBack":
                if (view != null) view.pressNavBack();
                break;
            case "updateTitle":
                if (view != null) view.updateTitle(json.getString("title"));
                break;
            case "updateCloseAndRefresh":
                if (view != null) view.updateCloseAndRefresh(json.getBooleanValue("showClose"),
                        json.getBooleanValue("showRefresh"));
                break;
            case "scanQrCode":
                // Scanning needs a live Activity; without one, the call is dropped but still
                // answers "".
                Activity activity = view != null ? view.getActivity() : null;
                if (activity != null) {
                    IntentIntegrator integrator = new IntentIntegrator(activity);
                    // Restricts the scan intent to this app's own package.
                    integrator.setSingleTargetApplication(activity.getPackageName());
                    integrator.initiateScan();
                }
                break;
            case "setPddQwbtDetailUrl":
                // Stored in a static field on MainActivity, so it outlives this presenter and is
                // shared by every instance.
                MainActivity.PDD_QWBT_DETAIL_URL = json.getString("url");
                break;
            case "openPddQwbtDetail":
                if (view != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("params", json.getString("params"));
                    // The raw params string is handed on under the "params" key, without being
                    // parsed here.
                    view.goNextPage(PddQwbtDetailActivity.class, bundle, false, 0);
                }
                break;
            case "closePageCallback":
                // The static flag and its parameter are set before finishView, so anything that
                // reads them after this page closes finds them already in place.
                MainActivity.isNeedDoCallBack = true;
                MainActivity.doCallBackParam = json.getString("param");
                if (view != null) view.finishView();
                break;
            case "setGoBackPageData":
                // Saved through SettingData rather than held in this presenter.
                SettingData.getInstance().setGoBackPageData(json.getString("data"));
                break;
            default:
                // null marks the method as unknown, as opposed to the "" returned for known
                // methods without a value.
                return null;
        }
        // Every known method that breaks out of the switch answers "", keeping known and unknown
        // methods distinguishable.
        return "";
    }

    /**
     * Maps null to "" and passes any other string through unchanged.
     */
    private static String valueOf(String s) {
        return s == null ? "" : s;
    }

    /**
     * Copies a JSON array into a list of strings. A null array gives an empty list, and getString
     * converts non-string items to their text.
     */
    private static List<String> toList(JSONArray array) {
        List<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                list.add(array.getString(i));
            }
        }
        return list;
    }
}
