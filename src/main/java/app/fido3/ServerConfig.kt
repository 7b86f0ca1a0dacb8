package app.fido3

import android.content.Context
import prefs.PrefsStore

/**
 * The FIDO server address and the paths of its UAF endpoints, kept in the app preferences.
 */
object ServerConfig {
    const val defaultServer = "https://fido.vendor.example/"

    /**
     * The key order matches saveServerConfig's arguments, because zip pairs them by position.
     * Reordering either one stores values under the wrong keys.
     */
    private val defaults = linkedMapOf(
        "serverEndpoint" to defaultServer,
        "authReq" to "Get",
        "authRes" to "Send/Auth",
        "regReq" to "Get",
        "deregReq" to "Get",
        "regRes" to "Send/Reg",
        "deregRes" to "Get"
    )

    /**
     * PrefsStore is initialised on every access, so callers need no setup order. A key with no
     * stored value falls back to its default.
     */
    private fun read(context: Context, key: String): String {
        PrefsStore.init(context)
        // getValue cannot miss, since every key passed in is a key of defaults.
        return PrefsStore.getString(key) ?: defaults.getValue(key)
    }

    fun getServerEndpoint(context: Context) = read(context, "serverEndpoint")
    fun getAuthReq(context: Context) = read(context, "authReq")
    fun getAuthRes(context: Context) = read(context, "authRes")
    fun getRegReq(context: Context) = read(context, "regReq")
    fun getDeregReq(context: Context) = read(context, "deregReq")
    fun getRegRes(context: Context) = read(context, "regRes")
    fun getDeregRes(context: Context) = read(context, "deregRes")

    fun restoreDefaults(context: Context) {
        PrefsStore.init(context)
        // Writes every default back, overwriting any saved value.
        defaults.forEach { (key, value) -> PrefsStore.put(key, value) }
    }

    fun saveServerConfig(
        context: Context,
        server: String,
        authReq: String,
        authRes: String,
        regReq: String,
        deregReq: String,
        regRes: String,
        deregRes: String
    ) {
        PrefsStore.init(context)
        val values = listOf(server, authReq, authRes, regReq, deregReq, regRes, deregRes)
        defaults.keys.zip(values).forEach { (key, value) -> PrefsStore.put(key, value) }
    }
}
