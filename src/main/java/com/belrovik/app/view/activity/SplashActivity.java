/*
 * Splash page with no layout of its own; onCreate creates the presenter through the base class and
 * starts it at once.
 */
package com.belrovik.app.view.activity;

import android.os.Bundle;

import com.belrovik.app.presenter.impl.SplashPresenter;
import com.belrovik.app.view.ISplashView;

/**
 * 开屏界面
 */
public class SplashActivity extends BaseActivity<SplashPresenter> implements ISplashView {

    @Override
    protected SplashPresenter createPresenter() {
        return new SplashPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come after super.onCreate, where mPresenter is created.
        mPresenter.start();
    }
}
