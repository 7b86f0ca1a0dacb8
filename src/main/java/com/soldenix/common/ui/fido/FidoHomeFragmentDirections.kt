/*
 * Builds argument-less navigation directions for the home screen's two exits, to the success
 * screen or to the authenticators list, each wrapping one action id.
 */
package com.soldenix.common.ui.fido

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import secureauth.android.token.R

class FidoHomeFragmentDirections private constructor() {
    companion object {
        fun actionFidoHomeFragmentToFidoSuccessFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_fidoHomeFragment_to_fidoSuccessFragment)
        fun actionFidoHomeFragmentToFidoAuthenticatorsFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_fidoHomeFragment_to_fidoAuthenticatorsFragment)
    }
}
