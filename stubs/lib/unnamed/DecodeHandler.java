// Stands in for lib_zxing's decode handler (DecodeHandler), made on unnamed/DecodeThread's looper with
// the scanner fragment and the decode hints. It decodes camera preview frames on a phone; there is
// no camera here, so no frame is ever sent to it and it handles no message yet.
package unnamed;

import android.os.Handler;

import com.google.zxing.DecodeHintType;
import com.uuzuche.lib_zxing.activity.CaptureFragment;

import java.util.Hashtable;

public final class DecodeHandler extends Handler {
    private final CaptureFragment fragment;
    private final Hashtable<DecodeHintType, Object> hints;

    public DecodeHandler(CaptureFragment fragment, Hashtable<DecodeHintType, Object> hints) {
        this.fragment = fragment;
        this.hints = hints;
    }
}
