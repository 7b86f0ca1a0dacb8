/*
 * Scans camera frames for a QR code and returns its text to the caller. onCreate defers the
 * permission check until the preview view has been laid out. startCamera binds a CameraX preview,
 * drawn into a TextureView, and a frame-analysis use case to the activity lifecycle. Each analysed
 * frame goes to a Firebase ML barcode detector, and pendingTask keeps to one detection at a time.
 * Content accepted by QrContentValidator is returned with RESULT_OK under "qr_content_key";
 * rejected content shows a toast.
 */
package secureauth.android.token.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Size;
import android.view.TextureView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.camera.core.CameraX;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageAnalysisConfig;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.core.PreviewConfig;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetectorOptions;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata;

import java.util.List;

import secureauth.android.token.R;
import secureauth.android.token.qr.QrContentValidator;

public class QREnrollActivity extends BaseActivity {

    TextureView previewView;
    /**
     * The detector is built when the activity is constructed and recognises only the QR format.
     */
    final FirebaseVisionBarcodeDetector detector = createDetector();
    Task<List<FirebaseVisionBarcode>> pendingTask;
    /**
     * The last toast is kept so that each new message cancels the one still showing.
     */
    Toast toast;

    private void returnResult(String qrContent) {
        // The launching intent is reused as the result, so its original extras go back to the
        // caller together with the QR content.
        Intent qrContentIntent = getIntent();
        qrContentIntent.putExtra("qr_content_key", qrContent);
        setResult(RESULT_OK, qrContentIntent);
        finish();
    }

    private void showToast(int stringResId) {
        if (toast != null) toast.cancel();
        toast = Toast.makeText(this, stringResId, Toast.LENGTH_SHORT);
        toast.show();
    }

