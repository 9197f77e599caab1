package com.dallavan.trade.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import unnamed.hw;
import unnamed.ig;
import unnamed.ip;
import unnamed.jd;

public class QrCodeUtils {

    /**
     * Returns null when the encoder rejects the content with IllegalArgumentException. Other
     * encoding failures propagate as ip.
     */
    public static Bitmap createQrBitmap(String content, int width, int height) throws ip {
        jd matrix = null;
        try {
            matrix = new ig().a(content, hw.QR_CODE, width, height, null);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int _w = matrix.f();
        int _h = matrix.g();
        int[] pixels = new int[_w * _h];

        for (int y = 0; y < _h; y++) {
            int offset = y * _w;
            for (int x = 0; x < _w; x++) {
                pixels[offset + x] = matrix.a(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        // The bitmap size follows the encoded matrix, not the width and height arguments.
        Bitmap bitmap = Bitmap.createBitmap(_w, _h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, _w, 0, 0, _w, _h);
        return bitmap;
    }
}
