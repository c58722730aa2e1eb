/*
 * Fetches Base64 text for each bean through the presenter, decodes it and writes the bytes to the
 * bean's path. asyncDown sends every request at once. Each reply passes through requestB64 and
 * saveBase64ToFile, then into one shared callback. That callback marks the bean 1 or -1 and
 * reports completion once no bean in the list is still 0. The caller's list is the shared state,
 * so it must stay unchanged while replies are pending.
 */
package com.belrovik.app.net.b64down;

import android.util.Base64;

import com.belrovik.app.presenter.IPresenter;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class B64DownMgr {
    /**
     * Source of the Base64 strings; it is asked once per bean.
     */
    private IPresenter presenter;

    public B64DownMgr(IPresenter presenter) {
        this.presenter = presenter;
    }

    public void asyncDown(List<B64Bean> b64Beans, B64DownListener listener) {
        if (listener != null) {
            listener.onStart();
        }

        // One callback is shared by every request and finds its bean by id. With duplicate ids
        // only the first match is ever updated, so the other bean stays at 0.
        innerListener beanDwonListener = new innerListener() {
            @Override
            public void onDownFinish(String id, String path, boolean result) {
                //更新list中的元素的result: 1 成功, -1 失败
                for (B64Bean bean : b64Beans) {
                    if (id.equals(bean.getId())) {
                        if (result) {
                            bean.setResult(1);

                            // onSaveFinish fires only for successful saves; failed beans are just
                            // marked -1.
                            if (listener != null) {
                                listener.onSaveFinish(bean);
                            }
                        } else {
                            bean.setResult(-1);
                        }

                        break;
                    }
                }

                //如果list中的所有元素的result都已经设置, 那么整体任务就完成了
                boolean bWhole = true;
                // Completion needs a nonzero result on every bean, so beans must start at 0, and
                // failures (-1) count as done. An empty list sends no request, so onCompleted is
                // never called.
                for (B64Bean bean : b64Beans) {
                    if (bean.getResult() == 0) {
                        bWhole = false;
                        break;
                    }
                }
                if (bWhole) {
                    if (listener != null)
                        listener.onCompleted();
                }
            }
        };

        // Requests go out back to back without waiting, so replies may arrive in any order.
        for (B64Bean bean : b64Beans) {
            requestB64(bean.getId(), bean.getPath(), beanDwonListener);
        }
    }

    private void requestB64(String id, String path, innerListener listener) {
        presenter.getB64Resource(id, new IPresenter.B64ResourceListener() {
            @Override
            public void onReceiveValue(String val) {
                try {
                    saveBase64ToFile(path, val);
                    listener.onDownFinish(id, path, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while stripping, decoding or writing, including one from a
                    // null value, marks the bean failed instead of escaping.
                    listener.onDownFinish(id, path, false);
                }
            }
        });
    }

    private void saveBase64ToFile(String path, String base64Raw) throws Exception {
        String base64 = base64Raw;
        // A value wrapped in double quotes, such as "xyz", loses its first and last characters and
        // becomes xyz.
        if (base64.startsWith("\"")) {
            base64  = base64.substring(1, base64.length() - 1);
        }
        // 去除类似 "data:image/jpeg;base64," 前置字符串
        if (base64.startsWith("data:")) {
            // Keeps only what follows the first comma, so data:image/png;base64,xyz becomes xyz.
            base64 = base64.substring(base64.indexOf(",") + 1);
        }

        // convert base64Data to bytes
        byte[] bt = Base64.decode(base64, Base64.NO_WRAP);

        File file = new File(path);
        if(!file.exists()) {
            // createNewFile does not create missing parent directories; the IOException it throws
            // ends as a failed result.
            file.createNewFile();
        }

        // Replaces any earlier content of the file.
        FileUtils.writeByteArrayToFile(file, bt);
    }

    interface innerListener {
        void onDownFinish(String id, String path, boolean result);
    }
}
