/*
 * Native video list with a VideoView above a ListView of goods videos. The presenter pushes data
 * through the IVideoListView calls, which replace, prepend or append rows in mData and refresh the
 * adapter. Tapping a row plays its video through the cache proxy and asks for its operation info.
 * Stopping a scroll at either end of the list asks for the next or earlier page. The like, share
 * and buy buttons on each row call back into this activity.
 */
package com.belrovik.app.view.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.belrovik.app.R;
import com.belrovik.app.application.MainApplication;
import com.belrovik.app.model.OperationModel;
import com.belrovik.app.model.VideoModel;
import com.belrovik.app.presenter.IVideoListPresernter;
import com.belrovik.app.presenter.impl.VideoListPresenter;
import com.belrovik.app.view.IVideoListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 原生视频列表：每行标题、券后价、点赞数，点赞、分享、购买按钮；选中行播放其视频
 */
public class VideoListActivity extends BaseActivity<IVideoListPresernter> implements IVideoListView {
    /**
     * The one list behind the adapter; getAdapterData hands out this same list, so outside changes
     * show only after the next notify.
     */
    private final List<VideoModel> mData = new ArrayList<>();
    private VideoAdapter mAdapter;
    private VideoView mVideoView;

    @Override
    protected IVideoListPresernter createPresenter() {
        return new VideoListPresenter(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        mVideoView = findViewById(R.id.video_view);
        ListView listView = findViewById(R.id.lv_video);
        mAdapter = new VideoAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mData directly, which holds while the ListView has no header
                // rows.
                playItem(mData.get(position));
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Acts only after scrolling stops and only when there is data, so an empty list
                // never triggers paging.
                if (scrollState != SCROLL_STATE_IDLE || mData.isEmpty()) {
                    return;
                }
                // Reaching the last row asks for the next page; for example, with 20 rows, last
                // visible position 19 >= 19. Otherwise, being at the top asks for an earlier page.
                // When every row fits on screen, both ends are visible and only the next page is
                // requested.
                if (view.getLastVisiblePosition() >= mData.size() - 1) {
                    mPresenter.loadNextPage();
                } else if (view.getFirstVisiblePosition() == 0) {
                    mPresenter.loadUpPage();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        mPresenter.start();
    }

    /**
     * The operation info arrives later through updateItemOperation. The video plays from the url
     * the cache proxy returns instead of the raw url.
     */
    private void playItem(VideoModel video) {
        mPresenter.getOperationInfo(video.getGoodsId());
        mVideoView.setVideoPath(MainApplication.getProxy(this).getProxyUrl(video.getDyVideoUrl()));
        mVideoView.start();
    }

    @Override
    public void setNewData(List<VideoModel> list) {
        // Replaces all rows; a null list empties the list.
        mData.clear();
        if (list != null) {
            mData.addAll(list);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void loadUpData(List<VideoModel> list) {
        if (list != null) {
            // Prepends the page, so the existing rows move down by list.size().
            mData.addAll(0, list);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void loadData(List<VideoModel> list) {
        // The list must not be null here, because addAll(null) throws NullPointerException.
        mData.addAll(list);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateItemOperation(String goodsId, List<OperationModel> list) {
        for (VideoModel video : mData) {
            // goodsId must not be null. Every row with that goods id gets the same list, not only
            // the first one.
            if (goodsId.equals(video.getGoodsId())) {
                video.setOperationList(list);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public List<VideoModel> getAdapterData() {
        return mData;
    }

    @Override
    public void showShareDialog(String shareText) {
        // The OK button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(this).setTitle("分享文案").setMessage(shareText)
                .setPositiveButton("确定", null).show();
    }

    @Override
    public void dismissFloatingProgressDialog() {
        // Closes the progress dialog that share() opened.
        dismissProgressDialog();
    }

    @Override
    protected void onDestroy() {
        // Playback is stopped before the base class stops the presenter.
        mVideoView.stopPlayback();
        super.onDestroy();
    }

    private void clickLike(VideoModel video) {
        // A value of 1 becomes 0 and any other value becomes 1. For example, a row with clickLike
        // 0 and 12 likes becomes 1 with 13.
        int liked = video.getClickLike() == 1 ? 0 : 1;
        // The row is updated right away, without waiting for any result from the presenter.
        mPresenter.clickLike(liked, video.getGoodsId(), 1);
        video.setClickLike(liked);
        video.setLikeNum(video.getLikeNum() + (liked == 1 ? 1 : -1));
        mAdapter.notifyDataSetChanged();
    }

    private void share(VideoModel video, boolean isBuy) {
        // The dialog is shown before the request and is closed later through
        // dismissFloatingProgressDialog.
        showProgressDialog("", true);
        mPresenter.shareInfo(video, isBuy);
    }

    class VideoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so ids shift when rows are prepended.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused, so every field and listener below is reset on each
            // bind.
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.item_video, parent, false);
            final VideoModel video = mData.get(position);
            ((TextView) view.findViewById(R.id.tv_title)).setText(video.getTitle());
            ((TextView) view.findViewById(R.id.tv_price)).setText("券后价：" + video.getFinalPrice());
            ((TextView) view.findViewById(R.id.tv_like_count)).setText(String.valueOf(video.getLikeNum()));
            Button like = view.findViewById(R.id.btn_like);
            like.setText(video.getClickLike() == 1 ? "已赞" : "点赞");
            // The listeners are replaced on each bind so that a reused view acts on this row's
            // video, not the one shown before.
            like.setOnClickListener(v -> clickLike(video));
            view.findViewById(R.id.btn_share).setOnClickListener(v -> share(video, false));
            view.findViewById(R.id.btn_buy).setOnClickListener(v -> share(video, true));

            TextView operation = view.findViewById(R.id.tv_operation);
            List<OperationModel> operations = video.getOperationList();
            if (operations == null || operations.isEmpty()) {
                // Visibility is set in both branches because a recycled view keeps the state of
                // the row it last showed.
                operation.setVisibility(View.GONE);
            } else {
                StringBuilder sb = new StringBuilder();
                for (OperationModel op : operations) {
                    // Joins the operations with line breaks and no leading one; for example, two
                    // operations give "A：1\nB：2".
                    sb.append(sb.length() > 0 ? "\n" : "").append(op.getTitle()).append("：").append(op.getContent());
                }
                operation.setText(sb);
                operation.setVisibility(View.VISIBLE);
            }
            return view;
        }
    }
}
