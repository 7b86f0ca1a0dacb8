/*
 * Runs a passcode keypad screen that collects digits into passcodeInput or confirmInput, checks
 * them against the stored passcode or against each other, and moves a ViewPager2 of
 * LockSlideFragment pages forward one step at a time. The pages are built from
 * passcodeTypeOriginal, while passcodeTypeStep tracks the current step and decides how each digit
 * is handled. Failed checks are counted in AppPrefs; from the third one on, a 30-second lockout is
 * persisted that disables the keypad while PasscodeCountDownTimer refreshes the page. Biometric
 * prompts can stand in for the typed passcode or be offered after a new one is set. Instances must
 * come from Factory.create, or be restored from saved state, before the view is created, because
 * the lateinit type fields are only set there.
 */
package com.soldenix.common.ui.lock

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.utils.Analytics
import callbacks.PasscodeCallbacks
import com.soldenix.common.DialogFactory
import com.soldenix.common.databinding.FragmentPasscodeBinding
import com.soldenix.common.isAnalyticsEnabled
import com.soldenix.common.isLocationTrackingEnabled
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.ui.BaseFragment
import com.soldenix.common.ui.fingerprint.BiometricsCallback
import com.soldenix.common.ui.fingerprint.BiometricsResult
import com.soldenix.common.ui.fingerprint.BiometricsUtil
import com.soldenix.common.ui.pair.additional_pair.PairOOBActivity
import com.soldenix.common.ui.viewbinding.viewBinding
import com.soldenix.style.ItsMeButton
import crypto.KeyStoreManager
import app.ui.listeners.DialogClickListener
import app.logging.Logger
import navigation.ActivityNavigator
import app.account.pairing.PasscodePolicy
import app.account.pairing.SessionCleanup
import prefs.AppPrefs
import prefs.PrefsStore
import app.account.SdkFacade
import secureauth.android.token.R
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * Full-screen passcode UI supporting create, confirm, unlock, change, and remove flows.
 *
 * Step navigation is driven by [passcodeTypeStep] so that a CHANGE flow can progress from
 * CHANGE -> CREATE -> CONFIRM in sequence. On completion it notifies [passcodeFlowListener].
 */
