/*
 * Exposes SdkClient.getInstance() as App.app and calls it on every access.
 */
package app.core

val App.app: SdkClient
    get() = SdkClient.getInstance()
