/*
 * Hosts server-driven web pages in a WebView and bridges them to native features.
 * onViewInitComplete reads intent flags for back navigation, title source and URL interception,
 * then starts the presenter. The two nested clients route JS prompts to the presenter, redirect
 * special schemes and product-detail URLs, and catch upload requests from the page. Uploads share
 * the uploadMessage and uploadMessageAboveL callbacks across onShowFileChooser, the permission
 * result, openCamera and onActivityResult: a callback is stored when a chooser opens and cleared
 * once a result or null is delivered. The loading cover is removed through a delayed Handler
 * message, which onDestroy drops if still pending.
 */
package com.belrovik.app.view.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.os.EnvironmentCompat;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.trade.biz.AlibcTradeCallback;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.belrovik.app.R;
import com.belrovik.app.beans.AppConfigBean;
import com.belrovik.app.constants.ConstantDef;
import com.belrovik.app.manager.PermissionHelper;
import com.belrovik.app.model.appconfig.AppConfigStorage;
import com.belrovik.app.presenter.IHybridPresenter;
import com.belrovik.app.presenter.impl.HybridPresenter;
import com.belrovik.app.store.SettingData;
import com.belrovik.app.view.IHybridView;
import com.yjoy800.tools.Logger;
import com.yjoy800.tools.UrlUtils;
import com.yjoy800.widget.CustomStatusBar;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 混合模式Activity，用于动态显示服务器端页面
 * 1. 集成了JS接口，服务器端可以调用原生接口
 * 2. 支持特定URL拦截
 */

public class HybridActivity extends WebActivity<IHybridPresenter> implements IHybridView {
    private static Logger log = Logger.getLogger(HybridActivity.class.getSimpleName());
    /**
     * Request code for picker results, matched in both onActivityResult and
     * onActivityResultAboveL. The camera uses 10001, and the camera permission request uses the
     * literal 10002.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 10000;
    private static final int CAMERA_REQUEST_CODE = 10001;

    /**
     * 使用Native层级历史进行返回
     */
    private boolean mNativeH5History;
    /**
     * 拦截淘宝商品URL进行内部处理
     */
    private boolean mInterceptTaobaoDetail;
    /**
     * 使用H5返回的标题，否则使用传递标题
     */
    private boolean mUsingH5Title;
    /**
     * 处理非http(s)协议，如'intent://'
     */
    private boolean mHandleSpecialScheme;
    /**
     * Single-Uri callback set by the legacy openFileChooser overloads. It is nulled after a result
     * is delivered.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Multi-Uri callback set by onShowFileChooser. onActivityResult answers it in preference to
     * uploadMessage when both are set.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    // 用于拍照时保存的本地图片路径
    private String mCameraImagePath;
    /**
     * Output Uri handed to the camera app, delivered to the pending callback when the capture
     * succeeds. It stays set after use and is overwritten by the next openCamera.
     */
    private Uri mCameraUri;
    /**
     * Patterns loaded lazily from stored app config by isProductDetailUrl, and reloaded whenever
     * the list is null or empty.
     */
    private List<String> mRegexTbDetail;

    // 当前运行SDK版本是否不小于28
    private boolean isAndroidP = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;

