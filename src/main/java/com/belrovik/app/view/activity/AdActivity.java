/*
 * Full-screen ad page. onCreate sets the layout and finds the image view before starting the
 * presenter, so that showBgImg has mIvAd ready. Every finish first opens MainActivity with the
 * home url, hidden title bar and reload check.
 */
package com.belrovik.app.view.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.belrovik.app.R;
import com.belrovik.app.constants.ConstantDef;
import com.belrovik.app.presenter.impl.AdPresenter;
import com.belrovik.app.view.IAdView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 开屏广告：显示广告图，关闭后进入主页
 */
public class AdActivity extends BaseActivity<AdPresenter> implements IAdView {
    private static final String ASSET_PREFIX = "file:///android_asset/";
    private ImageView mIvAd;

    @Override
    protected AdPresenter createPresenter() {
        return new AdPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);
        mIvAd = findViewById(R.id.iv_ad);
        mPresenter.start();
    }

    @Override
    public void showBgImg(String path) {
        try (InputStream in = path.startsWith(ASSET_PREFIX)
                ? getAssets().open(path.substring(ASSET_PREFIX.length())) : new FileInputStream(path)) {
            mIvAd.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        // On a second finish() isFinishing is already true, so MainActivity is not opened twice.
        if (!isFinishing()) {
            Bundle paras = new Bundle();
            paras.putString("url", ConstantDef.getHomeUrl());
            paras.putBoolean("showTitleBar", false);
            paras.putBoolean("needCheckReload", true);
            // finishThis is false because passing true would call finish() again before
            // super.finish, while isFinishing is still false, and recurse. A requestCode of 0
            // means a plain start.
            goNextPage(MainActivity.class, paras, false, 0);
        }
        super.finish();
    }
}
