/*
 * Base for the request operations. asmRequest must be assigned before start, because subclasses
 * read it there, and onResponse receives the reply string.
 */
package app.asm.op

import com.bravora.accepttofidocore.exceptions.UAFException
import com.bravora.accepttofidocore.messaging.asm.ASMRequest
import host.AsmHost
import java.security.NoSuchAlgorithmException

abstract class AsmOperation(val asm: AsmHost) {

    @Throws(UAFException::class, NoSuchAlgorithmException::class)
    abstract fun start(callerId: String?)
    abstract fun onResponse(response: String)

    lateinit var asmRequest: ASMRequest<*>
}
