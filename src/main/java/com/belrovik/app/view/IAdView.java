package com.belrovik.app.view;

public interface IAdView extends IView {
    /**
     * path: a file path, or file:///android_asset/splash_default.png
     */
    void showBgImg(String path);
}
