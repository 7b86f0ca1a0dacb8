/*
 * Runs a key-backed biometric prompt, and on later checks decides whether biometric login is still
 * valid. authenticateWithBiometricsUsingKeyAlias stores the caller's callback in a shared field,
 * creates the keystore key and cipher, records the enrolled fingerprint count and starts the
 * prompt. Prompt results arrive on a worker thread and are posted to the main thread before the
 * callback runs. validateBiometrics compares the current fingerprint count with the recorded one
 * and recreates the cipher. When isLocationTrackingEnabled() is false and that check fails, it
 * unpairs the account and restarts at StartActivity.
 */
package com.soldenix.common.ui.fingerprint

import app.account.SdkFacade
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.FragmentActivity
import com.soldenix.common.isLocationTrackingEnabled
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.ui.start.StartActivity
import crypto.KeyStoreManager
import app.logging.Logger
import app.account.pairing.SessionCleanup
import prefs.AppPrefs
import secureauth.android.token.R
import java.security.InvalidAlgorithmParameterException
import java.util.concurrent.Executors

object BiometricsUtil {

    /**
     * Shared by every call: each authenticateWithBiometricsUsingKeyAlias call replaces it. Prompt
     * results and the no-argument biometricsCompromised read it when they run, so it must be set
     * before a prompt starts.
     */
    private lateinit var callback: BiometricsCallback

    private fun createBiometricPrompt(activity: FragmentActivity): BiometricPrompt {
        // Prompt callbacks run on this single worker thread, which is why BiometricPromptCallback
        // posts its results to the main looper.
        val executor = Executors.newSingleThreadExecutor()
        return BiometricPrompt(activity, executor, BiometricPromptCallback())
    }

    // getEnrolledFingerprints is a hidden API, so it is reached through reflection
    @SuppressLint("DiscouragedPrivateApi")
    private fun getFingerprintCount(context: Context): Int {
        var count = 0
        // The check includes M, so only levels below M return 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val fingerprintManager = context.getSystemService(Context.FINGERPRINT_SERVICE) as FingerprintManager
            try {
                // A missing method, a failed invoke or a non-List result all land in the catch
                // below, so the result is 0.
                val getEnrolledFingerprintsMethod = FingerprintManager::class.java.getDeclaredMethod("getEnrolledFingerprints")
                val enrolledFingerprints = getEnrolledFingerprintsMethod.invoke(fingerprintManager)

                if (enrolledFingerprints != null) {
                    // Only non-null entries are counted; for example, a list [a, null, b] gives 2.
                    for (fingerprint in enrolledFingerprints as List<*>) {
                        if (fingerprint != null) {
                            count++
                        }
                    }
                }
            } catch (e: Exception) {
                Logger.e("Could not access the enrolled fingerprints returning 0 by default")
            }
        } else {
            Logger.e("Version lower than VERSION_CODES.M returning 0 by default")
        }

