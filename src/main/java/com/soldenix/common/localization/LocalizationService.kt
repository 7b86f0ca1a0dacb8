package com.soldenix.common.localization

import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.HEAD
import retrofit2.http.Path

interface LocalizationService {
    companion object ServiceFactory {
        operator fun invoke(): LocalizationService {
            // The client is built with OkHttp defaults only, with no interceptors or custom
            // timeouts.
            val client = OkHttpClient.Builder()
                .build()

            val wrappedRetrofit = with(Retrofit.Builder()) {
                // Relative paths in the annotations below resolve against this base URL; runs
                // here point it at the stand-in server (system property translations.url).
                baseUrl(System.getProperty("translations.url") ?: "https://translations.example")
                client(client)

                build()
            }

            return wrappedRetrofit.create(LocalizationService::class.java)
        }
    }

    /**
     * Downloads the whole strings file for one language; the body stays unparsed here.
     */
    @GET("Android/{languageId}_strings.yml")
    fun fetchFileContent(
        @Path("languageId") languageId: String
    ): Call<ResponseBody>

    /**
     * HEAD asks for the same path as the GET but returns headers only, so metadata can be checked
     * without downloading the body.
     */
    @HEAD("Android/{languageId}_strings.yml")
    fun fetchHeader(
        @Path("languageId") languageId: String
    ): Call<Void?>
}
