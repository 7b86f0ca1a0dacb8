/*
 * Moves stored transition accounts into new SDK accounts and encrypted TOTP entries, with all work
 * on the IO dispatcher. migrate first makes sure the AES key exists, then takes decrypted copies
 * from copyAccounts and pairs each convertible account with a Totp. Accounts with sId 0, no OTP
 * seed, a failed conversion or a null encryption result are dropped. The surviving accounts are
 * created through SdkFacade and audited, every paired Totp is saved, and two preference flags are
 * set last.
 */
package migration

import account.migration.TransitionAccountRepository
import account.migration.createAccountId
import account.migration.toItsMeAccount
import android.util.Base64
import app.account.SdkFacade
import app.audit2.toSHA256
import app.pairing.core.AuditLogger
import app.pairing.core.PairingAccountFactory
import app.pairing.model.AccountProvider
import app.totp.convert.TotpType
import com.bravora.android.sdk.api.account.ItsMeAccount
import com.soldenix.common.database.TotpStore
import com.soldenix.common.model.Totp
import com.branonor.authenticate.db.entities.TransitionAccount
import crypto.KeyStoreManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import prefs.AppPrefs

object AccountMigrator {

    private val dispatcher = Dispatchers.IO

    suspend fun migrate() {
        withContext(dispatcher) {
            // The key has to exist before encryptAes below uses the same alias to encrypt each
            // seed.
            KeyStoreManager.createKey("TOTP_AES_KEY_CBC", false)
            val transitionAccountList = copyAccounts(TransitionAccountRepository.allAccounts)
            val providedAccounts = arrayListOf<Pair<ItsMeAccount, Totp>>().apply {
                // A null sId is not skipped; only an explicit value of 0 excludes an account.
                transitionAccountList.forEach { transitionAccount: TransitionAccount ->
                    if (transitionAccount.sId != null && transitionAccount.sId == 0) {
                        // Accounts with sId 0 are skipped
                    } else {
                        // A fresh pairing id per account is what links the SDK account to its Totp
                        // through pairingUid.
                        val pairingUid = createAccountId()
                        // An account with a null OTP seed contributes nothing to either list.
                        transitionAccount.otpSeed?.let { otpSeed ->
                            // Try to create ItsMeAccount with TOTP
                            try {
                                val itsMeAccount = transitionAccount.toItsMeAccount(pairingUid)
                                // The Totp id comes from a hash of the seed rather than the seed
                                // itself.
                                val hashedKey =
                                    Base64.encodeToString(
                                        otpSeed.toSHA256()?.toByteArray(),
                                        Base64.NO_WRAP
                                    )
                                // Missing fields fall back to 6 digits and a 30-second interval,
                                // so an account with neither set yields a standard 6-digit,
                                // 30-second code.
                                val secureAuthTotp = KeyStoreManager.encryptAes("TOTP_AES_KEY_CBC", otpSeed)?.let { encryptedOtpSeed ->
                                    Totp(
                                        id = hashedKey,
                                        title = transitionAccount.name ?: "Example Issuer",
                                        account = transitionAccount.accountName ?: "",
                                        encryptedSecret = encryptedOtpSeed,
                                        sequence = 0,
                                        digits = transitionAccount.otpLen ?: 6,
                                        interval = transitionAccount.otpPeriod ?: 30,
                                        type = TotpType.SECURE_AUTH_TOTP,
                                        pairingUid = pairingUid
                                    )
                                }
                                // An account is added only when encryption returned a value, so
                                // every account added here has a matching Totp.
                                secureAuthTotp?.let {
                                    add(itsMeAccount to it)
                                }
                            } catch (e: Exception) {
                                // Accounts that fail to convert are skipped
                            }
                        }
                    }
                }
            }
            // unzip yields two lists of equal length in the same order.
            val (itsMeAccounts, totpList) = providedAccounts.unzip()
            itsMeAccounts.forEach { itsMeAccount ->
                val createdAccount = SdkFacade.createAccount(
                    license = itsMeAccount.license,
                    pairingUid = itsMeAccount.pairingUId,
                    email = itsMeAccount.email,
                    userSettings = itsMeAccount.userSettings,
                    isVerificationRequired = false,
                    oldAccount = itsMeAccount.oldAccount,
                    accountType = AccountProvider.SECUREAUTH,
                    enrollmentType = itsMeAccount.enrollmentType,
                    issuer = itsMeAccount.issuer
                )
                // When createAccount returns null, no audit entry is written, but that account's
                // Totp is still saved below.
                createdAccount?.let {
                    AuditLogger.logEvent(
                        pairingUid = it.pairingUId,
                        pairingType = it.license.licenseName,
                        requestId = "migrated",
                        operationResult = "migrated",
                        PairingAccountFactory.formatMigratedAccountName(
                            it.userSettings?.username ?: "",
                            it.license.licenseName
                        )
                    )
                }
            }
            totpList.forEach {
                TotpStore.saveTotp(it)
            }
            // This is true when at least one account converted, whether or not SDK creation
            // succeeded for it.
            AppPrefs.setItsMeLite(!itsMeAccounts.isNullOrEmpty())
            // This flag is reached only if nothing above threw; an exception from createAccount or
            // saveTotp is not caught here and leaves it unset.
            AppPrefs.setAuthenticateMigrationCompleted(true)
        }
    }

}
