/*
 * Typed access to app settings kept in PrefsStore, each property reading one fixed key with its
 * own default and each setter writing it through PrefsStore.put, whose writes are applied
 * asynchronously. A few keys are scoped per account by appending a pairing UId, either the one
 * passed in or that of SdkFacade's primary account. Because PrefsStore keeps its SharedPreferences
 * in a lateinit field, PrefsStore.init must run before any member here is read or written.
 * UserSettings and LocalPrefs are reachable through this object as well.
 */
package prefs

import com.bravora.android.sdk.api.account.ItsMeAccount
import app.account.SdkFacade

object AppPrefs {
    /**
     * Returns the object itself, so callers going through instance and callers using AppPrefs
     * directly read and write the same stored values.
     */
    val instance: AppPrefs
        get() = this

    // Identifier of the primary account, used to scope per-account keys.
    private val accountId: String
        get() {
            // The non-null assertion throws when SdkFacade has no primary account, so every
            // accessor that builds a per-account key needs a primary account to exist first.
            val account = SdkFacade.primaryAccount!!
            return account.pairingUId
        }
    val retryToken: String
        get() {
            // Null means the key was never written, and it is turned into an empty string for
            // callers.
            val value = PrefsStore.getString("PREF_RETRY_TOKEN")
            return value ?: ""
        }
    /**
     * The key PREF_GUIDE_SHOWN holds the should-show flag exactly as setShouldShowGuide writes it,
     * and reads true until something is written.
     */
    val shouldShowGuide: Boolean
        get() = PrefsStore.getBooleanOrDefault("PREF_GUIDE_SHOWN", true)
    /**
     * Reads 0 when nothing has been stored.
     */
    val sortTypeWorkstations: Int
        get() = PrefsStore.getInt("PREF_SORT_TYPE_WORKSTATIONS")
    val isTotpMigrationCompleted: Boolean
        get() = PrefsStore.getBooleanOrDefault("PREF_TOTP_MIGRATION_COMPLETED", false)
    val isLockTotp: Boolean
        get() = PrefsStore.getBooleanOrDefault("PREF_LOCK_TOTP", true)
    val isTransactionsCollapsed: Boolean
        get() = PrefsStore.getBooleanOrDefault("PREF_TRANSACTIONS_COLLAPSED", false)
    val isUserFingerprint: Boolean
        get() = PrefsStore.getBooleanOrDefault("PREF_USER_FINGERPRINT", false)
    val wearDataVersion: Long
        get() = PrefsStore.getLong("PREF_WEAR_DATA_VERSION")
    val isDeviceLockPolicySecured: Boolean
        get() = PrefsStore.getBooleanOrDefault("PREF_DEVICE_LOCK_POLICY_SECURED", true)

    /**
     * The UId is appended with no separator, so pairingUId "abc" gives the key
     * "PREF_SOLRATO_OPT_INabc", the same key that isSolratoOptIn and
     * isSolratoOptInForCurrentAccount build.
     */
    fun setSolratoOptIn(optIn: Boolean, pairingUId: String) {
        PrefsStore.put("PREF_SOLRATO_OPT_IN$pairingUId", optIn)
    }

