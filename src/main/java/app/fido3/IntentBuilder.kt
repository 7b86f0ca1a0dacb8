/*
 * Both public builders start from the same base intent and attach an extras bundle with the keys
 * "message" and "UAFIntentType". They then address it explicitly to the activity named by the
 * ResolveInfo. Discover intents always carry the fixed AsmInfoRequests payload tagged DISCOVER,
 * while auth intents carry the caller's request tagged UAF_OPERATION. createBaseIntent is public
 * and returns the intent with no extras or component.
 */
package app.fido3

import android.content.ComponentName
import android.content.Intent
import android.content.pm.ResolveInfo
import android.os.Bundle
import com.bravora.accepttofidocore.messaging.client.UAFIntentType
import uaf.AsmInfoRequests

/**
 * Builds the intents sent to an installed FIDO ASM: the
 * `org.fidoalliance.intent.FIDO_OPERATION` action with the
 * `application/fido.uaf_asm+json` type, carrying either a discovery
 * request or an ASM request, addressed to the resolved component.
 */
object IntentBuilder {
    fun createBaseIntent(): Intent {
        val intent = Intent("org.fidoalliance.intent.FIDO_OPERATION")
        intent.addCategory("android.intent.category.DEFAULT")
        intent.type = "application/fido.uaf_asm+json"

        return intent
    }

    private fun createDiscoverBundle(): Bundle {
        val bundle = Bundle()
        bundle.putString("message", AsmInfoRequests.getAsmInfoJson())
        bundle.putString("UAFIntentType", UAFIntentType.DISCOVER.name)

        return bundle
    }

    private fun createMessageBundle(message: String): Bundle {
        val bundle = Bundle()
        bundle.putString("message", message)
        bundle.putString("UAFIntentType", UAFIntentType.UAF_OPERATION.name)

        return bundle
    }

    /**
     * Builds an explicit component from the resolved activity's package and class name, so only
     * that activity receives the intent even when several match the action and type.
     */
    private fun componentFor(info: ResolveInfo): ComponentName =
            ComponentName(info.activityInfo.packageName, info.activityInfo.name)

    fun createDiscoverIntent(resolveInfo: ResolveInfo): Intent {
        val intent = createBaseIntent()
        // putExtras copies the bundle's entries into the intent's extras.
        intent.putExtras(createDiscoverBundle())
        intent.component = componentFor(resolveInfo)

        return intent
    }

    fun createAuthIntent(resolveInfo: ResolveInfo, asmRequest: String): Intent {
        val intent = createBaseIntent()
        intent.putExtras(createMessageBundle(asmRequest))
        intent.component = componentFor(resolveInfo)

        return intent
    }
}
