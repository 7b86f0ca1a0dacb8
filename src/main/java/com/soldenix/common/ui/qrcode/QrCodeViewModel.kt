/*
 * Obtains the CameraX ProcessCameraProvider once per view model and exposes it as LiveData. The
 * first getCameraProvider call creates the LiveData and starts the asynchronous lookup, and later
 * calls return that same LiveData. Observers see no value until the future completes.
 */
package com.soldenix.common.ui.qrcode

import android.app.Application
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.common.util.concurrent.ListenableFuture
import app.logging.Logger
import java.util.concurrent.ExecutionException

class QrCodeViewModel(
    application: Application
) : AndroidViewModel(application) {

    private var cameraProviderLiveData: MutableLiveData<ProcessCameraProvider>? = null

    fun getCameraProvider(): LiveData<ProcessCameraProvider>? {
        if (cameraProviderLiveData == null) {
            cameraProviderLiveData = MutableLiveData()

            val cameraProviderFuture =
                ProcessCameraProvider.getInstance(getApplication())

            cameraProviderFuture.addListener(
                { setCameraProvider(cameraProviderFuture) },
                ContextCompat.getMainExecutor(getApplication())
            )
        }

        return cameraProviderLiveData
    }

    private fun setCameraProvider(
        cameraProviderFuture: ListenableFuture<ProcessCameraProvider>
    ) {
        try {
            // The listener runs on the main executor, so setting value directly is allowed, and
            // the future is already complete, so get() does not block.
            cameraProviderLiveData!!.value = cameraProviderFuture.get()
        } catch (e: ExecutionException) {
            Logger.d(e, "Unhandled execution exception")
        } catch (e: InterruptedException) {
            Logger.d(e, "Unhandled interrupted exception")
        }
    }
}