    private void checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 is matched in onRequestPermissionsResult; if permission is denied,
            // the camera never starts.
            ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.CAMERA}, 1);
        } else {
            startCamera();
        }
    }

    private void showInvalidQr() {
        // Called from an AsyncTask worker, so the toast is posted to the UI thread.
        runOnUiThread(
                () -> showToast(R.string.error_qrcode_invalid));
    }

    private FirebaseVisionBarcodeDetector createDetector(){
        FirebaseVisionBarcodeDetectorOptions options = new FirebaseVisionBarcodeDetectorOptions.Builder()
                .setBarcodeFormats(FirebaseVisionBarcode.FORMAT_QR_CODE)
                .build();
        return FirebaseVision.getInstance().getVisionBarcodeDetector(options);
    }

    private ImageAnalysis.Analyzer createAnalyzer(){
        return new ImageAnalysis.Analyzer() {
            private int toRotation(int relativeRotation) {
                switch (relativeRotation) {
                    case 0:
                        return FirebaseVisionImageMetadata.ROTATION_0;
                    case 90:
                        return FirebaseVisionImageMetadata.ROTATION_90;
                    case 180:
                        return FirebaseVisionImageMetadata.ROTATION_180;
                    case 270:
                        return FirebaseVisionImageMetadata.ROTATION_270;
                    default:
                        throw new IllegalArgumentException(
                                "Rotation must be 0, 90, 180, or 270.");
                }
            }

            @Override
            public void analyze(ImageProxy image, int rotationDegrees) {
                if (image == null || image.getImage() == null) {
                    return;
                }

                // Frames that arrive while a detection is still running are skipped. With
                // ACQUIRE_LATEST_IMAGE they are dropped, not queued.
                if(pendingTask != null && !pendingTask.isComplete())
                    return;

                int imageRotation = toRotation(rotationDegrees);
                FirebaseVisionImage firebaseVisionImage = FirebaseVisionImage.fromMediaImage(image.getImage(), imageRotation);

                Task<List<FirebaseVisionBarcode>> task = detector
                        .detectInImage(firebaseVisionImage)
                        .addOnSuccessListener(new OnSuccessListener<List<FirebaseVisionBarcode>>() {
                            @Override
                            public void onSuccess(List<FirebaseVisionBarcode> barcodes) {
                                // Barcode results are checked on a background thread. Each
                                // detected barcode is handled in order, either returning its
                                // content or showing the invalid-code toast.
                                AsyncTask.execute(() -> {
                                    if(barcodes == null || barcodes.isEmpty())
                                        return;

                                    for (FirebaseVisionBarcode barcode : barcodes) {
                                        if (QrContentValidator.isValid(barcode.getRawValue())) {
                                            returnResult(barcode.getRawValue());
                                        } else {
                                            showInvalidQr();
                                        }
                                    }
                                });
                            }
                        });
                pendingTask = task;
            }
        };
    }

    private void startCamera(){

        /*==Configure Preview==*/
        PreviewConfig.Builder previewConfigBuilder = new PreviewConfig.Builder();
        PreviewConfig previewConfig = previewConfigBuilder.build();
        Preview preview = new Preview(previewConfig);
        // Each new preview output re-applies the aspect-ratio transform and re-attaches the
        // TextureView at index 0 before setting the new surface texture.
        preview.setOnPreviewOutputUpdateListener((output) -> {
            //to update the surface texture we  have to destroy it first, then re-add it
            applyTransform(output.getTextureSize());
            ViewGroup parent = (ViewGroup) previewView.getParent();
            parent.removeView(previewView);
            parent.addView(previewView, 0);

            previewView.setSurfaceTexture(output.getSurfaceTexture());
        });

        /*==Configure Frame Analysis==*/
        ImageAnalysisConfig.Builder analysisConfigBuilder = new ImageAnalysisConfig.Builder();

        // Only analyze the latest image
        analysisConfigBuilder.setImageReaderMode(ImageAnalysis.ImageReaderMode.ACQUIRE_LATEST_IMAGE);

        // Set the image size
        analysisConfigBuilder.setTargetResolution(new Size(850, 480));
        ImageAnalysisConfig imageAnalysisConfig = analysisConfigBuilder.build();
        ImageAnalysis analysisUseCase = new ImageAnalysis(imageAnalysisConfig);
        // Analysis runs on the AsyncTask thread pool, off the main thread.
        analysisUseCase.setAnalyzer(AsyncTask.THREAD_POOL_EXECUTOR, createAnalyzer());

        /*==Bind the Dataflow==*/
        CameraX.bindToLifecycle(this, analysisUseCase, preview);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_enroll);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if(getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        previewView = findViewById(R.id.barcode_scanner);

        // Posting to the view's queue runs the check after the view is attached and measured.
        // startCamera later reads the view's size in applyTransform.
        previewView.post(this::checkCameraPermission);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // Only a grant for request code 1 starts the camera; an empty result, as when the request
        // is interrupted, is ignored.
        if (requestCode == 1 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        }
    }

    /**
     * Scales the preview around the buffer's centre to correct its aspect ratio, stretching only
     * one axis. For a landscape 1000×500 view and an 850×480 buffer, the y scale is 850/480 ×
     * 1000/500 ≈ 3.54 and the x scale is 1; a portrait view scales x instead.
     */
    private void applyTransform(Size bufferDimens) {
        Matrix matrix = new Matrix();

        float centerX = bufferDimens.getWidth() / 2f;
        float centerY = bufferDimens.getHeight() / 2f;

        PointF scale;

        if(previewView.getHeight() <= previewView.getWidth()) {
            float hRatio = (float) bufferDimens.getWidth() / bufferDimens.getHeight();
            float vRatio = (float) previewView.getWidth() / previewView.getHeight();
            scale = new PointF(1f, hRatio * vRatio);
        } else {
            float hRatio = (float) bufferDimens.getHeight() / bufferDimens.getWidth();
            float vRatio = (float) previewView.getHeight() / previewView.getWidth();
            scale = new PointF(hRatio * vRatio, 1);
        }

        matrix.preScale(scale.x, scale.y, centerX, centerY);
        previewView.setTransform(matrix);
    }
}
