/*
 * Builds Retrofit implementations of service interfaces that talk to the license's base URL. It
 * uses a Gson instance with a fixed date pattern for JSON and an RxJava2 call adapter so endpoints
 * can return Single. An interceptor adds an Accept-Language header with the constructor's language
 * to every request. Each createService call builds its own OkHttpClient and Retrofit instance.
 */
package app.api

import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.license.ItsMeLicense
import com.google.gson.GsonBuilder

import java.util.concurrent.TimeUnit

import app.logging.ErrorHandler

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitClient(private val license: ItsMeLicense, private val language: String) {
    private val gson = GsonBuilder()
        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        .create()

    /**
     * addHeader appends, so an Accept-Language header already on the request is kept alongside
     * this one.
     */
    private fun Interceptor.Chain.addLanguageHeader(): Response = proceed(
        request().newBuilder()
            .addHeader("Accept-Language", language)
            .build()
    )

    fun <T> createService(clazz: Class<T>, callTimeout: Long = 0L): T {
        // The logging interceptor is configured here but not added to the client.
        val logging = HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message ->
            reportError(message)
        })

        logging.level = HttpLoggingInterceptor.Level.BODY

        val b = OkHttpClient.Builder()
        b.addInterceptor { chain -> chain.addLanguageHeader() }
        // The value is in seconds, so 30 limits the whole call to 30 seconds. The default of 0
        // means OkHttp applies no overall call timeout.
        b.callTimeout(callTimeout, TimeUnit.SECONDS)

        val client = b.build()

        val retrofit = Retrofit.Builder()
            .baseUrl(license.url)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(client)
            .build()

        return retrofit.create(clazz)
    }

    companion object {
        private fun reportError(message: String) {
            val error = ItsMeError("", message = message)
            ErrorHandler.logError(error)
        }
    }
}
