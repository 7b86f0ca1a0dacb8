/*
 * Wraps each navigation action out of the authenticator list in a NavDirections object that
 * carries no arguments. The private constructor leaves the companion factories as the only entry
 * points.
 */
package com.soldenix.common.ui.fido

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import secureauth.android.token.R

class FidoAuthenticatorsFragmentDirections private constructor() {
  companion object {
    fun actionFidoAuthenticatorsFragmentToFidoSetBiometricsFragment(): NavDirections =
      ActionOnlyNavDirections(R.id.action_fidoAuthenticatorsFragment_to_fidoSetBiometricsFragment)

    fun actionFidoAuthenticatorsFragmentToFidoSetPinFragment(): NavDirections =
      ActionOnlyNavDirections(R.id.action_fidoAuthenticatorsFragment_to_fidoSetPinFragment)
  }
}
