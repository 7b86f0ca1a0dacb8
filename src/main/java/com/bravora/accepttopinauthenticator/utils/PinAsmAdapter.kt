package com.bravora.accepttopinauthenticator.utils

import androidx.annotation.Keep
import pinauth.PinAsm
import pinauth.PinAuthenticator
import com.bravora.accepttobaseauthenticator.asm.BaseAsm
import com.bravora.accepttobaseauthenticator.asm.BaseAsmAdapter
import com.bravora.accepttobaseauthenticator.authenticator.BaseAuthenticator

/**
 * Kept so the adapter survives shrinking; it returns the shared PIN authenticator and ASM
 * instances.
 */
@Keep
class PinAsmAdapter: BaseAsmAdapter() {

    override fun getAuthenticator(): BaseAuthenticator = PinAuthenticator.instance

    override fun getAsm(): BaseAsm = PinAsm.instance

}
