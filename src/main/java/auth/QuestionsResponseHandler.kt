/*
 * Converts the Retrofit response of a questions request into a list result on an RxJava
 * SingleEmitter. An unsuccessful HTTP status and a body that cannot be parsed or verified both
 * update the shared error object, report it to the client's account handling and leave content
 * null. A single check at the end then emits either the question list or a bare Throwable. An HTTP
 * failure here emits no exception carrying the status code.
 */
package auth

import app.account.ListResult
import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.response.BaseJwtResponse
import com.bravora.android.sdk.api.models.response.BaseResponse
import com.bravora.android.sdk.api.models.response.QuestionResponse
import com.bravora.android.sdk.api.models.response.QuestionsResponse
import com.bravora.android.sdk.api.models.response.getContentObject
import com.google.gson.Gson
import io.jsonwebtoken.Jwts
import io.reactivex.SingleEmitter
import java.security.interfaces.RSAPublicKey
import app.logging.ErrorHandler
import keystore.KeyStoreManager
import retrofit2.Response

internal class QuestionsResponseHandler(
    private val client: AccepttoApiClient,
    private val error: ItsMeError,
    private val emitter: SingleEmitter<ListResult<QuestionResponse>>
) {
    fun handleQuestionsResponse(response: Response<QuestionsResponse>) {
        val error: ItsMeError = this.error
        var content: QuestionsResponse? = null
        if (!response.isSuccessful) {
            val errorBody = response.errorBody()
            // Falls back to a placeholder with the message Can't parse error response when the
            // error body is absent or unreadable. The -0080 sub code is added only after the
            // message and code are copied.
            val contentObject = errorBody?.getContentObject(client.context)
                ?: BaseResponse(
                    false,
                    "Can't parse error response"
                )
            error.message = contentObject.message ?: ""
            error.errorCode = contentObject.responseCode
            error.setSubCodeOrAppend("-0080")
            client.handleAccountResponse(
                response,
                error,
                client.account,
                false
            )
            content = null
        } else {
            try {
                // A null body serialises to the JSON text null, which Gson parses back to null, so
                // it ends in the -0081 path.
                val data = Gson().toJsonTree(response.body()).toString()
                error.message = data
                ErrorHandler.logError(error)
                content = Gson().fromJson(data, QuestionsResponse::class.java)
                if (content is BaseJwtResponse) {
                    // Signed responses carry their payload in a JWT verified with the server key
                    val signatureContent = content?.content
                    if (signatureContent != null) {
                        val publicKeyObj: RSAPublicKey? =
                            KeyStoreManager.getServerPublicKey(client.context)
                        // A bad signature against the stored server key makes this throw. The
                        // catch then adds -0124, and -0081 follows, in that order.
                        val jws = Jwts
                            .parser()
                            .verifyWith(publicKeyObj)
                            .build()
                            .parseSignedClaims(signatureContent)
                        val json: String = Gson().toJsonTree(jws!!.payload).toString()
                        error.message = data
                        ErrorHandler.logError(error)
                        content = Gson().fromJson(json, QuestionsResponse::class.java)
                    }
                }
            } catch (e: Exception) {
                error.setSubCodeOrAppend("-0124")
                error.message =
                    "Error parsing response to [class=" + QuestionsResponse::class.java.simpleName + "]" + e
                ErrorHandler.emitError(error)
                content = null
            }
            if (content == null) {
                error.setSubCodeOrAppend("-0081")
                client.handleAccountResponse(response, error, client.account, false)
                content = null
            }
        }
        if (content != null) {
            // The success flag is always true here, whatever the body's own success field says.
            emitter.onSuccess(ListResult(content.questions, true))
        } else {
            emitter.onError(Throwable())
        }
    }
}
