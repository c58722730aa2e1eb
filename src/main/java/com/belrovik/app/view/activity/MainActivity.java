/*
 * Main screen built on HybridActivity that keeps its page in step with native state through JS
 * calls. On each resume it asks the page to sync user info and replays any saved go-back page
 * once, clearing it after the call. A new intent with tohome=1 sends the page home. The WebView
 * starts fully transparent until the inherited cover dismissal restores it.
 */
package com.belrovik.app.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.belrovik.app.store.SettingData;
import com.yjoy800.tools.Logger;

public class MainActivity extends HybridActivity {
    private static Logger log = Logger.getLogger(MainActivity.class.getSimpleName());

    public static boolean isNeedDoCallBack = false;
    public static String doCallBackParam;
    public static String PDD_QWBT_DETAIL_URL;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int toHomeFlag = intent.getIntExtra("tohome", 0);
        if(toHomeFlag==1){
            callJS("jp.detailGoHome()",null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //同步用户信息
        callJS("jp.getStorageUserInfo()", null);

        // 如有待返回的页面数据，通知H5打开该页面
        String goBackPageData = SettingData.getInstance().getGoBackPageData();
        // goBackPageData is spliced verbatim as the argument of jp.openWebPage, so it must already
        // be a valid JS expression.
        if (goBackPageData != null && !"".equals(goBackPageData)) {
            Log.i("video", "onResume: data=" + goBackPageData);
            callJS("jp.openWebPage(" + goBackPageData + ")", null);
            //跳转后置空pageData
            SettingData.getInstance().setGoBackPageData("");
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView.setAlpha(0f);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
