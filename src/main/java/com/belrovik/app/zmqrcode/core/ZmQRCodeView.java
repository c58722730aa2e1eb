/*
 * Camera scanning view: a full-size SurfaceView shows the preview, with a square frame drawn over
 * it. startCamera opens the back camera, or the first one if there is none, and starts the
 * preview. startSpotAndShowRect then shows the frame and registers for frames, so it must come
 * after startCamera. stopSpot unregisters, and stopCamera also releases the camera. Each frame is
 * decoded by the subclass's processData on a new thread, and frames that arrive during a decode
 * are skipped. Results are posted to the main thread for the delegate, and frame brightness is
 * sampled on the way, with changes reported.
 */
package com.belrovik.app.zmqrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 二维码扫描视图：相机预览加扫描框，预览帧交给子类识别
 */
public abstract class ZmQRCodeView extends FrameLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {
    /** 平均亮度低于此值视为环境过暗 */
    private static final int DARK_LUMA = 60;

    /**
     * Null whenever the camera is closed.
     */
    protected Camera mCamera;
    private final SurfaceView mPreview;
    private final ScanBoxView mScanBox;
    private Delegate mDelegate;
    /**
     * Checked again when a result comes back, so a result that arrives after stopSpot is dropped.
     */
    private boolean mSpotAble;
    /**
     * True while a frame is being decoded; frames that arrive meanwhile are skipped.
     */
    private boolean mDecoding;
    /**
     * null until the first frame, so the first brightness reading is always reported.
     */
    private Boolean mIsDark;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    public ZmQRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPreview = new SurfaceView(context);
        mPreview.getHolder().addCallback(this);
        addView(mPreview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mScanBox = new ScanBoxView(context);
        // Hidden until spotting starts.
        mScanBox.setVisibility(GONE);
        addView(mScanBox, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /**
     * 识别一帧 NV21 预览数据；无结果时返回 null
     */
    protected abstract String processData(byte[] data, int width, int height);

    public void startCamera() {
        // A second call while the camera is open does nothing.
        if (mCamera != null) {
            return;
        }
        try {
            // findCamera throws when there is no camera; that exception is caught below and
            // reported as an open error.
            mCamera = Camera.open(findCamera());
            mCamera.setPreviewDisplay(mPreview.getHolder());
            mCamera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            // A half-opened camera is released so that a later startCamera can try again.
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
            if (mDelegate != null) {
                mDelegate.onScanQRCodeOpenCameraError();
            }
        }
    }

    /**
     * 后置摄像头，没有时用第一个摄像头
     */
    private static int findCamera() {
        int id = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            // The first camera is taken and then replaced by any back-facing one, so the last back
            // camera wins. For example, [front, back] gives 1 and [front] gives 0.
            if (id < 0 || info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                id = i;
            }
        }
        if (id < 0) {
            throw new RuntimeException("no camera");
        }
        return id;
    }

    public void startSpotAndShowRect() {
        mScanBox.setVisibility(VISIBLE);
        mSpotAble = true;
        // With no open camera only the flag is set, and startCamera does not register the callback
        // later.
        if (mCamera != null) {
            mCamera.setPreviewCallback(this);
        }
    }

    public void stopSpot() {
        mSpotAble = false;
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
        }
    }

    public void stopCamera() {
        // The callback is removed before the camera is released.
        stopSpot();
        mScanBox.setVisibility(GONE);
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        if (!mSpotAble || mDecoding || data == null) {
            return;
        }
        final Camera.Size size = camera.getParameters().getPreviewSize();
        // width*height is the length of the luma plane at the start of an NV21 frame, so only
        // brightness bytes are sampled.
        checkBrightness(data, size.width * size.height);
        // Set before the thread starts so that the next frame is skipped right away.
        mDecoding = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread; only the delegate call is posted back.
                final String result = processData(data, size.width, size.height);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared whether or not a code was found, which lets the next frame be
                        // decoded.
                        mDecoding = false;
                        if (mSpotAble && !TextUtils.isEmpty(result) && mDelegate != null) {
                            mDelegate.onScanQRCodeSuccess(result);
                        }
                    }
                });
            }
        }).start();
    }

    private void checkBrightness(byte[] data, int pixels) {
        long sum = 0;
        int count = 0;
        // Every 10th byte is sampled, also bounded by the array length. For example, 640x480 has
        // 307200 luma bytes and gives 30720 samples.
        for (int i = 0; i < pixels && i < data.length; i += 10) {
            sum += data[i] & 0xFF;
            count++;
        }
        // Integer average of the samples; for example, a sum of 1,500,000 over 30720 samples gives
        // 48, which is below 60 and so dark. With no samples the frame is not dark.
        boolean isDark = count > 0 && sum / count < DARK_LUMA;
        // The delegate hears only about changes, plus the first reading.
        if (mIsDark == null || mIsDark != isDark) {
            mIsDark = isDark;
            if (mDelegate != null) {
                mDelegate.onCameraAmbientBrightnessChanged(isDark);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Re-attaches and restarts the preview when the surface is created again while the camera
        // is still open.
        if (mCamera != null) {
            try {
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
            // Only the preview stops; the camera stays open until stopCamera.
            mCamera.stopPreview();
        }
    }

    /**
     * 扫描框：视图中央的方框
     */
    static class ScanBoxView extends View {
        private final Paint mPaint = new Paint();

        ScanBoxView(Context context) {
            super(context);
            mPaint.setColor(Color.GREEN);
            mPaint.setStyle(Paint.Style.STROKE);
            // A 4dp stroke converted to pixels.
            mPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The side is two thirds of the smaller dimension, centred in the view. For example,
            // 1080x1920 gives side 720, left 180 and top 600.
            int side = Math.min(getWidth(), getHeight()) * 2 / 3;
            int left = (getWidth() - side) / 2;
            int top = (getHeight() - side) / 2;
            canvas.drawRect(left, top, left + side, top + side, mPaint);
        }
    }
}
