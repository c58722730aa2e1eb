/*
 * Decodes QR codes from camera preview frames with ZXing: the constructor limits one shared reader
 * to QR codes read as UTF-8, and processData binarizes each frame's luminance and returns the
 * decoded text.
 */
package com.belrovik.app.zmqrcode.zxing;

import android.content.Context;
import android.util.AttributeSet;

import com.belrovik.app.zmqrcode.core.ZmQRCodeView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 用 zxing 识别预览帧中的二维码
 */
public class ZXingView extends ZmQRCodeView {
    /**
     * One reader serves every frame, so its hints are set once here and decodeWithState reuses
     * them on each call.
     */
    private final MultiFormatReader mReader = new MultiFormatReader();

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        mReader.setHints(hints);
    }

    @Override
    protected String processData(byte[] data, int width, int height) {
        try {
            // The crop spans the whole frame from offset 0,0 with no horizontal flip.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (Exception e) {
            // Any failure, including no code found, yields null instead of an exception.
            return null;
        } finally {
            // Runs after every attempt, success or failure, clearing the reader's per-decode state
            // before the next frame.
            mReader.reset();
        }
    }
}
