/*
 * Turns a caller's error, optional account and payload into a signed JWT request and hands it to a
 * success callback, or reports failure through a no-argument callback. Both entry points delegate
 * to processSecureRequest, which first tries to sign without prompting the user. If signing needs
 * user authentication, it validates biometrics, shows the prompt, then builds and signs the
 * request a second time. clearFingerprintData is separate: it wipes the stored fingerprint unlock
 * state, preferences and keystore key.
 */
package com.soldenix.common.ui.fingerprint

import android.content.Context
import android.os.Build
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.bravora.android.sdk.api.account.ItsMeAccount
import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.internal.SecureJwtRequest
import com.bravora.android.sdk.api.models.request.AccepttoSecureJwtRequest
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.ui.BaseActivity
import crypto.KeyStoreManager
import keystore.KeyStoreManager.SignResult
import app.logging.Logger
import prefs.AppPrefs
import prefs.PrefsStore
import secureauth.android.token.R
import app.utils.ShortcutManager

/**
 * Adapts the four-way BiometricsCallback to two lambdas, so callers see one success path and one
 * failure path that carries a BiometricsResult.
 */
fun authenticateWithBiometrics(
    fragmentActivity: FragmentActivity,
    onAuthenticationSucceeded: () -> Unit,
    onFailure: (BiometricsResult) -> Unit
) {
    val callback =
        object : BiometricsCallback {
            override fun onSuccess() {
                onAuthenticationSucceeded()
            }

            override fun onFailure(failureType: BiometricsResult) {
                onFailure.invoke(failureType)
            }

            // A compromised or unsafe device is reported as CancelledResult, so the failure
            // handler cannot tell these cases apart from a user cancel.
            override fun onCompromised() {
                onFailure.invoke(BiometricsResult.CancelledResult)
            }

            override fun onUnsafeDevice() {
                onFailure.invoke(BiometricsResult.CancelledResult)
            }
        }

    BiometricsUtil.authenticateWithBiometricsUsingKeyAlias(fragmentActivity, callback)
}

/**
 * Each step removes one piece of the biometric or passcode unlock setup, so after this call
 * fingerprint unlock, fast lock and the related shortcuts are all off.
 */
fun clearFingerprintData(context: Context) {
    // App shortcuts are only available from API 25 on
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
        ShortcutManager.disableShortcut(context, "FAST_LOCK")
        ShortcutManager.disableShortcut(context, "ENABLE_MFA_FOR_90_SEC_ID")
    }

    AppPrefs.setAuthenticationToUnlock(false)
    PrefsStore.remove("PREF_PASSCODE")
    PrefsStore.remove("PREF_USER_FINGERPRINT")
    PrefsStore.remove("PREF_FINGERPRINT_COUNT")
    KeyStoreManager.deleteKey("FINGERPRINT_KEY")
    AppPrefs.setFastLock(false)
}

/**
 * Branches on the SignResult of a first, prompt-free build: Success delivers the request, Failure
 * ends at once, and NotAuthenticated moves to the biometric flow.
 */
