/*
 * Callbacks for the sheet's outcomes: full unpair or device-only unpair.
 */
package app.zenmelor

interface UnpairListener {
    fun onUnpairConfirmed()
    fun onUnpairDeviceOnly()
}
