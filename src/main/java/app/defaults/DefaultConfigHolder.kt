/*
 * Factory that builds a new WearDataSender on every call.
 */
package app.defaults

import app.wear.sync.WearDataSender

object DefaultConfigHolder {
    fun createDefaultConfig(): WearDataSender {
        return WearDataSender()
    }
}
