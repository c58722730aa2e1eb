/*
 * Shared presenter base. It holds the view weakly, so a presenter that outlives its screen does
 * not keep the screen alive. It also caches the application context at construction.
 * getB64Resource runs a page script on web views and relays the string result. Other views get an
 * immediate null.
 */
package com.belrovik.app.presenter.impl;

import android.content.Context;

import com.belrovik.app.presenter.IPresenter;
import com.belrovik.app.view.IView;
import com.belrovik.app.view.IWebView;
import com.belrovik.app.view.JsListener;

import java.lang.ref.WeakReference;

public abstract class BasePresenter<V extends IView> implements  IPresenter{
    /**
     * After stop this is null and getView returns null, so subclasses must check the view before
     * using it.
     */
    protected WeakReference<V> mViewRef;

    Context mAppContext;

    public BasePresenter(V view) {
        mViewRef = new WeakReference<V>(view);
        // The view must be non-null here; its context is read once and kept after stop.
        mAppContext = view.getAppContext();
    }

    public V getView() {
        if (mViewRef != null) {
            return mViewRef.get();
        }
        return null;
    }

    @Override
    public void stop() {
        if(mViewRef != null) {
            mViewRef.clear();
            mViewRef = null;
        }
    }

    @Override
    public Context getAppContext() {
        return mAppContext;
    }

    @Override
    public void getB64Resource(String id, final B64ResourceListener listener) {
        IView iview = getView();
        if (iview instanceof IWebView) {
            IWebView view = (IWebView) iview;
            // For id a1 this builds jp.getResource('a1').
            String jsScript = String.format("jp.getResource('%s')", id);
            view.callJS(jsScript, new JsListener() {
                @Override
                public void onReceiveValue(String s) {
                    if (listener != null)
                        listener.onReceiveValue(s);
                }
            });
        } else {
            // Non-web views reply with null right away; B64DownMgr then fails on that value and
            // marks the bean -1.
            if (listener != null) {
                listener.onReceiveValue(null);
            }
        }
    }
}
