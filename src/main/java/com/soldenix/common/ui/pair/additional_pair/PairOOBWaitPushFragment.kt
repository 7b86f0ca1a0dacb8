/*
 * Waits for the user to approve a pairing push on another device, then moves on to the
 * congratulations screen. Each emission of SessionState.locationChangeSubject makes
 * observePushConfirmation request the confirmation status again. Only the newest request is kept
 * in pushConfirmDisposable, and a successful result navigates on with the registration response.
 * The resend button sends another "push" request and shows its message. The choose-method button
 * hands control to the activity's back handling. onDestroyView disposes the pending confirmation
 * request.
 */
package com.soldenix.common.ui.pair.additional_pair

import app.account.SdkFacade
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.bravora.android.sdk.api.models.response.UserRegisterResponse
import com.soldenix.common.SessionState
import com.soldenix.common.databinding.FragmentPairAdditionalWaitPushBinding
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.ui.BaseFragment
import com.soldenix.common.ui.viewbinding.ViewBindingDelegates
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import app.pair.oob.PairOOBWaitPushArgs
import app.ui.helpers.NavigationUtils
import secureauth.android.token.R

class PairOOBWaitPushFragment : BaseFragment(R.layout.fragment_pair_additional_wait_push) {

    private val binding: FragmentPairAdditionalWaitPushBinding by ViewBindingDelegates.viewBinding(this, FragmentPairAdditionalWaitPushBinding::bind)
    private val viewModel: PairOOBWaitPushArgs by navArgs()

    /**
     * Assigned in onViewCreated before any click listener or confirmation subscription exists.
     */
    private lateinit var userRegisterResponse: UserRegisterResponse

    /**
     * Held apart from addDisposable because it is replaced on every re-check; it is null until the
     * first emission.
     */
    private var pushConfirmDisposable: Disposable? = null

    /**
     * Only the latest subscription is kept; it is cancelled when the view goes away.
     */
    @SuppressLint("CheckResult")
    private fun observePushConfirmation() {
        // Disposing the previous request first leaves at most one confirmation request pending, so
        // an earlier result cannot navigate alongside a later one.
        pushConfirmDisposable?.dispose()
        pushConfirmDisposable = SdkFacade.getOutOfBandConfirm()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { result ->
                    if (result.success) {
                        // An unsuccessful result does nothing. The next emission of the location
                        // subject triggers another check.
                        NavigationUtils.safeNavigate(findNavController(), OobWaitPushFragmentDirections
                            .toCongratulations(userRegisterResponse = userRegisterResponse)
                        )
                    }
                }
    }

    override fun onDestroyView() {
        // Disposing before the view is torn down stops a late result from calling
        // findNavController on a destroyed view.
        pushConfirmDisposable?.dispose()
        super.onDestroyView()
    }

    private fun onBackClick(@Suppress("UNUSED_PARAMETER") view: View) {
        activity?.onBackPressed()
    }

    private fun setUIStrings() {
        binding.titleText.text = LocalizedStrings.string(getString(R.string.pair_oob_extra_push_confirm_on_another_device))
        binding.descriptionText.text = LocalizedStrings.string(getString(R.string.pair_oob_extra_push_the_push_has_been_sent_to_your_other_devices))
        binding.resendButton.text = LocalizedStrings.string(getString(R.string.pair_oob_extra_push_didnt_receive_the_push))
        binding.chooseMethodButton.text = LocalizedStrings.string(getString(R.string.pair_oob_extra_push_choose_another_method))
    }

    private fun onPushResendClick(@Suppress("UNUSED_PARAMETER") view: View) {
        // Resending does not restart the confirmation check; that still waits for the next
        // location emission.
        val observable = SdkFacade.sendOutOfBand(userRegisterResponse.channel!!, "push")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())

        // The returned message is shown on success and failure alike, and the screen does not
        // change.
        addDisposable(observable.subscribe { result ->
            showCustomMessage(result.data.message)
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        userRegisterResponse = viewModel.userRegisterResponse

        setUIStrings()

        binding.resendButton.setOnClickListener(this::onPushResendClick)
        // This returns to the previous screen, the method picker when reached from it, so another
        // method can be chosen.
        binding.chooseMethodButton.setOnClickListener(this::onBackClick)

        // Check the push confirmation again on every emission
        SessionState.locationChangeSubject
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { observePushConfirmation() }
                .subscribe()
                .let { addDisposable(it) }
    }
}
