/*
 * Keeps the app's string settings in one private SharedPreferences file named setting_data, behind
 * a lazily created singleton. init must run once with a context before any getter or setter,
 * because both go through mPrefs. Each public getter and setter pair maps to a single key. Writing
 * null stores "", so a later read cannot tell null from empty or never set.
 */
package com.belrovik.app.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings kept in SharedPreferences. An unset value reads as "".
 */
public class SettingData {
    /**
     * These strings are the names stored on disk; renaming one leaves the old value unread under
     * the previous name.
     */
    private static final String KEY_CHANNEL = "channel";
    private static final String KEY_APP_VERSION = "appVersion";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_GO_BACK_PAGE_DATA = "goBackPageData";
    private static final String KEY_HOME_URL = "homeUrl";
    private static final String KEY_WEB_ETAG = "webEtag";
    private static final String KEY_WEB_LAST_MODIFIED = "webLastModified";

    private static SettingData sInstance;

    private SharedPreferences mPrefs;

    /**
     * It is synchronized so that two threads cannot each create an instance; init must still be
     * called separately.
     */
    public static synchronized SettingData getInstance() {
        if (sInstance == null) {
            sInstance = new SettingData();
        }
        return sInstance;
    }

    public void init(Context context) {
        // Stores the application context's preferences, so the object does not depend on the
        // context it was given.
        mPrefs = context.getApplicationContext().getSharedPreferences("setting_data", Context.MODE_PRIVATE);
    }

    private String get(String key) {
        return mPrefs.getString(key, "");
    }

    private void set(String key, String value) {
        // apply() writes to disk in the background, but get sees the new value at once from
        // memory.
        mPrefs.edit().putString(key, value == null ? "" : value).apply();
    }

    public String getChannel() {
        return get(KEY_CHANNEL);
    }

    public void setChannel(String channel) {
        set(KEY_CHANNEL, channel);
    }

    public String getAppVersion() {
        return get(KEY_APP_VERSION);
    }

    public void setAppVersion(String appVersion) {
        set(KEY_APP_VERSION, appVersion);
    }

    public String getAccount() {
        return get(KEY_ACCOUNT);
    }

    public void setAccount(String account) {
        set(KEY_ACCOUNT, account);
    }

    public String getGoBackPageData() {
        return get(KEY_GO_BACK_PAGE_DATA);
    }

    public void setGoBackPageData(String data) {
        set(KEY_GO_BACK_PAGE_DATA, data);
    }

    public String getHomeUrl() {
        return get(KEY_HOME_URL);
    }

    public void setHomeUrl(String homeUrl) {
        set(KEY_HOME_URL, homeUrl);
    }

    public String getWebEtag() {
        return get(KEY_WEB_ETAG);
    }

    public void setWebEtag(String etag) {
        set(KEY_WEB_ETAG, etag);
    }

    public String getWebLastModified() {
        return get(KEY_WEB_LAST_MODIFIED);
    }

    public void setWebLastModified(String lastModified) {
        set(KEY_WEB_LAST_MODIFIED, lastModified);
    }
}
