// Stands in for lib_zxing's decode-format lists (DecodeFormatManager): the ZXing barcode formats a
// scan looks for, by family. Named as unnamed/DecodeThread names them.
package unnamed;

import com.google.zxing.BarcodeFormat;

import java.util.Arrays;
import java.util.Vector;

public final class DecodeFormats {
    public static final Vector<BarcodeFormat> ONE_D_FORMATS = new Vector<>(Arrays.asList(
            BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
            BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF,
            BarcodeFormat.CODABAR));
    public static final Vector<BarcodeFormat> QR_CODE_FORMATS = new Vector<>(Arrays.asList(BarcodeFormat.QR_CODE));
    public static final Vector<BarcodeFormat> DATA_MATRIX_FORMATS = new Vector<>(Arrays.asList(BarcodeFormat.DATA_MATRIX));

    private DecodeFormats() {
    }
}
