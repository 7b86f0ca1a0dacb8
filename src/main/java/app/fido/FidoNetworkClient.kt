/*
 * Sends FIDO UAF and FIDO2 requests through Retrofit calls from FidoService.createService() and
 * turns each outcome into exactly one UAFCallback onResponse or onError. The UAF methods go
 * through enqueueCall, which wraps the caller's callback in UafCallbackAdapter. The FIDO2 options
 * and result methods use their own typed callback classes, which also copy the HTTP response
 * headers onto the parsed body before passing it on. Transport errors, non-2xx codes and empty 2xx
 * bodies all reach the caller as an ErrorResponse with ErrorCode.NETWORK_ERROR. Results arrive
 * later through the callback, not as return values.
 */
package app.fido

import android.content.Context
import com.bravora.accepttofidocore.messaging.TrustedFacetsList
import com.bravora.accepttofidocore.messaging.client.UAFGetRequest
import com.bravora.accepttofidocore.messaging.client.UAFRequest
import com.bravora.accepttofidocore.messaging.client.UAFResponse
import com.bravora.accepttofidocore.util.ErrorCode
import com.bravora.accepttofidocore.util.ErrorResponse
import com.bravora.accepttofidocore.util.UAFCallback
import com.bravora.fido2demo.model.authenticationModel.AuthenticationOptionsResponse
import com.bravora.fidoandroidclient.models.fido2.authentication.AuthenticationOptionsRequest
import com.bravora.fidoandroidclient.models.fido2.authentication.AuthenticationResultRequest
import com.bravora.fidoandroidclient.models.fido2.authentication.AuthenticationResultResponse
import com.bravora.fidoandroidclient.models.fido2.registration.RegistrationOptionsRequest
import com.bravora.fidoandroidclient.models.fido2.registration.RegistrationOptionsResponse
import com.bravora.fidoandroidclient.models.fido2.registration.RegistrationResultRequest
import com.bravora.fidoandroidclient.models.fido2.registration.RegistrationResultResponse
import com.bravora.fidoandroidclient.models.uafProtocolMessageModels.UAFServerResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Client that sends request to the FIDO server
 */
object FidoNetworkClient {

    /**
     * Retrofit callback for authentication options; the three typed callback classes below follow
     * the same steps for their own response types.
     */
    class AuthenticationOptionsCallback(private val callback: UAFCallback<AuthenticationOptionsResponse>) :
        Callback<AuthenticationOptionsResponse> {
        override fun onFailure(call: Call<AuthenticationOptionsResponse>, t: Throwable) {
            handleFailure(callback, t)
        }

        /**
         * Each response triggers exactly one callback: a present body goes to onResponse, a
         * non-2xx code goes to onError inside parseResponse, and a 2xx with a null body goes to
         * onError in the else branch. The isSuccessful test keeps a non-2xx response from being
         * reported twice.
         */
        override fun onResponse(call: Call<AuthenticationOptionsResponse>,response: Response<AuthenticationOptionsResponse>) {
            // Null here means either an error has already been reported (non-2xx) or the body was
            // empty on a 2xx, which parseResponse does not report.
            val data = parseResponse(callback, response)
            if (data != null) {
                // The headers are set before onResponse so the receiver finds them already filled
                // in.
                data.httpHeaders = response.headers()
                callback.onResponse(data)
            } else if (response.isSuccessful()) {
                // Reached when a successful status arrives with no body.
                val error = ErrorResponse(ErrorCode.NETWORK_ERROR, "Server returned response code ${response.code()}")
                callback.onError(error)
            }
        }
    }

