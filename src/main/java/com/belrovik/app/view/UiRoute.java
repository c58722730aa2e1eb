/*
 * Maps short page names to activity classes in a static table that is filled once when the class
 * loads. getPage returns null for any name not listed; because lookup is case-sensitive, "Main"
 * also gives null.
 */
package com.belrovik.app.view;

import com.belrovik.app.view.activity.AdActivity;
import com.belrovik.app.view.activity.BcHtmlActivity;
import com.belrovik.app.view.activity.HybridActivity;
import com.belrovik.app.view.activity.JSActivity;
import com.belrovik.app.view.activity.MainActivity;
import com.belrovik.app.view.activity.VideoListActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面路由：名称到页面的映射
 */
public class UiRoute {
    /**
     * Written only in the static block below and read-only after that.
     */
    private static final Map<String, Class<?>> sPages = new HashMap<>();

    static {
        sPages.put("main", MainActivity.class);
        sPages.put("hybrid", HybridActivity.class);
        sPages.put("js", JSActivity.class);
        sPages.put("bchtml", BcHtmlActivity.class);
        sPages.put("ad", AdActivity.class);
        sPages.put("video", VideoListActivity.class);
    }

    public static Class<?> getPage(String name) {
        return sPages.get(name);
    }
}
