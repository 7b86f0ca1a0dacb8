/*
 * A process-wide singleton that passes FIDO register and deregister results on to listeners. The
 * two exposed UAFCallback objects forward each response or error to every subscribed listener, in
 * the order they subscribed. Subscribing the same listener twice has no effect, and listeners stay
 * in these lists until they unsubscribe.
 */
package com.soldenix.common.ui.fido

import com.bravora.accepttofidocore.util.ErrorResponse
import com.bravora.accepttofidocore.util.UAFCallback

object FidoCallbackManager {

	private var registerCallbacks:        MutableList<FidoRegisterCallback>   = mutableListOf()
	private var deregisterCallbacks:        MutableList<FidoDeregisterCallback>   = mutableListOf()

	val registerCallback:       UAFCallback<Boolean>         = object : UAFCallback<Boolean> {
		// A listener that subscribes or unsubscribes from inside this loop changes the list while
		// forEach is walking it, which throws ConcurrentModificationException.
		override fun onResponse(response: Boolean)              = registerCallbacks.forEach { it.onRegisterSuccess(response)      }
		override fun onError(errorResponse: ErrorResponse)      = registerCallbacks.forEach { it.onRegisterFailed(errorResponse)  }
	}

	val deregisterCallback:       UAFCallback<String>       = object : UAFCallback<String> {
		override fun onResponse(response: String)              = deregisterCallbacks.forEach { it.onDeregisterSuccess(response)      }
		override fun onError(errorResponse: ErrorResponse)      = deregisterCallbacks.forEach { it.onDeregisterFailed(errorResponse)  }
	}

	/**
	 * The contains check makes subscription idempotent, so a listener gets one call per result
	 * even if it subscribes twice.
	 */
	fun subscribeRegisterCallback(fidoRegisterCallback: FidoRegisterCallback)       { if (!registerCallbacks.contains(fidoRegisterCallback))       registerCallbacks.add(fidoRegisterCallback)       }
	fun subsribeDeregisterCallback(fidoUnregisterCallback: FidoDeregisterCallback)   { if (!deregisterCallbacks.contains(fidoUnregisterCallback))   deregisterCallbacks.add(fidoUnregisterCallback) }

	/**
	 * Removing a listener that was never subscribed does nothing.
	 */
	fun unsubscribeRegisterCallback(fidoRegisterCallback: FidoRegisterCallback)     { registerCallbacks.remove(fidoRegisterCallback)     }
	fun unsubsribeDeregisterCallback(fidoUnregisterCallback: FidoDeregisterCallback){ deregisterCallbacks.remove(fidoUnregisterCallback) }

}
