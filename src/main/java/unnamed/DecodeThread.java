/*
 * Runs a looper thread that owns the barcode DecodeHandler. The constructor builds the decode
 * hints, then run creates the handler on this thread and opens the latch. getHandler blocks
 * callers until that happens, so start must be called before getHandler can return.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;
import com.uuzuche.lib_zxing.activity.CaptureFragment;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * This thread does all the heavy lifting of decoding the images.
 */
final class DecodeThread extends Thread {

    private final CaptureFragment captureActivity;
    private final Hashtable<DecodeHintType, Object> decodeHints;
    private Handler handler;
    private final CountDownLatch decodeLatch;

    DecodeThread(CaptureFragment activity, Vector<BarcodeFormat> decodeFormats, String characterSet, ResultPointCallback resultPointCallback) {
        this.captureActivity = activity;
        this.decodeLatch = new CountDownLatch(1);
        // Hashtable rejects null values, so a null resultPointCallback makes the put below throw.
        this.decodeHints = new Hashtable(3);
        Vector formats = decodeFormats;
        // With no formats given, everything in ONE_D_FORMATS, QR_CODE_FORMATS and
        // DATA_MATRIX_FORMATS is allowed.
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            formats = new Vector();
            formats.addAll(DecodeFormats.ONE_D_FORMATS);
            formats.addAll(DecodeFormats.QR_CODE_FORMATS);
            formats.addAll(DecodeFormats.DATA_MATRIX_FORMATS);
        }

        this.decodeHints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        if (characterSet != null) {
            this.decodeHints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }

        this.decodeHints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
    }

    Handler getHandler() {
        try {
            // If the wait is interrupted, the field is returned as it stands, which is null when
            // run has not yet set it.
            this.decodeLatch.await();
        } catch (InterruptedException e) {
            ;
        }

        return this.handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        // Created after Looper.prepare so the handler binds to this thread's looper.
        this.handler = new DecodeHandler(this.captureActivity, this.decodeHints);
        this.decodeLatch.countDown();
        Looper.loop();
    }
}
