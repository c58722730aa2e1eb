/*
 * Handles WeChat login, sharing and mini-program launch through the open SDK. init reads the app
 * id from AppConfigStorage, creates the IWXAPI and registers it, so it must run before any other
 * call. Every request first goes through send(), which stores the listener and puts this instance
 * in the static sPending slot, and only then goes to WeChat. The reply comes back through
 * WXEntryActivity into the static onResp, which dispatches it to the pending instance's listener.
 * Because the slot is static, only the most recent request from any instance is answered.
 */
package com.belrovik.app.social.weixin;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.belrovik.app.model.appconfig.AppConfigStorage;
import com.belrovik.app.social.SocialApi;
import com.belrovik.app.social.SocialBean;
import com.belrovik.app.social.SocialConstants;
import com.belrovik.app.social.SocialListener;
import com.belrovik.app.social.SocialUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登录、分享、拉起小程序；微信的应答经 WXEntryActivity 交给等待中的请求
 */
public class SocialWXApi extends SocialApi {
    /**
     * Thumbnail side in pixels; the picture is scaled to exactly 150x150, so a 300x200 picture
     * becomes a square.
     */
    private static final int THUMB_SIZE = 150;

    /** 等待微信应答的请求 */
    private static SocialWXApi sPending;

    /**
     * Null until init runs; isAppInstalled and every request dereference it.
     */
    private IWXAPI mApi;
    private SocialListener mListener;

    @Override
    public void init() {
        String appId = new AppConfigStorage(mActivity).read().getWxAppId();
        mApi = WXAPIFactory.createWXAPI(mActivity.getApplicationContext(), appId, true);
        mApi.registerApp(appId);
    }

    @Override
    public boolean isAppInstalled() {
        return mApi.isWXAppInstalled();
    }

    @Override
    public void doRequestAuth(SocialListener listener) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The reply hands this value back as the auth state, and onResp copies it into SociaWxMsg.
        req.state = String.valueOf(System.currentTimeMillis());
        // The listener is registered before sendReq so that it is already pending when WeChat
        // answers.
        send(listener);
        mApi.sendReq(req);
    }

    @Override
    public void doShareMedia(int platform, SocialBean bean, SocialListener listener) {
        WXMediaMessage msg = new WXMediaMessage();
        Bitmap pic = bean.getPic();
        // An image share needs both the image type and a picture; with a null pic the request
        // falls through to the mini-program or web-page branch.
        if (bean.getShareType() == SocialConstants.SHARE_TYPE_IMAGE && pic != null) {
            msg.mediaObject = new WXImageObject(pic);
        } else if (platform == SocialConstants.PLATFORM_WEIXIN_MiniProgram) {
            WXMiniProgramObject mini = new WXMiniProgramObject();
            mini.webpageUrl = bean.getPageUrl();
            mini.userName = bean.getOriginId();
            mini.path = bean.getPath();
            mini.miniprogramType = bean.getMiniType();
            msg.mediaObject = mini;
        } else {
            WXWebpageObject page = new WXWebpageObject();
            page.webpageUrl = bean.getPageUrl();
            msg.mediaObject = page;
        }
        msg.title = bean.getTitle();
        msg.description = bean.getDescription();
        // Any non-null pic also becomes the thumbnail, including when it is already the image
        // object.
        if (pic != null) {
            msg.setThumbImage(Bitmap.createScaledBitmap(pic, THUMB_SIZE, THUMB_SIZE, true));
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Only the moment platform goes to the timeline; every other platform, including the
        // mini-program one, goes to a chat session.
        req.scene = platform == SocialConstants.PLATFORM_WEIXIN_MOMENT
                ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        send(listener);
        mApi.sendReq(req);
    }

    @Override
    public void launchWxMiniProgram(String username, String path, Integer type, SocialListener listener) {
        send(listener);
        SocialUtils.LaunchWeiXinMini(mApi, username, path, type);
    }

    /**
     * Sets the instance that onResp answers. A later call on any instance replaces it, so an
     * earlier request's reply then goes to the newer listener.
     */
    private void send(SocialListener listener) {
        mListener = listener;
        sPending = this;
    }

    @Override
    public void destroy() {
        // The slot is cleared only if it still points here, so destroying an older instance does
        // not drop a newer instance's pending request.
        if (sPending == this) {
            sPending = null;
        }
        mListener = null;
        if (mApi != null) {
            mApi.detach();
        }
    }

    /**
     * 微信的应答：成功 onComplete(SociaWxMsg)，用户取消 onCancel，其余 onError
     */
    public static void onResp(BaseResp resp) {
        // Read once into a local so that the checks and the calls below all use the same instance.
        SocialWXApi pending = sPending;
        // With no pending instance, or after destroy has cleared its listener, the reply is
        // dropped silently.
        if (pending == null || pending.mListener == null) {
            return;
        }
        SocialListener listener = pending.mListener;
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            SociaWxMsg msg = new SociaWxMsg();
            if (resp instanceof SendAuth.Resp) {
                msg.setAuthCode(((SendAuth.Resp) resp).code);
                msg.setState(((SendAuth.Resp) resp).state);
            } else if (resp instanceof WXLaunchMiniProgram.Resp) {
                // For a mini-program launch the extMsg text comes back in the state field, and the
                // auth code stays null.
                msg.setState(((WXLaunchMiniProgram.Resp) resp).extMsg);
            }
            listener.onComplete(msg);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            listener.onCancel();
        } else {
            // When the SDK gives no error text, the numeric code is sent instead; for example,
            // code -5 with an empty errStr gives "-5".
            listener.onError(TextUtils.isEmpty(resp.errStr) ? String.valueOf(resp.errCode) : resp.errStr);
        }
    }
}
