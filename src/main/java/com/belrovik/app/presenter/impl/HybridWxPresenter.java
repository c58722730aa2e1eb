/*
 * Bridges a hybrid web page to WeChat features: auth login, sharing links or mini programs, and
 * launching a mini program. Each flow takes the Activity from the view, replaces the single
 * SocialApi held in mSocialApi with a fresh one for the target platform, checks that the WeChat
 * client is installed where needed, and then waits on a SocialListener. Every listener outcome
 * first destroys that SocialApi and then reports back, mostly by running a jp.* JavaScript
 * function through callJS. Shares with an icon URL first download the icon to a cache file and
 * decode it as the thumbnail before sharing; the thumbnail bitmap is recycled once the share ends.
 */
package com.belrovik.app.presenter.impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.ali.auth.third.core.util.StringUtil;
import com.belrovik.app.net.httpdown.MtBean;
import com.belrovik.app.net.httpdown.MtDownMgr;
import com.belrovik.app.net.httpdown.MtMultiDownListener;
import com.belrovik.app.social.SocialApi;
import com.belrovik.app.social.SocialBaseData;
import com.belrovik.app.social.SocialBean;
import com.belrovik.app.social.SocialConstants;
import com.belrovik.app.social.SocialListener;
import com.belrovik.app.social.weixin.SociaWxMsg;
import com.belrovik.app.view.IHybridView;
import com.belrovik.app.view.IView;
import com.yjoy800.tools.AppFileUtils;
import com.yjoy800.tools.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * web跟app间交互的实现
 */

public class HybridWxPresenter extends BasePresenter<IHybridView> {
    /**
     * Only one SocialApi is held at a time; every flow destroys the previous one through
     * releaseSocial before assigning a new one, and each callback clears it again.
     */
    private SocialApi mSocialApi;   //第三方社交工具的api对象-封装实现

    public HybridWxPresenter(IHybridView view) {
        super(view);
    }

    @Override
    public void start() {

    }

    /**
     * 微信授权登录
     */
    public void t3Login(){
        // Destroying any earlier instance first means a login started while another flow is
        // pending replaces that instance instead of leaving it alive.
        releaseSocial();

        IView mView = getView();
        Activity mAct = (mView != null) ? mView.getActivity() : null;
        // Without a view or Activity the login is dropped silently, and no result reaches the
        // page.
        if(mAct == null){
            return;
        }

        mSocialApi = SocialApi.get(mAct,SocialConstants.PLATFORM_WEIXIN);//初始化

        //检测微信客户端是否安装
        if(!mSocialApi.isAppInstalled()){
            mView.showToast("请先安装微信客户端");
            return;
        }

        //结果类型：1成功，2失败，0取消
        mSocialApi.doRequestAuth(new SocialListener() {
            @Override
            public void onComplete(SocialBaseData data) {
                releaseSocial();
                // Only a SociaWxMsg carries the auth code; any other result type is reported as an
                // internal failure.
                if(data instanceof SociaWxMsg) {
                    SociaWxMsg bean = (SociaWxMsg)data;
                    reportLoginResult(SocialConstants.RESULT_OK, bean.getAuthCode());
                } else {
                    reportLoginResult(SocialConstants.RESULT_FAILED, "授权内部错误");
                }
            }

            @Override
            public void onCancel() {
                releaseSocial();
                reportLoginResult(SocialConstants.RESULT_CANCEL, "");
            }

            @Override
            public void onError(String error) {
                releaseSocial();
                reportLoginResult(SocialConstants.RESULT_FAILED, error);
            }
        });
    }

