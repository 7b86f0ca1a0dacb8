/*
 * Shows and edits the lock-policy switch for all applications ("*"). onCreate inflates the views
 * and sets labels, then starts an SDK request for the current policies. When that request
 * succeeds, the switch is set to the stored value and its listener is attached. Each later toggle
 * flips the cached PolicyOptions and sends that one flag back through the SDK. Both requests run
 * on the IO scheduler and deliver their results on the main thread, where the progress bar and any
 * message are updated.
 */
package com.soldenix.common.ui.policies

import background.IoScheduler
import mainthread.MainThreadSchedulers
import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.CompoundButton
import app.account.SdkFacade
import app.ui.binding.SetPoliciesBinding
import app.util.LazyFactory
import com.bravora.android.sdk.api.models.PolicyOptions
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.ui.BaseActivity
import java.text.SimpleDateFormat
import java.util.TimeZone
import secureauth.android.token.R

class PoliciesActivity : BaseActivity() {

    /**
     * Stays null until getPolicies succeeds. The toggle and save paths dereference it with !!, so
     * they depend on the listener being attached only after a successful load.
     */
    private var policyOptions : PolicyOptions? = null;

    override var showFlavorTag: Boolean = true

    /**
     * The binding is inflated on first access, which happens in onCreate once layoutInflater is
     * usable.
     */
    private val bindingLazy = LazyFactory.create { SetPoliciesBinding.inflate(layoutInflater) }
    private val binding: SetPoliciesBinding by bindingLazy

    @SuppressLint("SimpleDateFormat")
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm").apply { timeZone = TimeZone.getTimeZone("UTC") }

    private fun loadPolicies(applicationId: String) {
        showProgressBar(
                isLoading = true
        )

        // subscribeOn moves the SDK call onto the IO scheduler, and observeOn delivers the result
        // on the main thread, so the callback can touch views.
        SdkFacade.getPolicies(applicationId)
                .observeOn(MainThreadSchedulers.mainThread())
                .subscribeOn(IoScheduler.io())
                .subscribe { result ->
                    if (result.success) {
                        policyOptions = result.data.policyOptions;
                        // lockPolicyEnabled is nullable in PolicyOptions, and !! throws here if
                        // the SDK returns it as null.
                        binding.policySwitch.isChecked =  policyOptions!!.lockPolicyEnabled!!
                        // The listener is attached after isChecked is set, so setting the loaded
                        // value does not trigger a toggle and an immediate save.
                        binding.policySwitch.setOnCheckedChangeListener{ compoundButton, isChecked -> toggleLockPolicy(this, compoundButton, isChecked) }
                        showProgressBar(
                                isLoading = false
                        )
                    } else {
                        showProgressBar(
                                isLoading = false,
                                message = result.data.message
                        )
                    }
                }
    }

    /**
     * Flips the cached flag instead of reading isChecked. It therefore mirrors the switch only
     * while each switch change reaches this listener exactly once.
     */
    private fun toggleLockPolicy(activity: PoliciesActivity, button: CompoundButton, isChecked: Boolean){
        activity.policyOptions!!.lockPolicyEnabled = !activity.policyOptions!!.lockPolicyEnabled!!
        activity.savePolicies()
    }

    private fun savePolicies() {
        val userSettingsResponse = SdkFacade.getUserSettings()

        // Policies are not saved while secure storage is required
        if (userSettingsResponse?.requireSecureStorage ?: false) {
            return
        }

        showProgressBar(
                isLoading = true
        )
        // Sends a fresh PolicyOptions carrying only the lock flag, not the whole object that was
        // loaded.
        val policiesOptions = PolicyOptions()
        policiesOptions.lockPolicyEnabled = policyOptions!!.lockPolicyEnabled



        // Uses the same "*" application id as the load, so the change applies to all applications.
        SdkFacade.getPolicyOptions("*", policiesOptions)
                .observeOn(MainThreadSchedulers.mainThread())
                .subscribeOn(IoScheduler.io())
                .subscribe { result ->
                    if (result.success) {
                        showProgressBar(
                                isLoading = false,
                                message = LocalizedStrings.string(getString(R.string.policies_saved_successfully)),
                                useSnackbar = true
                        )
                    } else {
                        showProgressBar(
                                isLoading = false,
                                message = result.data.message
                        )
                    }
                }
    }

    private fun bindLabels() {
        binding.generalPoliciesHeader.binding.tvHeader.text = LocalizedStrings.string(getString(R.string.policies_header_general_policy))
        binding.policySwitch.text =  LocalizedStrings.string(getString(R.string.policies_lock_policy_enabled_label))
        binding.setPolicyHeader.binding.tvHeader.text = LocalizedStrings.string(getString(R.string.policies_header_set_policy_for))
    }
    /**
     * setContentView must run before initViews and the label binding, which all act on the
     * inflated layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(binding.root)
        initViews(
                binding.rootLayout,
                binding.progressBar
        )
        setupToolbar(true, LocalizedStrings.string(getString(R.string.policies_screen_title)), true)
        bindLabels()


        // Loads policies for all applications.
        loadPolicies("*")
    }
}
