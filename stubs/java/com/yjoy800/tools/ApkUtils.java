// Stand-in for the yjoy800 tools library (not served here): whether a package is installed.
package com.yjoy800.tools;

import android.content.Context;
import android.content.pm.PackageManager;

public class ApkUtils {
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
