/*
 * Video list view. In VideoListActivity, setNewData replaces the rows, loadUpData prepends a page
 * and loadData appends one. updateItemOperation attaches operations to every row with one goods
 * id.
 */
package com.belrovik.app.view;

import com.belrovik.app.model.OperationModel;
import com.belrovik.app.model.VideoModel;

import java.util.List;

public interface IVideoListView extends IView {
    void setNewData(List<VideoModel> list);

    void loadUpData(List<VideoModel> list);

    void loadData(List<VideoModel> list);

    void updateItemOperation(String goodsId, List<OperationModel> list);

    List<VideoModel> getAdapterData();

    void showShareDialog(String shareText);

    void dismissFloatingProgressDialog();
}
