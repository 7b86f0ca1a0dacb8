package com.soldenix.common

import app.account.pairing.LinkDataStore

/**
 * The pairing session that a deep link starts: reset() ends it once an account is opened.
 */
object SessionManager {
    /**
     * Clears the stored link data of the pairing session.
     */
    fun reset() = LinkDataStore.clear()
}
