package app.asm.facet

import com.bravora.accepttofidocore.crypto.SHA

object PersonaTokenHasher {
    // SHA-256 over the app id, a fixed marker, the caller id and the ASM token
    fun hashPersonaToken(appID: String, callerID: String, asmToken: String): String {
        val sha256 = SHA.sha256(appID + "PERSONA!" + callerID + asmToken)
        return sha256
    }
}
