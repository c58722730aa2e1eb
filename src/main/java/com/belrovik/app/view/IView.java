package com.belrovik.app.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public interface IView {
    Context getAppContext();

    Activity getActivity();

    /**
     * Opens page with extras; finishThis closes the current page; a requestCode above 0 starts it for a
     * result.
     */
    void goNextPage(Class<?> page, Bundle extras, boolean finishThis, int requestCode);

    void showToast(String msg);

    void showProgressDialog(String msg, boolean cancelable);

    void dismissProgressDialog();
}
