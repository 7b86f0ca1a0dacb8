/*
 * Runs a registration. start hashes the persona token and the final challenge and sends the
 * encoded register command to the host. onResponse parses the TLV reply and takes the assertion.
 * It reads the key ID from inside the assertion and pairs it with the key handle, app ID and
 * caller ID as a RegistrationRecord, which it stores only for an OK status. The JSON ASMResponse
 * carries the status code and assertion whatever the status, while exceptions go to
 * finishWithError. appID and callerID are set during start and read again when the reply arrives.
 */
package app.asm.op

import app.uaf.message.RegisterBuilder
import com.bravora.accepttofidocore.crypto.Base64url
import com.bravora.accepttofidocore.crypto.SHA
import com.bravora.accepttofidocore.exceptions.UAFException
import com.bravora.accepttofidocore.messaging.asm.ASMRequest
import com.bravora.accepttofidocore.messaging.asm.ASMResponse
import com.bravora.accepttofidocore.messaging.asm.obj.RegisterIn
import com.bravora.accepttofidocore.messaging.asm.obj.RegisterOut
import com.bravora.accepttofidocore.messaging.cmd.CmdStatusCode
import com.google.gson.Gson
import app.asm.facet.PersonaTokenHasher
import host.AsmHost
import app.logging.Logger
import app.uaf.parse.RegisterResponseTagFilter
import app.uaf.parse.RegistrationRecordTagFilter
import auth2.RegistrationRecord
import app.status.TlvTag
import app.uaf.tlv.TlvTagList
import java.io.IOException
import java.math.BigInteger
import java.security.NoSuchAlgorithmException

class RegisterOp(asm: AsmHost) : AsmOperation(asm) {

    /**
     * Assigned from the request args while building and read again in buildRegistration when the
     * reply arrives.
     */
    private lateinit var appID: String
    private lateinit var callerID: String
    private val gson = Gson()

    private fun buildRegisterResponseJson(errorCode: Int, assertion: String): String {
        val response = ASMResponse<Any>()
        response.responseData = buildRegisterOut(assertion)
        response.statusCode = errorCode
        return gson.toJson(response)
    }

    @Throws(UAFException::class)
    private fun extractAssertion(rootTag: TlvTagList): String {
        val assertionTag = rootTag.getTag(TlvTag.TAG_AUTHENTICATOR_ASSERTION.id)
        return String(assertionTag.value, Charsets.UTF_8)
    }

    @Throws(UAFException::class)
    private fun buildRegistration(rootTag: TlvTagList, keyId: String): RegistrationRecord {
        val keyHandle = extractKeyHandle(rootTag)
        return RegistrationRecord(appID, callerID, keyId, keyHandle)
    }

    @Throws(NoSuchAlgorithmException::class)
    private fun buildRegisterRequest(request: ASMRequest<*>): String {
        val idx = request.authenticatorIndex

        val message = gson.toJson(request.args)
        val regReq = gson.fromJson(message, RegisterIn::class.java)
        appID = regReq.appID

        val accessToken = asm.asmToken
        val hashedPersona = PersonaTokenHasher.hashPersonaToken(appID, callerID, accessToken)

        val fc = regReq.finalChallenge
        val base64FinalChallenge = fc.toByteArray(Charsets.UTF_8)
        // The UTF-8 bytes of the final challenge string are hashed with SHA-256 for the command.
        val finalChallengeShortHash = SHA.sha(base64FinalChallenge, "SHA-256")

        return RegisterBuilder.encodeRegisterCmd(finalChallengeShortHash, hashedPersona, regReq, idx)
    }

    @Throws(UAFException::class)
    private fun extractKeyHandle(ts: TlvTagList): String {
        val keyHandleTag = ts.getTag(TlvTag.TAG_KEYHANDLE.id)
        return String(keyHandleTag.value, Charsets.UTF_8)
    }

    @Throws(UAFException::class)
    private fun extractStatusCode(ts: TlvTagList): Int {
        val statusTag = ts.getTag(TlvTag.TAG_STATUS_CODE.id)
        // Read big-endian and signed as stored, with no byte reversal: 00 01 gives 1.
        return BigInteger(statusTag.value).toInt()
    }

    private fun buildRegisterOut(assertion: String): RegisterOut {
        val out = RegisterOut()
        out.assertion = assertion
        out.assertionScheme = "UAFV1TLV"
        return out
    }

    @Throws(UAFException::class, IOException::class)
    private fun computeKeyId(assertion: String): String {
        val filter = RegistrationRecordTagFilter()
        // The assertion text is parsed as TLV again to reach the key ID tag, whose raw bytes are
        // kept Base64url-encoded.
        val ts = filter.parse(assertion)
        val keyIdTag = ts.getTag(TlvTag.TAG_KEYID.id)
        return Base64url.encodeToString(keyIdTag.value)
    }

    @Throws(UAFException::class, IOException::class)
    private fun parseRegisterResponse(regResponse: String): TlvTagList {
        val filter = RegisterResponseTagFilter()
        return filter.parse(regResponse)
    }

    @Throws(UAFException::class, IOException::class)
    private fun processRegisterResponse(response: String): String {
        Logger.log("String: $response")
        val ts = parseRegisterResponse(response)

        val assertion = extractAssertion(ts)
        // Assertion, key ID and key handle are all extracted before the status, so a reply lacking
        // any of those tags throws even if the status is not OK.
        val keyId = computeKeyId(assertion)
        val reg = buildRegistration(ts, keyId)

        val statusCode = extractStatusCode(ts)

        // The registration is stored only when the status is OK.
        if (statusCode == CmdStatusCode.UAF_CMD_STATUS_OK.id) {
            asm.storeRegistrationInDatabase(reg)
        }

        // A non-OK status is still returned through finishWithResult with its code, not as an
        // error.
        return buildRegisterResponseJson(statusCode, assertion)
    }

    @Throws(UAFException::class, NoSuchAlgorithmException::class)
    override fun start(callerId: String?) {
        // start has no catch, so this exception and any building error reach the caller.
        if (callerId == null) {
            throw UAFException("Null callerID passed to AsmReg")
        }

        this.callerID = callerId
        val message = buildRegisterRequest(asmRequest)

        asm.sendRegisterRequestToAuthenticator(message)
    }

    override fun onResponse(response: String) {
        try {
            val finalResponse: String = processRegisterResponse(response)
            asm.finishWithResult(finalResponse)
        } catch (e: Exception) {
            e.printStackTrace()
            // Parse failures and missing tags end here with a fixed message; the stack trace holds
            // the detail.
            asm.finishWithError("Error processing authenticator response on Reg")
        }
    }
}
