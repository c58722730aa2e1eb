/*
 * Forwards one-key login results from EventBus to the web page. Between start and stop, onBusEvent
 * receives EbMessage events on the main thread and, depending on the type, either asks the page to
 * open web login or passes the event's JSON object to jp.oneKeyResp; a user cancel produces no
 * call.
 */
package com.belrovik.app.presenter.impl;

import com.alibaba.fastjson.JSONObject;
import com.belrovik.app.beans.EbMessage;
import com.belrovik.app.view.IHybridView;
import com.yjoy800.tools.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HybridVerificationPresenter extends BasePresenter<IHybridView> {

    private static Logger log = Logger.getLogger(HybridVerificationPresenter.class.getSimpleName());


    public HybridVerificationPresenter(IHybridView view) {
        super(view);
    }

    @Override
    public void start() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void stop() {
        EventBus.getDefault().unregister(this);
        super.stop();
    }

    /**
     * TYPE_ONEKEY_FAILURE and TYPE_ONEKEY_SUCCESS both serialise the payload and call the same
     * jp.oneKeyResp, so the page has to tell them apart from the data. A payload that is not a
     * JSONObject throws ClassCastException and a null one throws NullPointerException; either is
     * printed and the event is dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEvent(EbMessage event) {
        try {
            int type = event.getType();
            IHybridView view = getView();
            if (EbMessage.TYPE_ONEKEY_OTHERLOGIN == type) {  // 使用WEB端登录
                if (view != null) {
                    view.callJS("jp.jumpToWebLoginPage()", null);
                }
            } else if (EbMessage.TYPE_ONEKEY_USERCANCEL == type) {

            } else if (EbMessage.TYPE_ONEKEY_FAILURE == type) {  // 登录成功
                JSONObject json = (JSONObject) event.getObj();
                String data = json.toJSONString();

                if (view != null) {
                    view.callJS("jp.oneKeyResp('" + escapeJsString(data) + "')", null);
                }
            } else if (EbMessage.TYPE_ONEKEY_SUCCESS == type) { // 绑定成功
                JSONObject json = (JSONObject) event.getObj();
                String data = json.toJSONString();

                if (view != null) {
                    view.callJS("jp.oneKeyResp('" + escapeJsString(data) + "')", null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Makes serialised JSON fit inside a single-quoted JS argument: {"ok":1} becomes {\"ok\":1},
     * and a null input yields the text null.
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

    private void initCustomUI() {

    }

    public boolean isEnable() {
        return false;
    }

    public void loginAuth() {

    }

}
