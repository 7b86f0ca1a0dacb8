/*
 * Hosts the authentication step that comes before pairing and then processes a pairing QR code.
 * onCreate takes the QR value and a PIN length from the intent extras and shows
 * AuthBeforePairFragment. When the fragment reports completion through onPairingComplete, the
 * stored QR value goes to the injected handler as a pairing-account code. On success the handler's
 * result opens PairOOBActivity. On any failure, or when no QR value was passed, this activity
 * finishes with RESULT_CANCELED.
 */
package com.soldenix.common.ui.pair.security

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.qrcode2.QrCodeHandler
import app.util.LazyFactory
import com.bravora.android.sdk.api.models.response.UserRegisterResponse
import app.ui.binding.AuthBeforePairBinding
import com.soldenix.common.isDemoModeEnabled
import com.soldenix.common.tools.qr.QrCodeType
import com.soldenix.common.ui.pair.additional_pair.PairOOBActivity
import javax.inject.Inject
import secureauth.android.token.R

class AuthBeforePairActivity : HiltAuthBeforePairActivity(), AuthBeforePairInterface {

    companion object

    private var qrCodeValue: String? = null
    override var showFlavorTag = true
    private val layoutBinding by LazyFactory.create { AuthBeforePairBinding.inflate(layoutInflater) }

    @Inject
    lateinit var qrCodeManager: QrCodeHandler

    override fun onBackPressed() {
        // Back navigation is disabled on this screen
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The light theme is used only when demo mode is on and the theme_light resource is true;
        // every other case gets the dark theme.
        setTheme(if (isDemoModeEnabled() && resources.getBoolean(R.bool.theme_light)) R.style.LightTheme else R.style.DarkTheme)
        setContentView(layoutBinding.root)
        initViews(layoutBinding.container, layoutBinding.progressLoading)
        // Without extras, no fragment is added and qrCodeValue stays null.
        intent.extras?.apply {
            qrCodeValue = getString("QR_CODE_VALUE")
            // Defaults to 0 when the extra is absent.
            val newPinLength = getInt("NEW_PIN_LENGTH", 0)
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.fragmentContainer, AuthBeforePairFragment.newInstance(newPinLength))
                .commit()
        }
    }

    override fun onPairingComplete() {
        qrCodeValue?.apply {
            showProgressBar(true)
            // The failure callback returns both the original QR value and the handler's message to
            // the caller.
            processQrCode(this) { message ->
                Intent().apply {
                    putExtra("QR_CODE_VALUE", qrCodeValue)
                    putExtra("ERROR_MESSAGE", message)
                    setResult(Activity.RESULT_CANCELED, this)
                    finish()
                }
            }
        } ?: run {
            Intent().apply {
                // This branch runs only when qrCodeValue is null, so the caller gets a null QR
                // value and no error message.
                putExtra("QR_CODE_VALUE", qrCodeValue)
                setResult(Activity.RESULT_CANCELED, this)
                finish()
            }
        }
    }

    private fun processQrCode(qrValue: String, onError: (message: String?) -> Unit) {
        qrCodeManager.dispatchQrCode(
            QrCodeType.PAIRING_ACCOUNT,
            qrCodeValue = qrValue,
            onQrCodeResult = object : QrCodeHandler.ResultCallback {
                override fun onResult(success: Boolean, detectedQrCodeType: QrCodeType,
                                      message: String?, result: Any?) {
                    // Runs for every result, so the progress bar shown in onPairingComplete is
                    // hidden on both success and failure.
                    showProgressBar(false)
                    if (success) {
                        when (detectedQrCodeType) {
                            QrCodeType.PAIRING_ACCOUNT -> {
                                Intent(this@AuthBeforePairActivity, PairOOBActivity::class.java).apply {
                                    // The result is cast unchecked, so the handler must deliver a
                                    // UserRegisterResponse for a pairing-account code.
                                    putExtra("ARG_USER_REGISTER_RESPONSE", result as UserRegisterResponse)
                                    startActivity(this)
                                    finish()
                                }
                            }
                            else -> {
                            }
                        }
                    } else {
                        onError(message)
                    }
                }
            },
            onExtraStepsNeeded = { _, _ -> }
        )
    }
}
