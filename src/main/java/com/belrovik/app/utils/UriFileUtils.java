/*
 * Makes saved files visible in the media store and gets content Uris for them. Both insert methods
 * hand every path to the media scanner with one mime type, without waiting for the scan to finish.
 * safetyGetImgUri looks the path up in the external image table and falls back to a FileProvider
 * Uri.
 */
package com.belrovik.app.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * 把保存的文件加入媒体库（相册可见），以及取得文件的 content Uri
 */
public class UriFileUtils {
    public static void insertImagesContentUri(Context context, List<String> paths) {
        scan(context, paths, "image/jpeg");
    }

    public static void insertVideoContentUri(Context context, List<String> paths) {
        scan(context, paths, "video/*");
    }

    private static void scan(Context context, List<String> paths, String mimeType) {
        // scanFile pairs paths and types by index, so the same type is repeated once per path.
        String[] types = new String[paths.size()];
        Arrays.fill(types, mimeType);
        // The null callback means completion is never reported; the scan finishes after this
        // returns.
        MediaScannerConnection.scanFile(context.getApplicationContext(), paths.toArray(new String[0]), types, null);
    }

    /**
     * 图片在媒体库中的 content Uri；尚未入库时用 FileProvider 的 Uri
     */
    public static Uri safetyGetImgUri(Context context, String path) {
        Uri table = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // The DATA column is matched exactly, so the path must equal the stored absolute path.
        Cursor cursor = context.getContentResolver().query(table, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // The first matching row's _ID is appended to the table Uri; for example, id
                    // 42 gives the images Uri ending in /42.
                    return ContentUris.withAppendedId(table, cursor.getLong(0));
                }
            } finally {
                // Runs on the early return too, so the cursor is closed either way.
                cursor.close();
            }
        }
        return getProviderUri(context, path);
    }

    public static Uri getProviderUri(Context context, String path) {
        // The authority is the package name plus ".fileprovider" and must match a declared
        // provider; otherwise getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
    }
}
