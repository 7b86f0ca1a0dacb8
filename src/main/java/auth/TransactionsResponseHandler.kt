/*
 * Resolves a transactions response into a Single of ListResult<TransactionResponse> through one
 * emission at the very end. The HTTP-error branch and the parse-failure branch only record details
 * into the shared ItsMeError and call client.handleAccountResponse. Both leave contentObject null,
 * which the final step turns into onError with a bare Throwable. A parsed body, replaced by the
 * verified claims of its JWT content when there is any, is emitted as its transactions list.
 */
package auth

import app.account.ListResult
import app.logging.ErrorHandler
import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.response.BaseJwtResponse
import com.bravora.android.sdk.api.models.response.BaseResponse
import com.bravora.android.sdk.api.models.response.TransactionResponse
import com.bravora.android.sdk.api.models.response.TransactionsResponse
import com.bravora.android.sdk.api.models.response.getContentObject
import com.google.gson.Gson
import io.jsonwebtoken.Jwts
import io.reactivex.SingleEmitter
import keystore.KeyStoreManager
import retrofit2.Response

internal class TransactionsResponseHandler(
    private val client: AccepttoApiClient,
    private val error: ItsMeError,
    private val emitter: SingleEmitter<ListResult<TransactionResponse>>
) :
    (Response<TransactionsResponse>) -> Unit {
    override fun invoke(response: Response<TransactionsResponse>) {

        // Stays null on every failure path; the emission at the end relies on that.
        var contentObject: TransactionsResponse? = null

        if (!response.isSuccessful) {
            // Handle error response
            val parsedError = response.errorBody()?.let {
                it.getContentObject(client.context)
            } ?: BaseResponse(
                success = false,
                message = "Can't parse error response"
            )

            // Here the message and code are set before sub-code -0080, and nothing is emitted in
            // this branch.
            error.message = parsedError.message ?: ""
            error.errorCode = parsedError.responseCode
            error.setSubCodeOrAppend("-0080")
            client.handleAccountResponse(
                response,
                error,
                client.account,
                false
            )


        } else {
            // Handle successful response
            try {
                // A null body becomes JSON null and parses to a null contentObject, which is
                // handled by the -0081 check below.
                val resp: String = Gson().toJsonTree(response.body()).toString()
                error.message = resp
                ErrorHandler.logError(error)
                contentObject =
                    Gson().fromJson<TransactionsResponse>(
                        resp,
                        TransactionsResponse::class.java
                    )

                if (contentObject is BaseJwtResponse) {
                    (contentObject as? BaseJwtResponse)?.content?.also {

                        val serverPublicKey =
                            KeyStoreManager.getServerPublicKey(client.context)
                        // Throws on a bad signature, malformed token or expiry; the catch then
                        // clears contentObject.
                        val claims = Jwts
                            .parser()
                            .verifyWith(serverPublicKey)
                            .build()
                            .parseSignedClaims(it)
                            .payload

                        val json = Gson().toJsonTree(claims).toString()
                        error.message = resp
                        ErrorHandler.logError(error)
                        // The claims are re-read as TransactionsResponse, so the transactions list
                        // comes from the token rather than the outer body.
                        contentObject =
                            Gson().fromJson<TransactionsResponse>(
                                json,
                                TransactionsResponse::class.java
                            )
                    }
                }
            } catch (e: Exception) {
                error.setSubCodeOrAppend("-0124")
                error.message =
                    "Error parsing response to [class=${TransactionsResponse::class.java.simpleName}]$e"
                ErrorHandler.emitError(error)
                contentObject = null
            }

            // Reached for a null body and after a caught exception; on the latter, -0124 was
            // applied first.
            if (contentObject == null) {
                error.setSubCodeOrAppend("-0081")
                client.handleAccountResponse(
                    response,
                    error,
                    client.account,
                    false
                )
            }

        }

        // success is fixed to true here and not read from the body. items is the transactions
        // field of whichever object survived parsing.
        contentObject?.also { pendingTransactionsResponse ->

            emitter.onSuccess(
                ListResult(
                    items = pendingTransactionsResponse.transactions,
                    success = true,
                )
            )
        } ?: let {
            // Complete with failure
            emitter.onError(Throwable())
        }
    }
}
