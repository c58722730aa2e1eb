package com.belrovik.app.constants;

import android.net.Uri;
import android.text.TextUtils;

import com.belrovik.app.store.SettingData;

/**
 * Server addresses and SDK ids. The API URLs are resolved against the origin of the home URL when
 * this class loads, so a home URL saved in the debug dialog takes effect after a restart.
 */
public class ConstantDef {
    public static final String DEFAULT_HOME_URL = "https://h5.appserver.example/";

    public static final String BUGLY_APPID = "YOUR_BUGLY_APP_ID";
    public static final String TB_PID = "YOUR_TB_PID";

    private static final String API_ORIGIN = origin(getHomeUrl());

    public static final String GET_NATIVE_VIDEO_LIST = API_ORIGIN + "/dhqc/api/goods/video/list";
    public static final String OPERATION_INFO = API_ORIGIN + "/dhqc/api/goods/operation/info";
    public static final String UPDATE_USER_ACTION = API_ORIGIN + "/dhqc/api/user/action/update";
    public static final String SHARE_INFO = API_ORIGIN + "/dhqc/api/goods/{id}/share";

    public static String getHomeUrl() {
        String homeUrl = SettingData.getInstance().getHomeUrl();
        return TextUtils.isEmpty(homeUrl) ? DEFAULT_HOME_URL : homeUrl;
    }

    private static String origin(String url) {
        Uri uri = Uri.parse(url);
        return uri.getScheme() + "://" + uri.getEncodedAuthority();
    }
}