    /**
     * Same key format as setSolratoOptIn, filled in with the primary account's UId, and false when
     * that account was never stored.
     */
    val isSolratoOptInForCurrentAccount: Boolean
        get() = PrefsStore.getBooleanOrDefault("PREF_SOLRATO_OPT_IN$accountId", false)
    val isLockAccount: Boolean
        get() = PrefsStore.getBooleanOrDefault("PREF_LOCK_ACCOUNT", false)
    val isLocationAskedOnce: Boolean
        get() = PrefsStore.getBooleanOrDefault("PREF_LOCATION_ASKED_ONCE", false)
    val isFastLock: Boolean
        get() = PrefsStore.getBooleanOrDefault("PREF_FAST_LOCK", false)
    /**
     * Per-account key that reads true until setSolratoAnonymised writes false for the same primary
     * account.
     */
    val isSolratoAnonymised: Boolean
        get() = PrefsStore.getBooleanOrDefault("PREF_SOLRATO_ANONYMISED" + accountId, true)
    val isAuthenticateMigrationCompleted: Boolean
        get() = PrefsStore.getBooleanOrDefault("PREF_AUTHENTICATE_MIGRATION_COMPLETED", false)
    val solratoFctReceived: String?
        get() = PrefsStore.getString("PREF_SOLRATO_FCT_RECEIVED")
    val isAuthenticationToUnlock: Boolean
        get() = PrefsStore.getBooleanOrDefault("PREF_AUTHENTICATION_TO_UNLOCK", true)
    val userSettings: UserSettings
        get() = UserSettings
    val openedWorkstationId: String?
        get() = PrefsStore.getString("PREF_OPENED_WORKSTATION_ID")
    /**
     * The default of -1 keeps a count that was never recorded apart from a stored count of 0.
     */
    val fingerprintCount: Int
        get() = PrefsStore.getInt("PREF_FINGERPRINT_COUNT", -1)
    val passcode: String?
        get() = PrefsStore.getString("PREF_PASSCODE")
    val isFidoActivated: Boolean
        get() = PrefsStore.getBooleanOrDefault("PREF_FIDO_ACTIVATED", false)
    val passcodeBruteForceAttempts: Int
        get() = PrefsStore.getInt("PREF_PASSCODE_BRUTE_FORCE_ATTEMPTS")
    val fidoPin: String?
        get() = PrefsStore.getString("PREF_FIDO_PIN")
    /**
     * The key string must stay identical to the one in setPasscodeBruteForceDisabledUntil, or
     * stored timestamps are no longer found, and an unset key reads 0.
     */
    val passcodeBruteForceDisabledUntil: Long
        get() = PrefsStore.getLong("PREF_PASSCODE_BRUTE_FORCE_DISBLED_UNTIL")
    val isInAppSound: Boolean
        get() = PrefsStore.getBooleanOrDefault("PREF_IN_APP_SOUND", true)
    /**
     * With an empty-set default the store returns a set here, and the assertion turns that into a
     * non-null type.
     */
    val pinnedWorkstations: Set<String>
        get() = PrefsStore.getStringSet("PREF_PINNED_WORKSTATIONS", emptySet())!!
    val isProfileCollapsed: Boolean
        get() = PrefsStore.getBooleanOrDefault("PREF_PROFILE_COLLAPSED", false)
    val isItsMeLite: Boolean
        get() = PrefsStore.getBooleanOrDefault("PREF_ITS_ME_LITE", false)
    /**
     * Reads false when the key is absent.
     */
    val needsToResetAppOnFirstForeground: Boolean
        get() = PrefsStore.getBoolean("PREF_NEEDS_TO_RESET_APP_ON_FIRST_FOREGROUND")
    val localPrefs: LocalPrefs
        get() = LocalPrefs
    val languageETag: String?
        get() = PrefsStore.getString("PREF_LANGUAGE_E_TAG")

    fun isSaNotificationsEnabled(): Boolean =
        PrefsStore.getBooleanOrDefault("PREF_SA_NOTIFICATIONS_ENABLED", true)

    fun isInAppVibrate(): Boolean {
        return PrefsStore.getBooleanOrDefault("PREF_IN_APP_VIBRATE", true)
    }

    /**
     * Lowercased on read as well as in setLanguageId, so callers always get a lowercase id, or
     * null if none is stored.
     */
    val languageId: String?
        get() = PrefsStore.getString("PREF_LANGUAGE_ID")?.lowercase()

    fun setAuthenticateMigrationCompleted(completed: Boolean) {
        PrefsStore.put("PREF_AUTHENTICATE_MIGRATION_COMPLETED", completed)
    }

    fun setAuthenticationToUnlock(enabled: Boolean) {
        PrefsStore.put("PREF_AUTHENTICATION_TO_UNLOCK", enabled)
    }

    fun setDeviceLockPolicySecured(isSecured: Boolean) {
        PrefsStore.put("PREF_DEVICE_LOCK_POLICY_SECURED", isSecured)
    }

    fun setFastLock(isFastLock: Boolean) {
        PrefsStore.put("PREF_FAST_LOCK", isFastLock)
    }

    fun setFidoActivated(isActivated: Boolean) {
        PrefsStore.put("PREF_FIDO_ACTIVATED", isActivated)
    }

    fun setFidoPin(encryptedPin: String?) {
        // Passing null throws on the assertion before anything is written.
        PrefsStore.put("PREF_FIDO_PIN", encryptedPin!!)
    }

    fun setFingerprintCount(count: Int) {
        PrefsStore.put("PREF_FINGERPRINT_COUNT", count)
    }

    fun setShouldShowGuide(shouldShowGuide: Boolean) {
        PrefsStore.put("PREF_GUIDE_SHOWN", shouldShowGuide)
    }

    fun setInAppSound(sound: Boolean) {
        PrefsStore.put("PREF_IN_APP_SOUND", sound)
    }

    fun setInAppVibrate(vibrate: Boolean) {
        PrefsStore.put("PREF_IN_APP_VIBRATE", vibrate)
    }

    fun setItsMeLite(itsMeLite: Boolean) {
        PrefsStore.put("PREF_ITS_ME_LITE", itsMeLite)
    }

    fun setLanguageETag(languageETag: String?) {
        // Null throws here, so a stored ETag can't be cleared through this setter.
        PrefsStore.put("PREF_LANGUAGE_E_TAG", languageETag!!)
    }

