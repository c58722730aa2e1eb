package com.belrovik.app.presenter;

import com.belrovik.app.model.VideoModel;

/**
 * Adds paging, sharing and like actions for a video list.
 */
public interface IVideoListPresernter extends IPresenter
{
	// get current page that load for recylerview
	int getCurrentPage();

	// request api to load more
	void loadUpPage();
	void loadNextPage();

	// request share info from server
	void shareInfo(VideoModel video, boolean isBuy);

	// request to do some action info from server
	void getOperationInfo(String goodsId);

	// click like
	void clickLike(int clickLike, String goodsId, int type);
}
