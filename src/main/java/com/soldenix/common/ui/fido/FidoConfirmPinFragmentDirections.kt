/*
 * Builds argument-less navigation directions for the two exits of the PIN confirm screen, to
 * biometric setup or to success, each wrapping one action id.
 */
package com.soldenix.common.ui.fido

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import secureauth.android.token.R

class FidoConfirmPinFragmentDirections private constructor() {
    companion object {
        fun actionFidoConfirmPinFragmentToFidoSetBiometricsFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_fidoConfirmPinFragment_to_fidoSetBiometricsFragment)
        fun actionFidoConfirmPinFragmentToFidoSuccessFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_fidoConfirmPinFragment_to_fidoSuccessFragment)
    }
}
