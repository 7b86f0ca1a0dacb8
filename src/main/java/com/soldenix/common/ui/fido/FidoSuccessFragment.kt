/*
 * Final screen of the setup flow: it fills its texts from localized strings and hides the host
 * activity's toolbar. On Go it either finishes the activity or stays inside it. Which one happens
 * depends only on whether ARG_KILL_ACTIVITY_ON_SUCCESS is present in the arguments; its value is
 * never read.
 */
package com.soldenix.common.ui.fido

import android.os.Bundle
import android.view.View
import app.ui.binding.SuccessStepBinding
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.ui.BaseFragment
import com.soldenix.common.ui.viewbinding.viewBinding
import com.google.android.material.appbar.MaterialToolbar
import androidx.navigation.fragment.NavHostFragment
import secureauth.android.token.R

class FidoSuccessFragment : BaseFragment(R.layout.fragment_fido_success) {
    private val binding: SuccessStepBinding by viewBinding(SuccessStepBinding::bind)

    private fun setUIStrings() {
        binding.tvSuccess.text = LocalizedStrings.string(getString(R.string.fido_success))
        binding.tvSuccessSubtitle.text = LocalizedStrings.string(getString(R.string.fido_your_acceptto_fido_authenticator_has_been_registered_successfully))
        binding.btnGo.text = LocalizedStrings.string(getString(R.string.fido_ok))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setUIStrings()
        activity?.let { it.findViewById<MaterialToolbar>(R.id.toolbar).visibility = View.GONE }

        binding.btnGo.setOnClickListener {
            // The null check comes first because requireArguments throws when no arguments were
            // given. The key's presence alone, with any value, finishes the activity.
            if (arguments != null && requireArguments().containsKey(ARG_KILL_ACTIVITY_ON_SUCCESS)) {
                activity?.finish()
            } else {
                // Pops this screen off the back stack, then recreates the activity so its screens
                // are built again.
                NavHostFragment.findNavController(this).popBackStack()
                activity?.recreate()
            }
        }
    }

    companion object {
        const val ARG_KILL_ACTIVITY_ON_SUCCESS = "ARG_KILL_ACTIVITY_ON_SUCCESS"
    }
}
