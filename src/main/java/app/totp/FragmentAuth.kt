/*
 * Fragment extensions that gate access behind the passcode screen or a biometric prompt and show
 * the dialogs those flows need. openPasscodeForResult runs its checks in order: flavor, stored
 * passcode, then passcode length. It launches the passcode activity only when all of them pass,
 * and the result goes to the caller's launcher. authenticateWithBiometrics maps each biometric
 * outcome to the success lambda, a message, a settings dialog, or a local unpair of the active
 * account. Messages routed through showProgressBar or showCustomMessage appear only when the
 * fragment is a BaseFragment; otherwise those outcomes show nothing.
 */
package app.totp

import app.account.SdkFacade
import app.account.pairing.PasscodePolicy
import app.account.pairing.SecureAccountUnpairer
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogResponse
import com.soldenix.basic.dashboard.viewmodel.BasicDashboardIntent
import com.soldenix.common.DialogFactory
import com.soldenix.common.FlavorPolicy
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.ui.BaseFragment
import com.soldenix.common.ui.fingerprint.BiometricsCallback
import com.soldenix.common.ui.fingerprint.BiometricsResult
import com.soldenix.common.ui.fingerprint.BiometricsResult.BiometricsPromptError
import com.soldenix.common.ui.fingerprint.BiometricsResult.BiometricsResultFailure
import com.soldenix.common.ui.fingerprint.BiometricsUtil
import com.soldenix.common.ui.lock.PasscodeActivity
import app.ui.listeners.DialogClickListener
import app.logging.Logger
import prefs.AppPrefs
import secureauth.android.token.R
import navigation.ActivityNavigator
import app.permission.PermissionRequestImpl

fun Fragment.openPasscodeForResult(
    activityForResultListener: ActivityResultLauncher<Intent>,
    auditLogResponse: AuditLogResponse? = null,
    basicDashboardMfaItem: BasicDashboardIntent.Mfa? = null
) {
    // Returns early unless FlavorPolicy.isNotAuthenticateFlavor is true.
    if (!FlavorPolicy.isNotAuthenticateFlavor) {
        Logger.log("Passcode system cannot be opened: Trying to open the passcode system on a non-passcode app.")
        return
    }

    // With a null or empty stored passcode, the force dialog is shown instead, with MFA mode on
    // exactly when an MFA dashboard item was passed.
    if (AppPrefs.passcode.isNullOrEmpty()) {
        showPrompt(basicDashboardMfaItem != null)
        return
    }

    // A passcode length mismatch shows PasscodePolicy's dialog and stops before launching.
    if (PasscodePolicy.isPasscodeLengthMismatch()) {
        PasscodePolicy.showEightDigitDialog(requireActivity())
        return
    }

    launchPasscodeActivity(activityForResultListener, auditLogResponse, basicDashboardMfaItem)
}

private fun Fragment.launchPasscodeActivity(
    activityForResultListener: ActivityResultLauncher<Intent>,
    auditLogResponse: AuditLogResponse?,
    basicDashboardMfaItem: BasicDashboardIntent.Mfa?
) {
    // ARG_UNLOCK_PASSCODE is always set, while the audit log and MFA extras are added only when
    // non-null, so the receiver must treat them as optional.
    val passcodeActivityIntent = Intent(context, PasscodeActivity::class.java).apply {
        putExtra("ARG_UNLOCK_PASSCODE", true)
        if (auditLogResponse != null)
            putExtra("ARG_AUDIT_LOG_MFA_RESPONSE", auditLogResponse)
        if (basicDashboardMfaItem != null)
            putExtra("ARG_BASIC_MFA_INTENT", basicDashboardMfaItem)
    }

    activityForResultListener.launch(passcodeActivityIntent)
}

/**
 * This prompt and showPrompt differ only in the DialogFactory builder. OK opens device settings if
 * the fragment is still attached, and cancel does nothing.
 */
