package app.fido3

import com.bravora.accepttofidocore.util.UAFCallback
import com.bravora.fidoandroidclient.enums.AccepttoFIDOAuthenticator

/**
 * The callbacks of the operation in flight: each launcher stores its callback here before starting
 * the FIDO client activity, which reports through it.
 */
object FidoCallbacks {
    /**
     * One slot per operation. Each setter replaces the earlier callback, and nothing clears a
     * slot, so a getter returns null only before its first set.
     */
    private var string: UAFCallback<String>? = null
    private var reg: UAFCallback<Boolean>? = null
    private var dereg: UAFCallback<Boolean>? = null
    private var fido2: UAFCallback<Boolean>? = null
    private var authenticators: UAFCallback<ArrayList<AccepttoFIDOAuthenticator>>? = null

    val stringCallback: UAFCallback<String>? get() = string
    val regCallback: UAFCallback<Boolean>? get() = reg
    val deregCallback: UAFCallback<Boolean>? get() = dereg
    val fido2Callback: UAFCallback<Boolean>? get() = fido2
    val authenticatorsCallback: UAFCallback<ArrayList<AccepttoFIDOAuthenticator>>? get() = authenticators

    fun setStringCallback(callback: UAFCallback<String>) {
        string = callback
    }

    fun setRegCallback(callback: UAFCallback<Boolean>) {
        reg = callback
    }

    fun setDeregCallback(callback: UAFCallback<Boolean>) {
        dereg = callback
    }

    fun setFido2Callback(callback: UAFCallback<Boolean>) {
        fido2 = callback
    }

    fun setAuthenticatorsCallback(callback: UAFCallback<ArrayList<AccepttoFIDOAuthenticator>>) {
        authenticators = callback
    }
}
