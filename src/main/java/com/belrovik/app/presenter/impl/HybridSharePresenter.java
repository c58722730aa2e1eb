/*
 * Saves remote images or a video into the device's media store and hands saved images to a social
 * app. shareMedia routes on the platform alone: PLATFORM_LOCAL only saves the images and reports
 * the result to the page through jp.thirdShareResp, while other platforms first check that the
 * target app is installed, then save the images and pass the saved files to OSShare. Both storage
 * objects are created once in the constructor, and their StorageListener callbacks update the
 * progress dialog and toasts.
 */
package com.belrovik.app.presenter.impl;

import android.app.Activity;

import com.belrovik.app.model.album.AlbumStorage;
import com.belrovik.app.model.album.AlbumVideoStorage;
import com.belrovik.app.model.album.IAlbumStorage;
import com.belrovik.app.social.SocialConstants;
import com.belrovik.app.social.sys.OSShare;
import com.belrovik.app.utils.UriFileUtils;
import com.belrovik.app.view.IHybridView;
import com.belrovik.app.view.IView;
import com.yjoy800.tools.Logger;

import java.util.List;

public class HybridSharePresenter extends BasePresenter<IHybridView> {
    private static Logger log = Logger.getLogger(HybridSharePresenter.class.getSimpleName());

    private IAlbumStorage mAlbumStorage;

    private IAlbumStorage mAlbumVideoStorage;


    public HybridSharePresenter(IHybridView view) {
        super(view);
        // Both storages receive this presenter; their listeners re-read getView() because the page
        // may be gone by the time a download ends.
        mAlbumStorage = new AlbumStorage(this);
        mAlbumVideoStorage = new AlbumVideoStorage(this);
    }

    public void saveVideo(String url) {
        mAlbumVideoStorage.saveVideo(url, new IAlbumStorage.StorageListener() {
            @Override
            public void onStart() {
                IView view = getView();
                if (view != null) {
                    view.showProgressDialog("正在下载...", true);
                }
            }

            @Override
            public void onCompleted(List<String> videos) {
                IView view = getView();
                if (view != null) {
                    view.dismissProgressDialog();
                }

                // An empty result list is treated as a failed download even though onError was not
                // called; videos are added to the media store only when the list is non-empty.
                if (videos.size() > 0) {
                    UriFileUtils.insertVideoContentUri(mAppContext, videos);
                    if (view != null) {
                        view.showToast("下载完成，请到相册查看！");
                    }
                } else if (view != null) {
                    view.showToast("下载失败，请重试！");
                }
            }

            @Override
            public void onError(int code) {
                IView view = getView();
                if (view != null) {
                    view.dismissProgressDialog();
                    view.showToast("下载失败，请重试！");
                }
            }
        });
    }

    public void shareMedia(int platform, String title, String text, List<String> imgUrls, String link, int openFlag) {
        // PLATFORM_LOCAL saves to the album; any other value goes through the installed-app check
        // and then the share.
        if (platform == SocialConstants.PLATFORM_LOCAL) {
            saveImgToSysAlbum(imgUrls);
        } else {
            saveAndShareImage(platform, imgUrls);
        }
    }

    private void saveImgToSysAlbum(final List<String> imgUrls) {
        mAlbumStorage.saveAll(imgUrls, new IAlbumStorage.StorageListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onCompleted(List<String> imgs) {
                // Saved files are added to the media store before the page hears RESULT_OK.
                UriFileUtils.insertImagesContentUri(mAppContext, imgs);
                reportShareResult(SocialConstants.RESULT_OK, null);
            }

            @Override
            public void onError(int code) {
                reportShareResult(SocialConstants.RESULT_FAILED, null);
            }
        });
    }

    /**
     * Only errCode reaches the page; with no view attached the result is dropped.
     */
    private void reportShareResult(int errCode, String info) {
        IHybridView view = getView();
        if (view == null) return;

        // errCode：1 分享成功；2 分享失败
        String jsStr = "jp.thirdShareResp('" + String.valueOf(errCode) + "')";
        view.callJS(jsStr, null);
    }

    private void saveAndShareImage(final int platform, List<String> imgUrls) {
        // When the target app is missing, OSShare's note is shown as a toast, and nothing is
        // downloaded or reported to the page.
        boolean isInstalled = OSShare.checkSocialApp(mAppContext, platform);
        if (!isInstalled) {
            String note = OSShare.getNote(platform);
            IView view = getView();
            if (view != null) {
                view.showToast(note);
            }
            return;
        }

        mAlbumStorage.saveAll(imgUrls, new IAlbumStorage.StorageListener() {
            @Override
            public void onStart() {
                IView view = getView();
                if (view != null) {
                    view.showProgressDialog("", true);
                }
            }

            @Override
            public void onCompleted(List<String> imgs) {
                IView view = getView();
                if (view != null) {
                    view.dismissProgressDialog();
                }

                // Files are added to the media store and then shared; on this path only failures
                // are reported to the page, not success.
                UriFileUtils.insertImagesContentUri(mAppContext, imgs);

                doShareImage(platform, imgs);
            }

            @Override
            public void onError(int code) {
                IView view = getView();
                if (view != null) {
                    view.dismissProgressDialog();
                }
                reportShareResult(SocialConstants.RESULT_FAILED, null);
            }
        });
    }

    private void doShareImage(int platform, List<String> imgs) {
        // Returns silently on an empty list, a detached view, or a missing or finishing activity;
        // platforms other than PLATFORM_WEIXIN_MOMENT receive every saved image.
        if (imgs == null || imgs.isEmpty()) return;
        IView view = getView();
        if (view == null) return;
        Activity activity = view.getActivity();
        if (activity == null || activity.isFinishing()) return;

        // 平台 2 只分享单张图片
        if (platform != SocialConstants.PLATFORM_WEIXIN_MOMENT) {
            OSShare.sendMultiImgToApp(platform, activity, imgs);
        } else {
            OSShare.sendSingleImgToApp(platform, activity, imgs.get(0));
        }
    }

    @Override
    public void start() {

    }
}
