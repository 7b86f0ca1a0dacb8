/*
 * Callbacks that a FIDO client flow reports to. They cover discovered and chosen authenticators,
 * protocol errors with an ErrorCode, messages for the user, and incoming protocol messages
 * together with the list of accepted AAIDs.
 */
package app.fido.callback

import android.content.pm.PackageManager
import com.bravora.accepttofidocore.util.ErrorCode
import com.bravora.fidoandroidclient.models.DiscoveredAuthenticator
import com.bravora.fidoandroidclient.models.uafProtocolMessageModels.BaseProtocolMessage

interface AuthCallback {
    fun onAuthenticatorSelected(selectedAuthenticator: DiscoveredAuthenticator, type: String)

    fun onProtocolError(intentType: String, errorMessage: String, errorCode: ErrorCode)


    fun showMessage(msg: String, type: String)
    fun onAuthenticatorsFound(list: ArrayList<DiscoveredAuthenticator>)

    fun handleProtocolMessage(intentType: String, message: BaseProtocolMessage?, acceptedAAIDList: ArrayList<String>)
    /**
     * Implementations may throw NameNotFoundException while looking up the version name, so
     * callers must handle it.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun getVersionName() : String
}
