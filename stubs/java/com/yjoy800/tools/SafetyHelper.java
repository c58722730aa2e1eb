// Stand-in for the yjoy800 tools library (not served here): parsing that answers 0 on bad input.
package com.yjoy800.tools;

import android.graphics.Color;

public class SafetyHelper {
    public static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static int parseColor(String s) {
        try {
            return Color.parseColor(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
