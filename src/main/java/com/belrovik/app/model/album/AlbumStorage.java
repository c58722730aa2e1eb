package com.belrovik.app.model.album;

import android.content.Context;

import com.belrovik.app.model.BaseModel;
import com.belrovik.app.net.b64down.B64Bean;
import com.belrovik.app.net.b64down.B64DownListener;
import com.belrovik.app.net.b64down.B64DownMgr;
import com.belrovik.app.net.httpdown.MtBean;
import com.belrovik.app.net.httpdown.MtDownMgr;
import com.belrovik.app.net.httpdown.MtMultiDownListener;
import com.belrovik.app.presenter.IPresenter;
import com.yjoy800.tools.AppFileUtils;
import com.yjoy800.tools.Logger;

import java.util.ArrayList;
import java.util.List;

public class AlbumStorage extends BaseModel<IPresenter> implements IAlbumStorage {
    private Context mAppContext;
    private static Logger log = Logger.getLogger(AlbumStorage.class.getSimpleName());
    /**
     * The job types are distinct bits so they can be ORed together; both jobs together give 3.
     */
    public static final int JOB_TYPE_URL = 1;
    public static final int JOB_TYPE_B64DATA = 2;
    private List<AlbumBean> mNetBeans;
    private List<AlbumBean> mB64Beans;//待下载
    private ProxyListener mProxyListener;

    public AlbumStorage(IPresenter presenter) {
        super(presenter);
        // The presenter must be non-null here, because its app context is read once; BaseModel
        // then holds the presenter only weakly.
        mAppContext = presenter.getAppContext();
    }

    /**
     * 保存一批
     *
     * @param urlList  要保存的url列表
     * @param listener 监听器
     */
    @Override
    public void saveAll(List<String> urlList, final StorageListener listener) {
        // onStart fires here once; the proxy forwards no further onStart from the jobs.
        if (listener != null) {
            listener.onStart();
        }
        List<AlbumBean> netBeans = new ArrayList<AlbumBean>();
        List<AlbumBean> b64Beans = new ArrayList<AlbumBean>();
        final List<AlbumBean> allBeans = new ArrayList<AlbumBean>();
        int allJobFlag = 0;
        // urlList must be non-null. An empty list starts no job and completes at once with an
        // empty path list.
        for (int i = 0; i < urlList.size(); i++) {
            String url = urlList.get(i);
            String destPath = AlbumFileUtils.getLocalImagePath(mAppContext, url);
            String tempPath = AlbumFileUtils.getTempImagePath(mAppContext, url);
            AlbumBean albumBean = new AlbumBean();
            albumBean.setIndex(i);
            albumBean.setUrl(url);
            albumBean.setDestPath(destPath);
            albumBean.setTempPath(tempPath);
            allBeans.add(albumBean);
            // A final file already on disk counts as saved and is not fetched again, because its
            // name comes only from the url.
            if (AppFileUtils.existFile(destPath)) {
                //文件存在
                albumBean.setStatus(AlbumConstants.SAVE_STATUS_SUCCESS);
            } else {
                albumBean.setStatus(AlbumConstants.SAVE_STATUS_UNKNOWN);
                // The scheme check is by prefix, so both http and https urls go to the download
                // manager.
                if (url.startsWith("http")) {
                    //普通网络下载
                    netBeans.add(albumBean);
                    allJobFlag |= JOB_TYPE_URL;
                } else if (url.startsWith("jp://")) {
                    //base64数据
                    b64Beans.add(albumBean);
                    allJobFlag |= JOB_TYPE_B64DATA;
                } else {
                    //未知的数据类型
                }
            }
        }
        // 定义最终标志
        final int allJobFlagCopy = allJobFlag;
        ProxyListener proxyListener = new ProxyListener() {
            boolean startFlag = true;
            int jobFlag  = 0;
            final int allFlagFinal = allJobFlagCopy;
            @Override
            public void onStart() {
                // saveAll already called the listener's onStart, so the jobs' onStart is not forwarded.
                if(!startFlag) {
                    startFlag = true;
                    //是第一次回调
                    if(listener != null) {
                        listener.onStart();
                    }
                }
            }

            @Override
            public void onSaveOneFinsh(AlbumBean albumBean) {

            }

            @Override
            public void onCompleted(int jobType) {
                // With 3 expected, the URL job finishing first leaves 1 and nothing is reported;
                // the base64 job then adds 2, reaching 3, and the paths are delivered.
                jobFlag |= jobType;
                if(jobFlag == allFlagFinal) {
                    //最终全部结果
                    List<String> paths = new ArrayList<String>();
                    // Rescans every bean, including those found on disk at the start, so the paths
                    // come out in input order.
                    for(AlbumBean albumBean : allBeans) {
                        // The disk check also leaves out a bean marked saved whose file is no
                        // longer there.
                        if(albumBean.getStatus() == AlbumConstants.SAVE_STATUS_SUCCESS
                            && AppFileUtils.existFile(albumBean.getDestPath())) {
                            paths.add(albumBean.getDestPath());
                        }
                    }
                    if(listener != null) {
                        listener.onCompleted(paths);//当前结束
                    }
                }
            }

            @Override
            public void onError(int errorCode) {
                if(listener != null) {
                    listener.onError(errorCode);
                }
            }
        };
        // Both jobs share this one proxy, whose flag decides when the caller hears onCompleted.
        if(netBeans.size()>0) {
            downloadUrls(netBeans,proxyListener);
        }
        if(b64Beans.size()>0) {
            downloadB64(b64Beans,proxyListener);

        }
        // Covers an empty list, all files already present, or only urls of other schemes; urls of
        // other schemes stay UNKNOWN and are left out of the paths.
        if(netBeans.size() == 0 && b64Beans.size() == 0) {
            //直接完成
            List<String> paths = new ArrayList<String>();
            for(AlbumBean albumBean : allBeans) {
                if(albumBean.getStatus() == AlbumConstants.SAVE_STATUS_SUCCESS
                        && AppFileUtils.existFile(albumBean.getDestPath())) {
                    paths.add(albumBean.getDestPath());
                }
            }
            if(listener != null) {
                listener.onCompleted(paths);//当前结束
            }
        }

    }

