/*
 * Events that drive the pre-pairing security screen: the view model's current state carries one,
 * and the fragment runs it when its action button is tapped.
 */
package com.soldenix.common.ui.pair.security

import secureauth.android.token.R

sealed class AuthBeforePairEvent {
    object ShowPasscode : AuthBeforePairEvent()
    object ChangePasscode : AuthBeforePairEvent()
    object Authenticate : AuthBeforePairEvent()
    object ShowBiometricsDialog : AuthBeforePairEvent()
    data class ContinueWithPairing(val titleResId: Int = R.string.auth_before_pair_biometric_setup_title) : AuthBeforePairEvent()
    object SetupBiometrics : AuthBeforePairEvent()
    object Retry : AuthBeforePairEvent()
}
