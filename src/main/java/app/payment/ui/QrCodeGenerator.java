/*
 * Renders a string as a square QR code bitmap with ZXing. It encodes with low error correction and
 * UTF-8, then copies the bit matrix into an ARGB pixel array: black for set modules, white for the
 * rest.
 */
package app.payment.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

public class QrCodeGenerator {
    /**
     * Requested width and height in pixels. The encoder can return a larger matrix when the code
     * needs more room.
     */
    public int size;

    public QrCodeGenerator(int size) {
        this.size = size;
    }

    /**
     * 将字符串转换为二维码。
     *
     * @param data 要转换的字符串
     * @return 还回转换后的图片
     */
    public Bitmap createQrBitmap(String data) throws WriterException {
        BitMatrix matrix;
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            // Level L leaves the most room for data, so longer strings fit at a given size.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

            MultiFormatWriter writer = new MultiFormatWriter();

            matrix = writer.encode(data, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (IllegalArgumentException e) {
            Log.e("AllMyLocations", "IllegalArgumentException:", e);
            // Input the encoder rejects, such as an empty string, gives null. A WriterException
            // still propagates to the caller.
            return null;
        }

        int width = matrix.getWidth();
        int height = matrix.getHeight();

        int[] pixels = new int[width * height];

        for (int y = 0; y < height; y++) {
            // Pixels are stored row by row: (x, y) sits at y * width + x, which matches the stride
            // of width passed to setPixels.
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        return bitmap;

    }
}
