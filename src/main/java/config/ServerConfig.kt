package config

import com.bravora.android.sdk.api.license.ItsMeLicense

/** The server a new pairing talks to: the first of the known ones, unless its invitation names another. */
class ServerConfig(val allowAnyServer: Boolean, private val serverUrls: List<String>) {
    val url: String
        get() = serverUrls.first()

    val appKey: String
        get() = ItsMeLicense().licenseName
}
