/*
 * Starts FIDO2 authentication or registration and checks whether a user has a stored credential.
 * The two start methods store the caller's callback in FidoCallbacks and only then launch the
 * FIDO2 activity, passing the username and the operation as intent extras; they differ only in the
 * operation they send. checkRegistration derives the authority from the configured base URL, looks
 * up that user's credentials on an IO thread, and delivers the outcome on the main thread, either
 * through RegistrationCheckCallback or through an inline error consumer.
 */
package app.fido2

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.fido3.FidoCallbacks
import com.bravora.accepttofidocore.util.ErrorCode
import com.bravora.accepttofidocore.util.ErrorResponse
import com.bravora.accepttofidocore.util.UAFCallback
import com.bravora.fidoandroidclient.core.AccepttoFIDO
import com.bravora.fidoandroidclient.models.fido2.FidoCredential
import com.bravora.fidoandroidclient.views.AccepttoFido2Activity
import credential.CredentialRepository
import fido.protocol.FidoCommand
import java.net.URI

object Fido2Operations {
    fun startAuthentication(activity: Activity, username: String, callback: UAFCallback<Boolean>) {
        val argsWrapper = Bundle()
        argsWrapper.putString("ARG_USERNAME", username)
        // The operation goes out as the enum ordinal, so reordering FidoCommand's constants
        // changes the number the activity receives.
        argsWrapper.putInt("ARG_OPERATION", FidoCommand.AUTHENTICATE.ordinal)
        // The callback is stored before startActivity so that it is already in place when the
        // launched activity starts.
        FidoCallbacks.setFido2Callback(callback)
        val intent = Intent(activity, AccepttoFido2Activity::class.java)
        intent.putExtras(argsWrapper)
        activity.startActivity(intent)
    }

    fun checkRegistration(username: String, callback: UAFCallback<String>) {
        val metadataServerUrl = URI.create(AccepttoFIDO.baseUrl)
        // Only the authority (host plus any port) keys the credential lookup, so a base URL with
        // port 8443 gives "host:8443", and two base URLs that differ only in path share the same
        // credentials.
        val authority = metadataServerUrl.authority
        // subscribeOn moves the repository query onto the IO scheduler, while observeOn hands both
        // the result and any error to the main thread. If the error has no message, its toString
        // text is reported instead.
        CredentialRepository.findCredentials(authority, username)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe(RegistrationCheckCallback(callback, username), io.reactivex.functions.Consumer<Throwable> { error ->
                callback.onError(ErrorResponse(ErrorCode.UNKNOWN, error.message ?: error.toString()))
            })
    }

    fun startRegistration(activity: Activity, username: String, callback: UAFCallback<Boolean>) {
        val argsWrapper = Bundle()
        argsWrapper.putString("ARG_USERNAME", username)
        argsWrapper.putInt("ARG_OPERATION", FidoCommand.REGISTER.ordinal)
        FidoCallbacks.setFido2Callback(callback)
        val intent = Intent(activity, AccepttoFido2Activity::class.java)
        intent.putExtras(argsWrapper)
        activity.startActivity(intent)
    }

    private class RegistrationCheckCallback(private val callback: UAFCallback<String>, private val username: String) :
        io.reactivex.functions.Consumer<List<FidoCredential>> {
        // The user counts as registered only when exactly one credential is found
        override fun accept(fidoCredentials: List<FidoCredential>) {
            if (fidoCredentials.size == 1) {
                callback.onResponse("success")
            } else {
                // Both an empty list and a list of two or more credentials end up here, reported
                // with ErrorCode.UNKNOWN and a message naming the user and the base URL.
                callback.onError(
                    ErrorResponse(
                        ErrorCode.UNKNOWN,
                        "User [$username] is not registered on server [${AccepttoFIDO.baseUrl}]"
                    )
                )
            }
        }
    }
}
