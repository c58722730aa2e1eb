/*
 * Stores the app config as one fastjson string in the private "app_config" preferences, and keeps
 * downloaded splash images in files/splash, each named by the MD5 of its URL. save writes the
 * config and, if no file exists yet for the splash URL, downloads it to a .tmp path. When the
 * download finishes, the other splash files are cleared and the .tmp file is renamed into place,
 * so getLocalSplashPath finds it on a later launch.
 */
package com.belrovik.app.model.appconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.belrovik.app.beans.AppConfigBean;
import com.belrovik.app.model.album.AlbumFileUtils;
import com.belrovik.app.net.httpdown.MtBean;
import com.belrovik.app.net.httpdown.MtDownMgr;
import com.belrovik.app.net.httpdown.MtMultiDownListener;
import com.yjoy800.tools.EncryptUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用配置存储；保存时下载新的启动图，供下次启动显示
 */
public class AppConfigStorage {
    private static final String KEY_CONFIG = "config";

    private final Context mAppContext;
    private final SharedPreferences mPrefs;

    public AppConfigStorage(Context context) {
        // Only the application context is kept, so an Activity passed in is not retained by this
        // object.
        mAppContext = context.getApplicationContext();
        mPrefs = mAppContext.getSharedPreferences("app_config", Context.MODE_PRIVATE);
    }

    public void save(AppConfigBean config) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read() right after this call sees the new config.
        mPrefs.edit().putString(KEY_CONFIG, JSON.toJSONString(config)).apply();
        String splashUrl = config.getSplashUrl();
        if (TextUtils.isEmpty(splashUrl)) {
            return;
        }
        final File splashFile = getSplashFile(splashUrl);
        // An image already downloaded for this URL is reused, so saving the same config again
        // triggers no download.
        if (splashFile.exists()) {
            return;
        }
        final MtBean bean = new MtBean();
        bean.setUrl(splashUrl);
        // Downloading to a .tmp sibling keeps a half-written file from matching getSplashFile.
        // clearLocalSplash skips .tmp names, so an in-progress download is not deleted.
        bean.setPath(splashFile.getPath() + ".tmp");
        List<MtBean> list = new ArrayList<>();
        list.add(bean);
        new MtDownMgr().asyncMultiDown(list, new MtMultiDownListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSaveFinish(MtBean mtBean) {
                // 只保留当前配置的启动图
                clearLocalSplash();
                // The rename comes after the clear; in the reverse order the fresh image would be
                // deleted along with the old ones.
                AlbumFileUtils.renameFile(mtBean.getPath(), splashFile.getPath());
            }

            @Override
            public void onFailed(String errMsg) {
                // Removes the partial .tmp file so no leftover remains in the splash directory.
                new File(bean.getPath()).delete();
            }

            @Override
            public void onCompleted() {
            }
        });
    }

    /**
     * 保存的配置；无配置时为空配置（不为 null）
     */
    public AppConfigBean read() {
        String json = mPrefs.getString(KEY_CONFIG, "");
        AppConfigBean config = TextUtils.isEmpty(json) ? null : JSON.parseObject(json, AppConfigBean.class);
        return config != null ? config : new AppConfigBean();
    }

    /**
     * 已下载的当前启动图路径；无则为 ""
     */
    public String getLocalSplashPath() {
        String splashUrl = read().getSplashUrl();
        if (TextUtils.isEmpty(splashUrl)) {
            return "";
        }
        File file = getSplashFile(splashUrl);
        return file.exists() ? file.getAbsolutePath() : "";
    }

    public void clearLocalSplash() {
        // listFiles returns null on an I/O error, hence the null check.
        File[] files = getSplashDir().listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.getName().endsWith(".tmp")) {
                    file.delete();
                }
            }
        }
    }

    private File getSplashDir() {
        File dir = new File(mAppContext.getFilesDir(), "splash");
        // The directory is created on every access, so callers can write into it without checking
        // first.
        dir.mkdirs();
        return dir;
    }

    private File getSplashFile(String splashUrl) {
        // A changed splash URL maps to a different file name, so its image is downloaded anew
        // while the old one is still on disk.
        return new File(getSplashDir(), EncryptUtils.MD5(splashUrl));
    }
}
