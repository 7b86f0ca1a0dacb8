package app.fido3

import com.bravora.accepttobaseauthenticator.asm.BaseAsmAdapter
import com.bravora.fidoandroidclient.enums.AccepttoFIDOAuthenticator

/**
 * One authenticator tracked by the app: its type, its AAID, and the
 * [BaseAsmAdapter] that talks to it. Created by [AuthenticatorRegistry].
 * The display name is accepted but not kept.
 */
class AuthenticatorEntry(
    val authenticator: AccepttoFIDOAuthenticator,
    name: String,
    val aaid: String,
    val asmAdapter: BaseAsmAdapter
)
