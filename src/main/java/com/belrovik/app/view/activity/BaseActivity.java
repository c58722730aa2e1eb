/*
 * Base for the app's activities, tied to one presenter type. onCreate stores the application
 * context and asks the subclass for its presenter, so a subclass must call super.onCreate before
 * using mPresenter. It implements the shared IView calls: page navigation, toasts and a single
 * reusable progress dialog. onDestroy closes that dialog before stopping the presenter.
 */
package com.belrovik.app.view.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.belrovik.app.presenter.IPresenter;
import com.belrovik.app.view.IView;

/**
 * Base of the app's pages: creates the presenter in onCreate and stops it in onDestroy.
 */
public abstract class BaseActivity<T extends IPresenter> extends Activity implements IView {
    protected Context mAppContext;
    protected T mPresenter;
    private ProgressDialog mProgressDialog;

    protected abstract T createPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppContext = getApplicationContext();
        // This runs inside a subclass's super.onCreate, before the subclass calls setContentView,
        // so a presenter constructor cannot find any views yet.
        mPresenter = createPresenter();
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        // mPresenter is null if createPresenter returned null.
        if (mPresenter != null) {
            mPresenter.stop();
        }
        super.onDestroy();
    }

    @Override
    public Context getAppContext() {
        return mAppContext;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void goNextPage(Class<?> page, Bundle extras, boolean finishThis, int requestCode) {
        Intent intent = new Intent(this, page);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // A request code of 0 or below starts the page without waiting for a result.
        if (requestCode > 0) {
            startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent);
        }
        // finish runs after the start call, so the next page is already launched when this one
        // closes.
        if (finishThis) {
            finish();
        }
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showProgressDialog(String msg, boolean cancelable) {
        // The single-flag form reuses cancelable for touch-outside, so a cancelable dialog also
        // closes on a tap outside it.
        showProgressDialog(msg, cancelable, cancelable);
    }

    public void showProgressDialog(String msg, boolean cancelable, boolean cancelOnTouchOutside) {
        // No dialog is shown on a page that is already closing.
        if (isFinishing()) {
            return;
        }
        // One dialog is created lazily and reused; calling again while it is shown just updates
        // its message and flags.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        mProgressDialog.setMessage(msg);
        mProgressDialog.setCancelable(cancelable);
        mProgressDialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        mProgressDialog.show();
    }

    @Override
    public void dismissProgressDialog() {
        // Does nothing if no dialog was ever created or it is already hidden, so onDestroy can
        // call it every time.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
