/*
 * Renders text as a QR code bitmap with ZXing. QRCodeWriter produces a BitMatrix, each set module
 * becomes a black pixel and each clear module a white one, and the row-major int array is copied
 * into an ARGB_8888 Bitmap.
 */
package com.dallavan.trade.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class QrCodeUtils {

    /**
     * Returns null when the encoder rejects the content with IllegalArgumentException. Other
     * encoding failures propagate as WriterException.
     */
    public static Bitmap createQrBitmap(String content, int width, int height) throws WriterException {
        BitMatrix matrix = null;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, null);
        } catch (IllegalArgumentException e) {
            return null;
        }
        // The bitmap is sized from the matrix, not from the requested width and height.
        int matrixWidth = matrix.getWidth();
        int matrixHeight = matrix.getHeight();
        int[] pixels = new int[matrixWidth * matrixHeight];

        for (int y = 0; y < matrixHeight; y++) {
            // y * matrixWidth is the start of row y in the flat array, which matches the stride of
            // matrixWidth passed to setPixels.
            int offset = y * matrixWidth;
            for (int x = 0; x < matrixWidth; x++) {
                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
        return bitmap;
    }
}
