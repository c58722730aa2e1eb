/*
 * Splash-screen presenter: it shows the stored splash image, or a bundled default when none is
 * stored, then finishes the activity two seconds later.
 */
package com.belrovik.app.presenter.impl;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.belrovik.app.model.appconfig.AppConfigStorage;
import com.belrovik.app.presenter.IPresenter;
import com.belrovik.app.view.IAdView;

public class AdPresenter extends BasePresenter<IAdView> implements IPresenter{
    private static final int EVENT_MAINPAGE = 1;

    public AdPresenter(IAdView view) {
        super(view);
    }

    @Override
    public void start() {
        IAdView view = getView();
        if (view != null) {
            // A null or empty stored path falls back to the asset URL on the next line.
            String iconPath = new AppConfigStorage(getAppContext()).getLocalSplashPath();
            if (TextUtils.isEmpty(iconPath))
                iconPath = "file:///android_asset/splash_default.png";
            view.showBgImg(iconPath);
        }

        // Handler() binds to the calling thread's Looper, so start must run on a thread that has
        // one, normally the main thread. The 2000 ms delay is the splash time.
        new ControlHandler().sendEmptyMessageDelayed(EVENT_MAINPAGE,2000);
    }

    class ControlHandler  extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            // The view is fetched again when the timer fires, because stop may have cleared the
            // reference during the two seconds. In that case nothing is finished.
            final IAdView view = getView();

            switch (msg.what)
            {
                case EVENT_MAINPAGE:
                    if (view != null)
                        view.getActivity().finish();
                    break;

                default:
                    break;
            }
        }
    }
}
