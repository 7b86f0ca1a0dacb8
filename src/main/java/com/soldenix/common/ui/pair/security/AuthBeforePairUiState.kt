/*
 * Builds the text shown on the authenticate-before-pairing screen for each step of that flow. The
 * factory takes an AuthBeforePairEvent and picks a title, message and button label from string
 * resources. It keeps the event inside the result, so a caller can tell which step the strings
 * belong to.
 */
package com.soldenix.common.ui.pair.security

import android.content.Context
import secureauth.android.token.R

/**
 * Holds already-resolved strings rather than resource ids, so it can be rendered without a
 * Context, and it carries the event that produced it.
 */
data class AuthBeforePairUiState(
    val title: String,
    val message: String,
    val buttonText: String,
    val state: AuthBeforePairEvent
) {
    companion object {

        /**
         * Maps each event subtype to one fixed set of three strings. Five cases share the
         * biometric-check title. Authenticate uses the biometric-setup title instead.
         * ContinueWithPairing takes its title from the event's own titleResId and reuses the
         * auth-with-biometrics button label.
         */
        fun create(context: Context, state: AuthBeforePairEvent): AuthBeforePairUiState {
            // The when is used as an expression and has no else branch, so the compiler requires
            // it to cover every AuthBeforePairEvent subtype. Adding a subtype will not compile
            // until a branch for it is added here.
            return when (state) {
                is AuthBeforePairEvent.ShowPasscode -> AuthBeforePairUiState(
                    context.getString(R.string.auth_before_pair_biometric_check_title),
                    context.getString(R.string.auth_before_pair_setup_passcode_message),
                    context.getString(R.string.auth_before_pair_setup_passcode_button_text),
                    state
                )

                is AuthBeforePairEvent.ChangePasscode -> AuthBeforePairUiState(
                    context.getString(R.string.auth_before_pair_biometric_check_title),
                    context.getString(R.string.auth_before_pair_update_passcode_message),
                    context.getString(R.string.auth_before_pair_update_passcode_button_text),
                    state
                )

                is AuthBeforePairEvent.Authenticate -> AuthBeforePairUiState(
                    context.getString(R.string.auth_before_pair_biometric_setup_title),
                    context.getString(R.string.auth_before_pair_allow_biometrics_message),
                    context.getString(R.string.auth_before_pair_allow_biometrics_button_text),
                    state
                )
                is AuthBeforePairEvent.Retry -> AuthBeforePairUiState(
                    context.getString(R.string.auth_before_pair_biometric_check_title),
                    context.getString(R.string.auth_before_pair_auth_setup_biometrics_message),
                    context.getString(R.string.auth_before_pair_auth_setup_biometrics_button_text),
                    state
                )

                is AuthBeforePairEvent.ShowBiometricsDialog -> AuthBeforePairUiState(
                    context.getString(R.string.auth_before_pair_biometric_check_title),

                    context.getString(R.string.auth_before_pair_auth_with_biometrics_message),
                    context.getString(R.string.auth_before_pair_auth_with_biometrics_button_text),
                    state
                )

                is AuthBeforePairEvent.ContinueWithPairing -> AuthBeforePairUiState(
                    context.getString(state.titleResId),
                    context.getString(R.string.auth_before_pair_auth_successful_message),
                    context.getString(R.string.auth_before_pair_auth_with_biometrics_button_text),
                    state
                )

                is AuthBeforePairEvent.SetupBiometrics -> AuthBeforePairUiState(
                    context.getString(R.string.auth_before_pair_biometric_check_title),
                    context.getString(R.string.auth_before_pair_auth_register_and_continue_message),
                    context.getString(R.string.auth_before_pair_auth_register_and_continue_button_text),
                    state
                )
            }
        }
    }
}
