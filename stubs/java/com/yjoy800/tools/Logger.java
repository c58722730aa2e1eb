// Stand-in for the yjoy800 tools library (not served here): a named logger over android.util.Log.
package com.yjoy800.tools;

import android.util.Log;

public class Logger {
    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(String tag) {
        return new Logger(tag);
    }

    public void e(String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
