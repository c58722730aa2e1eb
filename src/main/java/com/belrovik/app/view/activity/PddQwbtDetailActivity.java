/*
 * Hosts a WebView page that wraps a link passed in the "params" extra: onCreate URL-encodes the
 * link, appends it as the pddQwbtUrl query parameter to MainActivity.PDD_QWBT_DETAIL_URL, and
 * loads the result. Intent flags read in onViewInitComplete control back navigation, link
 * interception, non-HTTP scheme handling and whether page titles are shown. MyWebViewClient sends
 * link clicks through handleUrl and reveals the page through the shared handler about a second
 * after loading ends. MyWebChromeClient lets the presenter answer JavaScript prompts and forwards
 * page titles.
 */
package com.belrovik.app.view.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.trade.biz.AlibcTradeCallback;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.belrovik.app.R;
import com.belrovik.app.beans.AppConfigBean;
import com.belrovik.app.constants.ConstantDef;
import com.belrovik.app.model.appconfig.AppConfigStorage;
import com.belrovik.app.presenter.IHybridPresenter;
import com.belrovik.app.presenter.impl.HybridPresenter;
import com.belrovik.app.store.SettingData;
import com.belrovik.app.view.IHybridView;
import com.yjoy800.tools.ClipboardUtils;
import com.yjoy800.tools.Logger;
import com.yjoy800.tools.UrlUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class PddQwbtDetailActivity extends WebActivity<IHybridPresenter> implements IHybridView {
    private static Logger log=Logger.getLogger(PddQwbtDetailActivity.class.getSimpleName());


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent=getIntent();
        String strParams=intent.getStringExtra("params");
        log.e("PddQwbtDetailActivity: "+strParams);
        String encode=strParams;
        try {
          // If encoding fails, the raw params string is used unchanged. Encoding stops characters
          // such as & and ? in the wrapped link from splitting the outer query.
          encode= URLEncoder.encode( strParams,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url= MainActivity.PDD_QWBT_DETAIL_URL;
        if(!url.toLowerCase().startsWith("http")){
            url = "https:"+url;
        }
        String result;
        if(url.indexOf("?")>0){
            result=url+"&pddQwbtUrl="+encode;
        }else{
            result=url+"?pddQwbtUrl="+encode;
        }
        log.e(result);
        // The final URL is also copied to the clipboard before it is loaded.
        ClipboardUtils.setClipText(getAppContext(),result);
        mWebView.loadUrl(result);


    }

    /**
     * Message code used by dismissCover, onPageFinished and onDestroy, so that all pending reveal
     * messages can be removed together.
     */
    int EmptyMsg=222;


    @Override
    public void onBackPressed() {
        // With no network, back always leaves the activity. With mNativeH5History set, back first
        // walks back through WebView history and leaves once none is left; otherwise the activity
        // is left.
        if (!mCurrentNetworkConnected) {
            super.onBackPressed();
        } else if (mNativeH5History) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                super.onBackPressed();
            }
        } else if(this instanceof PddQwbtDetailActivity){
            super.onBackPressed();
        }else{
            callJS("jp.onTapBack()", null);
        }
    }

    @Override
    public void pressNavBack() {
        // Title-bar back follows the same WebView-history rule as the back key, but it ignores
        // network state and calls finish() instead of the base back handling.
        if (mNativeH5History) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public void finishView() {
        this.finish();
    }

    @Override
    protected IHybridPresenter createPresenter() {
        return new HybridPresenter(this);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    void initCustomView() {
        // Full-screen mode is chosen when no title bar is shown. Both calls go to the
        // changeStatusBar override below, whose body is empty.
        final int color = ActivityCompat.getColor(mAppContext, R.color.colorPrimaryDark);
        if (mShowTitleBar) {
            changeStatusBar(false, color, true);
        } else {
            changeStatusBar(true, color, true);
        }
    }

    @Override
    public void changeStatusBar(boolean fullScreen, int color, boolean setLightMode) {
    }

    @Override
    int getContentViewId() {
        return 0;
    }

    @Override
    protected WebViewClient createWebViewClient() {
        return new MyWebViewClient();
    }

    @Override
    protected WebChromeClient createWebChromeClient() {
        return new MyWebChromeClient();
    }

    @Override
    void onViewInitComplete() {
        // When an extra is absent, the defaults are: no native history, no detail interception,
        // special schemes handled, and page titles ignored. All four are read before the presenter
        // starts.
        Intent intent = getIntent();
        if (intent != null) {
            mNativeH5History = intent.getBooleanExtra("nativeH5History", false);
            mInterceptTaobaoDetail = intent.getBooleanExtra("InterceptTaobaoDetail", false);
            mHandleSpecialScheme = intent.getBooleanExtra("HandleSpecialScheme", true);
            mUsingH5Title = intent.getBooleanExtra("UsingH5Title", false);
        }
        mPresenter.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 carries an auth result. Only RESULT_OK is forwarded, and an empty
        // string is sent when no data Intent came back.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                String authCode = (data != null) ? data.getStringExtra("authCode") : "";
                mPresenter.notifyTbAuthCode(authCode);
            }
        }
    }

    @Override
    protected String getJsInterfaceName() {
        return null;
    }

    @Override
    protected Object getJsObj() {
        return null;
    }

    @Override
    public void debugServerConfig() {
        // Debug dialog prefilled with the current home URL. Saving stores the edited text in
        // SettingData, and the toast tells the user it takes effect only after the app restarts.
        // Cancel discards the edit, and the dialog cannot be dismissed with back.
        LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.dlg_debug, null);
        EditText etHomeUrl = textEntryView.findViewById(R.id.tv_url_home);
        etHomeUrl.setText(ConstantDef.getHomeUrl());

        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setView(textEntryView);
        ad.setPositiveButton("保存", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SettingData.getInstance().setHomeUrl(etHomeUrl.getText().toString());
                Toast.makeText(getAppContext(), "关闭重启APP，地址即可生效！", Toast.LENGTH_LONG).show();
            }
        });
        ad.setNegativeButton("取消", null );
        ad.setCancelable(false);
        ad.create().show();
    }

    /**
     * Every message, whatever its code, makes the WebView fully opaque, sets a white window
     * background and dismisses the progress dialog. The no-argument Handler is bound to the looper
     * of the thread that creates the activity.
     */
    Handler handler =new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            mWebView.setAlpha(1);
            getWindow().getDecorView().setBackgroundColor(ContextCompat.getColor(PddQwbtDetailActivity.this, R.color.white));
            dismissProgressDialog();
        }
    };

    @Override
    public void dismissCover() {
        // Reveals the page one second later instead of immediately; each call queues another
        // reveal.
        handler.sendEmptyMessageDelayed(EmptyMsg,1000);
    }


    @Override
    public void openTaoBaoOauth(String url) {
        Log.i("video", "openTaoBaoOauth: ");
        if (!TextUtils.isEmpty(url)) {
            openByUrl(url);
        }
    }

    /**
     * Opens the URL through AlibcTrade with OpenType.Auto and taoke params built from
     * ConstantDef.TB_PID; the success and failure callbacks do nothing.
     */
    private void openByUrl(String url) {

        AlibcShowParams alibcShowParams=new AlibcShowParams();
        alibcShowParams.setOpenType(OpenType.Auto);
        AlibcTrade.openByUrl(this, "", url, null
                , null, null, alibcShowParams, new AlibcTaokeParams(ConstantDef.TB_PID,"", "")
                , new HashMap<>(), new AlibcTradeCallback() {
                    @Override
                    public void onTradeSuccess(AlibcTradeResult alibcTradeResult) {
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                    }
                });
    }

    class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i("video", "onPageStarted: ");
            String homeUrl = ConstantDef.getHomeUrl();

            // 首页第一次打开时添加遮罩,不希望首页子页面也出现遮罩等待的效果
            if (url.startsWith(homeUrl) && url.length() < homeUrl.length() + 5) {
                showProgressDialog("", false, false);
                mWebView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 1000 * 5L);
            }

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.i("video", "onPageFinished: ");
            // Both branches schedule the same delayed reveal. When the presenter's twoSeconds is
            // not set, its showFinish flag is set first.
            if (mPresenter instanceof HybridPresenter) {
                HybridPresenter presenter = (HybridPresenter) mPresenter;
                if (presenter.twoSeconds){
                    Log.i("video", "onPageFinished: showfinish");
                    dismissCover();
                }else{
                    presenter.showFinish = true;
                    handler.sendEmptyMessageDelayed(EmptyMsg,1000);
                }
            }

            super.onPageFinished(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancels the load on every SSL certificate error, so such pages are not shown.
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            Log.i("video", "onReceivedError: ");
            super.onReceivedError(view, request, error);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String url = request.getUrl().toString();
                // Errors for URLs that do not start with the home URL are ignored, including
                // errors from other hosts.
                if (url == null || !url.startsWith(ConstantDef.getHomeUrl()))
                    return;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Only ERROR_CONNECT switches the view to the offline state.
                    if (error.getErrorCode() == WebViewClient.ERROR_CONNECT) {
                        updateViewByNetState(false);
                    } else {
                        String errorInfo = "hybrid onReceivedError:" + request.getUrl() + ", " + error.getErrorCode() + ", " + error.getDescription();
                    }
                } else {
                    log.e("Do we need special process?");
                }
            }
        }
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.i("video", "onReceivedError:2 ");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrl(url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // When the request URL is unavailable, null is passed, and handleUrl then lets the
            // WebView load normally.
            return handleUrl(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? request.getUrl().toString() : null);
        }

        private boolean handleUrl(String url) {
            if (url == null)
                return false;
            // Web links stay in the WebView (false) unless three things hold: interception is on,
            // the URL fully matches a configured detail pattern, and it has a non-empty id. In
            // that case the presenter opens the detail and the load is stopped.
            if (url.startsWith("https") || url.startsWith("http")) {
                if (mInterceptTaobaoDetail && isProductDetailUrl(url)) {
                    String detailId = parseDetailId(url);
                    if (!TextUtils.isEmpty(detailId)) {
                        mPresenter.openJupenDetail(detailId);
                        return true;
                    }
                }
                return false;
            }
            // Any other scheme goes to the system as ACTION_VIEW. True is returned even when no
            // app handles it, so the WebView never tries to load that scheme itself.
            if (mHandleSpecialScheme) {
                try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
                }catch (ActivityNotFoundException e){
                   // no app can handle this scheme
                }
                return true;
            }
            return false;
        }
    }

    class MyWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            // A non-null answer from the presenter confirms the prompt with that text and consumes
            // it; null leaves the prompt to the WebView's default handling.
            String ret = mPresenter.handleJsPrompt(message, defaultValue);
            if (ret != null) {
                result.confirm(ret);
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Log.i("video", "onReceivedTitle: title="+title);
            if (mUsingH5Title)
            setTitleText(title);
        }
    }

    private boolean isProductDetailUrl(String url) {
        // Patterns load lazily from stored app config and are reloaded on each call while the list
        // is null or empty. Pattern.matches needs the whole URL to match, not just a substring.
        if (mRegexTbDetail == null || mRegexTbDetail.size() == 0) {
            AppConfigBean.RegexFilters regex = new AppConfigStorage(getAppContext()).read().getFilters();
            if (regex != null)
                mRegexTbDetail = regex.getTbDetail();
        }
        if (mRegexTbDetail != null) {
            for (String pattern : mRegexTbDetail) {
                if (Pattern.matches(pattern, url))
                    return true;
            }
        }
        return false;
    }

    private String parseDetailId(String url) {
        // Gives the "id" query value. When it is missing or empty, handleUrl lets the page load
        // normally.
        return UrlUtils.getUrlParams(url).get("id");
    }


    public void updateTitle(String title) {
        setTitleText(title);
    }

    /**
     * Detail-URL patterns from app config, filled by isProductDetailUrl.
     */
    private List<String> mRegexTbDetail;
    private boolean mInterceptTaobaoDetail;
    private boolean mNativeH5History;
    private boolean mHandleSpecialScheme;
    private boolean mUsingH5Title;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending reveal messages so none of them runs against the destroyed activity's
        // views.
        handler.removeMessages(EmptyMsg);
    }
}