    /**
     * Only success reaches the page: the auth code is passed to jp.wxLoginResp, while failure and
     * cancel just show a toast and run no JavaScript.
     */
    private void reportLoginResult(int type, String desc){
        IHybridView mView = getView();
        if(mView == null){
            return;
        }

        if(type == SocialConstants.RESULT_OK) {
            // Example: auth code abc yields the script jp.wxLoginResp('abc').
            String ret = "jp.wxLoginResp('" + desc + "')";
            mView.callJS(ret,null);
        } else if(type == SocialConstants.RESULT_FAILED){
            if(StringUtil.isBlank(desc)){
                mView.showToast("授权失败");
            } else {
                mView.showToast("授权失败：" + desc);
            }
        } else if(type == SocialConstants.RESULT_CANCEL){
            mView.showToast("取消授权");
        }
    }

    //分享图文信息
    public void shareMedia(int platform, String title, String desc, String iconUrl,
                           String pageUrl, int shareType){
        // Builds the share data with no picture; a thumbnail is set later only when an icon URL is
        // given.
        SocialBean bean = new SocialBean();
        bean.setPlatform(platform);
        bean.setShareType(shareType);
        bean.setTitle(title);
        bean.setDescription(desc);
        bean.setPageUrl(pageUrl);
        bean.setIconUrl(iconUrl);
        bean.setPic(null);

        // A non-empty icon URL makes the share asynchronous, starting after the download;
        // otherwise it starts at once without a thumbnail.
        if(!TextUtils.isEmpty(bean.getIconUrl())){
            downPicForShare(bean);
        }else{
            doShareMedia(bean);
        }
    }

    //分享小程序
    public void shareMiniProgram(SocialBean bean){
        // The caller's bean already carries the platform and the other fields; it takes the same
        // download-or-share branch as shareMedia.
        if(!TextUtils.isEmpty(bean.getIconUrl())){
            downPicForShare(bean);
        }else{
            doShareMedia(bean);
        }
    }

    //唤起微信小程序
    public void launchWxMiniProgram(String originId,String path,Integer miniType){
        releaseSocial();

        IView mView = getView();
        Activity mAct = (mView != null) ? mView.getActivity() : null;
        if(mAct == null){
            return;
        }

        // Uses the mini program platform, unlike t3Login, which asks for the plain WeChat
        // platform.
        mSocialApi = SocialApi.get(mAct,SocialConstants.PLATFORM_WEIXIN_MiniProgram);//初始化

        //检测微信客户端是否安装
        if(!mSocialApi.isAppInstalled()){
            mView.showToast("请先安装微信客户端");
            return;
        }

        mSocialApi.launchWxMiniProgram(originId,path,miniType,new SocialListener() {
            @Override
            public void onComplete(SocialBaseData data) {
                releaseSocial();
                if(data instanceof SociaWxMsg) {
                    SociaWxMsg bean = (SociaWxMsg)data;
                    // The state is passed along, but reportLaunchWxMiniProgramResult sends only
                    // the result type to the page.
                    reportLaunchWxMiniProgramResult(SocialConstants.RESULT_OK,bean.getState());
                } else {
                    reportLaunchWxMiniProgramResult(SocialConstants.RESULT_FAILED,"分享内部错误");
                }
            }

            @Override
            public void onCancel() {
                releaseSocial();
                reportLaunchWxMiniProgramResult(SocialConstants.RESULT_CANCEL,"");
            }

            @Override
            public void onError(String error) {
                releaseSocial();
                reportLaunchWxMiniProgramResult(SocialConstants.RESULT_FAILED,error);
            }
        });
    }