    fun setLanguageId(languageId: String?) {
        // Null throws; otherwise the id is stored lowercased, for example "EN" is stored as "en".
        PrefsStore.put("PREF_LANGUAGE_ID", languageId!!.lowercase())
    }

    /**
     * Wipes every key in the shared file, including LocalPrefs flags and every account's
     * per-account keys, because they all live in one store.
     */
    fun clearAll() {
        PrefsStore.clear()
    }

    fun setLastAttestationTimestamp(lastAttestationTimestamp: Long) {
        PrefsStore.put("PREF_LAST_ATTESTATION_TIMESTAMP", lastAttestationTimestamp)
    }

    fun setLockAccount(isLockAccount: Boolean) {
        PrefsStore.put("PREF_LOCK_ACCOUNT", isLockAccount)
    }

    fun setLocationAskedOnce(asked: Boolean) {
        PrefsStore.put("PREF_LOCATION_ASKED_ONCE", asked)
    }

    fun setLockTotp(isLockTotp: Boolean) {
        PrefsStore.put("PREF_LOCK_TOTP", isLockTotp)
    }

    fun setSolratoFctReceived(value: String?) {
        PrefsStore.put("PREF_SOLRATO_FCT_RECEIVED", value!!)
    }

    fun setSolratoAnonymised(anonymised: Boolean) {
        // Uses the primary account's UId, so it throws when there is no primary account, and it
        // only changes that account's flag.
        PrefsStore.put("PREF_SOLRATO_ANONYMISED" + accountId, anonymised)
    }

    fun setNeedsToResetAppOnFirstForeground(need: Boolean) {
        PrefsStore.put("PREF_NEEDS_TO_RESET_APP_ON_FIRST_FOREGROUND", need)
    }

    /**
     * An empty string stands for no value: setting null stores "", and reading "" back yields
     * null.
     */
    var expandedWorkstation: String?
        get() = PrefsStore.getString("PREF_EXPANDED_WORKSTATION")?.takeIf { it.isNotEmpty() }
        set(value) = PrefsStore.put("PREF_EXPANDED_WORKSTATION", value ?: "")

    /**
     * Null is stored as "", and openedWorkstationId then reads back "" rather than null.
     */
    fun setOpenedWorkstationId(openedWorkstationId: String?) {
        PrefsStore.put("PREF_OPENED_WORKSTATION_ID", openedWorkstationId ?: "")
    }

    fun setPasscode(passcode: String?) {
        // Null throws before the write.
        PrefsStore.put("PREF_PASSCODE", passcode!!)
    }

    fun setPasscodeBruteForceAttempts(attempts: Int) {
        PrefsStore.put("PREF_PASSCODE_BRUTE_FORCE_ATTEMPTS", attempts)
    }

    fun setPasscodeBruteForceDisabledUntil(timestamp: Long) {
        PrefsStore.put("PREF_PASSCODE_BRUTE_FORCE_DISBLED_UNTIL", timestamp)
    }

    fun setPinnedWorkstations(value: Set<String>) {
        // Handled by the Set branch of PrefsStore.put.
        PrefsStore.put("PREF_PINNED_WORKSTATIONS", value)
    }

    fun setProfileCollapsed(isProfileCollapsed: Boolean) {
        PrefsStore.put("PREF_PROFILE_COLLAPSED", isProfileCollapsed)
    }

    fun setRetryToken(value: String) {
        PrefsStore.put("PREF_RETRY_TOKEN", value)
    }

    fun setSortTypeWorkstations(sortTypeWorkstations: Int) {
        PrefsStore.put("PREF_SORT_TYPE_WORKSTATIONS", sortTypeWorkstations)
    }

    fun setTotpHash(totpHash: String?) {
        PrefsStore.put("PREF_TOTP_HASH", totpHash!!)
    }

    fun setTotpMigrationCompleted(isTotpMigrationCompleted: Boolean) {
        PrefsStore.put("PREF_TOTP_MIGRATION_COMPLETED", isTotpMigrationCompleted)
    }

    fun setTransactionsCollapsed(collapsed: Boolean) {
        PrefsStore.put("PREF_TRANSACTIONS_COLLAPSED", collapsed)
    }

    fun setUserFingerprint(isUserFingerprint: Boolean) {
        PrefsStore.put("PREF_USER_FINGERPRINT", isUserFingerprint)
    }

    /**
     * The given subscriptionTime is what wearDataVersion later returns.
     */
    fun setWearDataVersion(subscriptionTime: Long) {
        PrefsStore.put("PREF_WEAR_DATA_VERSION", subscriptionTime)
    }

    /**
     * Builds the same key as setSolratoOptIn for any given account, not only the primary one, and
     * reads false when unset.
     */
    fun isSolratoOptIn(account: ItsMeAccount): Boolean {
        return PrefsStore.getBooleanOrDefault("PREF_SOLRATO_OPT_IN" + account.pairingUId, false)
    }
}
