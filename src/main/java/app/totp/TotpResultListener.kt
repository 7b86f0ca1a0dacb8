/*
 * Callback interface that hands a single Totp to its implementer.
 */
package app.totp

import com.soldenix.common.model.Totp

interface TotpResultListener {
    fun onTotpResult(totp: Totp)
}
