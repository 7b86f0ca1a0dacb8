/*
 * Builds the single argument-less navigation direction from PIN entry to PIN confirmation;
 * FidoSetPinFragment uses only its action id.
 */
package com.soldenix.common.ui.fido

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import secureauth.android.token.R

class FidoSetPinFragmentDirections private constructor() {
    companion object {
        fun actionFidoSetPinFragmentToFidoConfirmPinFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_fidoSetPinFragment_to_fidoConfirmPinFragment)
    }
}
