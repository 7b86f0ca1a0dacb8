package com.bravora.accepttofidocore.messaging.asm.obj

import androidx.annotation.Keep
import com.bravora.accepttofidocore.messaging.Version

/** One authenticator as the ASM's GetInfo describes it (FIDO UAF ASM API, AuthenticatorInfo). */
@Keep
class AuthenticatorInfo {
    /**
     * userVerification is a bit mask of UserVerify ids, e.g. presence plus fingerprint gives 0x03.
     */
    var authenticatorIndex: Int = 0
    /**
     * asmVersions defaults to 1.0 alone, and title to empty; description and icon stay null.
     */
    var asmVersions: Array<Version> = arrayOf(Version(1, 0))
    var isUserEnrolled: Boolean = false
    var hasSettings: Boolean = false
    var aaid: String? = null
    var assertionScheme: String? = null
    var authenticationAlgorithm: Int = 0
    var attestationTypes: IntArray = intArrayOf()
    var userVerification: Long = 0
    var keyProtection: Int = 0
    var matcherProtection: Int = 0
    var attachmentHint: Long = 0
    var isSecondFactorOnly: Boolean = false
    var isRoamingAuthenticator: Boolean = false
    var tcDisplay: Int = 0
    var title: String = ""
    var description: String? = null
    var icon: String? = null
}
