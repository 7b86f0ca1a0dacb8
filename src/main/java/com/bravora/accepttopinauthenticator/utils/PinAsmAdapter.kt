/*
 * Binds BaseAsmAdapter to the PIN module: the getters return the PinAuthenticator and PinAsm
 * objects on every read, and @Keep keeps shrinking from removing the class.
 */
package com.bravora.accepttopinauthenticator.utils

import androidx.annotation.Keep
import pinauth.PinAsm
import pinauth.PinAuthenticator
import com.bravora.accepttobaseauthenticator.asm.BaseAsm
import com.bravora.accepttobaseauthenticator.asm.BaseAsmAdapter
import com.bravora.accepttobaseauthenticator.authenticator.BaseAuthenticator

@Keep
class PinAsmAdapter: BaseAsmAdapter() {

    override val authenticator: BaseAuthenticator get() = PinAuthenticator

    override val asm: BaseAsm get() = PinAsm

}
