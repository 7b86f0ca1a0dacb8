/*
 * Holds its state in a singleton, so the list and current entry persist between runs.
 * startDiscovery must be called first; it stores the list, sizes the base counter with init, then
 * starts. Each discoverNext records the entry it launched, so toDiscoveredAuthenticator tags
 * results with that component. The callback passed in must also be an Activity, because
 * discoverNext casts it to start the intent.
 */
package app.fido3

import android.app.Activity
import android.content.pm.ResolveInfo
import com.bravora.accepttofidocore.messaging.asm.obj.AuthenticatorInfo
import com.bravora.fidoandroidclient.models.DiscoveredAuthenticator
import app.fido.callback.AuthCallback
import app.logging.Logger

/**
 * [AuthenticatorDiscoverer] for external ASMs.
 *
 * Walks [asmResolveInfoList] — the resolved components that accept the
 * FIDO-operation intent — and starts each for result with a DISCOVER intent.
 */
object ResolveInfoDiscoveryFlow : AuthenticatorDiscoverer() {
    private lateinit var currentResolveInfo: ResolveInfo
    private lateinit var asmResolveInfoList: List<ResolveInfo>

    override fun toDiscoveredAuthenticator(authenticatorInfo: AuthenticatorInfo): DiscoveredAuthenticator =
            DiscoveredAuthenticator(currentResolveInfo, authenticatorInfo)

    override fun discoverNext() {
        // Indexed by the base class's currentIndex; kept in a field so the later result can be
        // paired with this component.
        currentResolveInfo = asmResolveInfoList[currentIndex]
        Logger.log("WhyKeyKeyLog: Activity name: " + currentResolveInfo.activityInfo.name)
        val intent = IntentBuilder.createDiscoverIntent(currentResolveInfo)
        (activity as Activity).startActivityForResult(intent, 1995)
    }

    fun startDiscovery(activity: AuthCallback, asmResolveInfoList: List<ResolveInfo>) {
        // Assigned before init and start so the list is in place before any discoverNext reads it.
        this.asmResolveInfoList = asmResolveInfoList
        init(asmResolveInfoList.size)
        super.start(activity)
    }
}
