/*
 * Shows the pairing success screen and, once the user confirms, saves a TOTP entry from the
 * registration response and then checks the login flow before routing onward. onCreate reads the
 * navigation argument, records FIDO2 enrolment in preferences and runs TOTP migration. Tapping OK
 * disables the button through showProgressBar, encrypts and stores the TOTP secret, then collects
 * the login check. New users go on to the next pairing factor, others restart into home with a
 * cleared task, and a failure re-enables the button with the returned message.
 */
package com.soldenix.common.ui.pair

import app.account.SdkFacade
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import app.account.pairing.AppVersionCode
import app.account.pairing.AppVersionName
import com.bravora.accepttofidocore.util.ErrorResponse
import com.bravora.accepttofidocore.util.UAFCallback
import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.response.UserRegisterResponse
import com.bravora.fidoandroidclient.core.AccepttoFIDO
import com.soldenix.common.TotpMigrator
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.model.Totp
import com.soldenix.common.ui.BaseFragment
import com.soldenix.common.ui.pair.additional_pair.PairOOBActivity
import com.soldenix.common.ui.viewbinding.viewBinding
import crypto.KeyStoreManager
import app.ui.binding.PairSuccessBinding
import fido.FidoSettings
import app.audit2.toSHA256
import app.idle.CallCounter
import app.logging.Logger
import navigation.ActivityNavigator
import app.ui.helpers.safeNavigate
import app.totp.convert.TotpType
import app.pair.oob.PairFactorNavigator
import prefs.AppPrefs
import secureauth.android.token.R
import app.totp2.TotpManager

class PairCongratulationsFragment : BaseFragment(R.layout.fragment_pair_congratulations) {

    private val binding: PairSuccessBinding by viewBinding(PairSuccessBinding::bind)
    private val args: PairCongratulationsFragmentArgs by navArgs()
    /**
     * Set in onCreate from the navigation arguments, so it is ready before the view exists or the
     * OK button can be tapped.
     */
    private lateinit var userRegisterResponse: UserRegisterResponse
    /**
     * Chooses both the description text and which route follows a successful login check.
     */
    private var newUser = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        userRegisterResponse = args.userRegisterResponse
        newUser = userRegisterResponse.newUser

        AccepttoFIDO.isEnrolledForFido2(
            FidoSettings.username,
            object : UAFCallback<String?> {
                override fun onResponse(response: String?) {
                    // Only the exact response "success" marks FIDO as activated; any other value,
                    // including null, stores false.
                    AppPrefs.setFidoActivated("success" == response)
                    Logger.info("User already is enrolled [$response]")
                }

                override fun onError(errorResponse: ErrorResponse) {
                    AppPrefs.setFidoActivated(false)
                    Logger.warn("Error checking isEnrolledForFido2 [${errorResponse.errorDescription}]")
                }
            })

