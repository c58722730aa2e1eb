/*
 * Downloads several URLs in parallel with Retrofit and RxJava and streams each body to its bean's
 * path. Each download maps to its bean once the file is written. The streams are merged, so beans
 * reach the listener on the main thread in the order they finish. One failed download ends the
 * whole merged stream with onError, after which onCompleted is not sent. A bean that fails keeps
 * its previous result.
 */
package com.belrovik.app.net.httpdown;

import com.belrovik.app.net.httpdown.service.StreamApi;
import com.yjoy800.tools.Logger;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * http 协议下载类
 */
public class MtDownMgr {
    private static Logger log = Logger.getLogger(MtDownMgr.class.getSimpleName());
    private Retrofit mRf;

    public MtDownMgr() {
        init();
    }

    private void init() {
        // Each request passes its full URL through @Url, which Retrofit resolves against this
        // base, so an absolute URL replaces the base entirely.
        mRf = new Retrofit.Builder().baseUrl("http://down")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    /**
     * 多文件异步下载
     * @param listener
     */
    public void asyncMultiDown(List<MtBean> mtBeans, MtMultiDownListener listener) {
        StreamApi stApi = mRf.create(StreamApi.class);

        // 构建多个 Will completed event 的 observable序列
        List<Observable<MtBean>> observables = new ArrayList<>();
        // Each iteration captures its own bean, so every map step updates and returns the right
        // one.
        for(int i=0; i<mtBeans.size(); i++) {
            MtBean bean = mtBeans.get(i);
            Observable<MtBean> observable =
                    stApi.asyncDown(bean.getUrl())
                    .subscribeOn(Schedulers.io())
                    // 从 Observable<ResponseBody> 转换到 Observable<MtBean>, 确保消息结束前发送处理完毕的mtBean
                    .map(new Function<ResponseBody, MtBean>() {
                        @Override
                        public MtBean apply(ResponseBody responseBody) throws Exception {
                            // Runs on an io thread, so blocking file writes stay off the main
                            // thread.
                            saveFile(responseBody, bean.getPath());
                            bean.setResult(MtConstant.RESULT_SUCCESS);
                            return bean;
                        }
                    });

            observables.add(observable);
        }

        // 通过 Merge操作符合并所有observables中的事件序列
        Observable.merge(observables)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MtBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // onSubscribe runs on the thread that called asyncMultiDown, before any
                        // download starts.
                        if (listener != null) {
                            listener.onStart();
                        }
                    }

                    @Override
                    public void onNext(MtBean mtBean) {
                        if (listener != null) {
                            listener.onSaveFinish(mtBean);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener != null) {
                            // Sent once at most; RxJava disposes the remaining downloads when the
                            // first error arrives.
                            listener.onFailed(e.getMessage());
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (listener != null) {
                            listener.onCompleted();
                        }
                    }
                });
    }

    private void saveFile(ResponseBody responseBody, String path) throws Exception {
        InputStream is = null;
        // A 12288-byte (12 KB) buffer, so a streamed body is copied in chunks and never held whole
        // in memory.
        byte[] buf = new byte[12288];
        int len = 0;

        FileOutputStream fos = null;
        try {
            File file = new File(path);
            if(!file.exists()) {
                file.createNewFile();
            }

            //读取下载文件
            is = responseBody.byteStream();
            // FileOutputStream truncates an existing file, so a repeated download overwrites it.
            fos = new FileOutputStream(file);
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
        } finally {
            // Close errors are only printed, so they never override a successful write or hide an
            // exception thrown in the try block.
            try {
                if (is != null)
                    is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (fos != null)
                    fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
