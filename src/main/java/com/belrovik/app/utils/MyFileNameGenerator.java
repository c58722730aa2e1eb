/*
 * Names each video-cache file by the MD5 of the whole url, so the same url always maps to the same
 * file, followed by the url's extension when it has a usable one.
 */
package com.belrovik.app.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.danikula.videocache.file.FileNameGenerator;
import com.yjoy800.tools.EncryptUtils;

/**
 * 视频缓存文件名：url 的 MD5 加上扩展名
 */
public class MyFileNameGenerator implements FileNameGenerator {
    @Override
    public String generate(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        int dot = name == null ? -1 : name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot);
        // The extension includes its dot. For example, "a/clip.mp4?x=1" keeps ".mp4" because the
        // query is not part of the last segment, while a segment with no dot or an extension over
        // 10 characters gets none.
        return EncryptUtils.MD5(url) + (TextUtils.isEmpty(ext) || ext.length() > 10 ? "" : ext);
    }
}
