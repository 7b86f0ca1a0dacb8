/*
 * Stores the server endpoint and FIDO version in PrefsStore, falling back to
 * ServerConfig.defaultServer when no endpoint has been saved.
 */
package app.fido2

import prefs.PrefsStore
import app.fido3.ServerConfig
import fido.protocol.FidoVersion

object ServerSettings {
    fun getServerEndpoint(): String {
        return PrefsStore.getString("serverEndpoint") ?: ServerConfig.defaultServer
    }

    fun setServerEndpoint(value: String) {
        // Normalizes the endpoint to end with a slash, so "a/b" is stored as "a/b/" while "a/b/"
        // stays unchanged.
        val v = if (value.endsWith("/")) value else "$value/"
        PrefsStore.put("serverEndpoint", v)
    }

    fun setFidoVersion(value: FidoVersion) {
        PrefsStore.put("FIDO_VERSION", value.ordinal)
    }

    fun getFidoVersion(): FidoVersion {
        // The version is stored as its ordinal and mapped back here by index, so it depends on
        // FidoVersion keeping its constant order.
        return FidoVersion.values()[PrefsStore.getInt("FIDO_VERSION")]
    }
}
