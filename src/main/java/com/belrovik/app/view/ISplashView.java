/*
 * Splash view that adds nothing to IView, so its presenter uses only the shared view calls.
 */
package com.belrovik.app.view;

public interface ISplashView extends IView {
}
