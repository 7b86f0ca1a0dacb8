/*
 * Builds the single argument-less navigation direction leaving biometric setup, which leads to the
 * success screen.
 */
package com.soldenix.common.ui.fido

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import secureauth.android.token.R

class FidoSetBiometricsFragmentDirections private constructor() {
    companion object {
        fun actionFidoSetBiometricsFragmentToFidoSuccessFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_fidoSetBiometricsFragment_to_fidoSuccessFragment)
    }
}
