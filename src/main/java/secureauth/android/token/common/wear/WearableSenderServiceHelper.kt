package secureauth.android.token.common.wear

import android.content.Context
import android.os.Bundle
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.Wearable
import timber.log.Timber

/**
 * Sends a bundle as a data-layer message to one connected node.
 */
object WearableSenderServiceHelper {

    @JvmStatic
    fun sendMessage(context: Context, node: String?, path: String, data: Bundle) {
        // With no connected node, the message is dropped with a warning rather than queued.
        if (node == null) {
            Timber.w("[WEAR] no node for $path")
            return
        }
        Wearable.getMessageClient(context)
            .sendMessage(node, path, DataMap.fromBundle(data).toByteArray())
            .addOnFailureListener { Timber.e(it, "[WEAR] sending $path failed") }
    }
}
