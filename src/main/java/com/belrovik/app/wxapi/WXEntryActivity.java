/*
 * Receives WeChat SDK callback intents. It builds its own IWXAPI with the configured app id and
 * lets it parse the intent from onCreate and from every later onNewIntent. Any response goes to
 * SocialWXApi.onResp, and the page then closes. An intent the SDK does not handle closes the page
 * at once, and requests from WeChat are ignored.
 */
package com.belrovik.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belrovik.app.model.appconfig.AppConfigStorage;
import com.belrovik.app.social.weixin.SocialWXApi;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信回调页面：把应答交给等待中的 SocialWXApi 请求
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI mApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApi = WXAPIFactory.createWXAPI(this, new AppConfigStorage(this).read().getWxAppId(), false);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that getIntent afterwards returns this intent rather than the first one.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        if (!mApi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // The pending listener runs before the page closes, and the page closes after every
        // response, whatever its result.
        SocialWXApi.onResp(resp);
        finish();
    }
}
