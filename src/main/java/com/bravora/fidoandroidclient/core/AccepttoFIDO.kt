package com.bravora.fidoandroidclient.core

import android.app.Activity
import android.content.Context
import androidx.annotation.Keep
import app.fido2.Fido2Operations
import app.fido2.FidoOperations
import app.fido2.ServerSettings
import prefs.PrefsStore
import app.resources2.SettingsStore
import com.bravora.accepttofidocore.util.Constants
import com.bravora.accepttofidocore.util.ErrorCode
import com.bravora.accepttofidocore.util.ErrorResponse
import com.bravora.accepttofidocore.util.UAFCallback
import com.bravora.accepttopinauthenticator.utils.PinSettings
import com.bravora.fidoandroidclient.database.AppDatabase
import com.bravora.fidoandroidclient.enums.AccepttoFIDOAuthenticator
import credential.CredentialRepository
import fido.protocol.FidoVersion
import java.io.IOException
import java.net.URI
import java.security.InvalidAlgorithmParameterException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.cert.CertificateException
import app.logging.Logger

/**
 * AccepttoFIDO library. This singleton allows you to register, authenticate to your server and enumerate local
 * FIDO Authenticators in order to use them. Configure it with initialize() and then call the methods
 * to interact with your server.
 */
@Keep
object AccepttoFIDO {

    /**
     * Get and Set the FIDO endpoint server base url
     */
    var baseUrl: String
        get() = ServerSettings.getServerEndpoint()
        set(value) {
            // Whatever value is given is stored as is; nothing here checks its format, and
            // deregister later parses it with URI.create.
            ServerSettings.setServerEndpoint(value)
        }

    /**
     * Get and Set the FIDO protocol version for interop with other FIDO servers.
     */
    var fidoVersion: FidoVersion
        get() {
            // Any failure to read the stored version is rethrown as a plain Exception, so callers
            // of isEnrolledForFido2 and deregister need initialize to have set it first.
            return try {
                ServerSettings.getFidoVersion()
            } catch (e: Exception) {
                Logger.d(e, "FIDO_VERSION not set. Initialize with AccepttoFIDO.initialize()")
                throw Exception("FIDO_VERSION not set - $e")
            }
        }
        set(value) {
            ServerSettings.setFidoVersion(value)
        }

    /**
     * Starts the initialization routine of the library.
     * @param context Context to pass to the library.
     * @param baseUrl Base url of the server.
     * @param fidoVersion Indicate the fido version that you want to use.
     */
    @Throws(
        IOException::class,
        InvalidAlgorithmParameterException::class,
        KeyStoreException::class,
        NoSuchAlgorithmException::class,
        NoSuchProviderException::class,
        CertificateException::class,
    )
    fun initialize(
        context: android.content.Context,
        baseUrl: String,
        fidoVersion: FidoVersion,
    ) {
        // Order matters: the preference store is set up before the key and the database, and the
        // setters below run last so they write into a ready store.
        PrefsStore.init(context)
        // The key alias is fixed, so every call to initialize refers to the same keystore entry.
        SettingsStore.createKey("ALIAS_FIDO_AES_KEY", false)
        AppDatabase.getDatabase(context)
        this.baseUrl = baseUrl
        this.fidoVersion = fidoVersion
    }

    /**
     * Function to store the trusted certificate.
     * @param context This context be the application context.
     * @param cert The trusted certificate. For onPrem deployment this is the self-signed certificate.
     */
    fun setTrustedCert(
        context: android.content.Context,
        cert: String,
    ) {
        // A later call replaces the stored certificate under the same key; certificates are not
        // appended.
        PrefsStore.put("trustedCerts", cert)
    }

    /**
     * Function to set the minimum PIN length
     * @param context This context be the application context.
     * @param length An integer to set the minimum length of the PIN
     */
    fun setPinMinimumLength(
        context: android.content.Context,
        length: Int,
    ) {
        // The value is passed through unchecked, so nothing here stops a minimum larger than the
        // maximum.
        PinSettings.setMinLength(context, length)
    }

    /**
     * Function to set the maximum PIN length
     * @param context This context be the application context.
     * @param length An integer to set the maximum length of the PIN
     */
    fun setPinMaximumLength(
        context: android.content.Context,
        length: Int,
    ) {
        PinSettings.setMaxLength(context, length)
    }

    /**
     * Use this function to set to true to enable the library to work with interop servers.
     * @param isInterop isInterop flag of the FIDO server.
     */
    fun setInterop(isInterop: Boolean) {
        // This sets a shared flag, so it affects every later call in the process, not just one.
        Constants.isInterop = isInterop
    }

