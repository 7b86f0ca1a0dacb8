/*
 * Builds copies of transition accounts whose OTP seed and PIN config hold decrypted values,
 * leaving the input objects as they were.
 */
package migration

import app.crypto.KeyStoreCrypto
import com.branonor.authenticate.db.entities.TransitionAccount

/**
 * Returns copies of the accounts with decrypted OTP seed and PIN config.
 */
fun copyAccounts(originalAccounts: List<TransitionAccount>): List<TransitionAccount> {
    return copyAccountsWithHashedKeys(originalAccounts)
}

private fun copyAccountsWithHashedKeys(originalAccounts: List<TransitionAccount>): List<TransitionAccount> {
    // fold keeps the input order. A null field is passed to decrypt as an empty string, and any
    // exception from decrypt propagates out of copyAccounts.
    return originalAccounts.fold(arrayListOf()) { acc, transitionAccount ->
        val newOtpSeed =
            KeyStoreCrypto.decrypt(transitionAccount.otpSeed ?: "")

        val newPinConfig =
            KeyStoreCrypto.decrypt(transitionAccount.pinConfig ?: "")

        acc.apply {
            add(
                transitionAccount.copy(
                    otpSeed = newOtpSeed,
                    pinConfig = newPinConfig
                )
            )
        }
    }
}
