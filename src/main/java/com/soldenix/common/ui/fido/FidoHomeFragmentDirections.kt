package com.soldenix.common.ui.fido

import g1.a_2
import g1.s_2
import secureauth.android.token.R

/**
 * Navigation targets out of the FIDO home screen.
 */
class FidoHomeFragmentDirections private constructor() {
    companion object {
        fun actionFidoHomeFragmentToFidoSuccessFragment(): s_2 = a_2(R.id.action_fidoHomeFragment_to_fidoSuccessFragment)
        fun actionFidoHomeFragmentToFidoAuthenticatorsFragment(): s_2 = a_2(R.id.action_fidoHomeFragment_to_fidoAuthenticatorsFragment)
    }
}
