/*
 * Hosts a web page in a WebView and supplies the shared screen logic for subclasses, which provide
 * the layout, the web clients, the JavaScript bridge object and its name, and setup hooks.
 * onCreate reads the intent extras, builds the title bar and WebView, then registers on EventBus.
 * Page loading and update checks travel over the bus: loadUrl and reloadIfModified post messages,
 * onBusEvent_CheckEtag answers the *_BACK types off the main thread with a conditional HTTP
 * request, and onBusEvent handles the *_UI types on the main thread by loading, clearing the cache
 * or reloading. Results going back to the page, such as QR scan results, the close-page callback
 * and the JinbaoUtil jump hook, are sent through callJS or the handler.
 */
package com.belrovik.app.view.activity;

import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.evgenii.jsevaluator.JsEvaluator;
import com.evgenii.jsevaluator.interfaces.JsCallback;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.belrovik.app.R;
import com.belrovik.app.beans.EbMessage;
import com.belrovik.app.constants.ConstantDef;
import com.belrovik.app.presenter.IPresenter;
import com.belrovik.app.store.SettingData;
import com.belrovik.app.utils.SPHelper;
import com.belrovik.app.view.IWebView;
import com.belrovik.app.view.JsListener;
import com.xunmeng.duoduojinbao.JinbaoUtil;
import com.yjoy800.tools.DeviceUtils;
import com.yjoy800.tools.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * T is the presenter type handed to BaseActivity. The class is its own click listener for the
 * title-bar buttons and the retry button.
 */
public abstract class WebActivity<T extends IPresenter> extends BaseActivity<T> implements IWebView,View.OnClickListener {

    private static Logger log = Logger.getLogger(WebActivity.class.getSimpleName());

    /**
     * Package-visible so subclasses can drive the page. It is set in initWebView and nulled in
     * onDestroy, after which callJS returns without doing anything.
     */
    WebView mWebView;
    /**
     * Page to load, taken from the "url" extra or built by initExtra's fallback. It is also the
     * target of the conditional update request in onBusEvent_CheckEtag.
     */
    private String mUrl;

    // 网络异常时显示的图片和按钮
    private ImageView error_image;

    /**
     * While false, the update-check paths do nothing: reloadIfModified, onBusEvent_CheckEtag and
     * the *_UI branch of onBusEvent all return early.
     */
    private boolean mIsNeedCheckReload = false;
    private Button load_button;
    private String title;
    protected boolean mShowTitleBar;
    private boolean mShowTitleClose;
    private boolean mShowTitleRefresh;
    private View mBarPanel;
    private ImageView mIvBarBack;
    private ImageView mIvBarClose;
    private TextView mTvBarRefresh;
    private TextView mTvBarText;
    private JsEvaluator mJsEvaluator;

