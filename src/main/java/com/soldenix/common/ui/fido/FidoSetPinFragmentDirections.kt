package com.soldenix.common.ui.fido

import g1.a_2
import g1.s_2
import secureauth.android.token.R

/**
 * The single way from PIN entry to PIN confirmation.
 */
class FidoSetPinFragmentDirections private constructor() {
    companion object {
        fun actionFidoSetPinFragmentToFidoConfirmPinFragment(): s_2 = a_2(R.id.action_fidoSetPinFragment_to_fidoConfirmPinFragment)
    }
}
