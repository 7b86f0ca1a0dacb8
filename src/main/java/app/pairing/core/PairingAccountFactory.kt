package app.pairing.core

import android.util.Base64
import app.account.SdkFacade
import app.audit2.toSHA256
import app.pairing.model.AccountProvider
import app.pairing.model.PairingSource
import account.migration.createUserSettings
import app.qrcode.AuthenticatePairingQrCode
import app.totp.convert.TotpType
import com.bravora.android.sdk.api.account.ItsMeAccount
import com.bravora.android.sdk.api.license.ItsMeLicense
import com.soldenix.common.database.TotpStore
import com.soldenix.common.model.Totp
import crypto.KeyStoreManager
import java.util.UUID

/**
 * Creates the local account and its TOTP once a cloud pairing (QR code or pairing URL) succeeded.
 */
object PairingAccountFactory {

    /**
     * Holds the creation step until build() is called, so the caller decides when the account is
     * made.
     */
    class AccountRequest(private val create: () -> ItsMeAccount) {
        fun build(): ItsMeAccount = create()
    }

    fun createQrAccount(qrCode: AuthenticatePairingQrCode): ItsMeAccount {
        return SdkFacade.createAccount(
            license = license(qrCode.mobileServicesUrl, qrCode.issuer),
            pairingUid = pairingUid(qrCode.enrollmentCode),
            email = qrCode.accountName,
            userSettings = createUserSettings(qrCode.accountName, false, false, 0),
            isVerificationRequired = false,
            accountType = AccountProvider.SECUREAUTH,
            enrollmentType = PairingSource.QR,
            issuer = qrCode.issuer
        )
    }

    /**
     * Returns null and stores nothing when the seed cannot be encrypted.
     */
    fun createTotpFromCode(qrCode: AuthenticatePairingQrCode, pairingUid: String): Totp? =
        saveTotp(qrCode.secret, qrCode.issuer, qrCode.accountName, qrCode.digits.toInt(), qrCode.period.toInt(), pairingUid)

    /** The pairing page's cookies as MdmWebViewClient reads them (SecretKey, OTPLength, TimeInterval), plus url, accountName, issuer, enrollmentCode. */
    fun createUrlAccount(cookies: Map<String, String>, name: String?): AccountRequest = AccountRequest {
        // A missing or blank accountName cookie becomes "User".
        val accountName = cookies["accountName"]?.takeIf { it.isNotBlank() } ?: "User"
        // Nothing is created until build(); each build() call creates another account.
        SdkFacade.createAccount(
            license = license(cookies["url"], name),
            pairingUid = pairingUid(cookies["enrollmentCode"]),
            email = accountName,
            userSettings = createUserSettings(accountName, false, false, 0),
            isVerificationRequired = false,
            accountType = AccountProvider.SECUREAUTH,
            enrollmentType = PairingSource.URL,
            issuer = cookies["issuer"] ?: name
        )
    }

    /**
     * A missing SecretKey cookie throws IllegalArgumentException. A missing or non-numeric
     * OTPLength or TimeInterval falls back to 6 digits and 30 seconds.
     */
    fun createTotpFromCookies(cookies: Map<String, String>, account: ItsMeAccount, name: String?): Totp? =
        saveTotp(
            requireNotNull(cookies["SecretKey"]),
            cookies["issuer"] ?: name ?: account.license.licenseName,
            account.email,
            cookies["OTPLength"]?.toIntOrNull() ?: 6,
            cookies["TimeInterval"]?.toIntOrNull() ?: 30,
            account.pairingUId
        )

    /**
     * For example, "user1" with type "mail" gives "user1 (mail)"; a blank type leaves the name
     * alone.
     */
    fun formatMigratedAccountName(username: String, type: String?): String =
        if (type.isNullOrBlank()) username else "$username ($type)"

    /**
     * A null or blank name or url falls back to fixed defaults.
     */
    private fun license(url: String?, name: String?) =
        ItsMeLicense(name?.takeIf { it.isNotBlank() } ?: "Examplesoft", url?.takeIf { it.isNotBlank() } ?: "https://examplesoft.example/", false, true)

    /**
     * An enrollment code of "ABC" gives "sa_ABC". With no code, a random UUID is used, so such
     * accounts never share a pairingUid.
     */
    private fun pairingUid(enrollmentCode: String?) =
        "sa_" + (enrollmentCode?.takeIf { it.isNotEmpty() } ?: UUID.randomUUID().toString())

    private fun saveTotp(seed: String, issuer: String, name: String, digits: Int, period: Int, pairingUid: String): Totp? {
        // Makes sure the AES key alias exists before encrypting; if encryption fails, null is
        // returned and nothing is saved.
        KeyStoreManager.createKey("TOTP_AES_KEY_CBC", false)
        val encrypted = KeyStoreManager.encryptAes("TOTP_AES_KEY_CBC", seed) ?: return null
        // The id depends only on the seed, so pairing the same secret twice gives the same uuid.
        val uuid = Base64.encodeToString(seed.toSHA256()?.toByteArray(), Base64.NO_WRAP)
        // The counter starts at 0.
        return Totp(uuid, issuer, name, encrypted, 0, digits, period, TotpType.SECURE_AUTH_TOTP, pairingUid = pairingUid)
            .also { TotpStore.saveTotp(it) }
    }
}
