/*
 * Binds BaseAsmAdapter to the fingerprint module: each property getter returns the FingerprintAsm
 * or FingerprintAuthenticator object on every read. @Keep keeps code shrinking from removing the
 * class.
 */
package com.bravora.accepttofingerprintauthenticator.utils

import androidx.annotation.Keep
import app.fingerprint.FingerprintAsm
import app.fingerprint.FingerprintAuthenticator
import com.bravora.accepttobaseauthenticator.asm.BaseAsm
import com.bravora.accepttobaseauthenticator.asm.BaseAsmAdapter
import com.bravora.accepttobaseauthenticator.authenticator.BaseAuthenticator

@Keep
class FingerprintAsmAdapter : BaseAsmAdapter() {

    override val asm: BaseAsm get() = FingerprintAsm

    override val authenticator: BaseAuthenticator get() = FingerprintAuthenticator

}
