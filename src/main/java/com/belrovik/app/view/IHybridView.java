/*
 * Web view contract plus the page chrome a presenter can drive: status bar, title, close and
 * refresh buttons, the cover and back navigation.
 */
package com.belrovik.app.view;

public interface IHybridView extends IWebView {
    void finishView();

    void changeStatusBar(boolean statusBarTranslucent, int bgColor, boolean isLight);

    void debugServerConfig();

    void dismissCover();

    void openTaoBaoOauth(String url);

    void pressNavBack();

    void updateTitle(String title);

    void updateCloseAndRefresh(boolean showClose, boolean showRefresh);
}
