/*
 * Maps a download url to fixed file locations in one folder under external storage, naming each
 * file by the url's MD5 so the same url always maps to the same file. It also moves finished temp
 * files into place. Images get a .jpg final name and a .tmp temp name, and videos keep the url's
 * own suffix.
 */
package com.belrovik.app.model.album;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.yjoy800.tools.EncryptUtils;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class AlbumFileUtils {
    /**
     * Folder name under the external storage root. Changing it moves every saved and temp file,
     * and earlier saves will no longer be found by path.
     */
    public static final String DIR_NAME_JPALBUM = "xbjl";

    /**
     * 获取相册目录
     *
     * @return 返回相册目录
     */
    public static File getAlbumFile()
    {
        File parentDir = Environment.getExternalStorageDirectory();
        File jpAlbumDir = new File(parentDir,DIR_NAME_JPALBUM);
        // The mkdir result is ignored: it returns false when the folder already exists, and it
        // creates only this last level. Every path lookup below passes through here.
        jpAlbumDir.mkdir();
        return jpAlbumDir;
    }
    public static String getAlbumPath(Context context) {
        return getAlbumFile().getAbsolutePath();
    }
    private static File getLocalImageFile(Context context,String url)
    {
        //url的MD5作为文件名
        String realName = EncryptUtils.MD5(url);
        // The same url always yields the same name, which is how saveAll spots an earlier save by
        // checking this path.
        File localFile = new File(getAlbumFile(),realName+".jpg");
        return  localFile;
    }
    public static String getLocalImagePath(Context context,String url) {
        return getLocalImageFile(context,url).getAbsolutePath();
    }
    private static File getTempImageFile(Context context,String url)
    {
        //url的MD5作为文件名
        String realName = EncryptUtils.MD5(url);
        // The temp name differs from the final name only by suffix, so a partial download never
        // sits at the .jpg path.
        File localFile = new File(getAlbumFile(),realName+".tmp");
        return  localFile;
    }

    public static String getTempImagePath(Context context,String url) {
        return getTempImageFile(context,url).getAbsolutePath();
    }

    /**
     * An explicit suffix wins. Otherwise the text after the last dot of the url's last path
     * segment is used, and it is dropped if longer than 10 characters. For example, "a.mp4" gives
     * "<md5>.mp4".
     */
    private static File getLocalFileName(Context context,String url,String suffix) {
        //url的MD5作为文件名
        String realName = EncryptUtils.MD5(url);
        // A null or empty suffix means the suffix is worked out from the url.
        if(TextUtils.isEmpty(suffix)) {
            //解析后缀
            String name = Uri.parse(url).getLastPathSegment();
            int suffixIndex = name == null ? -1 : name.lastIndexOf(".");
            if(suffixIndex!=-1) {
                suffix = name.substring(suffixIndex+1);
                // A 10-character suffix is kept; one of 11 or more is dropped, and the file gets
                // the bare MD5 name.
                if(suffix.length()>10) {
                    suffix = null;
                }
            }
        }
        // A url whose last segment has no dot, or has no segment at all, also lands in the else
        // branch, giving a bare MD5 name with no extension.
        if(!TextUtils.isEmpty(suffix)) {
            File localFile = new File(getAlbumFile(),realName+"."+suffix);
            return  localFile;
        }else{
            File localFile = new File(getAlbumFile(),realName);
            return  localFile;
        }

    }

    public static String getLocalVideoPath(Context context,String url) {
        // Passing null makes the suffix come from the url itself.
        return getLocalFileName(context,url,null).getAbsolutePath();
    }
    public static boolean renameFile(String srcPath,String destPath) {
        try {
            // commons-io moveFile renames the file or else copies and deletes it, and it throws if
            // the destination already exists; every exception here becomes false after the stack
            // trace is printed.
            FileUtils.moveFile(new File(srcPath),new File(destPath));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
