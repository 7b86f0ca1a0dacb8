package com.soldenix.common.ui.fido

import g1.a_2
import g1.s_2
import secureauth.android.token.R

/**
 * Navigation targets out of the confirm-PIN screen, one action id per destination.
 */
class FidoConfirmPinFragmentDirections private constructor() {
    companion object {
        fun actionFidoConfirmPinFragmentToFidoSetBiometricsFragment(): s_2 = a_2(R.id.action_fidoConfirmPinFragment_to_fidoSetBiometricsFragment)
        fun actionFidoConfirmPinFragmentToFidoSuccessFragment(): s_2 = a_2(R.id.action_fidoConfirmPinFragment_to_fidoSuccessFragment)
    }
}
