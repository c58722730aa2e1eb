/*
 * Saves one video url into the album folder and reports its final path. If a file for the url is
 * already there, it completes at once. Otherwise one async download writes to a temp path, the
 * finished file is moved to the final path, and onCompleted lists that path only if the move
 * succeeded.
 */
package com.belrovik.app.model.album;

import android.content.Context;

import com.belrovik.app.model.BaseModel;
import com.belrovik.app.net.httpdown.MtBean;
import com.belrovik.app.net.httpdown.MtConstant;
import com.belrovik.app.net.httpdown.MtDownMgr;
import com.belrovik.app.net.httpdown.MtMultiDownListener;
import com.belrovik.app.presenter.IPresenter;
import com.yjoy800.tools.AppFileUtils;
import com.yjoy800.tools.Logger;

import java.util.ArrayList;
import java.util.List;

public class AlbumVideoStorage extends BaseModel<IPresenter> implements IAlbumStorage {
    private Context mAppContext;
    private static Logger log = Logger.getLogger(AlbumVideoStorage.class.getSimpleName());

    public AlbumVideoStorage(IPresenter presenter) {
        super(presenter);
        // The presenter must be non-null, because its app context is read here.
        mAppContext = presenter.getAppContext();
    }


    @Override
    public void saveAll(List<String> list, StorageListener listener) {

    }

    /**
     * 保存一个视频url
     *
     * @param url  要保存的url
     * @param listener  监听器
     */
    @Override
    public void saveVideo(String url, final StorageListener listener) {
        // onStart fires before the existence check, so it comes before onCompleted on both
        // branches.
        if(listener != null) {
            listener.onStart();
        }
        // The final name keeps the url's own suffix, while the temp path reuses the image naming:
        // the url's MD5 plus ".tmp".
        String videoPath = AlbumFileUtils.getLocalVideoPath(mAppContext,url);
        String tempVideoPath = AlbumFileUtils.getTempImagePath(mAppContext,url);
        // A file already at the final path is reported synchronously, with no download.
        if(AppFileUtils.existFile(videoPath)) {
           //文件存在
            List<String> videoPathList = new ArrayList<String>();
            videoPathList.add(videoPath);
            if(listener != null) {
                listener.onCompleted(videoPathList);
            }
        }else{
            //文件不存在
            final List<MtBean> downBeans = new ArrayList<MtBean>();
            MtBean downBean = new MtBean();
            downBean.setUrl(url);//下载地址
            downBean.setPath(tempVideoPath);//下载过程中
            // The final path travels in the info field so the callbacks can read it back from the
            // bean.
            downBean.setInfo(videoPath);//保存最终路径
            downBean.setResult(MtConstant.RESULT_NULL);//默认为0，下载成功为1
            downBeans.add(downBean);
            new MtDownMgr().asyncMultiDown(downBeans, new MtMultiDownListener() {
                // Nothing is forwarded here, since saveVideo has already called onStart.
                @Override
                public void onStart() {

                }

                @Override
                public void onSaveFinish(MtBean mtBean) {
                    String destPath = (String)mtBean.getInfo();
                    // Result is 1 only after a successful move (the download already set it to 1). A
                    // failed move sets 0, so onCompleted can deliver an empty list.
                    boolean success = AlbumFileUtils.renameFile(mtBean.getPath(),destPath);
                    if(success) {
                        mtBean.setResult(MtConstant.RESULT_SUCCESS);//保存成功
                    } else {
                        mtBean.setResult(MtConstant.RESULT_NULL);
                    }
                }

                @Override
                public void onFailed(String msg) {
                    //失败
                    if(listener != null) {
                        // Every failure is reduced to error code 1.
                        listener.onError(1);
                    }
                }

                @Override
                public void onCompleted() {
                    List<String> videoPathList = new ArrayList<String>();
                    // downBeans holds a single bean, so the reported list has zero or one path.
                    for(MtBean mtBean : downBeans) {
                        if(mtBean.getResult() == MtConstant.RESULT_SUCCESS) {
                            //成功
                            videoPathList.add((String)mtBean.getInfo());
                        }
                    }
                    if(listener != null) {
                        listener.onCompleted(videoPathList);
                    }
                }
            });
        }
    }
}
