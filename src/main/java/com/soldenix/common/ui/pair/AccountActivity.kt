/*
 * Runs a step-by-step account setup screen that swaps one fragment at a time into a single
 * container, for adding an email, setting or confirming a phone number, and picking and answering
 * a security question. The first step comes from the intent's mode extra. After that, fragment
 * callbacks set progress flags in ProfileStateHolder, and goToNextStep opens the first step still
 * missing. The confirm-phone mode first authenticates the user, then sends the stored number in
 * the background and opens the confirm step only on success.
 */
package com.soldenix.common.ui.pair

import background.IoScheduler
import mainthread.MainThreadSchedulers
import android.os.Bundle
import androidx.fragment.app.Fragment
import app.account.DataResult
import app.account.SdkFacade
import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.request.AccepttoSecureJwtRequest
import com.bravora.android.sdk.api.models.request.SetPhoneNumberRequest
import com.bravora.android.sdk.api.models.response.BaseResponse
import com.bravora.android.sdk.api.models.response.QuestionResponse
import com.bravora.android.sdk.api.models.response.UserProfileResponse
import com.soldenix.common.isDemoModeEnabled
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.ui.BaseActivity
import com.soldenix.common.ui.fingerprint.authenticateFromActivity
import com.soldenix.common.ui.pair.phone.ConfirmPhoneFragment
import com.soldenix.common.ui.pair.phone.SetPhoneNumberFragment
import com.soldenix.common.ui.pair.question.AnswerQuestionFragment
import com.soldenix.common.ui.pair.question.PickQuestionFragment
import com.soldenix.common.ui.profile.AddEmailFragment
import app.ui.binding.AccountActivityBinding
import io.reactivex.Single
import app.logging.Logger
import app.totp.convert.ContactAddType
import app.totp.convert.ProfileField
import app.payload.SecureResult
import app.profile.ProfileStateHolder
import secureauth.android.token.R