    /**
     * Use this function to check if the given string is a valid Username that can be passed to the library.
     * @param username The Username of the Username that you want to verify.
     */
    fun isValidUsername(username: String): Boolean {
        // Both limits are inclusive: a name of exactly 128 characters passes, and one of 129
        // fails.
        if (username.isEmpty()) return false
        if (username.length > 128) return false

        // Every character must be in the allowed set, so a space or any non-ASCII letter rejects
        // the whole name.
        for (c in username) {
            if (!"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890.!#\\\$%&'*+-/=?^_`{|}~@".contains(
                    c,
                )
            ) {
                return false
            }
        }
        return true
    }

    /**
     * Use this function to check if the given string is a valid AAID that can be passed to the library.
     * @param aaid The AAID of the authenticator that you want to verify.
     */
    fun isValidAaid(aaid: String): Boolean {
        if (aaid.isEmpty()) return false
        // Expected form: four hex digits, '#', four hex digits
        if (aaid.length != 9) return false
        // The '#' must be at index 4; for example "ABCD#1234" passes.
        val s = aaid.substring(4, 5)
        if (s != "#") return false
        val s1 = aaid.substring(0, 4)
        val s2 = aaid.substring(5, 9)
        val s3 = "$s1$s2"

        // Only upper-case hex digits are accepted, so "abcd#1234" is rejected.
        for (c in s3) {
            if (!"0123456789ABCDEF".contains(c)) {
                return false
            }
        }
        return true
    }

    /**
     * Use this function to enumerate the authenticators available on the device.
     * @param context Necessary for getting the FIDO Client inside of the library.
     * @param callback Callback that receives the list of available authenticators.
     */
    fun discover(
        context: Activity,
        callback: UAFCallback<ArrayList<AccepttoFIDOAuthenticator>>,
    ) {
        FidoOperations.discover(context, callback)
    }

    /**
     * Use this function to check whether a specific local authenticator is available.
     * @param context Necessary for getting the FIDO Client inside of the library.
     * @param authenticator AccepttoFIDOAuthenticator type that is being checked if available on device.
     * @param callback Callback that receives whether the authenticator is available.
     */
    fun isAvailableOnDevice(
        context: Activity,
        authenticator: AccepttoFIDOAuthenticator,
        callback: UAFCallback<Boolean?>,
    ) {
        FidoOperations.checkAvailableOnDevice(context, authenticator, callback)
    }

    /**
     * Use this function to check if a single authenticator has been enrolled
     * @param context Necessary for getting the FIDO Client inside of the library.
     * @param authenticator AccepttoFIDOAuthenticator type that is being checked.
     * @param callback Callback that receives the status of the enrollment.
     */
    fun isEnrolled(
        context: Activity,
        authenticator: AccepttoFIDOAuthenticator,
        callback: UAFCallback<Boolean?>,
    ) {
        FidoOperations.isEnrolled(context, authenticator, callback)
    }

    /**
     * This is to check if the username has been registered for FIDO 2.0.
     * @param username String that refers to the entity trying to be verified.
     * @param callback The callback returns the result, or an error if the library was not initialized for FIDO 2.0.
     */
    fun isEnrolledForFido2(
        username: String,
        callback: UAFCallback<String?>,
    ) {
        // station is fido 2.0 spec then only proceed
        if (fidoVersion == FidoVersion.FidoVersionFido20) {
            // This branch is taken only when the stored version is FIDO 2.0; any other version
            // falls through to the error below.
            Fido2Operations.checkRegistration(username, callback)
        } else {
            callback.onError(
                ErrorResponse(
                    ErrorCode.UNKNOWN,
                    "AccepttoFIDO was initialize with FidoVersion.FidoVersionFidoUAF10. This method can only be used with FidoVersion.FidoVersionFido20",
                ),
            )
        }
    }

    /**
     * This function should be used to register a new user in the system. It will automatically pick the given
     * authenticator for you. You can use discover or isAvailableOnDevice to check if that authenticator is available
     * before you attempt to execute it.
     * @param context Context to work with FIDO Client and the authenticators.
     * @param username Username to register.
     * @param authenticator AccepttoFIDOAuthenticator to be used for the register.
     * @param callback The callback returns the success or failure of the operation and any associated error.
     */
    fun register(
        context: Activity,
        username: String,
        authenticator: AccepttoFIDOAuthenticator,
        callback: UAFCallback<String?>,
    ) {
        // Registration has two steps: the prefetch result is passed through RegisterCallback into
        // the register overload that takes a prefetch request.
        val intentCallback = RegisterCallback(context, username, authenticator, callback)
        registerPrefetch(context, username, intentCallback)
    }