private fun <T> processSecureRequest(
    fragmentActivity: FragmentActivity,
    itsMeError: ItsMeError,
    account: ItsMeAccount?,
    preRequestContent: T,
    onAuthenticated: (AccepttoSecureJwtRequest) -> Unit,
    onFailure: () -> Unit
) {
    val secureJwtRequest = buildRequest(itsMeError, account, preRequestContent)

    when (val jwtTokenResponseStatus = secureJwtRequest.jwtTokenResponseStatus) {
        is SignResult.Success -> {
            // A Success result that carries no request is still treated as a failure, so
            // onAuthenticated is never called with null.
            secureJwtRequest.request?.let(onAuthenticated) ?: run {
                Logger.e("Secure Authentication - The request was successfully signed without authentication, but the signed request is null.")
                onFailure()
            }
        }
        is SignResult.Failure -> {
            Logger.e("Secure Authentication - Failure occurred. Cause:" + (jwtTokenResponseStatus.exception.message ?: "no message"))
            onFailure()
        }
        is SignResult.NotAuthenticated -> {
            // The prompt is started from the block passed to validateBiometrics, not directly, so
            // biometrics are checked before the user is asked to authenticate.
            BiometricsUtil.validateBiometrics(fragmentActivity, true) {
                authenticateWithBiometrics(
                    fragmentActivity,
                    {
                        Logger.e("Secure Authentication - Authentication was successful")
                        // The request is built again rather than reusing the first result, because
                        // that result only recorded that signing was refused before
                        // authentication.
                        val request = buildRequest(itsMeError, account, preRequestContent)
                        Logger.e("Secure Authentication - The request was processed.")

                        when (val status = request.jwtTokenResponseStatus) {
                            is SignResult.Success -> {
                                Logger.e("Secure Authentication - The request was signed successfully.")
                                request.request?.let {
                                    Logger.e("Secure Authentication - The request was validated and is ready to be used.")
                                    onAuthenticated(it)
                                } ?: run {
                                    Logger.e("Secure Authentication - The signed request is null")
                                    onFailure()
                                }
                            }

                            is SignResult.NotAuthenticated -> {
                                // Getting NotAuthenticated even after a successful prompt is
                                // reported as a method that is not strong enough. The message is
                                // shown only when the activity is a BaseActivity, but onFailure
                                // runs either way.
                                Logger.e("Secure Authentication - The biometric method is not strong enough. Cause: " + (status.exception.message ?: "no message"))
                                (fragmentActivity as? BaseActivity)?.showCustomMessage(
                                    LocalizedStrings.string(R.string.biometrics_authentication_not_strong_enough),
                                    LocalizedStrings.string(R.string.biometrics_authentication_too_many_attempts_button_text)
                                )
                                onFailure()
                            }

                            is SignResult.Failure -> {
                                Logger.e("Secure Authentication - A failure was received from the signed Jwt. Cause: " + (status.exception.message ?: "no message."))
                                onFailure()
                            }
                        }
                    },
                    { result ->
                        val message =
                            when (result) {
                                is BiometricsResult.BiometricsResultFailure -> {
                                    "Failure error code: " + result.code
                                }

                                is BiometricsResult.BiometricsPromptError -> {
                                    // Only temporary or permanent lockout shows the
                                    // too-many-attempts dialog; other prompt error codes are just
                                    // logged.
                                    if (result.code == BiometricPrompt.ERROR_LOCKOUT ||
                                        result.code ==
                                        BiometricPrompt.ERROR_LOCKOUT_PERMANENT
                                    ) {
                                        (fragmentActivity as? BaseActivity)?.showCustomMessage(
                                            LocalizedStrings.string(R.string.biometrics_authentication_too_many_attempts),
                                            LocalizedStrings.string(R.string.biometrics_authentication_too_many_attempts_button_text)
                                        )
                                    }
                                    "Failure error code: " + result.code
                                }

                                else -> {
                                    ""
                                }
                            }

                        // For result types other than the two coded ones, such as CancelledResult,
                        // the message part is empty, so the log ends after the failure type.
                        Logger.e("Secure Authentication - Authentication failed. Failure type: $result. $message")
                        onFailure()
                    }
                )
            }
        }
    }
}

/**
 * Shared by the first attempt and the retry, so both sign the same error, account and payload.
 */
private fun <T> buildRequest(
    error: ItsMeError,
    account: ItsMeAccount?,
    preRequestContent: T
) = SecureJwtRequest.build(itsMeError = error, account = account, preRequestContent = preRequestContent)

/**
 * Uses requireActivity, which throws IllegalStateException if the fragment is not attached. The
 * default onFailure ignores failures.
 */
fun <T> Fragment.authenticateFromFragment(
    itsMeError: ItsMeError,
    account: ItsMeAccount? = null,
    preRequestContent: T,
    onAuthenticated: (AccepttoSecureJwtRequest) -> Unit,
    onFailure: () -> Unit = {}
) {
    processSecureRequest(requireActivity(), itsMeError, account, preRequestContent, onAuthenticated, onFailure)
}

/**
 * Same as the fragment variant, but the receiver activity itself hosts the biometric prompt and
 * any messages.
 */
fun <T> FragmentActivity.authenticateFromActivity(
    itsMeError: ItsMeError,
    account: ItsMeAccount? = null,
    preRequestContent: T,
    onAuthenticated: (AccepttoSecureJwtRequest) -> Unit,
    onFailure: () -> Unit = {}
) {
    processSecureRequest(this, itsMeError, account, preRequestContent, onAuthenticated, onFailure)
}