    /**
     * The what-value of the delayed cover-dismiss message, used by onDestroy to remove pending
     * ones.
     */
    int EmptyMsg = 0x000000de;
    /**
     * Any message reveals the WebView (alpha back to 1), paints the window background white and
     * closes the progress dialog. MainActivity starts the WebView at alpha 0, so its page stays
     * hidden until dismissCover fires.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mWebView.setAlpha(1f);
            HybridActivity.this.getWindow().getDecorView().setBackgroundColor(ContextCompat.getColor(HybridActivity.this, R.color.white));
            dismissProgressDialog();
        }
    };

    /**
     * Offline, back always takes the default path. Online with native history, the WebView steps
     * back until it has no history and then leaves. Without native history, JSActivity instances
     * leave directly, and every other instance passes the key to the page's jp.onTapBack(),
     * leaving navigation to the page script.
     */
    @Override
    public void onBackPressed() {
        if (!mCurrentNetworkConnected) {
            super.onBackPressed();
            return;
        }

        if (mNativeH5History) {
            // 使用原生H5历史堆栈
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                super.onBackPressed();
            }
        } else {
            if (this instanceof JSActivity) {
                // 淘宝授权页面，直接返回
                super.onBackPressed();
            } else {
                // 使用Web层级历史堆栈
                callJS("jp.onTapBack()", null);
            }
        }
    }

    /**
     * Toolbar back. Unlike onBackPressed it ignores network state, and without native history it
     * finishes instead of calling the page.
     */
    @Override
    public void pressNavBack() {
        if (mNativeH5History) {
            // 使用原生H5历史堆栈
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                this.finish();
            }
        } else {
            // 使用Web层级历史堆栈
            this.finish();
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
    int getContentViewId() {
        return 0;
    }

    /**
     * The HandleSpecialScheme extra defaults to true and the other three to false. With a null
     * intent all four fields keep false, since they are never assigned.
     */
    @Override
    void onViewInitComplete() {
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
    protected WebViewClient createWebViewClient() {
        return new MyWebViewClient();
    }

    @Override
    protected WebChromeClient createWebChromeClient() {
        return new MyWebChromeClient();
    }


    @Override
    void initCustomView() {

    }

    /**
     * No JS interface object or name is supplied here. Page-to-native calls in this class arrive
     * through onJsPrompt.
     */
    @Override
    protected Object getJsObj() {
        return null;
    }

    @Override
    protected String getJsInterfaceName() {
        return null;
    }

    /**
     * Handles three request codes. For 100, an OK result passes authCode to the presenter, or an
     * empty string if data is null; a cancel sends nothing. A picker result goes to whichever
     * callback is pending, the multi-Uri one first. A camera result delivers mCameraUri, or null
     * when the capture was not OK. Each answered callback is nulled so the next chooser starts
     * fresh.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                String authCode = data != null ? data.getStringExtra("authCode") : "";
                mPresenter.notifyTbAuthCode(authCode);
            }
        } else if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (null == uploadMessage && null == uploadMessageAboveL) return;
            // The legacy callback gets the single picked Uri, or null on cancel or missing data.
            Uri uri = data != null && resultCode == RESULT_OK ? data.getData() : null;
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(uri);
                uploadMessage = null;
            }
        } else if (CAMERA_REQUEST_CODE == requestCode) {
            if (null == uploadMessage && null == uploadMessageAboveL) return;
            if (uploadMessageAboveL != null) {
                if (RESULT_OK == resultCode) {
                    uploadMessageAboveL.onReceiveValue(new Uri[]{mCameraUri});
                } else {
                    uploadMessageAboveL.onReceiveValue(null);
                }
                uploadMessageAboveL = null;
            } else if (uploadMessage != null) {
                if (RESULT_OK == resultCode) {
                    uploadMessage.onReceiveValue(mCameraUri);
                } else {
                    uploadMessage.onReceiveValue(null);
                }
                uploadMessage = null;
            }
        }
    }

    /**
     * Builds the Uri array for the multi-file callback. ClipData from a multi-select fills one
     * entry per item, for example two Uris for two picked images. A non-null data string then
     * replaces that with a one-element array. On cancel or with no intent, the callback receives
     * null.
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    /**
     * Shows the current home URL in an editable dialog. Save writes it to SettingData, and as the
     * toast says, it takes effect only after an app restart. setCancelable(false) blocks dismissal
     * by back key or outside tap.
     */
    @Override
    public void debugServerConfig() {
        View view = LayoutInflater.from(this).inflate(R.layout.dlg_debug, null);
        final EditText etHomeUrl = view.findViewById(R.id.tv_url_home);
        etHomeUrl.setText(ConstantDef.getHomeUrl());

        AlertDialog dlg = new AlertDialog.Builder(this).setView(view)
                .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SettingData.getInstance().setHomeUrl(etHomeUrl.getText().toString());
                        Toast.makeText(getAppContext(), "关闭重启APP，地址即可生效！", Toast.LENGTH_LONG).show();
                    }
                })
                .setNegativeButton("取消", null)
                .setCancelable(false)
                .create();
        dlg.show();
    }

    /**
     * Posts EmptyMsg with a 1000 ms delay, so the handler reveals the page one second after the
     * request.
     */
    @Override
    public void dismissCover() {
        handler.sendEmptyMessageDelayed(EmptyMsg, 1000);
    }

    /**
     * Empty or null URLs are ignored.
     */
    @Override
    public void openTaoBaoOauth(String url) {
        Log.i("video", "openTaoBaoOauth: ");
        if (!TextUtils.isEmpty(url)) {
            openByUrl(url);
        }
    }

    /**
     * Opens the URL through the AlibcTrade SDK with automatic open type and taoke params built
     * from ConstantDef.TB_PID. Success is only logged, and failures are ignored.
     */
    private void openByUrl(String url) {
        //页面打开方式
        AlibcShowParams alibcShowParams = new AlibcShowParams();
        alibcShowParams.setOpenType(OpenType.Auto);
        AlibcTradeCallback alibcTradeCallback = new AlibcTradeCallback() {
            @Override
            public void onTradeSuccess(AlibcTradeResult tradeResult) {
                log.e("onTradeSuccess: tradeResult=" + tradeResult);
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        };
        AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams(ConstantDef.TB_PID, "", "");
        Map<String, String> exParams = new HashMap<String, String>();
        //调用百川sdk通过url打开
        AlibcTrade.openByUrl(this, "", url, null, null, null, alibcShowParams, alibcTaokeParams, exParams, alibcTradeCallback);
    }

    /**
     * Makes the status bar either translucent or painted with bgColor; bgColor has no effect in
     * the translucent case. The text color follows isLight either way.
     */
    @Override
    public void changeStatusBar(boolean statusBarTranslucent, int bgColor, boolean isLight) {
        if (statusBarTranslucent) {
            CustomStatusBar.setStatusBarTranslucent(this);
        } else {
            CustomStatusBar.setStatusBarBgColor(this, bgColor);
        }
        CustomStatusBar.setStatusBarTextColor(this, isLight);
    }

    /**
     * 10002 is the camera permission request from onShowFileChooser. A grant of the first entry
     * (CAMERA) opens the camera; otherwise the pending chooser is cancelled so the page is not
     * left waiting. For PermissionHelper's code, only a grant gets a retry toast, and a denial
     * passes silently.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 10002) {
            if (grantResults != null && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 获得权限
                openCamera();
            } else {
                // 未获权限，结束本次文件选择
                cancelFileChooser();
            }
        } else if (requestCode == PermissionHelper.REQUEST_CODE) {
            if (grantResults != null && grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "授权成功，请重试！", Toast.LENGTH_LONG)
                            .show();
                }
            }
        }
    }

    private void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断是否有相机
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            Uri photoUri = null;

            if (isAndroidP) {
                photoUri = createImageUri();
            } else {
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    if (photoFile != null) {
                        mCameraImagePath = photoFile.getAbsolutePath();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            photoUri = FileProvider.getUriForFile(this,
                                    getPackageName() + ".fileprovider",
                                    photoFile);
                        } else {
                            photoUri = Uri.fromFile(photoFile);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            mCameraUri = photoUri;
            if (photoUri != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                // Lets the camera app write into the content Uri.
                takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(takePictureIntent, CAMERA_REQUEST_CODE);
                return;
            }
        }
        // 无相机或无法创建照片文件，结束本次文件选择
        cancelFileChooser();
    }

    /**
     * Answers the pending multi-Uri callback with null, which tells the WebView the chooser was
     * dismissed. It then clears the callback so the next chooser can store a new one.
     */
    private void cancelFileChooser() {
        if (uploadMessageAboveL != null) {
            uploadMessageAboveL.onReceiveValue(null);
            uploadMessageAboveL = null;
        }
    }

    /**
     * Inserts an empty image row and returns its content Uri: on the external volume when storage
     * is mounted, on the internal one otherwise. insert can return null, which openCamera treats
     * as failure.
     */
    private Uri createImageUri() {
        String status = Environment.getExternalStorageState();
        // 判断是否有SD卡,优先使用SD卡存储,当没有SD卡时使用手机存储
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        } else {
            return getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
        }
    }

    private File createImageFile() throws IOException {

        // The name is a yyyyMMdd_HHmmss timestamp with no extension.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Null when app external storage is unavailable; openCamera then cancels the chooser.
        if (storageDir == null) {
            return null;
        }
        if (!storageDir.exists()) {
            storageDir.mkdir();
        }
        File tempFile = new File(storageDir, timeStamp);
        // Rejects the file when its storage volume is not mounted.
        if (!Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(tempFile))) {
            return null;
        }
        return tempFile;
    }

    /**
     * Builds a multi-select picker. When the page gives accept types, only the first is used;
     * setType clears the data Uri set just before it, so the final intent carries only that MIME
     * type. With no types given, any type is allowed. The chooser wraps pickImageIntent and also
     * lists it as an initial intent.
     */
    private void openFileChooserActivity(WebChromeClient.FileChooserParams params) {
        Intent pickImageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent pickVideoIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        pickImageIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        pickVideoIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        if (null != params && null != params.getAcceptTypes() && params.getAcceptTypes().length > 0) {
            String acceptType = params.getAcceptTypes()[0];
            pickImageIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, acceptType);
            pickVideoIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, acceptType);
            pickImageIntent.setType(acceptType);
            pickVideoIntent.setType(acceptType);
        } else {
            pickImageIntent.setType("*/*");
            pickVideoIntent.setType("*/*");
        }
        Intent chooserIntent = Intent.createChooser(pickImageIntent, "文件选择");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickImageIntent});
        startActivityForResult(chooserIntent, FILE_CHOOSER_RESULT_CODE);
    }

    /**
     * True when any configured pattern matches. Pattern.matches requires the whole URL to match,
     * so a pattern must cover the entire URL, not just a fragment. A missing or empty list gives
     * false.
     */
    private boolean isProductDetailUrl(String url) {
        boolean bGoodDetailUrl = false;
        if (mRegexTbDetail == null || mRegexTbDetail.size() == 0) {
            AppConfigBean.RegexFilters filters = new AppConfigStorage(getAppContext()).read().getFilters();
            if (filters != null) {
                mRegexTbDetail = filters.getTbDetail();
            }
        }
        if (mRegexTbDetail != null) {
            for (String pattern : mRegexTbDetail) {
                if (Pattern.matches(pattern, url)) {
                    bGoodDetailUrl = true;
                    break;
                }
            }
        }
        return bGoodDetailUrl;
    }

    /**
     * Reads the 'id' query parameter. A null or empty id makes handleUrl fall through to normal
     * loading.
     */
    private String parseDetailId(String url) {
        Map<String, String> map = UrlUtils.getUrlParams(url);
        return map.get("id");
    }

    /**
     * Sets the title directly, whatever mUsingH5Title says.
     */
    public void updateTitle(String title) {
        setTitleText(title);
    }

    /**
     * Drops any pending cover message so the handler does not touch the WebView after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeMessages(EmptyMsg);
    }

    class MyWebChromeClient extends WebChromeClient {

        /**
         * A non-null presenter answer confirms the prompt with that value and consumes it. A null
         * answer returns false, so the WebView shows its default prompt dialog.
         */
        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            String ret = mPresenter.handleJsPrompt(message, defaultValue);
            if (ret != null) {
                result.confirm(ret);
            } else {
                return false;
            }
            return true;
        }

        /**
         * Page titles replace the screen title only when UsingH5Title was set.
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Log.i("video", "onReceivedTitle: title=" + title);
            if (mUsingH5Title)
                setTitleText(title);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            uploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), FILE_CHOOSER_RESULT_CODE);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            uploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Browser"), FILE_CHOOSER_RESULT_CODE);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            uploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"), FILE_CHOOSER_RESULT_CODE);
        }

        /**
         * Stores the callback first so every later branch can answer it. Capture requests go to
         * the camera, asking for CAMERA and WRITE_EXTERNAL_STORAGE under 10002 when the camera
         * permission is missing. Other requests open the picker. Returning true tells the WebView
         * the callback will be invoked.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            uploadMessageAboveL = filePathCallback;
            if (fileChooserParams != null && fileChooserParams.isCaptureEnabled()) {
                // 判断是否有拍照权限
                if (PermissionHelper.checkPermission(HybridActivity.this, Manifest.permission.CAMERA)) {
                    openCamera();
                } else {
                    ActivityCompat.requestPermissions(HybridActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10002);
                }
            } else {
                openFileChooserActivity(fileChooserParams);
            }
            return true;
        }
    }

    class MyWebViewClient extends WebViewClient {

        /**
         * The dialog is shown only for the home page: the URL must start with the home URL and be
         * fewer than 5 characters longer. So home plus '#/a' qualifies, but a longer path does
         * not.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i("video", "onPageStarted: ");
            String homeUrl = ConstantDef.getHomeUrl();
            if (url.startsWith(homeUrl) && url.length() < homeUrl.length() + 5) {
                // 首页开始加载时显示加载对话框
                showProgressDialog("", false, false);
                mWebView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                    }
                }, 5000);
            }
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Works with the presenter through two flags. If HybridPresenter.twoSeconds is already
         * set, the cover is dismissed now; otherwise showFinish is set for the presenter to read.
         */
        @Override
        public void onPageFinished(WebView webView, String url) {
            Log.i("video", "onPageFinished: ");
            if (mPresenter instanceof HybridPresenter) {
                HybridPresenter hybridPresenter = (HybridPresenter) mPresenter;
                if (hybridPresenter.twoSeconds) {
                    Log.i("video", "onPageFinished: showfinish");
                    dismissCover();
                } else {
                    hybridPresenter.showFinish = true;
                }
            }
            super.onPageFinished(webView, url);
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // 证书校验不通过时取消加载
            sslErrorHandler.cancel();
        }

        /**
         * Only errors on URLs under the home URL are acted on. From API 23, a connection failure
         * switches the view to its no-network state.
         */
        @Override
        public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
            Log.i("video", "onReceivedError: ");
            super.onReceivedError(webView, request, error);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String url=null;
                if (request!=null && !TextUtils.isEmpty(request.getUrl().toString())){
                    url = request.getUrl().toString();
                }

                // 只处理首页的错误
                if (url==null || ! url.startsWith(ConstantDef.getHomeUrl())) {
                    return;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (error.getErrorCode() == WebViewClient.ERROR_CONNECT) {
                        // 按无网络状态更新界面
                        updateViewByNetState(false);
                    } else {
                        String errorInfo = "hybrid onReceivedError:" + request.getUrl() + ", " + error.getErrorCode() + ", " + error.getDescription();
                    }
                } else {
                    log.e("Do we need special process?");
                }
            }
        }

        /**
         * Deprecated form of the error callback; it only logs.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.i("video", "onReceivedError:2 ");
        }

        /**
         * Both overrides funnel into handleUrl. Returning true means the URL was handled here and
         * the WebView must not load it.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            return handleUrl(url);
        }

        /**
         * The platform invokes this form from API 24, where request.getUrl() is available.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
            return handleUrl(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? request.getUrl().toString() : null);
        }

        private boolean handleUrl(String url) {
            if (url == null)
                return false;

            if (!url.startsWith("https") && !url.startsWith("http")) {
                if (mHandleSpecialScheme) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        // 没有应用能处理该协议
                    }
                    return true;
                } else {
                    return false;
                }
            }

            if (mInterceptTaobaoDetail) {
                if (isProductDetailUrl(url)) {
                    String id = parseDetailId(url);
                    if (!TextUtils.isEmpty(id)) {
                        // 内部打开商品详情
                        mPresenter.openJupenDetail(id);
                        return true;
                    }
                }
            }

            return false;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }
    }

}
