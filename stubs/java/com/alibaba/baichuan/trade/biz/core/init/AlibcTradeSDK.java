// Stand-in for the Baichuan trade SDK (no trade service here): initialising has nothing to set up and
// succeeds.
package com.alibaba.baichuan.trade.biz.core.init;

import android.app.Application;

public class AlibcTradeSDK {
    public interface InitCallback {
        void onSuccess();

        void onFailure(int code, String msg);
    }

    public static void asyncInit(Application application, InitCallback callback) {
        callback.onSuccess();
    }
}
