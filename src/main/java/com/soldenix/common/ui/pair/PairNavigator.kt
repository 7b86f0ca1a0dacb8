/*
 * Navigation operations for pairing: opening the URL screen with optional prefill, handling a
 * registration result, cancelling or skipping.
 */
package com.soldenix.common.ui.pair

import com.bravora.android.sdk.api.models.response.UserRegisterResponse

interface PairNavigator {
    fun showPairUrlScreen(url: String? = null, name: String? = null)
    fun onRegistered(userRegisterResponse: UserRegisterResponse)
    fun onCancel()
    fun onSkip()
}
