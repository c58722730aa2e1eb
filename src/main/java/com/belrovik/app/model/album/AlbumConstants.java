/*
 * Save status codes that AlbumStorage writes to and compares on each AlbumBean.
 */
package com.belrovik.app.model.album;

/**
 * 常量定义
 */
public class AlbumConstants {
    public static final int SAVE_STATUS_UNKNOWN = 0;//未保存成功也未保存失败
    public static final int SAVE_STATUS_SUCCESS = 1;//保存成功
    public static final int SAVE_STATUS_FAILED = 2;//保存失败
}
