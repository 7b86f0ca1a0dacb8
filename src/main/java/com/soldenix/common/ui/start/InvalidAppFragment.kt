/*
 * Shows a screen explaining why the app cannot run, choosing a localized description from the
 * TamperCheckResult passed to newInstance. The factory sets the result in a lateinit field. The
 * field is saved to the state bundle by name, and onViewCreated reads it back with valueOf after
 * recreation before the when maps it to a message. Title and description text both go through
 * string(...) on top of getString.
 */
package com.soldenix.common.ui.start

import android.os.Bundle
import android.view.View
import app.totp.convert.RootDetector.TamperCheckResult
import app.ui.binding.InvalidStepBinding
import com.soldenix.common.localization.LocalizedStrings.string
import com.soldenix.common.ui.BaseFragment
import com.soldenix.common.ui.viewbinding.viewBinding
import secureauth.android.token.R

class InvalidAppFragment : BaseFragment(R.layout.fragment_invalid_certificate) {
    private val binding by viewBinding { InvalidStepBinding.bind(it) }
    private lateinit var playIntegrityResult: TamperCheckResult

    companion object {
        private val TAG = InvalidAppFragment::class.java.name
        /**
         * Use this factory rather than the constructor: onViewCreated reads the lateinit
         * playIntegrityResult, so a fragment built without it and without saved state throws when
         * its view is created.
         */
        fun newInstance(safetyNetResult: TamperCheckResult): InvalidAppFragment {
            val fragment = InvalidAppFragment()
            fragment.playIntegrityResult = safetyNetResult
            return fragment
        }
    }

    private fun setUIStrings() {
        binding.titleText.text = string(getString(R.string.start_system_requirements))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves the enum by its name; valueOf in onViewCreated turns it back into the same
        // constant.
        outState.putString("STATE_PLAY_INTEGRITY", playIntegrityResult.name)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUIStrings()

        // Restore the check result after recreation
        savedInstanceState?.let { bundle ->
            bundle.getString("STATE_PLAY_INTEGRITY")?.let {
                playIntegrityResult = TamperCheckResult.valueOf(it)
            }
        }

        var message = ""
        // Missing Play services and a failed integrity check share one message, and any result not
        // listed leaves the description empty.
        when(playIntegrityResult) {
            TamperCheckResult.DEVICE_TAMPERED -> {
                message = string(getString(R.string.start_system_requirements_device_was_seems_tampered))
            }

            TamperCheckResult.DEVICE_CLOCK_BACK_IN_TIME -> {
                message = string(getString(R.string.start_system_requirements_clock_back_in_time))
            }

            TamperCheckResult.SECRET_KEY_NOT_HARDWARE_BACKED -> {
                message = string(getString(R.string.start_system_requirements_secret_key_not_hardware_backed))
            }

            TamperCheckResult.RETRY -> {
                message = string(getString(R.string.start_system_requirements_play_integrity_retry))
            }

            TamperCheckResult.GOOGLE_PLAY_SERVICES_MISSING,
            TamperCheckResult.PLAY_INTEGRITY_CHECK_FAILED -> {
                message = string(getString(R.string.start_system_requirements_play_integrity_not_passed))
            }

            else -> {
                message = ""
            }
        }

        binding.descriptionText.text = message

    }
}
