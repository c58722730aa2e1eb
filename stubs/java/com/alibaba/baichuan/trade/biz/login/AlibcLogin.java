// Stand-in for the Baichuan login SDK (no Taobao session service here): nobody is logged in, a login
// answers that the service is missing, and a logout has nothing to end and succeeds.
package com.alibaba.baichuan.trade.biz.login;

public class AlibcLogin {
    public static final int ERROR_NO_SERVICE = 10004;

    public interface Callback {
        void onSuccess(int code, String msg);

        void onFailure(int code, String msg);
    }

    private static final AlibcLogin INSTANCE = new AlibcLogin();

    public static AlibcLogin getInstance() {
        return INSTANCE;
    }

    public boolean isLogin() {
        return false;
    }

    public void showLogin(Callback callback) {
        callback.onFailure(ERROR_NO_SERVICE, "no Taobao session service here");
    }

    public void logout(Callback callback) {
        callback.onSuccess(0, "");
    }
}
