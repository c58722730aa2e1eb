/*
 * Integer codes for share platforms, result states and share content types. The platform values 0
 * to 6 drive the switches in SocialApi.get, OSShare and the QQ share path, so a new platform needs
 * a case in each.
 */
package com.belrovik.app.social;

/**
 * SocialConstants for Platforms
 */
public class SocialConstants {

    public static final int PLATFORM_LOCAL = 0;

    public static final int PLATFORM_WEIXIN = 1;

    public static final int PLATFORM_WEIXIN_MOMENT = 2;

    public static final int PLATFORM_QQ = 3;

    public static final int PLATFORM_QQ_ZONE = 4;

    public static final int PLATFORM_SINA = 5;

    public static final int PLATFORM_WEIXIN_MiniProgram = 6;

    public static final int RESULT_CANCEL = 0;

    public static final int RESULT_OK = 1;

    public static final int RESULT_FAILED = 2;

    public static final int SHARE_TYPE_TEXT = 1;

    public static final int SHARE_TYPE_IMAGE = 2;

    public static final int SHARE_TYPE_PAGE = 3;
}
