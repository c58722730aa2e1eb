/*
 * Loads a paged video list for a view, starting from the page, size, category and order given as
 * JSON in the launching intent. Pages are fetched by HTTP GET and given to the view as a new list,
 * as earlier pages through loadUpData, or as later pages through loadData, chosen by the type
 * passed to getData. Two counters track paging in each direction, and canLoadMore stops downward
 * paging after an empty page. It also fetches per-item operation info, posts like actions, and
 * fetches share info that is stored on matching adapter items before a buy page or share dialog
 * opens.
 */
package com.belrovik.app.presenter.impl;

import android.util.Log;

import com.belrovik.app.constants.ConstantDef;
import com.belrovik.app.manager.AlibcMgr;
import com.belrovik.app.model.BaseHttpResult;
import com.belrovik.app.model.OperationModel;
import com.belrovik.app.model.ShareInfoModel;
import com.belrovik.app.model.VideoModel;
import com.belrovik.app.net.HttpRequestUtil;
import com.belrovik.app.net.SimpleHttpCallBack;
import com.belrovik.app.presenter.IVideoListPresernter;
import com.belrovik.app.view.IVideoListView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoListPresenter extends BasePresenter<IVideoListView> implements IVideoListPresernter {

    String TAG = "video";

    String cat ;
    String order;
    /**
     * 1-based page counters; both start at the pageNo from the intent. currentPage moves down
     * (next pages), upPage moves up (previous pages).
     */
    int currentPage;
    int upPage;

    int myPageSize ;

    /**
     * Values for the type argument of getData, choosing how the result reaches the view.
     */
    public static final int UpPage=-1;
    public static final int NewPage=0;
    public static final int NextPage=1;

    /**
     * Marker annotation, kept only in source, for int parameters that take one of the three type
     * values above.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DataType {}


    /**
     * Set back to true only in start; once an empty next page turns it false, loadNextPage does
     * nothing until start runs again.
     */
    boolean canLoadMore = true;
    public VideoListPresenter(IVideoListView mView) {
        super(mView);
    }

    @Override
    public void start() {
        canLoadMore = true;
        // Expects an intent extra named json holding pageNo, pageSize, cat and order; if parsing
        // throws, the error is only printed and no page is requested.
        String json = getView().getActivity().getIntent().getStringExtra("json");
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
            int pageNo = jsonObject.getInt("pageNo");
            int pageSize = jsonObject.getInt("pageSize");
            cat = jsonObject.getString("cat");
            order = jsonObject.getString("order");
            currentPage = pageNo;
            upPage = pageNo;
            myPageSize = pageSize;

            if(getView()!=null) {
                getView().showProgressDialog("", true);
            }
            getData(pageNo, pageSize, cat, order,NewPage);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getData(int pageNo, int pageSize, String cat, String order, @DataType final int type){
        Log.i(TAG, "getData: ");
        Map<String, String> param = new HashMap<>();
        param.put("pageNo", pageNo+"");
        param.put("pageSize", pageSize+"");
        param.put("cat", cat);
        // A null or empty order is sent as 1.
        if(order == null || "".equals(order)){
            param.put("order", "1");
        }else{
            param.put("order", order);
        }

        HttpRequestUtil.getInstance().GetRequest(ConstantDef.GET_NATIVE_VIDEO_LIST, param, new SimpleHttpCallBack() {
            @Override
            public void onSuccess(BaseHttpResult result) {
                Log.i(TAG, "onSuccess: ");
                List<VideoModel> videoModels = result.parseArray(VideoModel.class);
                // The response is parsed before the view check; with no view the result is
                // dropped.
                if(getView()==null){
                    return;
                }
                getView().dismissProgressDialog();
                // Only onSuccess is overridden here; the type chosen by the caller decides which
                // view method receives the list.
                if(type==NewPage){
                    getView().setNewData(videoModels);
                }else if(type ==UpPage){
                    getView().loadUpData(videoModels);
                }else if(type ==NextPage){
                    // An empty next page stops further paging, and currentPage goes back to the
                    // last page with data. Example: data ends at page 3, page 4 comes back empty,
                    // and currentPage is 3 again.
                    if(videoModels==null || videoModels.size()==0){
                        canLoadMore = false;
                        currentPage = currentPage-1;
                        return;
                    }
                    getView().loadData(videoModels);
                }
            }
        });
    }

    /**
     * Fetches operation info for one goods id and hands the list to the view together with that
     * id.
     */
    @Override
    public void getOperationInfo(final String goodsIdStr) {
        Log.i(TAG, "getOperationInfo: goodsId="+goodsIdStr);
        Map<String, String> param = new HashMap<>();
        param.put("goodsId", goodsIdStr);
        HttpRequestUtil.getInstance().GetRequest(ConstantDef.OPERATION_INFO, param, new SimpleHttpCallBack() {

            @Override
            public void onSuccess(BaseHttpResult result) {
                List<OperationModel> list = result.parseArray(OperationModel.class);
                if(getView()!=null) {
                    getView().updateItemOperation(goodsIdStr, list);
                }
            }
        });
    }

    /**
     * Posts a like action with its goods id and type; the response is ignored.
     */
    @Override
    public void clickLike(final int clickLike, String goodsId ,final int type) {


        Map<String, String> param = new HashMap<>();
        param.put("clickLike", clickLike+"");
        param.put("goodsId", goodsId);
        param.put("type", type+"");

        HttpRequestUtil.getInstance().postRequest(ConstantDef.UPDATE_USER_ACTION, param, new SimpleHttpCallBack() {
            @Override
            public void onSuccess(BaseHttpResult result) {

            }
        });
    }

    @Override
    public void loadUpPage() {

        // Upward paging stops at page 1. Example: upPage 3 requests page 2, then page 1, then
        // nothing more.
        if(upPage<=1){
            return;
        }
        upPage = upPage-1;
        getData(upPage, myPageSize, cat, order,UpPage);
    }

    @Override
    public void loadNextPage() {
        Log.i(TAG, "loadNextPage: ");
        if(!canLoadMore){
            return;
        }
        // The counter moves before the request, so getCurrentPage already returns the requested
        // page while it loads; an empty reply moves it back.
        currentPage=currentPage+1;
        getData(currentPage, myPageSize, cat, order,NextPage);
    }

    @Override
    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    public void shareInfo(final VideoModel videoModel, final boolean isBuy) {

        // The goods id fills the {id} placeholder in the share info URL.
        String url = ConstantDef.SHARE_INFO.replace("{id}", videoModel.getGoodsId());

        Map<String, String> param = new HashMap<>();
        param.put("couponId", videoModel.getCouponId());
        param.put("goodsName", videoModel.getTitle());
        param.put("originalPrice", videoModel.getOriginPrice()+"");
        param.put("quanHouPrice", videoModel.getFinalPrice()+"");
        param.put("recommendText", videoModel.getRecommendText());
        param.put("type","2");

        final String goodsId = videoModel.getGoodsId();
        HttpRequestUtil.getInstance().postRequest(url, param, new SimpleHttpCallBack() {
            @Override
            public void onSuccess(BaseHttpResult result) {
                if(getView()==null){
                    return;
                }
                ShareInfoModel model = result.parseObject(ShareInfoModel.class);
                // With no share info the floating dialog is closed and nothing else happens.
                if(model==null){
                    getView().dismissFloatingProgressDialog();
                    return;
                }
                //更新adapter中的数据
                List<VideoModel> list = getView().getAdapterData();
                // Every adapter item with the same goods id gets the model, so duplicate entries
                // stay in step.
                for (int i = 0; i < list.size(); i++) {
                    String id = list.get(i).getGoodsId();
                    if(goodsId.equals(id)){
                        list.get(i).setShareInfoModel(model);
                    }
                }
                getView().dismissFloatingProgressDialog();

                // isBuy opens the model's short URL through AlibcMgr; otherwise its share text is
                // shown in a dialog.
                if(isBuy){
                    AlibcMgr.openPage(getView().getActivity(),model.getShortUrl());
                }else{
                    String shareText = model.getDuanShiPinWenAn();
                    getView().showShareDialog(shareText);
                }
            }
        });
    }

}
