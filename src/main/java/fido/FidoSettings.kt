package fido

import prefs.PrefsStore

/** The FIDO user name, as the FIDO client's settings screen stores it. */
object FidoSettings {
    val username: String
        get() = PrefsStore.getString("username").orEmpty()
}
