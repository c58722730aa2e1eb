// Stand-in for the Ali auth SDK's string helper (not served here).
package com.ali.auth.third.core.util;

public class StringUtil {
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }
}
