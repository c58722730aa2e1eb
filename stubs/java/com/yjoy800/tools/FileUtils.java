// Stand-in for the yjoy800 tools library (not served here): the cache file for a share thumbnail.
package com.yjoy800.tools;

import android.content.Context;

import java.io.File;

public class FileUtils {
    public static File getThumbInCache(Context context) {
        return new File(context.getCacheDir(), "share_thumb.jpg");
    }
}