    /**
     * Same flow as AuthenticationOptionsCallback, for authentication results.
     */
    class AuthenticationResultCallback(private val callback: UAFCallback<AuthenticationResultResponse>) :
        Callback<AuthenticationResultResponse> {
        override fun onFailure(call: Call<AuthenticationResultResponse>, t: Throwable) {
            handleFailure(callback, t)
        }

        override fun onResponse(call: Call<AuthenticationResultResponse>,response: Response<AuthenticationResultResponse>) {
            val data = parseResponse(callback, response)
            if (data != null) {
                data.httpHeaders = response.headers()
                callback.onResponse(data)
            } else if (response.isSuccessful()) {
                val error = ErrorResponse(ErrorCode.NETWORK_ERROR, "Server returned response code ${response.code()}")
                callback.onError(error)
            }
        }
    }

    /**
     * Same flow as AuthenticationOptionsCallback, for registration options.
     */
    class RegistrationOptionsCallback(private val callback: UAFCallback<RegistrationOptionsResponse>) :
        Callback<RegistrationOptionsResponse> {
        override fun onFailure(call: Call<RegistrationOptionsResponse>, t: Throwable) {
            handleFailure(callback, t)
        }

        override fun onResponse(call: Call<RegistrationOptionsResponse>,response: Response<RegistrationOptionsResponse>) {
            val data = parseResponse(callback, response)
            if (data != null) {
                data.httpHeaders = response.headers()
                callback.onResponse(data)
            } else if (response.isSuccessful()) {
                val error = ErrorResponse(ErrorCode.NETWORK_ERROR, "Server returned response code ${response.code()}")
                callback.onError(error)
            }
        }
    }

    /**
     * Same flow as AuthenticationOptionsCallback, for registration results.
     */
    class RegistrationResultCallback(private val callback: UAFCallback<RegistrationResultResponse>) :
        Callback<RegistrationResultResponse> {
        override fun onFailure(call: Call<RegistrationResultResponse>, t: Throwable) {
            handleFailure(callback, t)
        }

        override fun onResponse(call: Call<RegistrationResultResponse>,response: Response<RegistrationResultResponse>) {
            val data = parseResponse(callback, response)
            if (data != null) {
                data.httpHeaders = response.headers()
                callback.onResponse(data)
            } else if (response.isSuccessful()) {
                val error = ErrorResponse(ErrorCode.NETWORK_ERROR, "Server returned response code ${response.code()}")
                callback.onError(error)
            }
        }
    }

    /**
     * Called to fetch a [UAFRequest] object from the given [uafGetRequest] object
     */
    fun fetchUafRequest(
        context: Context,
        uafGetRequest: UAFGetRequest,
        callback: UAFCallback<UAFRequest>
    ) {
        // A 2xx response with a non-null body is delivered as a UAFRequest; anything else arrives
        // as NETWORK_ERROR through the adapter.
        enqueueCall(FidoService.createService().getUafRequest(uafGetRequest), callback)
    }

    /**
     * Called to send a [UAFResponse] object to the server. The [callback] receives a [UAFServerResponse]
     * object upon success
     */
    fun fetchServerResponse(
        context: Context,
        uafResponse: UAFResponse,
        callback: UAFCallback<UAFServerResponse>
    ) {
        // Goes through sendAuthentication; submitUafResponse is the counterpart that uses
        // sendRegistration.
        enqueueCall(FidoService.createService().sendAuthentication(uafResponse), callback)
    }

    /**
     * Called to fetch the list of trusted facets present at the given [url]
     */
    fun fetchTrustedFacets(
        context: Context,
        url: String,
        callback: UAFCallback<TrustedFacetsList>
    ) {
        // The url is handed to the service's fetchTrustedFacets unchanged.
        enqueueCall(FidoService.createService().fetchTrustedFacets(url), callback)
    }

    fun fetchAuthenticationOptions(
        requestData: AuthenticationOptionsRequest,
        callback: UAFCallback<AuthenticationOptionsResponse>
    ) {
        // Uses the typed callback, so the delivered options body carries the response headers.
        FidoService.createService().authenticationOptions(requestData).enqueue(AuthenticationOptionsCallback(callback))
    }