class AccountActivity : BaseActivity(),
        PairFlowListener {


    companion object {}

    override var showFlavorTag: Boolean = true

    private val binding by lazy { AccountActivityBinding.inflate(layoutInflater) }

    /**
     * Starting mode read from the intent; when the extra is absent it stays null, so no step
     * fragment is shown at start and only a log line is written.
     */
    private var accountMode: ContactAddType? = null
    /**
     * Assigned only from the nested intent bundle; when extras exist but lack it, onCreate
     * finishes and returns before the mode switch reads it.
     */
    private lateinit var userProfile: UserProfileResponse

    /**
     * Onboarding flag of the last pick-question step, reused by back navigation so set-phone and
     * pick-question are recreated with the same flag.
     */
    private var showSkip = false

    // Submits the phone number once the secure request has been produced
    private class PhoneNumberSubmitAction(
        private val request: SetPhoneNumberRequest,
        private val activity: AccountActivity
    ) :
        (AccepttoSecureJwtRequest) -> Unit {

        /**
         * Runs after authentication succeeds and pairs the plain request with the secure one. The
         * call is subscribed on the IO scheduler and observed on the main thread, and the
         * subscription is registered with the activity through addDisposable.
         */
        override fun invoke(secureRequest: AccepttoSecureJwtRequest) {
            val setPhoneNumberSingle = SdkFacade.setPhoneNumber(
                SecureResult(request, secureRequest)
            )

            val handleDisposableResultDisposable: Single<DataResult<BaseResponse>> =
                setPhoneNumberSingle.observeOn(MainThreadSchedulers.mainThread()).subscribeOn(IoScheduler.io())

            val resultHandler: (DataResult<BaseResponse>) -> Unit = SubmitResultHandler(activity)
            activity.addDisposable(
                handleDisposableResultDisposable.subscribe(resultHandler)
            )
        }

        private class SubmitResultHandler(private val activity: AccountActivity) :
            (DataResult<BaseResponse>) -> Unit {

            override fun invoke(result: DataResult<BaseResponse>) {
                // Shows the server message in up to three lines whatever the outcome; only a
                // successful response moves on to the confirm-phone step, with skip hidden.
                activity.showProgressBar(false, result.data.message, maxLines = 3)

                if (result.data.success) {
                    activity.showConfirmPhone(resentSmsCode = false, showSkip = false)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Light theme only when demo mode is on and the boolean resource asks for it; it is set
        // before setContentView so the inflated views use it.
        setTheme(if (isDemoModeEnabled() && resources.getBoolean(R.bool.theme_light)) R.style.LightTheme else R.style.DarkTheme)

        setContentView(binding.root)

        initViews(binding.contentLayout, binding.progressLoading)
        super.setupToolbar(false, LocalizedStrings.string(getString(R.string.account_screen_title)), false)

        intent.extras?.apply {
            get("ARG_ACCOUNT_MODE")?.apply {
                // The unchecked cast throws if the extra holds any other type.
                accountMode = this as ContactAddType
            }
            getBundle("ARG_USER_PROFILE")?.getParcelable<UserProfileResponse>("ARG_USER_PROFILE")
                ?.also {
                    userProfile = it
                } ?: also {
                finish()
                return
            }
        }

        when (accountMode) {
            null -> Logger.log("Confirmation mode not sent as argument")
            ContactAddType.ADD_EMAIL -> showAddEmail(false)
            ContactAddType.ADD_PHONE -> showSetPhone(false)
            ContactAddType.ADD_SECURITY_QUESTION -> showPickQuestion(false)

            ContactAddType.CONFIRM_PHONE -> {
                // Send the same phone number they sent as the new one
                val request = SetPhoneNumberRequest(
                    mobilePhoneNumber = userProfile.phoneNumber
                )

                // The error and the request are handed to the authentication prompt, which calls
                // PhoneNumberSubmitAction with the secure request once the user is verified.
                val error = ItsMeError("-0042")
                authenticateFromActivity(
                    error,
                    preRequestContent = request,
                    onAuthenticated = PhoneNumberSubmitAction(request, this)
                )
            }
        }
    }

    /**
     * Checks phone, then question, then second email, skipping the field just handled, and opens
     * the first one missing with onboarding set to true; otherwise it finishes. Example: after the
     * email step, with hasPhone false, set-phone opens; with all three flags true, the activity
     * closes.
     */
    private fun goToNextStep(profileType: ProfileField) {
        when {
            ProfileStateHolder.hasPhone.not() && profileType != ProfileField.PHONE -> showSetPhone(true)
            ProfileStateHolder.hasQuestion.not() && profileType != ProfileField.QUESTION -> showPickQuestion(
                true
            )
            ProfileStateHolder.secondEmailConfirmed.not() && profileType != ProfileField.EMAIL -> showAddEmail(
                true
            )
            else -> finish()
        }
    }

    /**
     * Replaces the step without adding it to the back stack, so the system back key cannot pop
     * steps; onBackPressed decides where back goes instead.
     */
    private fun replaceFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragmentContainer, fragment)
            .commit()
    }

    private fun showAddEmail(isOnboardFlow: Boolean) {
        replaceFragment(AddEmailFragment.newInstance(isOnboardFlow))
    }

    private fun showSetPhone(isOnboardFlow: Boolean) {
        replaceFragment(SetPhoneNumberFragment.newInstance(isOnboardFlow))
    }

    private fun showAnswerQuestion(question: QuestionResponse) {
        replaceFragment(AnswerQuestionFragment.newInstance(question))
    }

    private fun showConfirmPhone(resentSmsCode: Boolean, showSkip: Boolean) {
        replaceFragment(ConfirmPhoneFragment.create(resentSmsCode, showSkip))
    }

    private fun showPickQuestion(isOnboardFlow: Boolean) {
        showSkip = isOnboardFlow
        replaceFragment(PickQuestionFragment.newInstance(isOnboardFlow))
    }

    /**
     * Marks the reported field as done in the shared state, then advances from it.
     */
    override fun onProfileSelected(profileType: ProfileField) {
        when (profileType) {
            ProfileField.EMAIL -> ProfileStateHolder.secondEmailConfirmed = true
            ProfileField.PHONE -> ProfileStateHolder.hasPhone = true
            ProfileField.QUESTION -> ProfileStateHolder.hasQuestion = true
            else -> goToNextStep(profileType)
        }
        goToNextStep(profileType)
    }

    /**
     * Treats the phone as present and reopens the confirm-phone step without skip.
     */
    override fun onBack() {
        ProfileStateHolder.hasPhone = true
        showConfirmPhone(false, false)
    }

    /**
     * Inside set-phone, its own child back stack is popped first, and only an empty child stack
     * lets the default back run. Confirm-phone returns to set-phone and answer-question returns to
     * pick-question, both using the stored showSkip flag.
     */
    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.fragmentContainer)
        if (fragment is SetPhoneNumberFragment) {
            if (fragment.childFragmentManager.backStackEntryCount > 0) {
                fragment.childFragmentManager.popBackStack()
            } else {
                super.onBackPressed()
            }
        } else if (fragment is ConfirmPhoneFragment)
            showSetPhone(showSkip)
        else if (fragment is AnswerQuestionFragment)
            showPickQuestion(showSkip)
        else
            super.onBackPressed()
    }

    /**
     * The question chosen in the pick step is passed straight to the answer step.
     */
    override fun onQuestionReceived(question: QuestionResponse) {
        showAnswerQuestion(question)
    }

    override fun onRetry() {
        // Marks the phone as confirmed and moves on from the phone step.
        ProfileStateHolder.phoneConfirmed = true
        goToNextStep(ProfileField.PHONE)
    }

    override fun onFinish() {
        // Records the question as set and moves on from the question step.
        ProfileStateHolder.hasQuestion = true
        goToNextStep(ProfileField.QUESTION)
    }

    override fun onComplete() {
        // Records the second email as confirmed, which is the last of the three checks in
        // goToNextStep.
        ProfileStateHolder.secondEmailConfirmed = true
        goToNextStep(ProfileField.EMAIL)
    }

}
