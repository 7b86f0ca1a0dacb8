/*
 * Stand-in for Firebase ML vision's barcode detector (not served): decodes QR codes in the
 * image's luminance with ZXing, on a background thread, and completes a Task with what it found.
 */
package com.google.firebase.ml.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class FirebaseVisionBarcodeDetector {

    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    private final FirebaseVisionBarcodeDetectorOptions options;

    public FirebaseVisionBarcodeDetector(FirebaseVisionBarcodeDetectorOptions options) {
        this.options = options;
    }

    public Task<List<FirebaseVisionBarcode>> detectInImage(FirebaseVisionImage image) {
        return Tasks.call(EXECUTOR, () -> detect(image));
    }

    private List<FirebaseVisionBarcode> detect(FirebaseVisionImage image) throws ReaderException {
        boolean qrWanted = options.formats == FirebaseVisionBarcode.FORMAT_ALL_FORMATS
                || (options.formats & FirebaseVisionBarcode.FORMAT_QR_CODE) != 0;
        if (!qrWanted) {
            return Collections.emptyList();
        }
        // Reads QR only, one code per frame, even for all formats; Firebase finds every supported
        // format and several codes.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.getLuminance(),
                image.getRowStride(), image.getHeight(), 0, 0, image.getWidth(), image.getHeight(), false);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        List<FirebaseVisionBarcode> found = new ArrayList<>();
        try {
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            found.add(new FirebaseVisionBarcode(result.getText()));
        } catch (NotFoundException e) {
            // no code in this frame
        }
        return found;
    }
}
