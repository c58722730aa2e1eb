// Stand-in for the yjoy800 tools library (not served here): app file paths.
package com.yjoy800.tools;

import android.content.Context;

import java.io.File;

public class AppFileUtils {
    public static boolean existFile(String path) {
        return path != null && new File(path).isFile();
    }

    /** A file in the app's cache folder named by the MD5 of the key, with the given extension. */
    public static String getMd5CachePath(Context context, String key, String ext) {
        return new File(context.getCacheDir(), EncryptUtils.MD5(key) + "." + ext).getAbsolutePath();
    }
}
