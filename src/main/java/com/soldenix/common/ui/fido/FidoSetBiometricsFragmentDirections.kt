package com.soldenix.common.ui.fido

import g1.a_2
import g1.s_2
import secureauth.android.token.R

/**
 * The single way out of biometric setup.
 */
class FidoSetBiometricsFragmentDirections private constructor() {
    companion object {
        fun actionFidoSetBiometricsFragmentToFidoSuccessFragment(): s_2 = a_2(R.id.action_fidoSetBiometricsFragment_to_fidoSuccessFragment)
    }
}
