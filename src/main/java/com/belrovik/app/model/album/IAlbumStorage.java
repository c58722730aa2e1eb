package com.belrovik.app.model.album;

import com.belrovik.app.model.IModel;

import java.util.List;

public interface IAlbumStorage extends IModel {
    /**
     * 保存一批
     * @param list 要保存的url列表
     * @param listener  监听器
     */
    public void saveAll(List<String> list,StorageListener listener);
    /**
     * 保存一个视频url
     * @param url 要保存的链接
     * @param listener  监听器
     */
    public void saveVideo(String url,StorageListener listener);

    /**
     * onCompleted lists only paths that were saved. Items that fail are left out of the list
     * rather than reported individually.
     */
    interface StorageListener {
        void onStart();
        void onCompleted(List<String> list);
        void onError(int code);
    }
}