class PasscodeFragment :
    BaseFragment(R.layout.fragment_passcode),
    View.OnClickListener
{

    private val bindingDelegate = viewBinding(FragmentPasscodeBinding::bind)
    private val binding by bindingDelegate
    // Assigned in onAttach; stays null when the host is PairOOBActivity, and then every flow
    // notification below is skipped.
    private var passcodeFlowListener: PasscodeCallbacks? = null
    // The flow requested at creation. It picks the pages and the final action, and it is the only
    // type persisted across recreation.
    private lateinit var passcodeTypeOriginal: PasscodeType
    // When true, updateFingerprintVisibility opens the biometric prompt on its own 200 ms after
    // the view is set up.
    private var showFingerprintDialog = true
    private var showSkipButton = false
    // Guard that keeps two biometric prompts from running at once. The callbacks and onPause clear
    // it.
    private var authenticating = false
    // When true, a successful CREATE confirmation asks the user to enroll a fingerprint before the
    // flow completes.
    private var enableFingerprintDialog = false
    // Holds the digits for the CREATE, UNLOCK, REMOVE and CHANGE steps; confirmInput holds only
    // the CONFIRM step's digits.
    private var passcodeInput = ""
    private var confirmInput = ""
    // The current step. It moves CREATE to CONFIRM, or CHANGE to CREATE, and the delete button
    // resets it to passcodeTypeOriginal.
    private lateinit var passcodeTypeStep: PasscodeType
    // Requested length for a new passcode. Null lets PasscodePolicy.resolvePasscodeLength choose,
    // and this value is not part of the saved state.
    private var passcodeLength: Int? = null
    // One page per step, in pager order, so pager.currentItem indexes straight into this list.
    private val pages = ArrayList<LockSlideFragment>()
    private var fingerprintDialog: AlertDialog? = null
    private var maxLength: Int = 8
    // At most one lockout timer is live: updateLockoutTimer cancels the old one before it stores a
    // new one, and onPause cancels it.
    private var countDownTimer: CountDownTimer? = null

    // Ticks every 1000 ms for the remaining lockout time. The page index is fixed when the timer
    // starts, so it keeps updating that page even if the pager later moves.
    class PasscodeCountDownTimer(
        millisInFuture: Long,
        private val fragment: PasscodeFragment,
        private val index: Int
    ) : CountDownTimer(millisInFuture, 1000) {

        override fun onTick(millisUntilFinished: Long) {
            // Skips page updates while the fragment is not visible.
            if (fragment.isVisible) {
                fragment.pages[index].startLockoutTimer()
            }
        }

        override fun onFinish() {
            // Re-enables input first; updateLockoutTimer then re-reads the persisted deadline and
            // disables input again with a new timer if the lockout is still running.
            fragment.setButtonsEnabled(true)
            fragment.updateLockoutTimer()
        }
    }

    // Ordinals are what onSaveInstanceState stores, so reordering these values changes what a
    // restored fragment reads back.
    enum class PasscodeType {
        CREATE,
        CONFIRM,
        UNLOCK,
        REMOVE,
        CHANGE
    }

    companion object Factory {

        fun create(
            passcodeType: PasscodeType,
            passcodeLength: Int?,
            showUseBiometricsPromptOnCreate: Boolean,
            showEnableFingerprintDialog: Boolean,
            showSkipBtn: Boolean
        ): PasscodeFragment {

            val passcodeFragment = PasscodeFragment()

            // Step and original start out equal. These are plain fields rather than fragment
            // arguments, so only the values written in onSaveInstanceState survive recreation.
            passcodeFragment.passcodeTypeStep  = passcodeType
            passcodeFragment.passcodeLength = passcodeLength
            passcodeFragment.passcodeTypeOriginal = passcodeType
            passcodeFragment.showFingerprintDialog = showUseBiometricsPromptOnCreate
            passcodeFragment.enableFingerprintDialog = showEnableFingerprintDialog
            passcodeFragment.showSkipButton = showSkipBtn

            return passcodeFragment
        }
    }

    /**
     * Shows/hides fingerprint UI and prompts auth when enabled.
     */
    private fun updateFingerprintVisibility() {

        // Order matters here: the forget button is hidden for CREATE before any early return; a
        // user without an enrolled fingerprint gets the button hidden; during a lockout the method
        // returns without prompting.
        val currentDate = Date()
        val prefs = AppPrefs
        val disabledUntil = Date(prefs.passcodeBruteForceDisabledUntil)

        if (passcodeTypeOriginal == PasscodeType.CREATE) {
            binding.forgetCodeButton.visibility = View.INVISIBLE
        }

        if (!prefs.isUserFingerprint) {
            binding.btnFingerprint.visibility = View.INVISIBLE
            return
        }

        if (disabledUntil.after(currentDate)) {
            return
        }

        // A result of 0 is treated as biometrics being available. Any other result hides the
        // fingerprint button.
        if (BiometricsUtil.canAuthenticateWithBiometrics(requireContext()) == 0) {
            if (showFingerprintDialog) {
                // The no-argument Handler posts to the calling thread's Looper, here the UI
                // thread. The prompt starts 200 ms later.
                Handler().postDelayed({
                    startBiometricAuth()
                }, 200)
            }
        } else {
            binding.btnFingerprint.visibility = View.INVISIBLE
        }
    }

    /**
     * Compares current [passcodeInput] with stored passcode from [PasscodePolicy].
     */
    private fun isPasscodeCorrect() =
        passcodeInput == PasscodePolicy.getStoredPasscode()

    /**
     * Removes stored passcode, clears preferences, and notifies host about passcode removal.
     */
    private fun clearPasscodeData() {

        // Deletes the fingerprint key, turns off unlock-by-authentication and removes the passcode
        // and fingerprint preferences, all before the listener is told, so the host sees the
        // cleared state.
        val keyStoreManager = KeyStoreManager

        keyStoreManager.deleteKey("FINGERPRINT_KEY")

        val appPrefs = AppPrefs
        appPrefs.setAuthenticationToUnlock(false)

        with(PrefsStore) {
            remove("PREF_PASSCODE")
            remove("PREF_USER_FINGERPRINT")
            remove("PREF_FINGERPRINT_COUNT")
        }

        passcodeFlowListener?.onPasscodeRemoved()
    }

    /**
     * Creates the per-step pages used by the [ViewPager2] based on [passcodeTypeOriginal].
     */
    private fun setupPasscodeSteps() {

        // Builds 2 pages for CREATE, 1 for UNLOCK, 1 for REMOVE and 3 for CHANGE.
        // getExpectedLength reads passcodeTypeStep, which equals the original type at this point,
        // so the lengths follow the original flow.
        when(passcodeTypeOriginal) {
            PasscodeType.CREATE -> {
                // With a null passcodeLength the fallback runs getExpectedLength for step CREATE,
                // which resolves to PasscodePolicy.resolvePasscodeLength(null).
                pages.add(LockSlideFragment
                    .create(PasscodeType.CREATE, passcodeTypeOriginal, passcodeLength ?: getExpectedLength()))
                pages.add(LockSlideFragment
                    .create(PasscodeType.CONFIRM, passcodeTypeOriginal, passcodeLength ?: getExpectedLength()))
            }
            PasscodeType.UNLOCK -> {
                pages.add(LockSlideFragment
                    .create(PasscodeType.UNLOCK, passcodeTypeOriginal, getExpectedLength()))
            }
            PasscodeType.REMOVE -> {
                pages.add(LockSlideFragment
                    .create(PasscodeType.REMOVE, passcodeTypeOriginal, getExpectedLength()))
            }
            // The first CHANGE page checks the old passcode at its current length. The next two
            // pages take the new length from passcodeLength.
            PasscodeType.CHANGE -> {
                pages.add(LockSlideFragment
                    .create(PasscodeType.CHANGE, passcodeTypeOriginal, getExpectedLength()))
                pages.add(LockSlideFragment
                    .create(PasscodeType.CREATE, passcodeTypeOriginal, PasscodePolicy.resolvePasscodeLength(passcodeLength)))
                pages.add(LockSlideFragment
                    .create(PasscodeType.CONFIRM, passcodeTypeOriginal, PasscodePolicy.resolvePasscodeLength(passcodeLength)))
            }
            else -> Logger.warn("Invalid passcodeTypeStep in this method")
        }
    }

    /**
     * Enables/disables action and digit buttons during lockout or animations.
     */
    private fun setButtonsEnabled(enabled:Boolean) {

        // Covers the fingerprint, delete and digit buttons only; the skip and forget buttons stay
        // usable during a lockout or an animation.
        val buttons = listOf(
            binding.btnFingerprint,
            binding.btnDelete,
            binding.btn0,
            binding.btn1,
            binding.btn2,
            binding.btn3,
            binding.btn4,
            binding.btn5,
            binding.btn6,
            binding.btn7,
            binding.btn8,
            binding.btn9
        )

        buttons.forEach {
            button ->
                button.isEnabled = enabled
        }
    }

    /**
     * Shows/extends lockout countdown and disables input while locked.
     */
    private fun updateLockoutTimer() {
        // Works from the persisted deadline, so a lockout outlives pause and recreation. Example:
        // a deadline 30000 ms ahead gives a 30000 ms timer that ticks about 30 times.
        val currentDate = Date()
        val appPrefs = AppPrefs
        val disabledUntil = Date(appPrefs.passcodeBruteForceDisabledUntil)
        val currentIndex = binding.pager.currentItem

        // When there is no active lockout, including the 0 deadline written by resetAttemptCount,
        // the keypad is simply re-enabled; onResume relies on this.
        if (disabledUntil.after(currentDate)) {
            setButtonsEnabled(false)
            countDownTimer?.cancel() // Cancel any existing timer
            val timeout = disabledUntil.time - currentDate.time
            countDownTimer = PasscodeCountDownTimer(timeout, this, currentIndex).start()
        } else {
            setButtonsEnabled(true)
        }
    }

    /**
     * Shows a confirmation dialog for account recovery and shows the unpair dialog when confirmed.
     */
    private fun showRecoveryDialog() {

        // Uses the delete-all wording when location tracking or analytics is on. In that same case
        // showUnpairDialog performs a complete reset.
        var optionString =
                if(!isLocationTrackingEnabled() && !isAnalyticsEnabled())
                    R.string.passcode_recovery_dialog_account_dialog_message
                else
                    R.string.passcode_recovery_dialog_delete_all_account_dialog_message

        val dialog = DialogFactory
            .buildDialog(
                requireContext(),
                LocalizedStrings.string(R.string.passcode_recover_dialog_account_recovery),
                LocalizedStrings.string(optionString),
                LocalizedStrings.string(R.string.passcode_recover_dialog_reset),
                LocalizedStrings.string(R.string.passcode_recover_dialog_cancel),
                listener = object : DialogClickListener {

                    // Confirming goes straight to unpairing. Cancel leaves the screen as it is.
                    override fun clickOk() {
                        showUnpairDialog()
                    }

                    override fun clickCancel() {
                        // Nothing happens
                    }
                }
            )
        dialog.show()
    }

    /**
     * Determines expected passcode length based on the current [passcodeTypeStep].
     */
    private fun getExpectedLength(): Int {
        // Depends on the current step, not the original flow. Steps that set a new passcode use
        // the requested length, and steps that check the existing passcode use its current length.
        // The when has no else branch, so a new enum value needs a branch here.
        val expectedLength = when(passcodeTypeStep) {
            PasscodeType.CREATE -> PasscodePolicy.resolvePasscodeLength(passcodeLength)
            PasscodeType.CONFIRM  -> PasscodePolicy.resolvePasscodeLength(passcodeLength)
            PasscodeType.UNLOCK -> PasscodePolicy.getCurrentPasscodeLength()
            PasscodeType.REMOVE -> PasscodePolicy.getCurrentPasscodeLength()
            PasscodeType.CHANGE -> PasscodePolicy.getCurrentPasscodeLength()
        }
        return expectedLength
    }

    /**
     * Called when biometric authentication succeeds; resets attempts and advances the flow
     * according to [passcodeTypeOriginal].
     */
    private fun onPasscodeValidated() {
        // Reached only from a biometric success in startBiometricAuth. Clearing the attempt
        // counters first means a biometric success also ends any lockout.
        resetAttemptCount()

        when (passcodeTypeOriginal) {
            PasscodeType.UNLOCK -> {
                passcodeFlowListener?.onUnlocked()
            }
            PasscodeType.REMOVE -> clearPasscodeData()
            PasscodeType.CHANGE -> {
                passcodeTypeStep = PasscodeType.CREATE
                passcodeInput = ""
                // Advances from the CHANGE page to the CREATE page. The fingerprint button is
                // hidden because the new passcode must be typed.
                binding.pager.setCurrentItem(binding.pager.currentItem + 1, true)
                binding.btnFingerprint.visibility = View.INVISIBLE
            }
            else -> {
                // Nothing needs to happen here
            }
        }
    }

    // Each branch appends the digit while below the expected length, redraws the current page and
    // acts once the length is reached. A null digit leaves the input unchanged but still redraws
    // the page.
    private fun onDigitPressed(digit: String?) {
        val index = binding.pager.currentItem

        when (passcodeTypeStep) {
            // With no early return, a full input moves on at once. Example: with length 4, typing
            // 1, 2, 3, 4 sets the step to CONFIRM and moves the pager to the next page.
            PasscodeType.CREATE -> {
                // Ignore additional input beyond expected length
                if (passcodeInput.length < getExpectedLength()) {
                    digit?.let {
                        passcodeInput += digit
                    }
                    pages[index].onPasscodeTyped(passcodeInput)
                }

                if (passcodeInput.length == getExpectedLength()) {
                    passcodeTypeStep = PasscodeType.CONFIRM
                    binding.pager.setCurrentItem(binding.pager.currentItem + 1, true)
                }
            }

            PasscodeType.CONFIRM -> {
                // Ignore additional input beyond expected length
                if (confirmInput.length == getExpectedLength()) return
                if (confirmInput.length < getExpectedLength()) {
                    digit?.let { confirmInput += digit }
                    pages[index].onPasscodeTyped(confirmInput)
                }

                if (confirmInput.length == getExpectedLength()) {
                    // On a match the passcode is encrypted under the AES key alias and stored. A
                    // CREATE flow then offers fingerprint enrollment, while a CHANGE flow
                    // completes straight away.
                    if (passcodeInput == confirmInput) {
                        pages[index].onPasscodeMatched()
                        // store passcodeInput AES encrypted
                        val keyStoreManager = KeyStoreManager
                        keyStoreManager.createKey("ALIAS_DEFAULT_AES_KEY", false)
                        val encrypted = keyStoreManager
                            .encryptAes("ALIAS_DEFAULT_AES_KEY", passcodeInput)
                        AppPrefs.setPasscode(encrypted)
                        Logger.debug("Encrypted passcode stored")

                        if (passcodeTypeOriginal == PasscodeType.CREATE) {
                            showEnableFingerprintDialog()
                        } else {
                            passcodeFlowListener?.onPasscodeCompleted()
                        }
                    } else {
                        // Clears confirmInput at once but keeps passcodeInput, so only the
                        // confirmation has to be retyped. The keypad is re-enabled after the
                        // animation, and a mismatch here is not counted as a failed attempt.
                        if (confirmInput.length == getExpectedLength()) {
                            animateWrongPasscode {
                                setButtonsEnabled(true)
                            }
                            confirmInput = ""
                        }
                    }
                }
            }

            // Validates only once the input is full. After a match, passcodeInput stays full, so
            // the early return ignores taps during the 200 ms before onUnlocked.
            PasscodeType.UNLOCK -> {
                // Ignore additional input beyond expected length
                if (passcodeInput.length == getExpectedLength()) return
                if (passcodeInput.length < getExpectedLength()) {
                    digit?.let { passcodeInput += digit }
                    pages[index].onPasscodeTyped(passcodeInput)
                }

                if (passcodeInput.length == getExpectedLength()) {
                    if (isPasscodeCorrect()) {
                        resetAttemptCount() // Reset attempt count
                        pages[index].onPasscodeMatched()
                        Handler().postDelayed({ passcodeFlowListener?.onUnlocked() }, 200)
                    } else {
                        // The failure is counted only after the mismatch animation finishes. The
                        // input is emptied right away.
                        animateWrongPasscode {
                            handleFailedAttempt()
                        }
                        passcodeInput = ""
                    }
                }
            }

            // Same check as UNLOCK, but a match removes all passcode data instead of unlocking.
            PasscodeType.REMOVE -> {
                // Ignore additional input beyond expected length
                if (passcodeInput.length == getExpectedLength()) return
                if (passcodeInput.length < getExpectedLength()) {
                    digit?.let { passcodeInput += digit }
                    pages[index].onPasscodeTyped(passcodeInput)
                }

                if (passcodeInput.length == getExpectedLength()) {

                    if (isPasscodeCorrect()) {
                        resetAttemptCount() // Reset attempt count
                        clearPasscodeData()
                    } else {

                        if (passcodeInput.length == getExpectedLength()) {
                            animateWrongPasscode {
                                handleFailedAttempt()
                            }
                            passcodeInput = ""
                        }
                    }
                }
            }

            // Unlike the other branches, the stored passcode is compared after every digit.
            // Failure handling still waits until the input reaches the expected length.
            PasscodeType.CHANGE -> {

                // Ignore additional input beyond expected length
                if (passcodeInput.length == getExpectedLength()) return
                if (passcodeInput.length < getExpectedLength()) {
                    digit?.let { passcodeInput += digit }
                    pages[index].onPasscodeTyped(passcodeInput)
                }

                if (isPasscodeCorrect()) {

                    //Reset attempt count
                    resetAttemptCount()

                    // On a match the entered digits are cleared so the CREATE page starts empty.
                    // Recovery and fingerprint are hidden because the old passcode has already
                    // been proven.
                    passcodeInput = ""
                    passcodeTypeStep = PasscodeType.CREATE
                    binding.forgetCodeButton.visibility = View.INVISIBLE
                    binding.btnFingerprint.visibility = View.INVISIBLE
                    binding.pager.setCurrentItem(binding.pager.currentItem + 1, true)

                } else {
                    if (passcodeInput.length == getExpectedLength()) {
                        animateWrongPasscode {
                            handleFailedAttempt()
                        }
                        passcodeInput = ""
                    }
                }
            }
        }
    }

    /**
     * Increments failed attempt count and sets up lockout window if needed.
     */
    private fun handleFailedAttempt() {
        // The count is persisted and is only reset by a success. Example: attempts going from 2 to
        // 3 sets a deadline 30000 ms after now. Each later failure sets a fresh 30-second lockout.
        val prefs = AppPrefs
        var attempts = prefs.passcodeBruteForceAttempts
        attempts += 1
        prefs.setPasscodeBruteForceAttempts(attempts)

        if (attempts >= 3) {
            // The deadline is stored as epoch milliseconds, so the UTC time zone does not change
            // the value.
            val cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            cal.add(Calendar.SECOND, 30)
            prefs.setPasscodeBruteForceDisabledUntil(cal.time.time)
            updateLockoutTimer() // Update timer
        } else {
            // Below the limit the keypad is re-enabled, since animateWrongPasscode disabled it.
            setButtonsEnabled(true)
        }
    }

    /**
     * Clears failed attempts and lockout window in preferences.
     */
    private fun resetAttemptCount() {
        // A deadline of 0 is always in the past, so updateLockoutTimer and
        // updateFingerprintVisibility treat the lockout as over.
        val prefs = AppPrefs
        prefs.setPasscodeBruteForceAttempts(0)
        prefs.setPasscodeBruteForceDisabledUntil(0)
    }

    /**
     * Presents unpair dialog and hands off to recovery via onCompromised.
     */
    private fun showUnpairDialog() {
        // Shows no dialog of its own; it starts SessionCleanup.unpairAndCleanup directly.
        val hasLocationTracking = isLocationTrackingEnabled()
        val hasAnalytics = isAnalyticsEnabled()

        var isRestoreRequired = false
        var isCompleteReset  = false

        // Tracking or analytics forces both a complete reset and a restore. Otherwise a restore is
        // required unless the user settings exist and have requireSecureStorage set to true; null
        // settings also require one.
        if (hasLocationTracking || hasAnalytics) {
            isCompleteReset = true
            isRestoreRequired = true
        } else {
            val userSettings = SdkFacade.getUserSettings()
            if(userSettings?.requireSecureStorage != true) {
                isRestoreRequired = true
            }
        }

        // The completion opens recovery through requireActivity, which throws if the fragment is
        // no longer attached by then, and then logs the UNPAIR event.
        SessionCleanup.unpairAndCleanup(
            requireContext(),
            isRestoreRequired,
            isCompleteReset,
            onComplete = {

                var bd = Bundle()
                bd.putString("DESCRIPTION", "Unpair recovery account")

                // Begin the recovery workflow
                ActivityNavigator.openRecovery(requireActivity())

                Analytics.logEvent("UNPAIR", bd)
            }
        )
    }

    /**
     * Prompts user to enable fingerprint after setting a passcode (if applicable).
     */
    private fun showEnableFingerprintDialog() {
        // The flow completes here when enrollment is not offered or biometrics are unavailable.
        // Otherwise it completes from the dialog's choice.
        if (!enableFingerprintDialog) {
            passcodeFlowListener?.onPasscodeCompleted()
            return
        }
        // Check if biometric authentication can be used
        if (BiometricsUtil.canAuthenticateWithBiometrics(requireActivity()) != 0) {
            // Biometric authentication cannot be used, just notify onPasscodeCompleted
            passcodeFlowListener?.onPasscodeCompleted()
            return
        }

        // The null check stops repeated calls from stacking dialogs; onDismiss clears the
        // reference. Because the dialog cannot be cancelled, the user must pick yes or no.
        if (fingerprintDialog == null) {
            fingerprintDialog = DialogFactory.buildDialog(
                requireContext(),
                LocalizedStrings.string(R.string.pair_setup_on_pair_dialog_title),
                LocalizedStrings.string(R.string.pair_setup_on_pair_dialog_would_you_like_to_use_fingerprint),
                LocalizedStrings.string(R.string.pair_setup_on_pair_dialog_yes),
                LocalizedStrings.string(R.string.pair_setup_on_pair_dialog_no),
                isCancelable = false,
                listener =
                    object : DialogClickListener {
                        // YES click()
                        override fun clickOk() {
                            // authenticateWithFingerprint completes the flow after either a
                            // success or a failure.
                            authenticateWithFingerprint()
                        }

                        // NO click()
                        override fun clickCancel() {
                            passcodeFlowListener?.onPasscodeCompleted()
                        }
                    },
                onDismiss = { fingerprintDialog = null }
            )
            fingerprintDialog?.show()
        }
    }

    /**
     * Launches biometric authentication to set up or use fingerprint for unlock.
     */
    private fun startBiometricAuth() {
        // The guard drops a second request, for example a button tap while the delayed automatic
        // prompt is open. onPause clears it as well.
        if (authenticating) return
        authenticating = true
        val activity = requireActivity()
        BiometricsUtil.authenticateWithBiometricsUsingKeyAlias(
            activity,
            object : BiometricsCallback {

                override fun onSuccess() {
                    authenticating = false
                    onPasscodeValidated()
                }

                override fun onFailure(failureType: BiometricsResult) {
                    authenticating = false
                }

                override fun onUnsafeDevice() {
                }

                // A compromised result leads straight into unpairing and recovery.
                override fun onCompromised() {
                    authenticating = false
                    showUnpairDialog()
                }
            }
        )
    }

    /**
     * Shows incorrect passcode animation, then runs given callback after a delay.
     */
    private fun animateWrongPasscode(onAnimationFinished: () -> Unit) {

        // Disable all buttons during animation
        setButtonsEnabled(false)

        // The index is captured so the animation and the delayed clear both act on the page that
        // showed the error, even if the pager moves.
        val currentIndex = binding.pager.currentItem

        // Play incorrect passcode animation
        pages[currentIndex].showMismatchAnimation {
            // After animation completes, call the provided callback
            onAnimationFinished()
        }

        // Clear the typed passcode on the page after a short delay
        Handler().postDelayed({
            // Reset the passcode input for the page that played the animation
            pages[currentIndex].onPasscodeTyped("")
        }, 100)
    }

    // These labels pass already-resolved resource text to LocalizedStrings.string, whereas the
    // dialogs pass resource ids.
    private fun setUIStrings() {

        with(binding) {
            skipButton.text = LocalizedStrings.string(getString(R.string.passcode_skip))
            btnFingerprint.contentDescription =
                LocalizedStrings.string(getString(R.string.passcode_fingerprint_img_description))
            btnDelete.contentDescription =
                LocalizedStrings.string(getString(R.string.passcode_fingerprint_reset_description))
            forgetCodeButton.text = LocalizedStrings.string(getString(R.string.passcode_forget_code))
        }
    }
    /**
     * Starts biometric authentication asynchronously and navigates forward on success.
     */
    fun authenticateWithFingerprint() {
        // Used for enrollment after a new passcode. Success turns on both the fingerprint and
        // unlock-by-authentication preferences, and failure completes the flow without them.
        // onUnsafeDevice and onCompromised only clear the guard and do not notify the listener.
        if (authenticating) return
        authenticating = true
        val activity = requireActivity()
        BiometricsUtil.authenticateWithBiometricsUsingKeyAlias(
            activity,
            object : BiometricsCallback {

                override fun onSuccess() {
                    authenticating = false
                    AppPrefs.setUserFingerprint(true)
                    AppPrefs.setAuthenticationToUnlock(true)
                    passcodeFlowListener?.onPasscodeCompleted()
                }

                override fun onFailure(failureType: BiometricsResult) {
                    authenticating = false
                    passcodeFlowListener?.onPasscodeCompleted()
                }

                override fun onUnsafeDevice() {
                    authenticating = false
                }

                override fun onCompromised() {
                    authenticating = false
                }
            }
        )
    }

    /**
     * Stores the host as the passcode flow listener when it implements [PasscodeCallbacks].
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A PasscodeCallbacks host becomes the listener, and PairOOBActivity is accepted without
        // one. Any other host makes attaching throw.
        when (context) {
            is PasscodeCallbacks -> passcodeFlowListener = context
            is PairOOBActivity -> {
                // Pairing screen works without a passcode flow listener
            }
            else -> throw RuntimeException("Activity $context must implement OnPasscodeFlow")
        }
    }

    /**
     * Routes digit button clicks to handler.
     */
    override fun onClick(v: View?) {
        // Only ItsMeButton views count as digits, and the button's text is the digit appended.
        // Other views are ignored.
        when (v) {
            is ItsMeButton -> {
                onDigitPressed(v.text.toString())
            }
        }
    }

    /**
     * Stops lockout timer on pause.
     */
    override fun onPause() {
        super.onPause()
        // Clearing the guard lets a prompt start again after resume. Cancelling the timer is
        // enough because onResume rebuilds it from the persisted deadline.
        authenticating = false
        countDownTimer?.cancel()
    }

    /**
     * Resumes lockout timer and UI updates on resume.
     */
    override fun onResume() {
        super.onResume()
        updateLockoutTimer()
    }

    /**
     * Persists the original passcode type and flags for state restoration.
     */
    override fun onSaveInstanceState(outState: Bundle) {

        // The step, the typed digits and passcodeLength are not saved. A restored fragment
        // restarts at the original step with empty input.
        with(outState) {
            putInt("STATE_LOCK_TYPE_ORIGINAL", passcodeTypeOriginal.ordinal)
            putBoolean("STATE_SHOW_FINGERPRINT_DIALOG", showFingerprintDialog)
            putBoolean("STATE_SHOW_SKIP_BTN", showSkipButton)
            putBoolean("STATE_SHOW_ENABLE_FINGERPRINT_DIALOG", enableFingerprintDialog)
        }

        super.onSaveInstanceState(outState)
    }

    /**
     * Binds UI and restores state, configures pager, buttons, and initial visibility.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUIStrings()

        savedInstanceState?.let {
            // Restoration reads the enum by ordinal and resets the step to the original,
            // overriding what Factory.create set.
            passcodeTypeOriginal = PasscodeType.values()[it.getInt("STATE_LOCK_TYPE_ORIGINAL")]
            passcodeTypeStep = passcodeTypeOriginal
            showFingerprintDialog = it.getBoolean("STATE_SHOW_FINGERPRINT_DIALOG", false)
            showSkipButton = it.getBoolean("STATE_SHOW_SKIP_BTN", false)
            enableFingerprintDialog = it.getBoolean("STATE_SHOW_ENABLE_FINGERPRINT_DIALOG", false)
        }

        // Only ever made visible here; otherwise the skip button keeps its layout visibility.
        if (showSkipButton) {
            binding.skipButton.visibility = View.VISIBLE
        }

        binding.apply {
            btn0.setOnClickListener(this@PasscodeFragment)
            btn1.setOnClickListener(this@PasscodeFragment)
            btn2.setOnClickListener(this@PasscodeFragment)
            btn3.setOnClickListener(this@PasscodeFragment)
            btn4.setOnClickListener(this@PasscodeFragment)
            btn5.setOnClickListener(this@PasscodeFragment)
            btn6.setOnClickListener(this@PasscodeFragment)
            btn7.setOnClickListener(this@PasscodeFragment)
            btn8.setOnClickListener(this@PasscodeFragment)
            btn9.setOnClickListener(this@PasscodeFragment)
        }

        with(binding) {
            btnFingerprint.setOnClickListener { startBiometricAuth() }
            forgetCodeButton.setOnClickListener { showRecoveryDialog() }
            skipButton.setOnClickListener { passcodeFlowListener?.onSkipRequested() }
            // Resets the whole flow rather than one digit. It clears both inputs, blanks the
            // current page, returns to page 0 and restores the original step.
            btnDelete.setOnClickListener {
                activity?.let {
                    // The fingerprint button is shown first; updateFingerprintVisibility then
                    // hides it again for users without an enrolled fingerprint, and may
                    // auto-prompt.
                    if (BiometricsUtil.canAuthenticateWithBiometrics(it) == 0) {
                        btnFingerprint.visibility = View.VISIBLE
                    }
                }

                val index = binding.pager.currentItem
                passcodeInput = ""
                confirmInput = ""
                pages[index].onPasscodeChanged("")
                updateFingerprintVisibility()
                // The inputs are already empty, so onPageSelected redraws page 0 with no digits.
                binding.pager.setCurrentItem(0)
                passcodeTypeStep = passcodeTypeOriginal
            }
        }

        // Must run after the restore block so the type fields are set.
        setupPasscodeSteps()

        val pager = binding.pager
        // Steps advance only from code, never by swiping.
        pager.isUserInputEnabled = false // Disable swipe actions
        // Pages are rebuilt on each view creation, so the pager does not restore earlier pages.
        pager.isSaveEnabled = false
        // The adapter holds existing page instances and is tied to the activity's fragment manager
        // and lifecycle.
        pager.adapter = PasscodePagerAdapter(pages, requireActivity())

        pager.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            // Position 0 is redrawn with passcodeInput and position 1 with confirmInput whatever
            // the flow; later positions get nothing.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                when (position) {
                    0 -> pages[0].onPasscodeTyped(passcodeInput)
                    1 -> pages[1].onPasscodeTyped(confirmInput)
                    else -> {
                        // Do nothing
                    }
                }
            }
        })

        // Runs after the pager is ready, because an automatic biometric success in a CHANGE flow
        // moves the pager.
        updateFingerprintVisibility()
    }

    // Serves the prepared page instances by position, with one item per entry in the list.
    class PasscodePagerAdapter(
        private val fragments: ArrayList<LockSlideFragment>,
        fm: FragmentActivity
    ) : FragmentStateAdapter(fm) {

        override fun getItemCount(): Int = fragments.size

        override fun createFragment(position: Int): Fragment = fragments[position]
    }
}
