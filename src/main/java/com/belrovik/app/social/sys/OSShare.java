/*
 * Shares images through the system share intent, aiming at a specific WeChat, QQ or Weibo activity
 * when the platform maps to one and falling back to a chooser otherwise. checkSocialApp tests
 * whether the target app is installed and getNote supplies the matching install prompt, so callers
 * can check first and show the note when the app is missing. Both send methods build each image
 * Uri according to the Android version and set grant or new-task flags to match before starting
 * the intent from the given activity.
 */
package com.belrovik.app.social.sys;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.belrovik.app.social.SocialConstants;
import com.belrovik.app.utils.UriFileUtils;
import com.yjoy800.tools.ApkUtils;
import com.yjoy800.tools.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OSShare {

    public static final String PKG_NAME_WX = "com.tencent.mm";

    public static final String PKG_NAME_QQ = "com.tencent.mobileqq";

    public static final String PKG_NAME_SINA = "com.sina.weibo";

    /**
     * Activity class names inside the target apps; putting them on the intent skips the chooser.
     */
    private static final String PAGE_QQ_JUMP = "com.tencent.mobileqq.activity.JumpActivity";

    private static final String PAGE_WX_FRIEND = "com.tencent.mm.ui.tools.ShareImgUI";

    private static final String PAGE_WX_MOMENT = "com.tencent.mm.ui.tools.ShareToTimeLineUI";

    public static final String MEDIATYPE_IAMGE = "image/*";

    private static final String PAGE_QQ_SINA_COMPOSER = "com.sina.weibo.composerinde.ComposerDispatchActivity";

    private static Logger log = Logger.getLogger(OSShare.class.getSimpleName());

    /**
     * Platform 6 (mini program), 0 (local) and any unknown value fall to default and report false.
     */
    public static boolean checkSocialApp(Context context, int platform) {
        switch (platform) {
            case SocialConstants.PLATFORM_WEIXIN:
            case SocialConstants.PLATFORM_WEIXIN_MOMENT:
                return ApkUtils.isAppInstalled(context, PKG_NAME_WX);
            case SocialConstants.PLATFORM_QQ:
            case SocialConstants.PLATFORM_QQ_ZONE:
                return ApkUtils.isAppInstalled(context, PKG_NAME_QQ);
            case SocialConstants.PLATFORM_SINA:
                return ApkUtils.isAppInstalled(context, PKG_NAME_SINA);
            default:
                return false;
        }
    }

    /**
     * Returns null for Qzone, mini program, local and unknown platforms, which makes the send
     * methods open a chooser instead.
     */
    private static ComponentName getComponent(int platform) {
        switch (platform) {
            case SocialConstants.PLATFORM_WEIXIN:
                return new ComponentName(PKG_NAME_WX, PAGE_WX_FRIEND);
            case SocialConstants.PLATFORM_WEIXIN_MOMENT:
                return new ComponentName(PKG_NAME_WX, PAGE_WX_MOMENT);
            case SocialConstants.PLATFORM_QQ:
                return new ComponentName(PKG_NAME_QQ, PAGE_QQ_JUMP);
            case SocialConstants.PLATFORM_SINA:
                return new ComponentName(PKG_NAME_SINA, PAGE_QQ_SINA_COMPOSER);
            default:
                return null;
        }
    }

    /**
     * Each path becomes one Uri in EXTRA_STREAM, in list order; an empty list still starts the
     * intent, with no images.
     */
    public static void sendMultiImgToApp(int sharePlatform, Activity activity, List<String> picPaths) {
        Context context = activity.getApplicationContext();

        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType(MEDIATYPE_IAMGE);

        ArrayList<Uri> imagePathList = new ArrayList<>();
        for (String picPath : picPaths) {
            Uri uri;
            // From Android N, file Uris passed to other apps are rejected, so a content Uri from
            // UriFileUtils is used; older versions pass the plain file Uri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = UriFileUtils.safetyGetImgUri(context, picPath);
            } else {
                uri = Uri.fromFile(new File(picPath));
            }
            imagePathList.add(uri);
        }
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imagePathList);
        // setFlags replaces earlier flags, so on N and later only the two grant flags are set,
        // letting the receiver open the content Uris; older versions get only the new-task flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Example: platform 1 targets ShareImgUI directly, while platform 4 gets null and the user
        // picks from a chooser.
        ComponentName componentName = getComponent(sharePlatform);
        if (componentName != null) {
            shareIntent.setComponent(componentName);
            activity.startActivity(shareIntent);
        } else {
            activity.startActivity(Intent.createChooser(shareIntent, "分享到"));
        }
    }

    /**
     * On N and later only the moment target uses safetyGetImgUri; every other platform gets the
     * Uri from getProviderUri. Flags and targeting then follow the same rules as the multi-image
     * send.
     */
    public static void sendSingleImgToApp(int sharePlatform, Activity activity, String picPath) {
        Context context = activity.getApplicationContext();

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(MEDIATYPE_IAMGE);

        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (sharePlatform == SocialConstants.PLATFORM_WEIXIN_MOMENT) {
                uri = UriFileUtils.safetyGetImgUri(context, picPath);
            } else {
                uri = UriFileUtils.getProviderUri(context, picPath);
            }
        } else {
            uri = Uri.fromFile(new File(picPath));
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ComponentName componentName = getComponent(sharePlatform);
        if (componentName != null) {
            shareIntent.setComponent(componentName);
            activity.startActivity(shareIntent);
        } else {
            activity.startActivity(Intent.createChooser(shareIntent, "分享到"));
        }
    }

    /**
     * Prompt text for the platform's client, for use when checkSocialApp returns false; mini
     * program, local and unknown platforms give an empty string.
     */
    public static String getNote(int sharePlatform) {
        switch (sharePlatform) {
            case SocialConstants.PLATFORM_WEIXIN:
            case SocialConstants.PLATFORM_WEIXIN_MOMENT:
                return "请先安装微信客户端";
            case SocialConstants.PLATFORM_QQ:
            case SocialConstants.PLATFORM_QQ_ZONE:
                return "请先安装QQ客户端";
            case SocialConstants.PLATFORM_SINA:
                return "请先安装微博客户端";
            default:
                return "";
        }
    }
}
