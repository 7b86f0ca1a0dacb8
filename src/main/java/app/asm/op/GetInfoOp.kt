/*
 * Answers a GetInfo request. start asks the host for authenticator info. onResponse parses the
 * reply JSON into one AuthenticatorInfo, wraps it as the single entry of GetInfoOut and returns it
 * with UAF_ASM_STATUS_OK.
 */
package app.asm.op

import com.bravora.accepttofidocore.messaging.asm.ASMResponse
import com.bravora.accepttofidocore.messaging.asm.obj.AuthenticatorInfo
import com.bravora.accepttofidocore.messaging.asm.obj.GetInfoOut
import com.google.gson.Gson
import host.AsmHost
import app.status.AsmStatus

class GetInfoOp(asm: AsmHost): AsmOperation(asm) {

    private val gson = Gson()

    // Main
    private fun buildGetInfoJson(regResponse: String): String {
        val response = buildGetInfoResponse(regResponse)
        return gson.toJson(response)
    }

    private fun buildGetInfoResponse(regResponse: String): ASMResponse<GetInfoOut> {
        val response = ASMResponse<GetInfoOut>()
        // The status is always OK here, because parse failures never reach this point; they go to
        // finishWithError in onResponse.
        response.statusCode = AsmStatus.UAF_ASM_STATUS_OK.code
        response.responseData = buildGetInfoData(regResponse)
        return response
    }

    private fun buildGetInfoData(regResponse: String): GetInfoOut {
        val out = GetInfoOut()
        val info = gson.fromJson(regResponse, AuthenticatorInfo::class.java)
        out.Authenticators = arrayOf(info)
        return out
    }

    // API
    override fun start(callerId: String?) {
        // callerId is not used, and no request fields are read.
        asm.getAuthenticatorInfo()
    }

    override fun onResponse(response: String) {
        try {
            val finalResponse = buildGetInfoJson(response)
            asm.finishWithResult(finalResponse)
        } catch (e: Exception) {
            e.printStackTrace()
            asm.finishWithError("Error during getInfoFromAuthenticator")
        }
    }
}