    private void downloadUrls(final List<AlbumBean> albumBeans, final ProxyListener proxyListener) {
        // The empty branch reports error code 1, but saveAll only calls this with a non-empty
        // list.
        if(albumBeans.isEmpty()) {
            //callback error
            proxyListener.onError(1);
            return;
        }
        List<MtBean> mtBeans = new ArrayList<MtBean>();
        for(AlbumBean albumBean : albumBeans) {
            MtBean mtBean = new MtBean();
            mtBean.setUrl(albumBean.getUrl());
            // Downloads land on the temp path, and onSaveFinish later moves them to the final
            // path.
            mtBean.setPath(albumBean.getTempPath());
            mtBean.setResult(albumBean.getStatus());
            mtBeans.add(mtBean);
        }
        new MtDownMgr().asyncMultiDown(mtBeans, new MtMultiDownListener() {
            @Override
            public void onStart() {
                proxyListener.onStart();
            }

            @Override
            public void onSaveFinish(MtBean mtBean) {
                // Matches the result back by url string, taking the first bean with an equal url.
                AlbumBean matchBean = null;
                for(AlbumBean albumBean : albumBeans) {
                    if(albumBean.getUrl().equals(mtBean.getUrl())) {
                        matchBean = albumBean;
                        break;
                    }
                }
                if(matchBean != null) {
                    // If the move fails, the bean stays UNKNOWN and its path is left out of the
                    // final list.
                    boolean success = AlbumFileUtils.renameFile(matchBean.getTempPath(),matchBean.getDestPath());
                    if(success) {
                        matchBean.setStatus(AlbumConstants.SAVE_STATUS_SUCCESS);
                        proxyListener.onSaveOneFinsh(matchBean);
                    }
                }
            }

            @Override
            public void onFailed(String msg) {
                // Any failure message is reduced to error code 1.
                proxyListener.onError(1);
            }

            @Override
            public void onCompleted() {
                // Marks the URL job as done in the proxy's flag.
                proxyListener.onCompleted(JOB_TYPE_URL);
            }
        });

    }
    private void downloadB64(final List<AlbumBean> albumBeans, final ProxyListener proxyListener) {
        // An empty list counts as a finished base64 job rather than an error.
        if(albumBeans.isEmpty()) {
            proxyListener.onCompleted(JOB_TYPE_B64DATA);
            return;
        }

        List<B64Bean> b64Beans = new ArrayList<B64Bean>();
        for(AlbumBean albumBean : albumBeans) {
            B64Bean b64Bean = new B64Bean();
            b64Bean.setUrl(albumBean.getUrl());
            b64Bean.setId(albumBean.getUrl().substring(5));//jp开头
            // Base64 data is written straight to the final path, so no move step follows.
            b64Bean.setPath(albumBean.getDestPath());
            b64Bean.setResult(albumBean.getStatus());
            b64Beans.add(b64Bean);
        }
        // This manager is given the presenter, which getPresenter returns as null once it has been
        // collected.
        new B64DownMgr(getPresenter()).asyncDown(b64Beans, new B64DownListener() {
            @Override
            public void onStart() {
                proxyListener.onStart();
            }

            @Override
            public void onSaveFinish(B64Bean b64Bean) {
                AlbumBean matchBean = null;
                for(AlbumBean albumBean : albumBeans) {
                    if(albumBean.getUrl().equals(b64Bean.getUrl())) {
                        matchBean = albumBean;
                        break;
                    }
                }
                if(matchBean != null) {
                    matchBean.setStatus(AlbumConstants.SAVE_STATUS_SUCCESS);
                    proxyListener.onSaveOneFinsh(matchBean);
                }
            }

            @Override
            public void onCompleted() {
                proxyListener.onCompleted(JOB_TYPE_B64DATA);
            }
        });
    }

    @Override
    public void saveVideo(String videoUrl, final StorageListener listenr) {

    }
    /**
     * Bridges both managers to the caller's StorageListener. In this class, jobType is always
     * JOB_TYPE_URL or JOB_TYPE_B64DATA.
     */
    interface ProxyListener {
        void onStart();
        void onSaveOneFinsh(AlbumBean albumBean);
        void onCompleted(int jobType);
        void onError(int errorCode);
    }

}
