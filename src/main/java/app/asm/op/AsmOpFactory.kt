/*
 * Maps the request type of an incoming ASM request to the operation that handles it, each built on
 * the same host. Any request type without a case fails with an AsmException carrying
 * UAF_ASM_STATUS_ERROR.
 */
package app.asm.op

import com.bravora.accepttofidocore.messaging.asm.ASMRequest
import com.bravora.accepttofidocore.messaging.asm.Request
import error.AsmException
import host.AsmHost
import app.status.AsmStatus

object AsmOpFactory {
    @Throws(AsmException::class)
    fun createOperation(asm: AsmHost, asmRequest: ASMRequest<*>): AsmOperation {
        return when (asmRequest.requestType) {
            Request.Deregister -> DeregisterOp(asm)
            Request.Authenticate -> AuthenticateOp(asm)
            Request.Register -> RegisterOp(asm)
            Request.GetInfo -> GetInfoOp(asm)
            Request.GetRegistrations -> GetRegistrationsOp(asm)
            else -> throw AsmException(AsmStatus.UAF_ASM_STATUS_ERROR, "Invalid operation type passed to AsmOpFactory")
        }
    }
}
