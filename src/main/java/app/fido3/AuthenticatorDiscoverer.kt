package app.fido3

import app.fido.callback.AuthCallback
import com.bravora.accepttofidocore.messaging.asm.obj.AuthenticatorInfo
import com.bravora.accepttofidocore.messaging.asm.obj.GetInfoOut
import com.bravora.fidoandroidclient.models.DiscoveredAuthenticator

/**
 * Asks each ASM in turn for its GetInfo and hands the authenticators found to the client once the
 * last one has answered.
 */
abstract class AuthenticatorDiscoverer {
    protected lateinit var activity: AuthCallback
    protected var currentIndex = 0
    private var count = 0
    private val found = ArrayList<DiscoveredAuthenticator>()

    abstract fun toDiscoveredAuthenticator(authenticatorInfo: AuthenticatorInfo): DiscoveredAuthenticator

    abstract fun discoverNext()

    /**
     * Must run before start: it resets the index and drops authenticators from an earlier round.
     * With count 0, start reports an empty list at once.
     */
    fun init(count: Int) {
        this.count = count
        currentIndex = 0
        found.clear()
    }

    open fun start(activity: AuthCallback) {
        this.activity = activity
        next()
    }

    /**
     * Each reply advances to the next ASM, so replies must arrive in order.
     */
    fun discover(asmResponse: String) {
        // Throws if the response data is not GetInfoOut.
        val info = AsmResponseParser.parseAsmResponse(asmResponse, "GetInfo").responseData as GetInfoOut
        info.Authenticators.forEach { found.add(toDiscoveredAuthenticator(it)) }
        currentIndex++
        next()
    }

    private fun next() {
        // The client gets a copy, so a later init cannot empty its list.
        if (currentIndex < count) discoverNext() else activity.onAuthenticatorsFound(ArrayList(found))
    }
}
