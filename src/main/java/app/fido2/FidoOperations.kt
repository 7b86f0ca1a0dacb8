/*
 * Provides the entry points for the UAF-style operations. Discover, device availability,
 * enrollment check, authenticate, register and deregister each store the caller's callback in the
 * matching FidoCallbacks slot, then launch the operations activity with an operation code and any
 * authenticator id or prefetched request as extras. The username-based flows do not go through the
 * activity. They hash the app's own signing information and hand the username, the hash and the
 * callback straight to AuthRequests, DeregRequests or RegRequests. Only runWithErrorHandling turns
 * exceptions into callback errors; the other two hashing paths let them reach the caller.
 */
package app.fido2

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import app.fido3.ApkKeyHasher
import app.fido3.FidoCallbacks
import secureauth.android.token.R
import com.bravora.accepttofidocore.exceptions.UAFException
import com.bravora.accepttofidocore.util.ErrorCode
import com.bravora.accepttofidocore.util.ErrorResponse
import com.bravora.accepttofidocore.util.UAFCallback
import com.bravora.fidoandroidclient.enums.AccepttoFIDOAuthenticator
import com.bravora.fidoandroidclient.views.AccepttoFIDOActivity
import fido.protocol.FidoCommand
import uaf.AuthRequests
import uaf.DeregRequests
import uaf.RegRequests

object FidoOperations {
    /**
     * GET_SIGNATURES is the flag that puts the signatures into the returned PackageInfo, which
     * ApkKeyHasher then hashes; the suppression silences the lint warning about that flag.
     */
    @SuppressLint("PackageManagerGetSignatures")
    private fun getSignedPackageInfo(context: Context): PackageInfo {
        return context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
    }

    /**
     * Every error reported from this object carries ErrorCode.UNKNOWN, with only the message text
     * telling the cases apart.
     */
    private fun reportError(s: String, callback: UAFCallback<String>) {
        callback.onError(ErrorResponse(ErrorCode.UNKNOWN, s))
    }

    fun discover(context: Activity, callback: UAFCallback<ArrayList<AccepttoFIDOAuthenticator>>) {
        FidoCallbacks.setAuthenticatorsCallback(callback)
        val intent = Intent(context, AccepttoFIDOActivity::class.java)
        val argsWrapper = Bundle()
        // These launches send FidoCommand.code, unlike the ordinal that Fido2Operations sends, so
        // the two activities read different numbering.
        argsWrapper.putInt("ARG_OPERATION", FidoCommand.DISCOVER.code)
        intent.putExtras(argsWrapper)
        context.startActivity(intent)
    }

    fun checkAvailableOnDevice(
        context: Activity,
        authenticator: AccepttoFIDOAuthenticator,
        callback: UAFCallback<Boolean>
    ) {
        FidoCallbacks.setDeregCallback(callback)
        val intent = Intent(context, AccepttoFIDOActivity::class.java)
        val argsWrapper = Bundle()
        argsWrapper.putInt("ARG_OPERATION", FidoCommand.IS_AVAILABLE_ON_DEVICE.code)
        argsWrapper.putInt("ARG_AUTHENTICATOR", authenticator.id)
        intent.putExtras(argsWrapper)
        context.startActivity(intent)
    }

    fun authenticate(
        context: Activity,
        authenticator: AccepttoFIDOAuthenticator,
        prefetchRequest: String,
        callback: UAFCallback<String>
    ) {
        FidoCallbacks.setStringCallback(callback)
        val intent = Intent(context, AccepttoFIDOActivity::class.java)
        val argsWrapper = Bundle()
        argsWrapper.putString("ARG_PREFETCH_REQUEST", prefetchRequest)
        argsWrapper.putInt("ARG_OPERATION", FidoCommand.AUTHENTICATE.code)
        argsWrapper.putInt("ARG_AUTHENTICATOR", authenticator.id)
        intent.putExtras(argsWrapper)
        context.startActivity(intent)
    }

    fun startUsernameAuth(context: Activity, username: String, callback: UAFCallback<String>) {
        // Any exception from package lookup or hashing propagates to the caller here, because
        // nothing in this method catches it.
        val hash = ApkKeyHasher.computeSigningHash(getSignedPackageInfo(context))
        AuthRequests.startAuthentication(context, username, hash, callback)
    }

    fun register(
        activity: Activity,
        username: String,
        authenticator: AccepttoFIDOAuthenticator,
        prefetchRequest: String,
        callback: UAFCallback<String>
    ) {
        FidoCallbacks.setStringCallback(callback)
        val argsWrapper = Bundle()
        argsWrapper.putString("ARG_USERNAME", username)
        argsWrapper.putString("ARG_PREFETCH_REQUEST", prefetchRequest)
        argsWrapper.putInt("ARG_OPERATION", FidoCommand.REGISTER.code)
        argsWrapper.putInt("ARG_AUTHENTICATOR", authenticator.ordinal)
        val intent = Intent(activity, AccepttoFIDOActivity::class.java)
        intent.putExtras(argsWrapper)
        activity.startActivity(intent)
    }

    fun isEnrolled(
        context: Activity,
        authenticator: AccepttoFIDOAuthenticator,
        callback: UAFCallback<Boolean>
    ) {
        FidoCallbacks.setRegCallback(callback)
        val intent = Intent(context, AccepttoFIDOActivity::class.java)
        val argsWrapper = Bundle()
        argsWrapper.putInt("ARG_OPERATION", FidoCommand.IS_ENROLLED.code)
        argsWrapper.putInt("ARG_AUTHENTICATOR", authenticator.id)
        intent.putExtras(argsWrapper)
        context.startActivity(intent)
    }

    fun startUsernameDeregister(context: Activity, username: String, callback: UAFCallback<String>) {
        val hash = ApkKeyHasher.computeSigningHash(getSignedPackageInfo(context))
        DeregRequests.deregister(context, username, hash, callback)
    }

    /**
     * Deregistration sends no authenticator extra, so the activity has only the prefetched request
     * and the operation code to go on.
     */
    fun deregister(context: Activity, prefetchRequest: String, callback: UAFCallback<String>) {
        FidoCallbacks.setStringCallback(callback)
        val intent = Intent(context, AccepttoFIDOActivity::class.java)
        val argsWrapper = Bundle()
        argsWrapper.putString("ARG_PREFETCH_REQUEST", prefetchRequest)
        argsWrapper.putInt("ARG_OPERATION", FidoCommand.DEREGISTER.code)
        intent.putExtras(argsWrapper)
        context.startActivity(intent)
    }

    /**
     * Registration by username is the one path that reports synchronous failures through the
     * callback instead of throwing. The error text comes from string resources, so it is
     * localized.
     */
    fun runWithErrorHandling(context: Activity, username: String, callback: UAFCallback<String>) {
        try {
            val hash = ApkKeyHasher.computeSigningHash(getSignedPackageInfo(context))
            RegRequests.register(username, hash, context, callback)
        } catch (e: UAFException) {
            reportError(context.getString(R.string.server_response_error), callback)
        } catch (e: Exception) {
            reportError(context.getString(R.string.unknown_error), callback)
        }
    }
}
