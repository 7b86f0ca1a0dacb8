/*
 * Declares the Retrofit calls to the FIDO server: UAF request fetch and response submission, and
 * FIDO2 options and result calls for registration and authentication. createService builds the
 * HTTP client and the Retrofit instance from two stored preferences, trusted certificates and the
 * server endpoint, each time it is called. Results come back as Call objects, so each caller
 * chooses whether to run a call synchronously or queue it. The result calls take a Cookie header
 * value from the caller, and the service itself stores no session.
 */
package app.fido

import com.bravora.accepttofidocore.messaging.TrustedFacetsList
import com.bravora.accepttofidocore.messaging.client.UAFGetRequest
import com.bravora.accepttofidocore.messaging.client.UAFRequest
import com.bravora.accepttofidocore.messaging.client.UAFResponse
import com.bravora.fido2demo.model.authenticationModel.AuthenticationOptionsResponse
import com.bravora.fidoandroidclient.models.fido2.authentication.AuthenticationOptionsRequest
import com.bravora.fidoandroidclient.models.fido2.authentication.AuthenticationResultRequest
import com.bravora.fidoandroidclient.models.fido2.authentication.AuthenticationResultResponse
import com.bravora.fidoandroidclient.models.fido2.registration.RegistrationOptionsRequest
import com.bravora.fidoandroidclient.models.fido2.registration.RegistrationOptionsResponse
import com.bravora.fidoandroidclient.models.fido2.registration.RegistrationResultRequest
import com.bravora.fidoandroidclient.models.fido2.registration.RegistrationResultResponse
import com.bravora.fidoandroidclient.models.uafProtocolMessageModels.UAFServerResponse
import com.google.gson.GsonBuilder

import app.logging.Logger

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

import prefs.PrefsStore

/**
 * Retrofit service for the FIDO server; the base URL is read from the stored "serverEndpoint".
 */
interface FidoService {

    @GET
    fun fetchTrustedFacets(@Url url: String): Call<TrustedFacetsList>

    /**
     * A path without a leading slash is resolved relative to the base URL's path. Retrofit
     * requires that base URL to end with a slash.
     */
    @POST("Get")
    fun getUafRequest(@Body request: UAFGetRequest): Call<UAFRequest>

    @POST("Send/Reg")
    fun sendRegistration(@Body uafResponse: UAFResponse): Call<UAFServerResponse>

    @POST("Send/Auth")
    fun sendAuthentication(@Body uafResponse: UAFResponse): Call<UAFServerResponse>

    /**
     * A leading slash resolves against the host root, so any path segments in the stored endpoint
     * are dropped for the FIDO2 calls.
     */
    @POST("/assertion/options/")
    fun authenticationOptions(@Body authenticationOptionsRequest: AuthenticationOptionsRequest): Call<AuthenticationOptionsResponse>

    @POST("/assertion/result/")
    fun authenticationResult(@Header("Cookie") cookie: String, @Body request: AuthenticationResultRequest): Call<AuthenticationResultResponse>

    @POST("/attestation/options/")
    fun registrationOptions(@Body options: RegistrationOptionsRequest): Call<RegistrationOptionsResponse>

    @POST("/attestation/result/")
    fun registrationResult(@Header("Cookie") cookie: String, @Body request: RegistrationResultRequest): Call<RegistrationResultResponse>

    companion object {

        fun createService(): FidoService {

            val logging = HttpLoggingInterceptor(HttpLogger())
            // BASIC level logs only request and response lines, without headers or bodies.
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC)

            // serializeNulls makes Gson write null fields as JSON null instead of leaving them out
            // of request bodies.
            val gson = GsonBuilder()
                    .serializeNulls()
                    .create()

            val trustedCerts = PrefsStore.getString("trustedCerts").orEmpty()
            // A non-empty certificate string selects the client from SslClientFactory. The logging
            // interceptor is attached only in the else branch.
            val clientBuilder = if (trustedCerts.isNotEmpty()) {
                SslClientFactory.createClient(trustedCerts)
            } else {
                OkHttpClient.Builder()
                        .addInterceptor(logging)
                        .build()
            }

            // The endpoint is read each time a service is created, so a changed preference affects
            // only services created afterwards.
            val endpoint = PrefsStore.getString("serverEndpoint").orEmpty()

                val retrofit = Retrofit.Builder()
                      .baseUrl(endpoint)
                        .client(clientBuilder)
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .build()

                return retrofit.create<FidoService>(FidoService::class.java)


        }

        // This logger sends OkHttp's log lines to the app Logger.
        class HttpLogger : HttpLoggingInterceptor.Logger {

            override fun log(message: String) {

                Logger.log(message)
            }
        }

    }

}
