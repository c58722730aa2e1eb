/*
 * Selects and prepares a per-platform social client: get maps a platform constant to a QQ or
 * WeChat implementation, keeps it in one static slot, gives it the activity, calls init and
 * records the platform. Callers then use the returned object for auth, sharing and result
 * forwarding. Optional operations have empty defaults that subclasses override.
 */
package com.belrovik.app.social;

import android.app.Activity;
import android.content.Intent;

import com.belrovik.app.social.qq.SocialQQApi;
import com.belrovik.app.social.weixin.SocialWXApi;

public abstract class SocialApi {

    /**
     * Host activity, injected by get before init runs; subclasses use it for SDK calls and as the
     * source of the application context.
     */
    protected Activity mActivity;

    protected int mPlatform;

    /**
     * One shared slot: each get for a QQ or WeChat platform replaces it, so an object returned
     * earlier is no longer the current instance.
     */
    private static SocialApi sInstance;

    public void setPlatform(int platform) {
        this.mPlatform = platform;
    }

    public int getPlatform() {
        return mPlatform;
    }

    private void setActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    public abstract void init();

    public abstract void doRequestAuth(SocialListener listener);

    public abstract void destroy();

    public void doShareMedia(int platform, SocialBean socialBean, SocialListener listener){}

    public void doResultIntent(Intent intent){}

    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    public void launchWxMiniProgram(String username,String path, Integer type,SocialListener listener) {}

    /**
     * The order is required: the activity is set before init because implementations read
     * mActivity there, and setPlatform runs after init, so init cannot see the new platform.
     * Example: platform 2 (WeChat moment) builds a new SocialWXApi, runs init, then mPlatform
     * becomes 2. Unlisted values such as 0 throw IllegalArgumentException.
     */
    public static SocialApi get(Activity activity,int platform) {
        switch (platform) {
            case SocialConstants.PLATFORM_QQ:
            case SocialConstants.PLATFORM_QQ_ZONE:
                sInstance = new SocialQQApi();
                break;
            case SocialConstants.PLATFORM_WEIXIN:
            case SocialConstants.PLATFORM_WEIXIN_MiniProgram:
            case SocialConstants.PLATFORM_WEIXIN_MOMENT:
                sInstance = new SocialWXApi();
                break;
            case SocialConstants.PLATFORM_SINA:
                // no dedicated implementation; the current instance is reused
                break;
            default:
                throw new IllegalArgumentException("not found platform");
        }
        sInstance.setActivity(activity);
        sInstance.init();
        sInstance.setPlatform(platform);
        return sInstance;
    }

    public boolean isAppInstalled() { return true; }
}
