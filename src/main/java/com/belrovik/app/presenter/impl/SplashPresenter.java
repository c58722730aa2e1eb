/*
 * Drives the splash screen: start posts a delayed message that, two seconds later, leaves for the
 * main web page or, when a local splash image path is stored, for the ad page.
 */
package com.belrovik.app.presenter.impl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.belrovik.app.constants.ConstantDef;
import com.belrovik.app.model.appconfig.AppConfigStorage;
import com.belrovik.app.presenter.IPresenter;
import com.belrovik.app.view.ISplashView;
import com.belrovik.app.view.IView;
import com.belrovik.app.view.UiRoute;

/**
 * 开屏界面controller
 */

public class SplashPresenter extends BasePresenter<ISplashView> implements IPresenter {

    public SplashPresenter(ISplashView mView) {
        super(mView);
    }

    @Override
    public void start() {
        // The Handler binds to the looper of the thread calling start, so that thread must have
        // one; 2000 ms is how long the splash shows.
        ControlHandler myHandler = new ControlHandler();
        myHandler.sendEmptyMessageDelayed(EVENT_MAINPAGE,2000);
    }

    private static final int EVENT_MAINPAGE = 1;   //跳转进主页

    class ControlHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == EVENT_MAINPAGE){
                AppConfigStorage config = new AppConfigStorage(getAppContext());
                String localSplashPath = config.getLocalSplashPath();
                // No stored splash path means no ad, so the main page opens with the home URL, a
                // hidden title bar and the reload check enabled.
                if(TextUtils.isEmpty(localSplashPath)) {
                    Bundle paras = new Bundle();
                    paras.putString("url", ConstantDef.getHomeUrl());
                    paras.putBoolean("showTitleBar",false); //默认不显示
                    paras.putBoolean("needCheckReload",true); //默认需要检查刷新
                    IView mView = getView();
                    // The view may be gone by the time the delay ends; then no navigation happens.
                    if(mView != null) {
                        mView.goNextPage(UiRoute.getPage("main"), paras, true, 0);
                    }
                } else {
                    IView mView = getView();
                    if(mView != null) {
                        mView.goNextPage(UiRoute.getPage("ad"), null, true, 0);
                    }
                }

            }
        }
    }
}