    /**
     * Last state shown by updateViewByNetState. It starts false, so a "connected" network event
     * that arrives while the error view is showing triggers a reload.
     */
    protected boolean mCurrentNetworkConnected ;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestFeature has to run before setContentView, or the window throws.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // The extra is read directly because initExtra has not run yet, so mShowTitleBar still
            // holds its default here.
            boolean showTitleBar = getIntent().getBooleanExtra("showTitleBar", false);
            if (!showTitleBar) { // 无标题栏时内容延伸到状态栏下
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                window.getDecorView().setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.halfblack));
        }

        int contentViewId = getContentViewId();
        // A subclass that returns 0 gets the shared layout. Any layout used must contain the
        // webview, web_image and web_inter views that initWebView looks up.
        if(0 == contentViewId){
            contentViewId = R.layout.activity_web;
        }

        setContentView(contentViewId);
        // Extras must be read before initTitleBar, because the bar's visibility and title come
        // from them. Registering on the bus before onViewInitComplete lets a first loadUrl from a
        // subclass hook deliver its TYPE_LOAD_UI message back to this instance.
        initExtra(getIntent());
        initTitleBar();
        initWebView();
        initCustomView();
        EventBus.getDefault().register(this);
        onViewInitComplete();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // MainActivity's static flag and parameter pass a result into the page. The flag is
        // cleared before the call, so the callback runs once per set.
        if(MainActivity.isNeedDoCallBack) {
            MainActivity.isNeedDoCallBack = false;
            callJS("xb.closePageCallback(\"" + MainActivity.doCallBackParam + "\")", null);
            MainActivity.doCallBackParam = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops bus events from reaching the WebView while it is being torn
        // down.
        EventBus.getDefault().unregister(this);
        try {
            // 先从父布局移除再销毁
            ViewParent parent = mWebView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mWebView);
            }
            mWebView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
        // Clearing the field after destruction turns later callJS calls into no-ops.
        mWebView = null;
    }

    /**
     * Either factory may return null. The WebView then keeps its default client.
     */
    protected abstract WebViewClient createWebViewClient();

    protected abstract WebChromeClient createWebChromeClient();

    abstract int getContentViewId();

    /**
     * 当contentView被设置之后调用
     */
    abstract void initCustomView();

    /**
     * 当view初始化完成之后
     */
    abstract void onViewInitComplete();


    /**
     * The bridge is registered only when both this object and the name from getJsInterfaceName are
     * non-null.
     */
    protected abstract Object getJsObj();

    protected abstract String getJsInterfaceName();



    /**
     * Runs on the main thread because it touches the WebView. For network events it acts only when
     * the reported state differs from the state on screen. It blanks the page first, then goes
     * through loadUrl, which either loads directly or posts TYPE_LOAD_UI.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEvent(EbMessage msg) {
        Log.i("video", "onBusEvent: msg.getType()=" + msg.getType());
            if (msg.getType() == EbMessage.TYPE_NETWORK_STATE) {
                if (msg.getObj() instanceof Boolean) {
                    boolean isConnect = (boolean) msg.getObj();
                    Log.i("video", "onBusEvent: isConnect="+isConnect+"  mCurrentNetworkConnected="+mCurrentNetworkConnected);
                    if (isConnect != mCurrentNetworkConnected) {
                        Log.i("video", "onBusEvent: TYPE_NETWORK_STATE");
                        mWebView.loadUrl("about:blank");
                        loadUrl();
                    }
                }
            } else if (msg.getType() == EbMessage.TYPE_LOAD_UI||msg.getType() == EbMessage.TYPE_CHECK_UI) {
                if (!mIsNeedCheckReload) {
                    // 未开启检测更新
                    return;
                }
                if (msg.getObj() != null && msg.getObj() instanceof Boolean) {
                    boolean hasNew = (boolean) msg.getObj();
                    // CHECK_UI with true clears the cache, including disk files, and reloads the
                    // current page; false leaves the page alone. LOAD_UI clears the cache only
                    // when something is new, but it always loads mUrl.
                    if(msg.getType() == EbMessage.TYPE_CHECK_UI){
                        if(hasNew){
                            mWebView.clearCache(true);
                            mWebView.reload();
                        }
                    }else if( msg.getType() == EbMessage.TYPE_LOAD_UI){
                        Log.i("video", "onBusEvent: TYPE_LOAD_UI");
                        if(hasNew){
                            Log.i("video", "onBusEvent: hasNew");
                            mWebView.clearCache(true);
                        }
                        mWebView.loadUrl(mUrl);
                    }
                } else {
                    mWebView.loadUrl(mUrl);
                }
            }

    }

    /**
     * BACKGROUND mode keeps this handler off the main thread. It reacts only to *_BACK types. Each
     * answer is posted as the matching *_UI type: CHECK_BACK becomes CHECK_UI and LOAD_BACK
     * becomes LOAD_UI.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBusEvent_CheckEtag(EbMessage msg) {
        Log.i("video", "onBusEvent_CheckEtag: msg.getType()=" + msg.getType());
        if (!mIsNeedCheckReload) {
            // 未开启检测更新
            return;
        }
        //检测更新
        if (msg.getType() == EbMessage.TYPE_CHECK_BACK || msg.getType() == EbMessage.TYPE_LOAD_BACK) {
            // isVirgin marks a check made with no stored validators, meaning no ETag and no
            // Last-Modified from an earlier response.
            isVirgin = false;
            etag = SettingData.getInstance().getWebEtag();
            lastModified = SettingData.getInstance().getWebLastModified();
            if (TextUtils.isEmpty(etag) && TextUtils.isEmpty(lastModified)) {
                isVirgin = true;
            }
            // A new client is built for each check, with a 2-second connect timeout.
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(2, TimeUnit.SECONDS).build();
            Request request = new Request.Builder()
                    .url(mUrl)
                    .addHeader("If-None-Match", etag)
                    .addHeader("If-Modified-Since", lastModified)
                    .build();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // On failure the UI message carries no payload, so onBusEvent loads mUrl
                    // plainly for both the load and the check types.
                    EbMessage temp = new EbMessage();
                    if (msg.getType() == EbMessage.TYPE_LOAD_BACK) {
                        Log.i("video", "onBusEvent_CheckEtag: TYPE_LOAD_BACK");
                        temp.setType(EbMessage.TYPE_LOAD_UI);
                    }else {
                        temp.setType(EbMessage.TYPE_CHECK_UI);
                    }
                    EventBus.getDefault().post(temp);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Whatever validators the response carries are saved, or an empty string when
                    // a header is absent, so the next check sends them back.
                    etag = response.header("Etag", "");
                    lastModified = response.header("Last-Modified", "");
                    response.close();
                    SettingData.getInstance().setWebEtag(etag);
                    SettingData.getInstance().setWebLastModified(lastModified);
                    EbMessage temp = new EbMessage();
                    if (msg.getType() == EbMessage.TYPE_LOAD_BACK) {
                        Log.i("video", "onBusEvent_CheckEtag: TYPE_LOAD_BACK");

                        // The load reply carries no payload, so onBusEvent loads mUrl without
                        // clearing the cache.
                        temp.setType(EbMessage.TYPE_LOAD_UI);
                    }else {
                        temp.setType(EbMessage.TYPE_CHECK_UI);
                        // Example: on the first check with nothing stored, isVirgin is true and
                        // the result is false even on a 200. With stored validators, a 304 gives
                        // false and a 200 gives true, which clears the cache and reloads.
                        if(isVirgin||response.code()==304){
                            // 首次请求或未修改，无需重载
                            temp.setObj(false);
                        }else {
                            temp.setObj(true);
                        }
                    }
                    EventBus.getDefault().post(temp);
                }
            });
        }
    }

    /**
     * Swaps the WebView for the error image and retry button, painting the window white when
     * offline. It records the state that onBusEvent compares against.
     */
    public void updateViewByNetState(boolean isConnect) {
        Log.i("video", "updateViewByNetState: "+isConnect);

        if (isConnect) {
            mWebView.setVisibility(View.VISIBLE);
            error_image.setVisibility(View.GONE);
            load_button.setVisibility(View.GONE);
        } else {
            mWebView.setVisibility(View.GONE);
            error_image.setVisibility(View.VISIBLE);
            load_button.setVisibility(View.VISIBLE);
            getWindow().getDecorView().setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        }
        mCurrentNetworkConnected = isConnect;
    }

    /**
     * Handler for the retry button. It makes the WebView fully transparent before loading; when
     * offline it only shows a toast and leaves the error view up.
     */
    private void clickRefreshNet() {
        if (DeviceUtils.isNetworkConnected(mAppContext)) {
            mWebView.setAlpha(0.0F);
            loadUrl();
        } else {
            Toast.makeText(this, "请检查网络链接", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Shared between onBusEvent_CheckEtag and the OkHttp callback it starts.
     */
    boolean isVirgin = false;

    @Override
    public void loadUrl() {
        if (DeviceUtils.isNetworkConnected(mAppContext)) {
            if (mIsNeedCheckReload) {
                EbMessage ebMessage = new EbMessage();
                ebMessage.setType(EbMessage.TYPE_LOAD_UI);
                Log.i("video", "loadUrl: sendmsg  msg.type="+ebMessage.getType());
                EventBus.getDefault().post(ebMessage);
            } else {
                // PddQwbtDetailActivity 不直接加载
                if( ( this instanceof PddQwbtDetailActivity ) == false ){
                    mWebView.loadUrl(mUrl);
                }
            }
            updateViewByNetState(true);
        } else {
            updateViewByNetState(false);
        }
    }

    /**
     * Validators from the last response. They are written from the bus background thread and the
     * OkHttp callback, and persisted in SettingData.
     */
    String etag;
    String lastModified;


    @Override
    public void reloadIfModified() {
        if (!mIsNeedCheckReload) {
            // 未开启检测更新
            return;
        }
        if (TextUtils.equals(ConstantDef.getHomeUrl(), mUrl)) {
            EbMessage ebMessage = new EbMessage();
            ebMessage.setType(EbMessage.TYPE_CHECK_BACK);
            EventBus.getDefault().post(ebMessage);
        }
    }


    String getUrl() {
        return mUrl;
    }

    /**
     * A layout without titlebar_panel skips the bar setup entirely. With the panel present, the
     * back, close and refresh views must all exist, because listeners are attached to them without
     * null checks.
     */
    private void initTitleBar() {
        mBarPanel = findViewById(R.id.titlebar_panel);
        if (mBarPanel != null) {
            mTvBarText = findViewById(R.id.tv_titlebar_text);
            mIvBarBack = findViewById(R.id.iv_titlebar_back);
            mIvBarClose = findViewById(R.id.iv_titlebar_close);
            mTvBarRefresh = findViewById(R.id.tv_titlebar_refresh);

            mIvBarBack.setOnClickListener(this);
            mIvBarClose.setOnClickListener(this);
            mTvBarRefresh.setOnClickListener(this);

            if (mShowTitleBar) {
                mBarPanel.setVisibility(View.VISIBLE);
            } else {
                mBarPanel.setVisibility(View.GONE);
            }

            if (mShowTitleClose){
                mIvBarClose.setVisibility(View.VISIBLE);
            } else {
                mIvBarClose.setVisibility(View.GONE);
            }

            if (mShowTitleRefresh){
                mTvBarRefresh.setVisibility(View.VISIBLE);
            } else {
                mTvBarRefresh.setVisibility(View.GONE);
            }
        }

        if (mTvBarText != null) {
            mTvBarText.setText(title);
        }
    }

    void setTitleText(String title) {
        if (mTvBarText != null) {
            mTvBarText.setText(title);
        }
    }

    /**
     * Requires a layout with the title bar, since the close and refresh views are used without
     * null checks.
     */
    public void updateCloseAndRefresh(boolean showClose, boolean showRefresh){
        mShowTitleClose = showClose;
        mShowTitleRefresh = showRefresh;

        if (mShowTitleClose){
            mIvBarClose.setVisibility(View.VISIBLE);
        } else {
            mIvBarClose.setVisibility(View.GONE);
        }

        if (mShowTitleRefresh){
            mTvBarRefresh.setVisibility(View.VISIBLE);
        } else {
            mTvBarRefresh.setVisibility(View.GONE);
        }
    }

    /**
     * Starts an asynchronous fetch and returns immediately with the cached value, so the fetch
     * only affects later calls. On the very first run nothing is cached, and the current time in
     * milliseconds is returned as a string, so each such launch gets a different URL.
     */
    private String getServerTimestamp() {
        SPHelper spHelper = new SPHelper(this, "api_temp_data");

        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
            }

            @Override
            protected String doInBackground(Void... voids) {

                String result = null;
                HttpURLConnection connection = null;
                InputStream inputStream = null;
                try {
                    URL url = new URL("https://api.appserver.example/dhqc/api/sys/app/page/version");
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    connection.connect();
                    int responseCode = connection.getResponseCode();
                    if (responseCode == 200) {
                        inputStream = connection.getInputStream();
                        result = is2String(inputStream);

                        // Only the "data" key of the JSON reply is used; it is stored under
                        // "apiVersionCode".
                        Map map = JSON.parseObject(result, Map.class);
                        if (map.containsKey("data")) {
                            spHelper.put("apiVersionCode", map.get("data"));
                        }
                        return result;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }

                // A non-200 reply or an I/O failure returns null and leaves the cached value
                // unchanged.
                return null;
            }
        }.execute();

        // 返回上次缓存的版本号，没有时用当前时间
        return (String) spHelper.get("apiVersionCode", String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Joins the UTF-8 lines with no separator and trims the result, so line breaks are dropped.
     * The caller owns the stream and closes it.
     */
    public String is2String(InputStream is) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(is, "utf-8"));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = br.readLine()) != null) {
            sb.append(line);
        }
        return sb.toString().trim();
    }

    private void initExtra(Intent intent) {
        // A null intent leaves every field at its default, including a null mUrl.
        if (intent != null) {
            mUrl = intent.getStringExtra("url");
            if (mUrl == null || "".equals(mUrl)) {
                mUrl = ConstantDef.getHomeUrl() + "?timestamp=" + getServerTimestamp();
            }

            mShowTitleBar = intent.getBooleanExtra("showTitleBar", false);
            mShowTitleClose = intent.getBooleanExtra("showTitleBarClose", false);
            mShowTitleRefresh = intent.getBooleanExtra("showTitleBarRefresh", false);
            title = intent.getStringExtra("title");
            mIsNeedCheckReload = intent.getBooleanExtra("needCheckReload", false);
            // MainActivity always runs update checks, whatever the extra says.
            if (this instanceof MainActivity) {//mainactivity需要检测
                mIsNeedCheckReload = true;
            }
        }
    }

    /**
     * Public so subclasses can change back-button behaviour; by default it just finishes.
     */
    public void pressNavBack() {
        finish();
    }

    @Override
    public void onClick(View view) {
        // Back goes through pressNavBack so that subclasses can override it, while close always
        // finishes. web_inter is the retry button shown when offline.
        switch (view.getId()) {
            case R.id.iv_titlebar_back:
                pressNavBack();
                break;

            case R.id.iv_titlebar_close:
                finish();
                break;

            case R.id.tv_titlebar_refresh:
                mWebView.reload();
                break;
            case R.id.web_inter:
                clickRefreshNet();
                break;
        }
    }

    public static int PHOTO_CAMERA = 101;
    public static int PHOTO_PICK = 102;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Scan outcomes are mapped to codes for the page: 200 with the scanned content, 404 when
        // the result has no content, and 501 when the result cannot be parsed.
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (result != null) {
                if (result.getContents() == null) {
                    callOnScanQrCodeResult(404, null);
                } else {
                    callOnScanQrCodeResult(200, result.getContents());
                }
            } else {
                callOnScanQrCodeResult(501, null);
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == PHOTO_CAMERA || requestCode == PHOTO_PICK) {
            log.e("onActivityResult : " + requestCode);
            if (requestCode == PHOTO_PICK && data != null) {
                final Uri uri = data.getData();
                String imagePath = getImagePath(uri);
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    if (clipData.getItemCount() > 0) {
                        for (int i = 0; i < clipData.getItemCount(); ++i) {
                        }
                    }
                }
            } else if (requestCode == PHOTO_CAMERA) {
                if (data != null) {
                    Uri uri = data.getData();
                    String imagePath = getImagePath(uri);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns null for a null uri, the media DATA column of the first row when the query yields a
     * row, an empty string for an empty cursor, and the uri string minus its first seven
     * characters when no cursor is returned.
     */
    private String getImagePath(Uri uri) {
        if (uri == null) {
            return null;
        }
        String imagePath = "";
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        } else if (cursor == null) {
            String path = uri.toString();
            imagePath = path.substring(7, path.length());
        }
        if (cursor != null) {
            cursor.close();
        }
        return imagePath;
    }


    /**
     * With data, the JSON always carries code 200, whatever code was passed. The JSON is
     * URL-encoded so it fits inside the double-quoted JS argument. Example: "abc" becomes
     * {"data":"abc","code":200}, sent as %7B%22data%22%3A%22abc%22%2C%22code%22%3A200%7D; a cancel
     * sends %7B%22code%22%3A404%7D.
     */
    private void callOnScanQrCodeResult(Integer code, String data) {
        try {
            String jsonResult = data != null ?
                    "{\"data\":" + JSON.toJSONString(data) + ",\"code\":200}" :
                    "{\"code\":" + code + "}";
            String encoded = URLEncoder.encode(jsonResult, "utf-8");
            log.e("callOnScanQrCodeResult jsonResult=" + encoded);
            callJS("xb.onScanQrCodeResult(\"" + encoded + "\")", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initWebView() {
        mWebView = findViewById(R.id.webview);
        error_image = findViewById(R.id.web_image);
        load_button = findViewById(R.id.web_inter);
        load_button.setOnClickListener(this);
        // The web_inter button acts as the offline retry button through onClick.
        mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        Object jsObj = getJsObj();
        String jsInterfaceName = getJsInterfaceName();
        if(null != jsObj && null != jsInterfaceName){
            mWebView.addJavascriptInterface(jsObj, jsInterfaceName);
        }
        WebSettings webViewSettings = mWebView.getSettings();
        webViewSettings.setJavaScriptEnabled(true);
        webViewSettings.setDomStorageEnabled(true);
        webViewSettings.setGeolocationEnabled(true);
        // Pages use the normal HTTP cache rules; onBusEvent clears this cache when a check finds
        // the page has changed.
        webViewSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webViewSettings.setDomStorageEnabled(true);
        webViewSettings.setAppCacheEnabled(true);
        webViewSettings.setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // HTTP content inside an HTTPS page is blocked.
            webViewSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // A fixed text zoom stops the system font-size setting from scaling the page.
        webViewSettings.setTextZoom(100);
        // The suffix added to the default user agent lets pages tell that they are running inside
        // this app.
        webViewSettings.setUserAgentString(webViewSettings.getUserAgentString() + " xbjl/1.0.3");
        WebViewClient wc = createWebViewClient();
        if(null != wc){
            mWebView.setWebViewClient(wc);
        }

        WebChromeClient wcc = createWebChromeClient();
        if(null != wcc){
            mWebView.setWebChromeClient(wcc);
        }

        mJsEvaluator = new JsEvaluator(this);

        // Only HybridActivity registers the JinbaoUtil hook. jumpUrl packs the URL, plus extraInfo
        // Base64-encoded without line breaks when it is present, into JSON and hands it to the
        // handler. It returns true.
        if( this instanceof HybridActivity ) { // 拼多多进宝页面回调
            JinbaoUtil.initWebView(mWebView, new JinbaoUtil.IJSCallback() {
                @Override
                public boolean jumpUrl(String url, String extraInfo) {

                    HashMap paramMap = new HashMap<String,String>() {
                        {
                            put("url", url);
                            if(null != extraInfo){
                                String extraInfoBase64 = android.util.Base64.encodeToString(extraInfo.getBytes(),android.util.Base64.NO_WRAP);
                                put("extraInfo", extraInfoBase64);
                            }
                        }
                    };

                    String params = JSON.toJSONString(paramMap);

                    Message msg = new Message();
                    msg.what = MSG_PDD_CALLBACK;

                    Bundle data = new Bundle();
                    data.putString("params", params);
                    msg.setData(data);

                    // Going through the handler runs the WebView load on the handler's thread,
                    // which is the main thread because the handler is created in the activity's
                    // field initializer.
                    handler.sendMessage(msg);
                    return true;
                }
            });
        }
    }

    @Override
    public void callJS(String scriptCode, final JsListener listener) {
        if (mWebView == null) {
            return;
        }
        final String fun = "javascript:" + scriptCode;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.evaluateJavascript(fun, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    if (listener != null) {
                        listener.onReceiveValue(value);
                    }
                }
            });
        } else {
            if (listener == null) {
                mWebView.loadUrl(fun);
            } else {
                mJsEvaluator.evaluate(fun, new JsCallback() {
                    @Override
                    public void onResult(String value) {
                        if (listener != null) {
                            listener.onReceiveValue(value);
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                        log.e("callJavascript.onError : " + errorMessage);
                    }
                });
            }
        }
    }


    /**
     * Message id used between the JinbaoUtil hook and the handler below.
     */
    final int MSG_PDD_CALLBACK = 1;
    Handler handler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {

            if (msg.what == MSG_PDD_CALLBACK) {

                String urlEncoded = msg.getData().getString("params");

                log.e("PddQwbtDetailActivity: "+urlEncoded);

                try {
                    // The JSON is URL-encoded so it can sit in a query parameter. If encoding
                    // fails, the raw JSON is used.
                    urlEncoded = URLEncoder.encode(urlEncoded,"utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                String targetUrl = MainActivity.PDD_QWBT_DETAIL_URL;

                if(targetUrl.toLowerCase().startsWith("http") == false){
                    targetUrl = "https:" + targetUrl;
                }

                String urlToQwbt = null;

                // The parameter is joined with "&" when the target already has a query after
                // position 0, and with "?" otherwise.
                if(targetUrl.indexOf("?") > 0) {
                    urlToQwbt = targetUrl + "&pddQwbtUrl=" + urlEncoded;
                }else{
                    urlToQwbt = targetUrl + "?pddQwbtUrl=" + urlEncoded;
                }

                log.e(urlToQwbt);
                mWebView.loadUrl(urlToQwbt);
            }
        }
    };

}
