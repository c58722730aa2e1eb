/*
 * Tests the QR scan screen on Robolectric's shadowed camera: the permission request, preview,
 * dark-frame detection, decoding a synthesized QR frame, and camera release on stop. It also
 * covers the no-camera case and the round trip from a hybrid page's scanQrCode prompt to the
 * script callback with the encoded result. frame builds NV21 preview bytes with ZXing's
 * QRCodeWriter, and scanScreen registers a back camera before starting the screen. After each
 * test, pages and registered camera info are cleared.
 */
package com.belrovik.app.zmqrcode.core;

import static com.belrovik.app.Pages.open;
import static com.belrovik.app.Pages.prompt;
import static com.belrovik.app.Pages.scripts;
import static com.belrovik.app.Pages.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.View;

import com.belrovik.app.Pages;
import com.belrovik.app.R;
import com.belrovik.app.view.activity.HybridActivity;
import com.belrovik.app.view.activity.QrcodeZxingScanActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class QrScanTest {
    /**
     * The screen requests both together in this order; the grant and the result callback use the
     * same array.
     */
    private static final String[] CAMERA_AND_STORAGE = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @After
    public void closePages() {
        Pages.closeAll();
        ShadowCamera.clearCameraInfo();
    }

    /** A preview frame (NV21) of the camera showing a QR code of text, or a dark frame when text is null. */
    private static byte[] frame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 is a full-size luminance plane followed by interleaved chroma at half that size.
        // For 640x480 that is 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma, so only the luminance plane written below carries the picture.
        java.util.Arrays.fill(nv21, (byte) 128);
        BitMatrix qr = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // A set bit in the matrix is a dark module, so it gets 0 and the rest gets 255.
                // Without text every luminance byte is 0, a black frame.
                nv21[y * size.width + x] = (byte) (qr != null && !qr.get(x, y) ? 255 : 0);
            }
        }
        return nv21;
    }

    private static ActivityController<QrcodeZxingScanActivity> scanScreen(Intent intent) {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Without registered camera info, the screen finds no camera and closes, as
        // noCameraClosesTheScreen shows.
        ShadowCamera.addCameraInfo(0, back);
        return Pages.start(QrcodeZxingScanActivity.class, intent);
    }

    @Test
    public void scanScreenAsksForTheCameraThenReadsAQrCode() throws Exception {
        ActivityController<QrcodeZxingScanActivity> controller = scanScreen(null);
        QrcodeZxingScanActivity screen = controller.get();
        ZmQRCodeView view = screen.findViewById(R.id.zxing_view);
        // Before the permissions are granted, no camera is opened.
        assertArrayEquals(CAMERA_AND_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        assertEquals(null, view.mCamera);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA_AND_STORAGE);
        // Answering request code 10003 with both permissions granted opens the camera and starts
        // the preview.
        screen.onRequestPermissionsResult(10003, CAMERA_AND_STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Camera camera = view.mCamera;
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(View.VISIBLE, view.getChildAt(1).getVisibility());

        byte[] dark = frame(camera, null), qr = frame(camera, "https://shop.example/q?id=7");
        shadowOf(camera).invokePreviewCallback(dark);
        // The dark frame is logged under the IS_DARK tag as true.
        assertEquals("true", ShadowLog.getLogsForTag("IS_DARK").get(0).msg);
        // The QR frame is fed again on each poll until the screen finishes, instead of relying on
        // a single frame being decoded.
        waitFor(() -> {
            shadowOf(camera).invokePreviewCallback(qr);
            return screen.isFinishing();
        });
        assertEquals("扫描结果为：https://shop.example/q?id=7", ShadowToast.getTextOfLatestToast());
        // Pausing and stopping the screen releases the camera.
        controller.pause().stop();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void noCameraClosesTheScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA_AND_STORAGE);
        // No camera info is registered, so even with permissions granted the screen shows an ERROR
        // toast and finishes.
        QrcodeZxingScanActivity screen = Robolectric.buildActivity(QrcodeZxingScanActivity.class).setup().get();
        assertEquals("ERROR", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pageScanRequestGoesThroughTheScanScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA_AND_STORAGE);
        HybridActivity page = open(HybridActivity.class, "http://127.0.0.1:9/");
        // scanQrCode starts an activity for result that resolves to the scan screen. The test
        // starts that screen with a copy of the intent and returns its result to the page.
        prompt(page, "scanQrCode", "");
        Intent scan = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(QrcodeZxingScanActivity.class.getName(),
                page.getPackageManager().resolveActivity(scan, 0).activityInfo.name);
        QrcodeZxingScanActivity screen = scanScreen(new Intent(scan)).get();
        Camera camera = ((ZmQRCodeView) screen.findViewById(R.id.zxing_view)).mCamera;
        byte[] qr = frame(camera, "hello");
        waitFor(() -> {
            shadowOf(camera).invokePreviewCallback(qr);
            return screen.isFinishing();
        });
        shadowOf(page).receiveResult(scan, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // A decoded text reaches the script through xb.onScanQrCodeResult as URL-encoded JSON with
        // the text and code 200.
        String ok = URLEncoder.encode("{\"data\":\"hello\",\"code\":200}", "utf-8");
        assertTrue(scripts(page).contains("xb.onScanQrCodeResult(\"" + ok + "\")"));

        prompt(page, "scanQrCode", "");
        scan = shadowOf(page).getNextStartedActivityForResult().intent;
        QrcodeZxingScanActivity back = Pages.start(QrcodeZxingScanActivity.class, new Intent(scan)).get();
        // Leaving with back yields code 404 and no data.
        back.onBackPressed();
        shadowOf(page).receiveResult(scan, shadowOf(back).getResultCode(), shadowOf(back).getResultIntent());
        assertTrue(scripts(page).contains("xb.onScanQrCodeResult(\"" + URLEncoder.encode("{\"code\":404}", "utf-8") + "\")"));
    }
}
