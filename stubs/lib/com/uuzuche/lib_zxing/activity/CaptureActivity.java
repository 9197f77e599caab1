// Stands in for lib_zxing's com.uuzuche.lib_zxing.activity.CaptureActivity. There is no camera here:
// the activity reads the picture it is given (the Intent data uri, or a file path in EXTRA_PICTURE),
// decodes the QR code in it with ZXing core and returns, as lib_zxing does, RESULT_OK with
// "result_type" 1 and the text in "result_string", or "result_type" 2 when nothing can be decoded.
// Started with no picture it finishes with RESULT_CANCELED, as a scan the user backs out of.
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

public class CaptureActivity extends Activity {
    /** A file path of the picture to scan, when no uri is given as the Intent data. */
    public static final String EXTRA_PICTURE = "picture_path";

    private static final String RESULT_TYPE = "result_type";
    private static final String RESULT_STRING = "result_string";
    private static final int RESULT_SUCCESS = 1;
    private static final int RESULT_FAILED = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        String path = getIntent().getStringExtra(EXTRA_PICTURE);
        if (uri == null && path == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Bitmap picture = uri != null ? readPicture(uri) : BitmapFactory.decodeFile(path);
        String text = picture == null ? null : decode(picture);

        Bundle bundle = new Bundle();
        if (text != null) {
            bundle.putInt(RESULT_TYPE, RESULT_SUCCESS);
            bundle.putString(RESULT_STRING, text);
        } else {
            bundle.putInt(RESULT_TYPE, RESULT_FAILED);
            bundle.putString(RESULT_STRING, "");
        }
        Intent result = new Intent();
        result.putExtras(bundle);
        setResult(RESULT_OK, result);
        finish();
    }

    private Bitmap readPicture(Uri uri) {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return BitmapFactory.decodeFile(uri.getPath());
        }
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    private static String decode(Bitmap picture) {
        int width = picture.getWidth();
        int height = picture.getHeight();
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            return new QRCodeReader().decode(image, hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
