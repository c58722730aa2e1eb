/*
 * Opens product pages through the Kepler SDK. start builds the attach parameter and a status
 * callback that shows toasts; openJDPage uses both. If the SDK is not ready yet, openJDPage starts
 * initialising it and returns. The caller then has to try again.
 */
package com.belrovik.app.presenter.impl;

import android.app.Application;
import android.widget.Toast;

import com.kepler.jd.Listener.OpenAppAction;
import com.kepler.jd.login.KeplerApiManager;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;
import com.belrovik.app.manager.JdMgr;
import com.belrovik.app.view.IHybridView;

import org.json.JSONException;

public class HybridJdPresenter extends BasePresenter<IHybridView> {
    /**
     * Built in start; calling openJDPage before start passes null for this and the status
     * callback.
     */
    private KeplerAttachParameter mKeplerAttachParameter;
    private OpenAppAction mOpenAppAction;

    public HybridJdPresenter(IHybridView view) {
        super(view);
    }

    @Override
    public void start() {
        initKepler();
    }

    private void initKepler() {
        mKeplerAttachParameter = new KeplerAttachParameter();
        try {
            // Any exception is swallowed, leaving the parameter without this entry.
            mKeplerAttachParameter.putKeplerAttachParameter("xbjl","1.0.3");
        } catch (Exception e) {
        }

        mOpenAppAction = new OpenAppAction() {
            @Override
            public void onStatus(int status) {
                // Codes 4 and 6 ask the user to install a required app, and 5 reports that the
                // item could not be opened. Any other status shows nothing.
                if(status == 4) {
                    Toast.makeText(mAppContext,"请先安装京东app！",Toast.LENGTH_SHORT).show();
                } else if(status == 6) {
                    Toast.makeText(mAppContext,"请先安装京象app！",Toast.LENGTH_SHORT).show();
                } else if(status == 5) {//打开商品失败
                    Toast.makeText(mAppContext,"打开商品异常，请咨询客服！",Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    public void openJDPage(String goodsUrl) {
        // check jd SDK initialized ?
        if(!JdMgr.sSdkInited) {
            Toast.makeText(getAppContext(), "正在初始化系统，请稍候再试！", Toast.LENGTH_SHORT).show();
            // The cast needs the cached context to be the Application object; any other Context
            // throws ClassCastException.
            JdMgr.initJD((Application)getAppContext());
            return;
        }

        try {
            KeplerApiManager.getWebViewService().openJDUrlPage(goodsUrl, mKeplerAttachParameter, mAppContext, mOpenAppAction, 2);
        } catch (JSONException e) {
            // A JSONException is only printed, so the user sees no message.
            e.printStackTrace();
        }
    }
}