fun Fragment.showMfaPrompt(isMfa: Boolean = false) {
    val dialog = DialogFactory.createBiometricsForceDialog(
        requireContext(),
        isMfa,
        object : DialogClickListener {
            override fun clickOk() {
                activity?.let { ActivityNavigator.openDeviceSettings(it) }
            }

            override fun clickCancel() {}
        }
    )
    dialog.show()
}

fun Fragment.showPrompt(isMfa: Boolean) {
    val dialog = DialogFactory.createPasscodeForceDialog(
        requireContext(),
        isMfa,
        object : DialogClickListener {
            override fun clickOk() {
                activity?.let { ActivityNavigator.openDeviceSettings(it) }
            }

            override fun clickCancel() {}
        }
    )
    dialog.show()
}

fun Fragment.authenticateWithBiometrics(
    onAuthenticated: () -> Unit
) {
    BiometricsUtil.authenticateWithBiometricsUsingKeyAlias(
        requireActivity(),
        callback = object : BiometricsCallback {
            override fun onSuccess() {
                onAuthenticated()
            }

            override fun onFailure(failureType: BiometricsResult) {
                // Failure codes 1 and 12 hide the progress bar with the hardware-unavailable
                // string, and 11 opens the security settings dialog. Any other failure code is
                // ignored.
                when (failureType) {
                    is BiometricsResultFailure -> when (failureType.code) {
                        1, 12 -> (this@authenticateWithBiometrics as? BaseFragment)?.let {
                            it.showProgressBar(
                                isLoading = false,
                                message = LocalizedStrings.string(getString(R.string.quick_access_biometrics_hardware_unavailable))
                            )
                        }

                        11 -> openAppSettingsDialog()
                        else -> {}
                    }

                    is BiometricsPromptError -> when (failureType.code) {
                        // Prompt error codes 7 and 9 show the too-many-attempts message with its
                        // action button; other prompt error codes show nothing.
                        7, 9 -> (this@authenticateWithBiometrics as? BaseFragment)?.let {
                            it.showCustomMessage(
                                message = LocalizedStrings.string(R.string.biometrics_authentication_too_many_attempts),
                                actionButtonText = LocalizedStrings.string(R.string.biometrics_authentication_too_many_attempts_button_text)
                            )
                        }
                    }
                    else -> {}
                }
            }

            override fun onUnsafeDevice() {
                DialogFactory.buildDialog(
                    context = requireContext(),
                    message = LocalizedStrings.string(R.string.quick_access_biometrics_unsafe_dialog_message),
                    positiveText = LocalizedStrings.string(R.string.quick_access_biometrics_unsafe_dialog_ok)
                ).show()
            }

            // Shows progress, then removes the active account locally only, since onlyLocal is
            // true and no secure request is passed. The completion hides progress and opens the
            // passcode screen.
            override fun onCompromised() {
                (this@authenticateWithBiometrics as? BaseFragment)?.let {
                    it.showProgressBar(
                        isLoading = true
                    )
                }

                SecureAccountUnpairer.unpairAccount(
                    secureRequest = null,
                    onlyLocal = true,
                    account = SdkFacade.getActiveAccount()
                ) {
                    (this@authenticateWithBiometrics as? BaseFragment)?.let {
                        it.showProgressBar(
                            isLoading = false
                        )
                    }

                    // Skipped if the fragment has been detached by the time the unpair
                    // completes.
                    activity?.let { ActivityNavigator.openPasscodeScreen(it) }
                }
            }
        }
    )
}

/**
 * Captures the activity at call time and does nothing if the fragment is detached. The dialog's
 * action opens security settings, not the app details screen.
 */
private fun Fragment.openAppSettingsDialog() {
    activity?.let { fragmentActivity ->
        DialogFactory.showQuickAccessEnrollDialog(requireContext()) {
            PermissionRequestImpl.openSecuritySettings(fragmentActivity)
        }
    }
}
