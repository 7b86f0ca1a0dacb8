/*
 * Shows the out-of-band verification methods a registration response allows during additional
 * pairing, and starts the method the user taps. Each button's visibility comes from the response's
 * verification factors. Every button handler passes a type string to sendOobRequest. Code-based
 * types go straight to the confirm screen. The others first ask SdkFacade to send a message over
 * the response's channel and then route on the result. userRegisterResponse is read from the
 * navigation arguments in onViewCreated before any listener is attached, which the handlers rely
 * on.
 */
package com.soldenix.common.ui.pair.additional_pair

import app.account.SdkFacade
import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.bravora.android.sdk.api.models.response.UserRegisterResponse
import app.ui.binding.VerificationMethodsBinding
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.ui.BaseFragment
import com.soldenix.common.ui.viewbinding.ViewBindingDelegates
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.logging.Logger
import app.pair.oob.PairOOBPickArgs
import app.ui.helpers.NavigationUtils
import secureauth.android.token.R

class PairOOBPickFragment : BaseFragment(R.layout.fragment_pair_oob_pick) {

    private val binding: VerificationMethodsBinding by ViewBindingDelegates.viewBinding(this, VerificationMethodsBinding::bind)
    private val viewModel: PairOOBPickArgs by navArgs()

    /**
     * Assigned in onViewCreated; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var userRegisterResponse: UserRegisterResponse

    /**
     * The five click handlers differ only in the type string they pass; the unused View parameter
     * lets them serve as View.OnClickListener method references.
     */
    private fun onTextClick(@Suppress("UNUSED_PARAMETER") view: View) {
        sendOobRequest("text")
    }

    private fun onEmailClick(@Suppress("UNUSED_PARAMETER") view: View) {
        sendOobRequest("email")
    }

    private fun onSecurityQuestionClick(@Suppress("UNUSED_PARAMETER") view: View) {
        sendOobRequest("security_question")
    }

    private fun onPushClick(@Suppress("UNUSED_PARAMETER") view: View) {
        sendOobRequest("push")
    }

    private fun onTotpClick(@Suppress("UNUSED_PARAMETER") view: View) {
        sendOobRequest("totp")
    }

    private fun sendOobRequest(type: String) {
        Logger.e("Send OOB type=$type")
        // These types go straight to the confirm screen without an out-of-band request
        val isCodeOOB = type == "security_question" ||
                        type == "totp"

        if (isCodeOOB) {
            NavigationUtils.safeNavigate(findNavController(),
                    OobPickFragmentDirections.toOobConfirm(
                        userRegisterResponse = userRegisterResponse, oobType = type))
        } else {
            // The progress bar is hidden again at the start of the result callback, so it goes
            // away on both the success and the failure branch.
            showProgressBar(true)

            // Subscription work runs on the IO scheduler, and the result is delivered on the main
            // thread, so the callback can update views and navigate. The channel is asserted
            // non-null here.
            val observable = SdkFacade.sendOutOfBand(userRegisterResponse.channel!!, type)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())

            addDisposable(
                observable.subscribe { result ->
                    showProgressBar(false)
                    if (result.success) {
                        // Push is confirmed on another device, so it goes to the waiting screen;
                        // text and email go to the confirm screen with the type, where the sent
                        // code is entered.
                        if (type == "push") {
                            NavigationUtils.safeNavigate(findNavController(),
                                    OobPickFragmentDirections.toOobWaitPush(
                                        userRegisterResponse = userRegisterResponse))
                        } else {
                            NavigationUtils.safeNavigate(findNavController(),
                                    OobPickFragmentDirections.toOobConfirm(
                                        userRegisterResponse = userRegisterResponse, oobType = type))
                        }
                    } else {
                        // On failure the server message is shown and this screen stays, so another
                        // method can be picked.
                        showCustomMessage(result.data.message)
                    }
                }
            )
        }
    }

    private fun setUIStrings() {
        // Each label is the resource string passed through LocalizedStrings.string.
        binding.textTitle.text = LocalizedStrings.string(getString(R.string.pair_oob_please_choose_confirmation_mode))
        binding.textDescription.text = LocalizedStrings.string(getString(R.string.pair_oob_please_confirmation_method_description))
        binding.btnMessage.text = LocalizedStrings.string(getString(R.string.pair_oob_text_message))
        binding.btnEmail.text = LocalizedStrings.string(getString(R.string.pair_oob_alternative_email))
        binding.btnSecurityQuestion.text = LocalizedStrings.string(getString(R.string.pair_oob_security_question))
        binding.btnPushToOtherDevices.text = LocalizedStrings.string(getString(R.string.pair_oob_push_to_other_devices))
        binding.btnTotp.text = LocalizedStrings.string(getString(R.string.pair_oob_totp))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        userRegisterResponse = viewModel.userRegisterResponse

        setUIStrings()

        // When verificationFactors is null, no visibility is changed and every button keeps its
        // layout default.
        val factors = userRegisterResponse.verificationFactors
        if (factors != null) {
            with (binding) {
                // Emails and push targets need a non-empty value, while the phone number must be
                // non-blank. For example, a phone number of "  " hides the text button.
                btnEmail.visibility = if (!factors.emails.isNullOrEmpty()) View.VISIBLE else View.GONE
                btnMessage.visibility = if (!factors.phoneNumber.isNullOrBlank()) View.VISIBLE else View.GONE
                // Both a non-blank question and a non-zero id are required; a question with id 0
                // stays hidden.
                btnSecurityQuestion.visibility = if (!factors.question.isNullOrBlank() && factors.securityQuestionId != 0) View.VISIBLE else View.GONE
                btnPushToOtherDevices.visibility = if (!factors.pushNotifications.isNullOrEmpty()) View.VISIBLE else View.GONE
                // TOTP depends only on the flag, with no further data checked.
                btnTotp.visibility = if (factors.totpEnabled) View.VISIBLE else View.GONE
            }
        }

        // Listeners are attached only after userRegisterResponse has been assigned above.
        binding.btnMessage.setOnClickListener(this::onTextClick)
        binding.btnEmail.setOnClickListener(this::onEmailClick)
        binding.btnSecurityQuestion.setOnClickListener(this::onSecurityQuestionClick)
        binding.btnPushToOtherDevices.setOnClickListener(this::onPushClick)
        binding.btnTotp.setOnClickListener(this::onTotpClick)
    }
}
