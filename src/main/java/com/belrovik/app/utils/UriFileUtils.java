package com.belrovik.app.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.List;

/**
 * 把保存的文件加入媒体库，以及取得文件的 content Uri
 */
public class UriFileUtils {
    public static void insertImagesContentUri(Context context, List<String> paths) {
        for (String path : paths) {
            insert(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, path, "image/jpeg");
        }
    }

    public static void insertVideoContentUri(Context context, List<String> paths) {
        for (String path : paths) {
            insert(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, path, "video/mp4");
        }
    }

    private static Uri insert(Context context, Uri table, String path, String mimeType) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(path).getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        return context.getContentResolver().insert(table, values);
    }

    /**
     * 图片在媒体库中的 content Uri；未入库时先加入
     */
    public static Uri safetyGetImgUri(Context context, String path) {
        ContentResolver resolver = context.getContentResolver();
        Uri table = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = resolver.query(table, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return ContentUris.withAppendedId(table, cursor.getLong(0));
                }
            } finally {
                cursor.close();
            }
        }
        return insert(context, table, path, "image/jpeg");
    }

    public static Uri getProviderUri(Context context, String path) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
    }
}