    fun fetchRegistrationOptions(
        requestData: RegistrationOptionsRequest,
        callback: UAFCallback<RegistrationOptionsResponse>
    ) {
        FidoService.createService().registrationOptions(requestData).enqueue(RegistrationOptionsCallback(callback))
    }

    fun submitAuthenticationResult(
        cookie: String,
        requestData: AuthenticationResultRequest,
        callback: UAFCallback<AuthenticationResultResponse>
    ) {
        // The cookie goes to authenticationResult as its own argument, separate from the request
        // body.
        FidoService.createService().authenticationResult(cookie, requestData).enqueue(AuthenticationResultCallback(callback))
    }

    fun submitRegistrationResult(
        cookie: String,
        requestData: RegistrationResultRequest,
        callback: UAFCallback<RegistrationResultResponse>
    ) {
        FidoService.createService().registrationResult(cookie, requestData).enqueue(RegistrationResultCallback(callback))
    }

    /**
     * Called to submit the registration response to the server
     */
    fun submitUafResponse(
        context: Context,
        uafResponse: UAFResponse,
        callback: UAFCallback<UAFServerResponse>
    ) {
        // Same adapter flow as fetchServerResponse, but sent through sendRegistration.
        enqueueCall(FidoService.createService().sendRegistration(uafResponse), callback)
    }

    /**
     * Handles an error during a network call
     */
    private fun <T> handleFailure(callback: UAFCallback<T>, e: Throwable) {
        // localizedMessage may be null, which gives the text "Error during network call: null".
        val error = ErrorResponse(
            ErrorCode.NETWORK_ERROR, "Error during network call: ${e.localizedMessage}"
        )
        e.printStackTrace()
        callback.onError(error)
    }

    /**
     * Parses the [response] object and returns [T] object. If the [response] was unsuccessful,
     * this method returns null and invokes the [callback]'s onError() method
     */
    private fun <T> parseResponse(callback: UAFCallback<T>, response: Response<T>?): T? {
        // A null response counts as unsuccessful, and the message then reads "Server returned
        // response code null".
        return if (response?.isSuccessful() == true) {
            // May be null for a 2xx with an empty body. No error is reported in that case, so
            // callers must handle the null themselves.
            response.body()
        } else {
            callback.onError(
                ErrorResponse(
                    ErrorCode.NETWORK_ERROR, "Server returned response code ${response?.code()}"
                )
            )
            null
        }

    }

    /**
     * Adapter that handles UAFCallback for a given [callback] object
     */
    class UafCallbackAdapter<T>(private val callback: UAFCallback<T>) : Callback<T> {
        /**
         * Unlike the typed callbacks, this adapter does not set httpHeaders, and it reports the
         * empty-body case itself.
         */
        override fun onResponse(call: Call<T>?, response: Response<T>?) {
            // A successful status with an empty body is reported through onError.
            if (response?.isSuccessful() == true) {
                // apply returns the body, so the elvis branch runs only when body() is null.
                response.body()?.apply {
                    callback.onResponse(this)
                } ?: callback.onError(
                    ErrorResponse(
                        ErrorCode.NETWORK_ERROR, "Server returned response code ${response.code()}"
                    )
                )
            } else {
                val error = ErrorResponse(
                    ErrorCode.NETWORK_ERROR, "Server returned response code ${response?.code()}"
                )
                callback.onError(error)
            }
        }

        /**
         * Retrofit calls this when no HTTP response was obtained or when handling the response
         * threw.
         */
        override fun onFailure(call: Call<T>?, t: Throwable) {
            handleFailure(callback, t)
        }
    }

    /**
     * Calls the enqueue() method of [call] with a callback adapter
     */
    private fun <T> enqueueCall(call: Call<T>, callback: UAFCallback<T>) {
        // The four UAF-protocol methods all go through here.
        call.enqueue(UafCallbackAdapter(callback))
    }
}