        // A result of 0 sends validateBiometrics down its compromised path, because that check
        // requires a non-zero count.
        return count
    }

    /**
     * The builder requires negative button text when device credentials are not allowed, so the
     * cancel label is needed for build() to succeed.
     */
    private fun createBiometricPromptInfo(activity: FragmentActivity): BiometricPrompt.PromptInfo {
        return BiometricPrompt.PromptInfo.Builder()
            .setTitle(LocalizedStrings.string(activity.getString(R.string.quick_access_biometrics_prompt_title)))
            .setDescription(LocalizedStrings.string(activity.getString(R.string.quick_access_biometrics_prompt_description)))
            .setNegativeButtonText(LocalizedStrings.string(activity.getString(R.string.quick_access_biometrics_prompt_btn_cancel)))
            .build()
    }

    fun authenticateWithBiometricsUsingKeyAlias(fragmentActivity: FragmentActivity, callback: BiometricsCallback) {
        // Stored first so that biometricsCompromised() and the prompt callback, which read the
        // field, reach this caller.
        BiometricsUtil.callback = callback

        val biometricsStatus = canAuthenticateWithBiometrics(fragmentActivity)
        if (biometricsStatus != BiometricManager.BIOMETRIC_SUCCESS) {
            // The BiometricManager status is passed through unchanged; for example,
            // BIOMETRIC_ERROR_NONE_ENROLLED is reported when nothing is enrolled.
            callback.onFailure(BiometricsResult.BiometricsResultFailure(biometricsStatus))
            return
        }

        val cipher = try {
            KeyStoreManager.createKey("FINGERPRINT_KEY", true)
            val cipher = KeyStoreManager.createCipher("FINGERPRINT_KEY")
            // Records the enrollment count when the key is created. validateBiometrics later
            // accepts the key only while the current count matches this value.
            AppPrefs.setFingerprintCount(getFingerprintCount(fragmentActivity))
            cipher
        } catch (ex: InvalidAlgorithmParameterException) {
            callback.onUnsafeDevice()
            Logger.d(ex, "Device Biometric is consider unsafe and can't be used")
            return
        } catch (ex: Exception) {
            biometricsCompromised()
            Logger.d(ex, "%s Error initializing KeyStore, KeyGenerator, Cipher", "-0137")
            return
        }

        val info = createBiometricPromptInfo(fragmentActivity)
        val prompt = createBiometricPrompt(fragmentActivity)

        // Results arrive later in BiometricPromptCallback, not here, because authenticate only
        // starts the prompt.
        prompt.authenticate(info, BiometricPrompt.CryptoObject(cipher))
    }

    /**
     * Only BIOMETRIC_STRONG is checked, so a device with only weak biometrics gets a non-success
     * status and every caller treats biometrics as unavailable.
     */
    fun canAuthenticateWithBiometrics(context: Context): Int {
        val biometricsManager = BiometricManager.from(context)
        return biometricsManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)
    }

    fun validateBiometrics(context: Context, surpassMultipleAttemptError: Boolean = false, onSuccessfulValidation: () -> Unit = {}) {
        // In this branch, unavailable biometrics only switch the feature off locally. Nothing is
        // unpaired and onSuccessfulValidation is not called.
        if (isLocationTrackingEnabled()) {
            val authenticationType = canAuthenticateWithBiometrics(context)
            if (authenticationType != BiometricManager.BIOMETRIC_SUCCESS) {
                val prefs = AppPrefs
                val isFingerPrintEnable = prefs.isUserFingerprint
                if (isFingerPrintEnable) {
                    prefs.setUserFingerprint(false)
                    KeyStoreManager.deleteKey("FINGERPRINT_KEY")
                }
            } else {
                onSuccessfulValidation()
            }
        } else {
            // Here nothing happens unless the user enabled fingerprint login, and
            // onSuccessfulValidation runs only after the count and cipher checks pass.
            val appPrefs = AppPrefs
            val isFingerprintEnable = appPrefs.isUserFingerprint
            if (isFingerprintEnable) {
                // Passing true for surpassMultipleAttemptError lets a non-success status fall
                // through to the count check instead of unpairing.
                if (canAuthenticateWithBiometrics(context) != BiometricManager.BIOMETRIC_SUCCESS && !surpassMultipleAttemptError) {
                    biometricsCompromised(context)
                    return
                }

                // A changed set of enrolled fingerprints invalidates the stored key
                if (getFingerprintCount(context) != 0 && (getFingerprintCount(context) == appPrefs.fingerprintCount || appPrefs.fingerprintCount <= -1)) {
                    // Recreating the cipher checks that the key is still usable, and any exception
                    // it throws counts as compromised.
                    try {
                        KeyStoreManager.createCipher("FINGERPRINT_KEY")
                        onSuccessfulValidation()
                    } catch (e: Exception) {
                        biometricsCompromised(context)
                    } finally {
                        // Runs on success and on failure alike, so the stored count always becomes
                        // the current one (a stored -1 becomes 1, say).
                        AppPrefs.setFingerprintCount(getFingerprintCount(context))
                    }
                    return
                }

                // Reached when the current count is 0 or differs from a stored non-negative count.
                biometricsCompromised(context)
            }
        }
    }

    /**
     * Called only from authenticateWithBiometricsUsingKeyAlias after the callback field is set. It
     * resets local state and does not unpair.
     */
    private fun biometricsCompromised() {
        Logger.e("%s Biometrics compromised", "-0138")
        KeyStoreManager.deleteKey("FINGERPRINT_KEY")
        AppPrefs.setUserFingerprint(false)
        callback.onCompromised()
    }

    /**
     * Does not read the callback field, so validateBiometrics can call it without a prior prompt.
     */
    private fun biometricsCompromised(context: Context) {
        Logger.e("%s Fingerprint compromised", "-0139")
        // Missing user settings count as not requiring secure storage, which makes the first
        // cleanup flag true.
        val secureStorageRequired = SdkFacade.getUserSettings()?.requireSecureStorage ?: false
        SessionCleanup.unpairAndCleanup(context, !secureStorageRequired, false) {
            val intent = Intent(context, StartActivity::class.java)
            // These flags start a new task and clear the existing back stack, so the user cannot
            // navigate back into the unpaired session.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.putExtra("ARG_SHOW_FINGERPRINT_ERROR", true)
            context.startActivity(intent)
        }
    }

    /**
     * Methods here run on the prompt's worker thread, and each result is posted to the main looper
     * so that callback methods run on the main thread. The callback field is read at delivery
     * time. onAuthenticationFailed is not overridden, so a single rejected attempt is not
     * reported.
     */
    private class BiometricPromptCallback : BiometricPrompt.AuthenticationCallback() {
        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            super.onAuthenticationError(errorCode, errString)
            // On lockout the error is reported after a short delay
            if (errorCode == BiometricPrompt.ERROR_LOCKOUT) {
                // ERROR_LOCKOUT reaches the callback 300 ms later, while other errors such as
                // ERROR_NEGATIVE_BUTTON arrive on the next main-loop pass.
                Handler(Looper.getMainLooper()).postDelayed({ reportErrorDelayed(errorCode) }, 300)
            } else {
                Handler(Looper.getMainLooper()).post { reportError(errorCode) }
            }
        }

        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
            super.onAuthenticationSucceeded(result)
            Handler(Looper.getMainLooper()).post { notifySuccess() }
        }

        private fun reportErrorDelayed(errorCode: Int) {
            callback.onFailure(BiometricsResult.BiometricsPromptError(errorCode))
        }

        private fun reportError(errorCode: Int) {
            callback.onFailure(BiometricsResult.BiometricsPromptError(errorCode))
        }

        private fun notifySuccess() {
            callback.onSuccess()
        }
    }
}
