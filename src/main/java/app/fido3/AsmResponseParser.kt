/*
 * Turns the JSON string an ASM returns into a typed ASMResponse whose payload shape is chosen by
 * the op string. The "GetInfo", "Auth" and "Reg" parsers all read a top-level "statusCode" and a
 * "responseData" object. "Dereg" ignores its input and returns status 0 with no data. Parsing uses
 * org.json, so malformed JSON or a missing key throws JSONException, while an unknown op throws
 * UAFException.
 */
package app.fido3

import com.bravora.accepttofidocore.exceptions.UAFException
import com.bravora.accepttofidocore.messaging.asm.ASMResponse
import com.bravora.accepttofidocore.messaging.asm.obj.AuthenticateOut
import com.bravora.accepttofidocore.messaging.asm.obj.AuthenticatorInfo
import com.bravora.accepttofidocore.messaging.asm.obj.GetInfoOut
import com.bravora.accepttofidocore.messaging.asm.obj.RegisterOut
import com.google.gson.Gson
import org.json.JSONObject

/**
 * Stateless parser for ASM response JSON strings, dispatched by op string
 * ("GetInfo", "Dereg", "Auth", "Reg").
 */
object AsmResponseParser {
    /**
     * One shared instance, used only by getInfoResponse to map each authenticator entry.
     */
    private val gson = Gson()

    fun parseAsmResponse(asmResponseJson: String, op: String): ASMResponse<*> =
            parseResponseForOp(asmResponseJson, op)

    /**
     * Matching is exact and case-sensitive, so "auth" or "GETINFO" falls through to the exception
     * branch.
     */
    private fun parseResponseForOp(asmResponseJson: String, op: String): ASMResponse<*> =
            when (op) {
            "GetInfo" -> getInfoResponse(asmResponseJson)
            "Dereg" -> emptyResponse()
            "Auth" -> parseAuthenticateResponse(asmResponseJson)
            "Reg" -> parseRegisterResponse(asmResponseJson)
            else -> throw UAFException("Invalid op type passed to parseASMResponseForCurrentOp")
        }

    /**
     * The input JSON is never read for "Dereg", so even an unparseable string yields status 0 with
     * responseData left unset.
     */
    private fun emptyResponse(): ASMResponse<Any> {
        val response = ASMResponse<Any>()
        response.statusCode = 0
        return response
    }

    private fun parseRegisterResponse(asmResponseJson: String): ASMResponse<RegisterOut> {
        val responseJson = JSONObject(asmResponseJson)
        // "responseData" is read before "statusCode", so a response lacking the data object throws
        // even when it carries an error status.
        return registerResponse(parseRegisterOut(responseJson.getJSONObject("responseData")),
                responseJson)
    }

    private fun parseRegisterOut(responseData: JSONObject): RegisterOut {
        val registerOut = RegisterOut()
        // Both fields are required; getString throws JSONException if either key is absent.
        registerOut.assertion = responseData.getString("assertion")
        registerOut.assertionScheme = responseData.getString("assertionScheme")

        return registerOut
    }

    private fun registerResponse(registerOut: RegisterOut, responseJson: JSONObject):
            ASMResponse<RegisterOut> {
        val response = ASMResponse<RegisterOut>()
        response.statusCode = responseJson.getInt("statusCode")
        response.responseData = registerOut
        return response
    }

    private fun parseAuthenticateResponse(asmResponseJson: String):
            ASMResponse<AuthenticateOut> {
        val response = ASMResponse<AuthenticateOut>()
        val authenticateOut = AuthenticateOut()

        val jsonResponse = JSONObject(asmResponseJson)
        val responseData = jsonResponse.getJSONObject("responseData")
        authenticateOut.assertion = responseData.getString("assertion")
        authenticateOut.assertionScheme = responseData.getString("assertionScheme")
        // Same shape and read order as the register path, built inline: "responseData" must exist
        // before the status is read.
        response.statusCode = jsonResponse.getInt("statusCode")
        response.responseData = authenticateOut
        return response
    }

    private fun getInfoResponse(asmResponseJson: String): ASMResponse<GetInfoOut> {
        val asmResponse = ASMResponse<GetInfoOut>()
        val outData = GetInfoOut()

        val json = JSONObject(asmResponseJson)
        val jsonData = json.getJSONObject("responseData")
        val jsonAuthenticators = jsonData.getJSONArray("Authenticators")

        // Each element is serialised back to a string and decoded by Gson, so JSON keys must match
        // AuthenticatorInfo's field names to populate them; an empty array gives an empty
        // Authenticators array.
        outData.Authenticators = Array(jsonAuthenticators.length()) {
            i ->
            gson.fromJson(
                    jsonAuthenticators.getJSONObject(i).toString(),
                    AuthenticatorInfo::class.java)
        }
        asmResponse.responseData = outData
        // As in the other parsers, the status is read last, so a failed GetInfo without
        // "Authenticators" throws instead of returning its status.
        asmResponse.statusCode = json.getInt("statusCode")
        return asmResponse
    }
}
