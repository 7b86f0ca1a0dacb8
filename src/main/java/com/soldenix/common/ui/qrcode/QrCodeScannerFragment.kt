package com.soldenix.common.ui.qrcode

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.AnimationUtils
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.LayoutRes
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import app.logging.Logger
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.Reader
import com.google.zxing.common.HybridBinarizer
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.ui.BaseFragment
import java.util.concurrent.Executors
import secureauth.android.token.R

/**
 * Base of the screens that scan a QR code with the camera: frames from the camera preview are
 * decoded and each QR code read while scanning is on goes to [onQrCodeScanned].
 */
abstract class QrCodeScannerFragment(@LayoutRes layoutId: Int) : BaseFragment(layoutId) {

    /**
     * Written on the main thread and read on the analysis thread, hence volatile.
     */
    @Volatile
    private var scanning = true
    /**
     * Runs the delayed scanning toggles and delivers decoded codes on the main thread;
     * onDestroyView clears it.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * A single thread, so frames are decoded one at a time and the reader is used by one thread
     * only.
     */
    private val analysisExecutor = Executors.newSingleThreadExecutor()

    /**
     * Registered at construction, as the result API requires. If permission is denied, the camera
     * is not started.
     */
    private val cameraPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) startCamera()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera()
        } else {
            cameraPermission.launch(Manifest.permission.CAMERA)
        }
    }

    override fun onDestroyView() {
        // Drops pending toggles and code deliveries so none of them reaches a fragment without a
        // view.
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    private fun startCamera() {
        // The permission result can arrive after the view is gone.
        val previewView = view?.findViewById<PreviewView>(R.id.preview_view) ?: return
        val providerFuture = ProcessCameraProvider.getInstance(requireContext())
        providerFuture.addListener({
            // The provider becomes ready later, and the view may have been destroyed meanwhile.
            if (view == null) return@addListener
            val preview = Preview.Builder().build()
            preview.setSurfaceProvider(previewView.surfaceProvider)
            // Frames that arrive while one is being decoded are dropped, so a slow decode never
            // builds a queue.
            val analysis = ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build()
            analysis.setAnalyzer(analysisExecutor, QRCodeAnalysisListener(this, MultiFormatReader()))
            val provider = providerFuture.get()
            // Unbinds earlier use cases so that only this preview and analysis stay bound.
            provider.unbindAll()
            // Bound to the view's lifecycle, so the camera stops with the view.
            provider.bindToLifecycle(viewLifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis)
        }, ContextCompat.getMainExecutor(requireContext()))
    }

    /** Turns scanning back on; after an error the same code is not read again at once. */
    fun resumeScanning(delayed: Boolean) {
        // Cancels any pending toggle, so only the last call takes effect.
        handler.removeCallbacksAndMessages(null)
        if (delayed) {
            // Scanning comes back on after RESUME_DELAY_MILLIS, which is 1.5 s.
            handler.postDelayed({ scanning = true }, RESUME_DELAY_MILLIS)
        } else {
            scanning = true
        }
    }

    fun pauseScanning(delayed: Boolean) {
        handler.removeCallbacksAndMessages(null)
        if (delayed) {
            // Scanning stays on for RESUME_DELAY_MILLIS more before it stops.
            handler.postDelayed({ scanning = false }, RESUME_DELAY_MILLIS)
        } else {
            scanning = false
        }
    }

    fun shakeViewfinder() {
        view?.findViewById<View>(R.id.preview_view)
            ?.startAnimation(AnimationUtils.loadAnimation(requireContext(), R.anim.shake))
    }

    /** A code was read that is not a QR code. */
    open fun showNotQrCodeError() {
        shakeViewfinder()
        showCustomMessage(LocalizedStrings.string(getString(R.string.pair_invalid_qr_code)))
    }

    /** A QR code was read; scanning stays on until a subclass pauses it. */
    open fun onQrCodeScanned(value: String) {
        Logger.d("QR code scanned")
    }

    private fun onCodeRead(format: BarcodeFormat, text: String) {
        // Checked again on the main thread, because scanning may have stopped since the frame was
        // decoded.
        if (!scanning || !isAdded) return
        if (format == BarcodeFormat.QR_CODE) {
            onQrCodeScanned(text)
        } else {
            // Scanning stays off until resumeScanning turns it back on.
            scanning = false
            showNotQrCodeError()
        }
    }

    companion object {
        private const val RESUME_DELAY_MILLIS = 1500L

        /** Decodes one frame's luminance and reports a code read to the fragment on the main thread. */
        @JvmStatic
        fun analyzeImage(fragment: QrCodeScannerFragment, reader: Reader, imageProxy: ImageProxy) {
            try {
                // Returning here still runs the finally block, so the frame is closed; an unclosed
                // frame stops CameraX from delivering more.
                if (!fragment.scanning) return
                // planes[0] is the luminance plane, which is all the decoder needs.
                val plane = imageProxy.planes[0]
                val buffer = plane.buffer
                val data = ByteArray(buffer.remaining()).also { buffer.get(it) }
                // The data width is rowStride and the crop width is the image width, so padding at
                // row ends is skipped. With width 640 and rowStride 704, it reads 640 of every 704
                // bytes.
                val source = PlanarYUVLuminanceSource(
                    data, plane.rowStride, imageProxy.height, 0, 0, imageProxy.width, imageProxy.height, false
                )
                // MultiFormatReader reads other barcode formats too; onCodeRead turns those away.
                val result = reader.decode(BinaryBitmap(HybridBinarizer(source)))
                // Posted through handler so that onDestroyView can drop it.
                fragment.handler.post { fragment.onCodeRead(result.barcodeFormat, result.text) }
            } catch (e: NotFoundException) {
                // no code in this frame
            } catch (e: Exception) {
                Logger.d(e, "QR frame could not be read")
            } finally {
                // Clears the reader's state before the next frame.
                reader.reset()
                imageProxy.close()
            }
        }
    }
}
