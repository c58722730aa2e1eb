/*
 * Browser presenter that loads the page and watches each URL. start reads the auth callback URL,
 * injection regex and script from stored config, then tells the view to load. startInjectMonitor
 * receives each URL. A URL matching the regex starts a one-second timer that runs the script in
 * the page until it is stopped. A URL starting with the callback URL stops the timer, reads the
 * code parameter and returns it as the activity result. mInjectJobWorking and mTimer are shared by
 * the timer and stop calls.
 */
package com.belrovik.app.presenter.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.belrovik.app.beans.AppConfigBean;
import com.belrovik.app.model.appconfig.AppConfigStorage;
import com.belrovik.app.presenter.IBcHtmlPresenter;
import com.belrovik.app.view.IBcHtmlView;
import com.belrovik.app.view.IView;
import com.yjoy800.tools.Logger;
import com.yjoy800.tools.UrlUtils;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * WebView浏览器 Presenter,
 * 页面加载控制, 页面注入.
 */
public class BcHtmlPresenter extends BasePresenter<IBcHtmlView> implements IBcHtmlPresenter{
    private static Logger log = Logger.getLogger(BcHtmlPresenter.class.getSimpleName());

    /**
     * Empty means no callback match; it is never null after start.
     */
    private String mAuthCallbackUrl;
    /**
     * Stays null when the config has no auth scripts, which turns injection off.
     */
    private String mInjectRegex;
    private String mInjectScript;

    /**
     * Read on every tick; clearing it ends the repeat loop even if a message is already being
     * handled.
     */
    private boolean mInjectJobWorking = false;

    private final int TIME_ID = 1;
    private final int TIME_DELAY = 1000;
    /**
     * Posted to the thread that calls startInjectTimer, normally the main thread.
     */
    private TimerHandler mTimer;

    public BcHtmlPresenter(IBcHtmlView view) {
        super(view);
    }

    @Override
    public void start() {
        // All three settings are read once here; config changes after start are not seen.
        final AppConfigBean config = new AppConfigStorage(getAppContext()).read();

        // 初始化一些必要数据
        mAuthCallbackUrl = config.getTbAuthCallback();
        if (mAuthCallbackUrl == null)
            mAuthCallbackUrl = "";

        AppConfigBean.TbAuthScripts scripts = config.getTbAuthScripts();
        if (scripts != null) {
            mInjectRegex = scripts.getRegex();
            if (mInjectRegex == null)
                mInjectRegex = "";

            mInjectScript = scripts.getScript();
            if (mInjectScript == null)
                mInjectScript = "";
        }

        // Loading starts only after the settings are set, so the first URL is checked against
        // them.
        IBcHtmlView view = getView();
        if (view != null)
            view.loadUrl();
    }

    @Override
    public void stop() {
        // Overrides the base stop without calling it, so only the timer is halted and the view
        // reference stays.
        stopInjectTimer();
    }

    @Override
    public void startInjectMonitor(String url) {
        // Both checks run. If a URL matches the regex and the callback prefix, the timer starts
        // and is then stopped at once.
        if (matchInject(url)) {
            startInjectTimer(url);
        }

        if (matchCallback(url)) {
            stopInjectTimer();
            doReportAuthCode(url);
        }
    }

    private boolean matchInject(String url) {
        // Pattern.matches requires the whole URL to match, not just a substring. Without auth
        // scripts in the config there is no regex, and nothing is injected.
        return mInjectRegex != null && Pattern.matches(mInjectRegex, url);
    }

    private void startInjectTimer(String url) {
        // 定时器注入；先停掉已在运行的定时器
        stopInjectTimer();
        // A fresh handler each time, so a restarted timer begins a new one-second wait.
        mTimer = new TimerHandler();
        mTimer.sendEmptyMessageDelayed(TIME_ID, TIME_DELAY);

        mInjectJobWorking = true;
    }

    private void stopInjectTimer() {
        mInjectJobWorking = false;
        if (mTimer != null) {
            mTimer.removeMessages(TIME_ID);
            mTimer = null;
        }
    }

    /**
     * Guarded by the flag so a tick that lands after stopInjectTimer injects nothing.
     */
    public synchronized void doInject() {
        if (!mInjectJobWorking)
            return;

        IBcHtmlView view = getView();
        if (view != null) {
            // The script's result is ignored.
            view.callJS(mInjectScript, null);
        }
    }

    private boolean matchCallback(String url) {
        // A prefix match, so callback URLs with any query string are accepted. An empty callback
        // URL matches nothing.
        return !mAuthCallbackUrl.isEmpty() && url.startsWith(mAuthCallbackUrl);
    }

    // 完成授权，回调传递授权码
    private void doReportAuthCode(String url) {
        //1. retrieve authCode from url
        Map<?, ?> param = UrlUtils.getUrlParams(url);
        // For a callback URL ending in ?code=abc this should give abc; without that parameter the
        // extra carries null.
        String authCode = (String) param.get("code");

        //2. notify caller
        IView view = getView();
        if (view != null) {
            Activity actv = view.getActivity();
            // Skips an activity that is already finishing, so a repeated callback URL cannot set
            // the result twice.
            if (actv != null && !actv.isFinishing()) {
                Intent ret = new Intent();
                ret.putExtra("authCode", authCode);

                actv.setResult(Activity.RESULT_OK, ret);
                actv.finish();
            }
        }
    }

    /**
     * Each message injects once, then posts the next one 1000 ms later while the flag is set.
     */
    class TimerHandler extends  Handler {
        @Override
        public void handleMessage(Message msg) {
            doInject();

            if (mInjectJobWorking) {
                sendEmptyMessageDelayed(TIME_ID, TIME_DELAY);
            }
        }
    }
}
