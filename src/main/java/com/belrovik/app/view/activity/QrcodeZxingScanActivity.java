/*
 * Scans a QR code with the camera and returns the decoded text to the caller. The preview starts
 * in onStart once camera permission is held, or after it is granted, and stops in onStop, so it
 * restarts each time the screen comes back. ZXingView reports outcomes through the Delegate
 * callbacks, and success and open errors both finish the activity.
 */
package com.belrovik.app.view.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.belrovik.app.R;
import com.belrovik.app.zmqrcode.core.ZmQRCodeView;
import com.belrovik.app.zmqrcode.zxing.ZXingView;

/**
 * zxing 二维码
 *
 */
public class QrcodeZxingScanActivity extends AppCompatActivity implements ZmQRCodeView.Delegate {

    private ZXingView mZxingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_zxing_scan);

        mZxingView = findViewById(R.id.zxing_view);
        mZxingView.setDelegate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Both permissions are requested under code 10003; in this case scanning starts only from
        // the result callback.
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10003);
        }else{
            mZxingView.startCamera(); // 打开摄像头开始预览
            mZxingView.startSpotAndShowRect(); // 显示扫描框并开始识别
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 10003:

                // Only the first result, for the camera, is checked, so storage may be denied. If
                // the camera is denied, the screen stays open with no preview.
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        mZxingView.startCamera(); // 打开摄像头开始预览
                        mZxingView.startSpotAndShowRect(); // 显示扫描框并开始识别

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mZxingView.stopCamera();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        Toast.makeText(getBaseContext(), "扫描结果为：" + result, Toast.LENGTH_SHORT).show();
        mZxingView.stopSpot();
        // The caller reads the decoded text from the SCAN_RESULT extra, with RESULT_OK.
        setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", result));
        finish();
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        Log.d("IS_DARK", String.valueOf(isDark));
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Toast.makeText(getBaseContext(), "ERROR", Toast.LENGTH_SHORT).show();
        mZxingView.stopSpot();
        // Finishes without setResult, so the caller receives RESULT_CANCELED and no data.
        finish();
    }
}