    /**
     * This path goes straight to the FIDO 2.0 operations and does not check the stored version,
     * unlike isEnrolledForFido2.
     */
    fun registerForFido2(
        activity: Activity,
        username: String,
        callback: UAFCallback<Boolean?>,
    ) {
        Fido2Operations.startRegistration(activity, username, callback)
    }

    /**
     * Executes the prefetch part of registration.
     * @param context Necessary for getting the FIDO Client inside of the library.
     * @param username Username of the user to register.
     * @param callback The callback returns the success or failure of the operation and the request to be passed to register.
     */
    fun registerPrefetch(
        context: Activity,
        username: String,
        callback: UAFCallback<String?>,
    ) {
        FidoOperations.runWithErrorHandling(context, username, callback)
    }

    /**
     * This function should be used to authenticate a user in the system to a local authenticator. It will automatically pick the given
     * authenticator for you.
     * @param context Context to work with FIDO Client and the authenticators.
     * @param username Username successfully logged in the app.
     * @param authenticator AccepttoFIDOAuthenticator to be used for the login.
     * @param callback The callback function to be called on the response of the login.
     */
    fun authenticate(
        context: Activity,
        username: String,
        authenticator: AccepttoFIDOAuthenticator,
        callback: UAFCallback<String?>,
    ) {
        // The username is needed only for the prefetch; the second step uses the request returned
        // by the server.
        val intentCallback = AuthenticateCallback(context, authenticator, callback)
        authenticatePrefetch(context, username, intentCallback)
    }

    /**
     * Like registerForFido2, this does not check the stored FIDO version.
     */
    fun authenticateForFido2(
        activity: Activity,
        username: String,
        callback: UAFCallback<Boolean?>,
    ) {
        Fido2Operations.startAuthentication(activity, username, callback)
    }

    /**
     * Executes the prefetch part of username authentication.
     * @param context Necessary for getting the FIDO Client inside of the library.
     * @param username Username of the user to authenticate.
     * @param callback The callback returns the success or failure of the operation and the request to be passed to the authenticator to get authenticated.
     */
    fun authenticatePrefetch(
        context: Activity,
        username: String,
        callback: UAFCallback<String?>,
    ) {
        FidoOperations.startUsernameAuth(context, username, callback)
    }

    /**
     * Use this function to authenticate an user against FIDO Server
     * @param context Necessary for getting the FIDO Client inside of the library.
     * @param authenticator AccepttoFIDOAuthenticator having the required authenticator
     * @param prefetchRequest request that is returned from the prefetch method
     * @param callback The callback returns the success or failure of the operation and any associated error.
     * **/
    fun authenticate(
        context: Activity,
        authenticator: AccepttoFIDOAuthenticator,
        prefetchRequest: String,
        callback: UAFCallback<String?>,
    ) {
        FidoOperations.authenticate(context, authenticator, prefetchRequest, callback)
    }

    /**
     * Use this function to register an user against FIDO Server with the request returned from the prefetch method
     * @param activity Necessary for getting the FIDO Client inside of the library.
     * @param username string
     * @param authenticator AccepttoFIDOAuthenticator having the required authenticator
     * @param prefetchRequest request that is returned from the prefetch method
     * @param callback The callback returns the success or failure of the operation and any associated error.
     * **/
    fun register(
        activity: Activity,
        username: String,
        authenticator: AccepttoFIDOAuthenticator,
        prefetchRequest: String,
        callback: UAFCallback<String?>,
    ) {
        FidoOperations.register(activity, username, authenticator, prefetchRequest, callback)
    }

    /**
     * This function should be used to deregister an existing user on the server.
     * @param context Context to work with FIDO Client and the authenticators.
     * @param username Username to deregister.
     * @param callback The callback returns the success or failure of the operation and any associated error.
     */
    fun deregister(
        context: Activity,
        username: String,
        callback: UAFCallback<String?>,
    ) {
        if (fidoVersion == FidoVersion.FidoVersionFido20) {
            // The relying party id is the authority of the base url
            val uri = URI.create(baseUrl)
            val rpId = uri.authority
            val credentialRepository = CredentialRepository
            credentialRepository
                .findCredentials(rpId, username)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(DeregisterListHandler<Any?>(callback, username), io.reactivex.functions.Consumer<Throwable> { error ->
                    callback.onError(ErrorResponse(ErrorCode.UNKNOWN, error.message ?: error.toString()))
                })
        } else {
            // For UAF, the server deregistration request is fetched first, and
            // DeregisterPrefetchCallback then carries it out.
            val deregisterPrefetchCallback = DeregisterPrefetchCallback(context, callback)
            FidoOperations.startUsernameDeregister(context, username, deregisterPrefetchCallback)
        }
    }
}
