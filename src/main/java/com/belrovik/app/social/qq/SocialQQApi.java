/*
 * Implements QQ login and QQ or Qzone sharing on the Tencent SDK. init creates the Tencent client.
 * doRequestAuth and callShareSDK each store the caller's listener in mSocialListener and start an
 * SDK flow, and the matching IUiListener forwards the outcome to it. mTencentListener remembers
 * which SDK listener was installed last, so onActivityResult can hand the returned intent to it.
 * The host activity must forward its results here for the SDK to report. Only the most recent
 * flow's listeners are kept.
 */
package com.belrovik.app.social.qq;

import android.content.Intent;
import android.os.Bundle;

import com.ali.auth.third.core.util.StringUtil;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.belrovik.app.social.SocialApi;
import com.belrovik.app.social.SocialBaseData;
import com.belrovik.app.social.SocialBean;
import com.belrovik.app.social.SocialConstants;
import com.belrovik.app.social.SocialListener;
import com.yjoy800.tools.BitmapUtils;
import com.yjoy800.tools.FileUtils;
import com.yjoy800.tools.Logger;

import java.io.File;

import org.json.JSONObject;

public class SocialQQApi extends SocialApi {

    private static Logger log = Logger.getLogger(SocialQQApi.class.getSimpleName());

    /**
     * Caller's listener for the flow in progress; each auth or share call replaces it, so
     * overlapping flows report to the latest caller.
     */
    private SocialListener mSocialListener;

    private Tencent mTencent;
    /**
     * SDK listener of the latest auth or share call, used by onActivityResult; null until one of
     * them runs.
     */
    private IUiListener mTencentListener;

    @Override
    public void init() {
        // Needs mActivity already set, which SocialApi.get guarantees by injecting it before init;
        // the client is tied to the application context rather than the activity.
        mTencent = Tencent.createInstance(
                "YOUR_QQ_APP_ID", mActivity.getApplicationContext());
    }

    @Override
    public void doRequestAuth(SocialListener listener) {
        this.mSocialListener = listener;
        mTencentListener = new AuthListener();
        mTencent.login(mActivity, "all", mTencentListener);
    }

    /**
     * Turns the SDK login response into SocialAuthQQData; a response that cannot be parsed is
     * reported through onError rather than onComplete.
     */
    class AuthListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            SocialAuthQQData data = parseAuthData(o);
            if (data != null) {
                mSocialListener.onComplete(data);
            } else {
                mSocialListener.onError("parse auth data failed.");
            }
        }

        @Override
        public void onError(UiError uiError) {
            mSocialListener.onError(uiError.errorDetail);
        }

        @Override
        public void onCancel() {
            mSocialListener.onCancel();
        }
    }

    /**
     * Returns null when the response is not a JSONObject or lacks access_token or openid: the cast
     * or getString throws, and the catch leaves data null. The object is built only after both
     * reads succeed, so a half-filled result is never returned.
     */
    public SocialAuthQQData parseAuthData(Object response) {
        SocialAuthQQData data = null;
        try {
            JSONObject jsonObject = (JSONObject) response;
            String token = jsonObject.getString("access_token");
            String openId = jsonObject.getString("openid");
            data = new SocialAuthQQData();
            data.setOpenid(openId);
            data.setAccess_token(token);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    public void doShareMedia(int platform, SocialBean socialBean, SocialListener listener) {
        // Image shares first write the bean's bitmap as a quality-90 JPEG into a cache file, so QQ
        // receives a local path; other share types pass no path.
        if (socialBean.getShareType() == SocialConstants.SHARE_TYPE_IMAGE) {
            File imgFile = FileUtils.getThumbInCache(mActivity);
            BitmapUtils.saveBitmap2JPG(socialBean.getPic(),imgFile,90);
            callShareSDK(imgFile.getAbsolutePath(),platform,socialBean, listener);
        } else {
            callShareSDK(null,platform,socialBean, listener);
        }
    }

    public void callShareSDK(String picUrl, int platform, SocialBean socialBean, SocialListener listener) {
        mSocialListener = listener;
        Bundle params = new Bundle();
        // Image mode sends only the local file; title, summary and URLs from the bean are not
        // used.
        if (socialBean.getShareType() == SocialConstants.SHARE_TYPE_IMAGE) {
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, picUrl);
            // Platform 4 (Qzone) sets the auto-open flag; any other platform, e.g. 3, sets the
            // flag that hides the Qzone item.
            if (platform == SocialConstants.PLATFORM_QQ_ZONE) {
                params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);
            } else {
                params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE);
            }
        } else {
            // Blank page and icon URLs are omitted rather than sent empty; title and summary are
            // always put, even when null.
            if (StringUtil.isNotBlank(socialBean.getPageUrl())) {
                params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, socialBean.getPageUrl()); // 分享的跳转URL
            }
            params.putString(QQShare.SHARE_TO_QQ_TITLE, socialBean.getTitle()); // 分享的标题
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, socialBean.getDescription()); // 分享的内容摘要
            if (StringUtil.isNotBlank(socialBean.getIconUrl())) {
                params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, socialBean.getIconUrl()); // 分享图片的URL
            }
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            if (platform == SocialConstants.PLATFORM_QQ_ZONE) {
                params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN);
            } else {
                params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE);
            }
        }
        // Recorded so onActivityResult routes the returned intent to the share listener instead of
        // an earlier auth listener.
        mTencentListener = mTencentShareListener;
        mTencent.shareToQQ(mActivity, params, mTencentShareListener);
    }

    /**
     * A successful share carries no payload, so an empty SocialBaseData is delivered.
     */
    private IUiListener mTencentShareListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            mSocialListener.onComplete(new SocialBaseData());
        }

        @Override
        public void onError(UiError e) {
            mSocialListener.onError(e.errorMessage);
        }

        @Override
        public void onCancel() {
            mSocialListener.onCancel();
        }
    };

    /**
     * Must be called from the host activity's onActivityResult; the SDK dispatches the result to
     * whichever listener the last auth or share call installed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, mTencentListener);
    }

    @Override
    public void destroy() {

    }
}
