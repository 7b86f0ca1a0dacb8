/*
 * Runs a sign request. start hashes a persona token from the app ID, caller ID and host token,
 * hashes the final challenge with SHA-256, fetches the stored key ID and key handle for the app
 * ID, and passes the built command to the host. onResponse parses the TLV reply, takes the
 * assertion, requires an OK status code and reports a JSON ASMResponse through finishWithResult.
 * If anything there throws, it reports finishWithError instead. callerID is set in start and read
 * while building, so start must come first.
 */
package app.asm.op

import builder.AuthenticateBuilder
import com.bravora.accepttofidocore.crypto.SHA
import com.bravora.accepttofidocore.exceptions.UAFException
import com.bravora.accepttofidocore.messaging.asm.ASMRequest
import com.bravora.accepttofidocore.messaging.asm.ASMResponse
import com.bravora.accepttofidocore.messaging.asm.obj.AuthenticateIn
import com.bravora.accepttofidocore.messaging.asm.obj.AuthenticateOut
import com.bravora.accepttofidocore.messaging.cmd.CmdStatusCode
import com.google.gson.Gson
import app.asm.facet.PersonaTokenHasher
import host.AsmHost
import app.uaf.parse.SignResponseTagFilter
import app.status.TlvTag
import app.uaf.tlv.TlvTagList
import java.io.IOException
import java.math.BigInteger
import java.security.NoSuchAlgorithmException

class AuthenticateOp(asm: AsmHost) : AsmOperation(asm) {

        /**
         * Set only in start, just before the command is built; reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var callerID: String
        private val gson = Gson()

        // Main
        private fun buildAuthenticateResponseJson(statusCode: Int, assertion: String): String {
            val response = ASMResponse<Any>()
            response.statusCode = statusCode
            response.responseData = buildAuthenticateOut(assertion)
            return gson.toJson(response)
        }

        // Extract
        @Throws(UAFException::class)
        private fun extractAssertion(ts: TlvTagList): String {
            val assertionTag = ts.getTag(TlvTag.TAG_AUTHENTICATOR_ASSERTION.id)
            return String(assertionTag.value, Charsets.UTF_8)
        }

        @Throws(UAFException::class)
        private fun checkStatusCode(ts: TlvTagList): Int {
            val statusTag = ts.getTag(TlvTag.TAG_STATUS_CODE.id)
            // The bytes are reversed before BigInteger reads them, so the value is read
            // little-endian: bytes 01 00 become 00 01, giving 1.
            val statusCode = BigInteger(statusTag.value.reversedArray()).toInt()
            if (statusCode != CmdStatusCode.UAF_CMD_STATUS_OK.id) {
                throw UAFException("Authenticator returned status code $statusCode")
            }
            return statusCode
        }

        // Build
        @Throws(UAFException::class, NoSuchAlgorithmException::class)
        private fun buildAuthenticateRequest(request: ASMRequest<*>): String {
            // Args are written to JSON and read back so the star-projected args become a typed
            // AuthenticateIn.
            val message = gson.toJson(request.args)
            val authReq = gson.fromJson(message, AuthenticateIn::class.java)

            val accessToken = asm.asmToken
                val hashedPersona = PersonaTokenHasher.hashPersonaToken(authReq.appID, callerID, accessToken)

            val fc = authReq.finalChallenge
            // The final challenge string is taken as UTF-8 bytes, and the SHA-256 digest of those
            // bytes goes into the command.
            val base64FinalChallenge = fc.toByteArray(Charsets.UTF_8)
            val finalChallengeShortHash = SHA.sha(base64FinalChallenge, "SHA-256")

            // The registration stored for this app ID supplies the key ID and key handle handed to
            // the builder.
            val reg = asm.retrieveRegistrationFromDatabase(authReq.appID)
            val keyId = reg.getKeyID()
            val keyHandle = reg.getKeyHandle()
            val idx = request.authenticatorIndex

            return AuthenticateBuilder.build(
                finalChallengeShortHash,
                hashedPersona,
                authReq,
                idx,
                keyId,
                keyHandle
            )
        }

        private fun buildAuthenticateOut(assertion: String): AuthenticateOut {
            val out = AuthenticateOut()
            out.assertion = assertion
            out.assertionScheme = "UAFV1TLV"
            return out
        }

        @Throws(UAFException::class, IOException::class)
        private fun processAuthenticateResponse(response: String) {
            val finalResponse = parseAuthenticateResponse(response)
            asm.finishWithResult(finalResponse)
        }

        @Throws(UAFException::class, IOException::class)
        private fun parseAuthenticateResponse(response: String): String {
            val filter = SignResponseTagFilter()
            val ts = filter.parse(response)

            // The assertion tag is read before the status, so a reply without it throws before the
            // status is checked.
            val assertion = extractAssertion(ts)
            val statusCode = checkStatusCode(ts)

            return buildAuthenticateResponseJson(statusCode, assertion)
        }

        @Throws(UAFException::class, NoSuchAlgorithmException::class)
        override fun start(callerId: String?) {
            // start has no catch, so this exception and any thrown while building reach the caller
            // instead of finishWithError.
            if (callerId == null) {
                throw UAFException("Null callerID passed to AsmSign")
            }

            this.callerID = callerId
            val message = buildAuthenticateRequest(asmRequest)

            asm.sendSignRequestToAuthenticator(message)
        }

        override fun onResponse(response: String) {
            try {
                processAuthenticateResponse(response)
            } catch (e: Exception) {
                // Every failure, including a non-OK status from checkStatusCode, ends with the
                // same fixed message; details appear only in the printed stack trace.
                e.printStackTrace()
                asm.finishWithError("Error parsing signing response")
            }
        }
}