    /**
     * Downloads the one icon to a cache file whose path is derived from the icon URL, then decodes
     * it as the thumbnail and shares. Sharing is started only from onCompleted.
     */
    private void downPicForShare(final SocialBean bean){
        Context mCont = getAppContext();
        if(mCont == null){
            return;
        }

        String imgPath = AppFileUtils.getMd5CachePath(mCont,
                bean.getIconUrl(),"jpg");
        List<MtBean> list = new ArrayList<>();
        MtBean item = new MtBean();
        item.setUrl(bean.getIconUrl());
        item.setPath(imgPath);
        list.add(item);
        // A new download manager is made for each share and handles a list holding just this one
        // icon.
        MtDownMgr downMgr = new MtDownMgr();
        downMgr.asyncMultiDown(list, new MtMultiDownListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailed(String desc) {

            }

            @Override
            public void onCompleted() {
                // If reading the file or sharing throws, the error is only printed and no result
                // reaches the page.
                try{
                    Bitmap thumBmp = BitmapUtils.getBitmapFromFile(imgPath);
                    bean.setPic(thumBmp);
                    doShareMedia(bean);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onSaveFinish(MtBean entity) {

            }
        });
    }

    /**
     * Replaces the held SocialApi with one for the bean's platform and shares; the Activity is
     * checked before releasing, so a missing view leaves the previous instance in place.
     */
    private void doShareMedia(final SocialBean bean){
        IView mView = getView();
        Activity mAct = (mView != null) ? mView.getActivity() : null;
        if(mAct == null){
            return;
        }

        releaseSocial();
        int platform = bean.getPlatform();
        mSocialApi = SocialApi.get(mAct, platform);//初始化

        //微信相关平台需检测微信客户端是否安装
        if(platform == SocialConstants.PLATFORM_WEIXIN
                || platform == SocialConstants.PLATFORM_WEIXIN_MOMENT
                || platform == SocialConstants.PLATFORM_WEIXIN_MiniProgram) {
            // Platforms other than the three WeChat ones skip the install check and go straight to
            // sharing.
            if(!mSocialApi.isAppInstalled()){
                mView.showToast("请先安装微信客户端");
                return;
            }
        }

        mSocialApi.doShareMedia(platform,bean, new SocialListener() {
            @Override
            public void onComplete(SocialBaseData data) {
                releaseSocial();
                // The thumbnail bitmap is recycled after each outcome, so the bean's picture is
                // gone after one share.
                releaseBean(bean);

                if(data instanceof SociaWxMsg) {
                    // This local bean is the result message; it shadows the SocialBean parameter
                    // inside this block only.
                    SociaWxMsg bean = (SociaWxMsg)data;
                    reportShareResult(SocialConstants.RESULT_OK,bean.getState());
                } else {
                    reportShareResult(SocialConstants.RESULT_FAILED,"分享内部错误");
                }
            }

            @Override
            public void onCancel() {
                releaseSocial();
                releaseBean(bean);
                reportShareResult(SocialConstants.RESULT_CANCEL,"");
            }

            @Override
            public void onError(String error) {
                releaseSocial();
                releaseBean(bean);
                reportShareResult(SocialConstants.RESULT_FAILED,error);
            }
        });
    }

    /**
     * Reports only the numeric result type; desc is not sent. Example: type 2 runs
     * jp.thirdShareResp('2').
     */
    private void reportShareResult(int type, String desc){
        IHybridView mView = getView();
        if(mView == null){
            return;
        }

        String ret = "jp.thirdShareResp('" + String.valueOf(type) + "')";
        mView.callJS(ret,null);
    }

    private void reportLaunchWxMiniProgramResult(int type, String desc){
        IHybridView mView = getView();
        if(mView == null){
            return;
        }

        // Same shape as the share report; for example, type 0 runs
        // jp.launchWxMiniProgramResp('0').
        String ret = "jp.launchWxMiniProgramResp('" + String.valueOf(type) + "')";
        mView.callJS(ret,null);
    }

    /**
     * Clearing the field after destroy means repeated calls from several callbacks destroy each
     * instance only once.
     */
    private void releaseSocial() {
        if(mSocialApi != null){
            mSocialApi.destroy();
            mSocialApi = null;
        }
    }

    /**
     * A recycled bitmap cannot be drawn again; clearing the field makes a second call do nothing.
     */
    private void releaseBean(SocialBean bean){
        if(bean == null){
            return;
        }

        if(bean.getPic() != null){
            bean.getPic().recycle();
            bean.setPic(null) ;
        }
    }
}
