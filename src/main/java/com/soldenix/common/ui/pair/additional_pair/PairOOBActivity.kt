/*
 * Runs the out-of-band pairing flow for a newly registered account. onCreate reads the
 * UserRegisterResponse from the intent, loads the oob navigation graph, opens either the factor
 * pick screen or the congratulations screen, then starts polling. Polling runs only while the
 * activity is resumed. On each tick from the view model it calls checkLoginFlow. A successful
 * check stops polling and requests out-of-band confirmation, and success there navigates to
 * congratulations. Pressing back on the pick or congratulations screen offers to unpair the
 * account and close the activity.
 */
package com.soldenix.common.ui.pair.additional_pair

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Build
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import app.account.DataResult
import app.account.SdkFacade
import app.account.pairing.AppVersionCode
import app.account.pairing.AppVersionName
import app.account.pairing.SecureAccountUnpairer
import app.pair.oob.PairFactorNavigator
import app.pair.oob.PairOOBPickArgs
import app.pair.oob.WaitPollViewModel
import app.ui.binding.NewFlowPairBinding
import app.ui.listeners.DialogClickListener
import app.ui.helpers.NavigationUtils
import app.util.lazyFactory
import com.bravora.android.sdk.api.errors.ErrorType
import com.bravora.android.sdk.api.models.response.CheckLoginResponse
import com.bravora.android.sdk.api.models.response.UserRegisterResponse
import com.soldenix.common.DialogFactory
import com.soldenix.common.isDemoModeEnabled
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.ui.BaseActivity
import com.soldenix.common.ui.pair.PairCongratulationsFragmentArgs
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import secureauth.android.token.R

class PairOOBActivity : BaseActivity() {

    override var showFlavorTag: Boolean = true
    private val binding by lazyFactory { NewFlowPairBinding.inflate(layoutInflater) }
    private val viewModel: WaitPollViewModel by viewModels()

    /**
     * Assigned only in onCreate from the intent extra. The navigation helpers and the confirmation
     * callback read it, so none of them may run before that assignment.
     */
    private lateinit var userRegisterResponse: UserRegisterResponse
    private lateinit var navHostFragment: NavHostFragment
    /**
     * Holds the running poll coroutine, or null when none runs. startPolling cancels any previous
     * job first, so at most one poll loop exists at a time.
     */
    private var job: Job? = null

    /**
     * Runs after a successful login check. It marks the view model dismissed and stops polling
     * before anything else, so no further checks fire. It then requests confirmation on the io
     * scheduler and handles the result on the main thread. Only a successful result navigates;
     * failures and errors are not handled here.
     */
    @SuppressLint("CheckResult")
    private fun awaitOutOfBandConfirm() {
        viewModel.setDismissed(true)
        stopPolling()
        val backStackEntry = navHostFragment.navController.currentDestination
        // Skips the request when congratulations is already shown, so that screen is not pushed a
        // second time.
        if (backStackEntry?.id == R.id.congratulationFragment) {
            return
        }
        SdkFacade.getOutOfBandConfirm()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { result ->
            if (result.success) {
                navigateToCongratulations(userRegisterResponse)
            }
        }
    }

    private fun navigateToCongratulations(userRegisterResponse: UserRegisterResponse) {
        NavigationUtils.navigate(
            navHostFragment.navController,
            R.id.congratulationFragment,
            PairCongratulationsFragmentArgs(userRegisterResponse).toBundle()
        )
    }

    private fun navigateToOobPick() {
        NavigationUtils.navigate(
            navHostFragment.navController,
            R.id.oobPickFragment,
            PairOOBPickArgs(userRegisterResponse).toBundle()
        )
    }

