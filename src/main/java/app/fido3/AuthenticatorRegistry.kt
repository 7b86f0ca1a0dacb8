/*
 * Keeps the list of authenticator entries whose adapter classes can be loaded at runtime. The list
 * stays empty until registerAvailableAuthenticators runs. registeredAuthenticators hands out the
 * live mutable list, so later re-registration or caller edits are seen by every holder.
 * createEntry supplies the fixed name and AAID for each type and works for any type, registered or
 * not.
 */
package app.fido3

import com.bravora.accepttofingerprintauthenticator.utils.FingerprintAsmAdapter
import com.bravora.accepttopinauthenticator.utils.PinAsmAdapter
import com.bravora.accepttotestauthenticator.TestAsmAdapter
import com.bravora.fidoandroidclient.enums.AccepttoFIDOAuthenticator

/**
 * Registry of the authenticators whose adapters are present in the app.
 */
object AuthenticatorRegistry {
    /**
     * Order here fixes the order of the registered list and so the index order used during
     * discovery.
     */
    private val authenticators = arrayOf(
            AccepttoFIDOAuthenticator.FINGERPRINT,
            AccepttoFIDOAuthenticator.PIN,
            AccepttoFIDOAuthenticator.TEST)
    private val registered = ArrayList<AuthenticatorEntry>()

    fun registeredAuthenticators(): ArrayList<AuthenticatorEntry> = registered

    /**
     * Checks whether the authenticator's adapter class is on the classpath by
     * instantiating it.
     */
    private fun isAdapterAvailable(auth: AccepttoFIDOAuthenticator): Boolean = try {
        // The constructed adapter is discarded; only whether construction succeeds matters, and
        // any exception other than the two caught ones propagates.
        when (auth) {
            AccepttoFIDOAuthenticator.FINGERPRINT -> FingerprintAsmAdapter()
            AccepttoFIDOAuthenticator.PIN -> PinAsmAdapter()
            AccepttoFIDOAuthenticator.TEST -> TestAsmAdapter()
        }
        true
    } catch (e: ClassNotFoundException) {
        false
    } catch (e: NoClassDefFoundError) {
        false
    }

    fun registerAvailableAuthenticators() {
        // Cleared first so that calling this again rebuilds the list rather than appending
        // duplicates.
        registered.clear()
        for (auth in authenticators) {
            if (!isAdapterAvailable(auth)) continue
            // createEntry constructs a second adapter, separate from the probe instance.
            registered.add(createEntry(auth))
        }
    }

    /**
     * The when covers all three enum constants, so every type maps to one entry with its own AAID
     * and a fresh adapter.
     */
    fun createEntry(auth: AccepttoFIDOAuthenticator): AuthenticatorEntry =
            when (auth) {
            AccepttoFIDOAuthenticator.FINGERPRINT -> AuthenticatorEntry(
                    AccepttoFIDOAuthenticator.FINGERPRINT, "Fingerprint", "0023#0001",
                    FingerprintAsmAdapter())
            AccepttoFIDOAuthenticator.PIN -> AuthenticatorEntry(
                    AccepttoFIDOAuthenticator.PIN, "PIN", "0023#0002",
                    PinAsmAdapter())
            AccepttoFIDOAuthenticator.TEST -> AuthenticatorEntry(
                    AccepttoFIDOAuthenticator.TEST, "Test", "0023#0003",
                    TestAsmAdapter())
        }
}
