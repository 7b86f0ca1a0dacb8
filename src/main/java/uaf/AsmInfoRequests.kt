/*
 * Produces the JSON text of an ASM GetInfo request. A fresh ASMRequest is given version 1.0 and
 * the GetInfo request type, then serialized with a shared Gson instance.
 */
package uaf

import com.bravora.accepttofidocore.messaging.Version
import com.bravora.accepttofidocore.messaging.asm.ASMRequest
import com.bravora.accepttofidocore.messaging.asm.Request
import com.bravora.accepttofidocore.messaging.asm.obj.GetInfoOut
import com.google.gson.Gson
import kotlin.jvm.JvmStatic

object AsmInfoRequests {
    private val gson = Gson()

    @JvmStatic
    fun getAsmInfoJson(): String {
        return gson.toJson(buildGetInfoRequest())
    }

    private fun buildGetInfoRequest() : ASMRequest<GetInfoOut> {
        val asmRequest = ASMRequest<GetInfoOut>()
        asmRequest.asmVersion = Version(1, 0)
        asmRequest.requestType = Request.GetInfo
        return asmRequest
    }
}
