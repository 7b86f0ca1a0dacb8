package com.bravora.accepttofidocore.messaging.asm.obj

import androidx.annotation.Keep

/**
 * appRegs defaults to empty, meaning no registrations are listed.
 */
@Keep
class GetRegistrationsOut {
    var appRegs: Array<AppRegistration> = arrayOf()
}