    /**
     * repeatOnLifecycle starts collecting each time the activity reaches RESUMED and cancels when
     * it drops below. Polling therefore pauses in the background and resumes on return without a
     * new call to startPolling.
     */
    private fun startPolling() {
        job?.cancel()
        job = lifecycleScope.launch {
            this@PairOOBActivity.repeatOnLifecycle(
                Lifecycle.State.RESUMED
            ) {
                viewModel.pollWhileVisible().collect(object :
                    FlowCollector<Unit> {
                    override suspend fun emit(value: Unit) {
                        // Each tick sends the platform, app version name, device model, brand, OS
                        // release, package identifier and version code. A non-success result is
                        // dropped and the loop waits for the next tick.
                        SdkFacade.checkLoginFlow(
                            "android",
                            AppVersionName.getVersionName(),
                            Build.MODEL,
                            Build.BRAND,
                            Build.VERSION.RELEASE,
                            "secureauth.android.token",
                            AppVersionCode.getVersionCode().toString()
                        ).collect(object :
                            FlowCollector<DataResult<CheckLoginResponse>> {
                            override suspend fun emit(response: DataResult<CheckLoginResponse>) {
                                if (response.success) {
                                    awaitOutOfBandConfirm()
                                }
                            }
                        })
                    }
                })
            }
        }
    }

    /**
     * Can be called repeatedly: cancelling a null job does nothing, and clearing the field lets
     * startPolling begin afresh.
     */
    fun stopPolling() {
        job?.cancel()
        job = null
    }

    override fun onUnpairedDevice(deviceUnpaired: ErrorType.DeviceUnpaired) {}

    /**
     * What happens depends on the current destination. The pick and congratulations screens show a
     * non-cancelable dialog. The confirm, wait-push, extra-question and extra-phone screens fall
     * through to the default back behaviour. Back is ignored on any other destination.
     */
    override fun onBackPressed() {
        val backStackEntry = findNavController(R.id.fg_nav_controller).currentDestination
        val destination = backStackEntry?.id
        if (destination == R.id.congratulationFragment || destination == R.id.oobPickFragment) {
            DialogFactory
                .buildDialog(
                    this,
                    LocalizedStrings.string(R.string.pair_oob_goingback_title),
                    LocalizedStrings.string(R.string.pair_oob_goingback_text),
                    LocalizedStrings.string(R.string.pair_oob_goingback_recover),
                    LocalizedStrings.string(R.string.pair_oob_goingback_go_back),
                    isCancelable = false,
                    listener = object : DialogClickListener {
                        // Takes no action of its own, so the user remains in the pairing flow.
                        override fun clickOk() {
                        }

                        // The go-back choice unpairs the active account, and the activity finishes
                        // only inside the unpair callback.
                        override fun clickCancel() {
                            val currentAccount = SdkFacade.getActiveAccount()
                            SecureAccountUnpairer.unpairAccount(
                                null,
                                true,
                                currentAccount
                            ) { finish() }
                        }
                    }
                )
                .show()
        } else if (destination == R.id.oobConfirmFragment || destination == R.id.oobWaitPushFragment || destination == R.id.extraAnswerQuestionFragment || destination == R.id.extraConfirmPhoneFragment) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses the light theme only when demo mode is on and the theme_light resource is true;
        // every other case gets the dark theme.
        setTheme(if (isDemoModeEnabled() && resources.getBoolean(R.bool.theme_light)) R.style.LightTheme else R.style.DarkTheme)
        setContentView(binding.root)
        initViews(binding.container, binding.progressBar)
        super.setupToolbar(false, "", false)
        // If the extra is missing, the activity finishes and returns at once, so no later code
        // reads an unassigned userRegisterResponse.
        intent.extras?.getParcelable<UserRegisterResponse>("ARG_USER_REGISTER_RESPONSE")?.let {
            userRegisterResponse = it
        } ?: run {
            finish()
            return
        }
        PairFactorNavigator.loadFactors(userRegisterResponse)
        navHostFragment = supportFragmentManager.findFragmentById(R.id.fg_nav_controller) as NavHostFragment
        navHostFragment.navController.setGraph(R.navigation.oob_graph)
        // The start destination is fixed to congratulations, and the first real screen is then
        // chosen by navigation. For example, verificationRequired true opens the pick screen.
        navHostFragment.navController.graph.setStartDestination(R.id.congratulationFragment)
        if (userRegisterResponse.verificationRequired) {
            navigateToOobPick()
        } else {
            navigateToCongratulations(userRegisterResponse)
        }
        // Polling starts whichever screen opened first; the destination guard in
        // awaitOutOfBandConfirm prevents a duplicate congratulations screen.
        startPolling()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the poll job and clears the field when the activity is destroyed.
        stopPolling()
    }

    companion object {
        private val TAG: String = PairOOBActivity::class.java.name
    }
}
