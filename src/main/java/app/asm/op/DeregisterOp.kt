/*
 * Runs a deregistration. start length-checks the request keyID, hashes the persona token and sends
 * a command carrying the key ID stored for the app ID. onResponse requires an OK TLV status, then
 * deletes stored registrations and returns a JSON ASMResponse holding only that status code.
 * Failures in both steps are caught and sent to finishWithError instead of thrown.
 */
package app.asm.op

import builder.DeregisterBuilder
import com.bravora.accepttofidocore.crypto.Base64url
import com.bravora.accepttofidocore.exceptions.UAFException
import com.bravora.accepttofidocore.messaging.asm.ASMRequest
import com.bravora.accepttofidocore.messaging.asm.ASMResponse

import com.bravora.accepttofidocore.messaging.asm.obj.DeregisterIn
import com.bravora.accepttofidocore.messaging.cmd.CmdStatusCode
import com.google.gson.Gson
import app.asm.facet.PersonaTokenHasher
import host.AsmHost
import app.uaf.parse.DeregisterResponseTagFilter
import app.status.TlvTag
import java.io.IOException
import java.math.BigInteger

class DeregisterOp(asm: AsmHost): AsmOperation(asm) {

    private val gson = Gson()
    private lateinit var callerID: String

    // Main
    @Throws(UAFException::class)
    private fun buildDeregisterCommand(request: ASMRequest<*>): String {
        val args = gson.toJson(request.args)
        val regReq = gson.fromJson(args, DeregisterIn::class.java)

        // A keyID that Base64url-decodes to fewer than 32 bytes is rejected; otherwise the value
        // is not used, since the command takes the stored key ID.
        if (Base64url.decode(regReq.keyID).size < 32) {
            throw UAFException("Invalid keyID length")
        }

        val accessToken = asm.asmToken
        val hashedPersona = PersonaTokenHasher.hashPersonaToken(regReq.appID, callerID, accessToken)

        val appID = regReq.appID
        // Only the one key ID stored for this app ID is sent, wrapped in a single-element array.
        val ruv = asm.retrieveRegistrationFromDatabase(appID).getKeyID()
        val keyIDs = arrayOf<String>(ruv)

        return DeregisterBuilder.build(hashedPersona, regReq, keyIDs, request.authenticatorIndex)
    }

    // Errors
    @Throws(UAFException::class, IOException::class)
    private fun checkStatusCode(response: String): Int {
        val ts = DeregisterResponseTagFilter().parse(response)
        val statusTag = ts.getTag(TlvTag.TAG_STATUS_CODE.id)
        // BigInteger reads the bytes big-endian and signed, so 00 01 gives 1.
        val statusCode = BigInteger(statusTag.value).toInt()
        if (statusCode != CmdStatusCode.UAF_CMD_STATUS_OK.id) {
            throw UAFException("Status code returned " + statusCode.toString())
        }
        return statusCode
    }

    // Response
    @Throws(UAFException::class, IOException::class)
    private fun sendDeregisterResult(response: String) {
        val statusCode = checkStatusCode(response)
        // Stored registrations are deleted only once the authenticator has replied OK.
        asm.deleteRegistrationsFromDatabase()
        // No responseData is set; the reply holds only the status code.
        val asmResponse = ASMResponse<Any>()
        asmResponse.statusCode = statusCode
        val finalResponse = gson.toJson(asmResponse)
        asm.finishWithResult(finalResponse)
    }

    // API
    override fun start(callerId: String?) {
        try {
            if (callerId == null) {
                throw UAFException("Null callerID passed to AsmDereg")
            }
            // Must be assigned before buildDeregisterCommand, which reads it to hash the persona
            // token.
            this.callerID = callerId
            val command = buildDeregisterCommand(asmRequest)
            asm.sendDeregisterRequestToAuthenticator(command)
        } catch (e: Exception) {
            // Any failure is reported back as an error
            e.printStackTrace()
            asm.finishWithError("Error building dereg request")
        }
    }

    override fun onResponse(response: String) {
        try {
            sendDeregisterResult(response)
        } catch (e: Exception) {
            e.printStackTrace()
            // A non-OK status also lands here, thrown before deletion, so stored registrations are
            // kept.
            asm.finishWithError("Error parsing dereg response")
        }
    }
}