        // Runs on every onCreate, including when the fragment is recreated.
        TotpMigrator.migrate()
    }

    override fun onSDKAlwaysError(error: ItsMeError) {
        super.onSDKAlwaysError(error)
        // Goes through the override below, so the OK button is enabled again and the user can
        // retry.
        showProgressBar(false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        setUIStrings()
        binding.buttonOk.setOnClickListener { onDoneClicked() }
    }

    private fun setUIStrings() {
        binding.textPairSuccessfulTitle.text =
            LocalizedStrings.string(getString(R.string.congratulations_congratulations))
        binding.textPairSuccessfulDescription.text =
            LocalizedStrings.string(getString(R.string.congratulations_your_device_has_been_paired_successfully))

        binding.buttonOk.text = LocalizedStrings.string(getString(R.string.congratulations_ok))
        // Replaces the generic description set just above, so this step must stay after it.
        if (newUser) {
            binding.textPairSuccessfulDescription.text =
                LocalizedStrings.string(R.string.congratulations_description_new_user)
        }
    }

    private fun onDoneClicked() {
        // Disables the OK button first, so a second tap cannot start another save and login check
        // while this one runs.
        showProgressBar(true)
        createTotpFromResponse()
        collectLoginStatus()
    }

    private fun createTotpFromResponse() {
        try {
            // Both title and secret must be present; otherwise no TOTP is saved and the login
            // check still runs.
            if (!userRegisterResponse.totpTitle.isNullOrBlank() &&
                !userRegisterResponse.totpSecret.isNullOrBlank()
            ) {
                // The title is split on ':' into issuer and account, e.g. "Acme:alice" gives title
                // "Acme" and account "alice"; a title with no ':' makes index 1 throw, which the
                // catch below logs.
                val splitTitle = userRegisterResponse.totpTitle!!.split(":")
                KeyStoreManager.createKey("TOTP_AES_KEY_CBC", false)
                val encryptedSecretText =
                    userRegisterResponse.totpSecret!!.let {
                        KeyStoreManager.encryptAes(
                            "TOTP_AES_KEY_CBC",
                            it,
                        )
                    }
                // If encryptAes returns null, nothing is saved and no error is logged.
                encryptedSecretText?.run {
                    // The id is derived from the hashed plain secret
                    val unique = Base64.encodeToString(
                        userRegisterResponse.totpSecret!!.toSHA256()?.toByteArray(),
                        Base64.NO_WRAP,
                    )
                    // The same plain secret always yields the same id; the entry is stored with
                    // sequence 0 as a time-based TOTP tied to this pairing.
                    TotpManager.saveTotp(
                        Totp(
                            id = unique,
                            title = splitTitle[0],
                            account = splitTitle[1],
                            encryptedSecret = encryptedSecretText,
                            sequence = 0,
                            type = TotpType.TOTP,
                            pairingUid = userRegisterResponse.pairingUid,
                        ),
                    ) {
                        Logger.debug("Totp added for new paired user")
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure in key creation, encryption or saving is logged and swallowed, so
            // onDoneClicked still goes on to the login check.
            Logger.error(e, "SecurityUtil.Key.TOTP_AES_KEY_CBC")
        }
    }

    private fun collectLoginStatus() {
        // Paired with the decrement when the flow emits; if the flow is cancelled before emitting,
        // the counter is not lowered.
        CallCounter.increment()
        // Bound to the view lifecycle, so collection pauses while the view is stopped and is
        // cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            SdkFacade.checkLoginFlow(
                osType = "android",
                versionName = AppVersionName.getVersionName(),
                deviceType = Build.MODEL,
                deviceBrand = Build.BRAND,
                osVersion = Build.VERSION.RELEASE,
                appIdentifier = "com.example.authenticator",
                versionCode = AppVersionCode.getVersionCode().toString(),
            ).collect {
                CallCounter.decrement()
                if (it.success) {
                    if (newUser) {
                        // Polling is stopped only when this fragment is hosted by PairOOBActivity.
                        if (activity is PairOOBActivity) {
                            (activity as PairOOBActivity).stopPolling()
                        }
                        PairFactorNavigator.navigateNext(requireActivity()) {
                            findNavController().safeNavigate(it)
                        }
                    } else {
                        ActivityNavigator.homeIntent(requireActivity()).apply {
                            // Clearing the task means Back cannot return to the pairing screens;
                            // the current activity is then finished as well.
                            flags =
                                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK
                            startActivity(this)
                        }
                        requireActivity().finish()
                    }
                } else {
                    // A failed check re-enables the OK button and shows the server message so the
                    // user can try again.
                    showProgressBar(false, it.data.message)
                }
            }
        }
    }

    override fun showProgressBar(
        isLoading: Boolean,
        message: String?,
        duration: Int?,
        maxLines: Int?,
        useSnackbar: Boolean,
    ) {
        super.showProgressBar(isLoading, message, duration, maxLines, useSnackbar)
        // Every showProgressBar call, including the SDK error path, keeps the OK button disabled
        // exactly while loading.
        binding.buttonOk.isEnabled = !isLoading
    }
}
