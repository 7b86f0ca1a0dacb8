/*
 * Implemented by the host activity, told when pre-pairing security finishes.
 */
package com.soldenix.common.ui.pair.security

interface AuthBeforePairInterface {
    fun onPairingComplete()
}
