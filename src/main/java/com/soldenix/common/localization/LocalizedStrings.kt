package com.soldenix.common.localization

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import okhttp3.ResponseBody
import org.yaml.snakeyaml.Yaml
import prefs.PrefsStore
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.util.Locale

/**
 * The app's texts in the language the user picked: each text from the string resources is
 * replaced by its downloaded translation, and stays unchanged while none is loaded.
 */
object LocalizedStrings {
    private const val TAG = "LocalizedStrings"
    private const val PREF_LANGUAGE_ID = "PREF_LANGUAGE_ID"
    private const val PREF_LANGUAGE_E_TAG = "PREF_LANGUAGE_E_TAG"

    private lateinit var context: Context

    /** Translations keyed by the untranslated text (and by the key the file gives). */
    @Volatile
    private var translations: Map<String, String> = emptyMap()

    /**
     * Each name is the language in its own tongue with the first letter upper-cased, so
     * Locale.GERMANY gives "Deutsch". The ids are the countries: us, es, fr, de, it, br.
     */
    val languages: List<Language> =
        listOf(Locale.US, Locale("es", "ES"), Locale.FRANCE, Locale.GERMANY, Locale.ITALY, Locale("pt", "BR"))
            .map { locale -> Language(locale.getDisplayLanguage(locale).replaceFirstChar { it.titlecase(locale) }, locale) }

    /** Keeps the application context; the first call applies the cached file and refreshes it. */
    fun init(context: Context) {
        // Only the first call takes effect; later calls, with any context, return here.
        if (this::context.isInitialized) return
        // The application context is kept so that this object holds no activity.
        this.context = context.applicationContext ?: context
        load()
    }

    /**
     * Calling this before init throws UninitializedPropertyAccessException.
     */
    fun string(resId: Int): String = string(context.getString(resId))

    /**
     * Text with no entry comes back unchanged.
     */
    fun string(text: String): String = translations[text] ?: text

    @JvmName("stringOfReceiver")
    fun String.string(): String = string(this)

    /** The Accept-Language value for the selected language, e.g. "en-US". */
    fun determineLanguageConfig(): String = selectedLanguage().locale.toLanguageTag()

    /**
     * Applies the cached strings file of the selected language at once, then checks the server
     * for a newer one (compared by ETag) in the background and applies that when it arrives.
     */
    fun load() {
        // For example, pt-BR gives "br" and the cache file br_strings.yml.
        val languageId = selectedLanguage().locale.country.lowercase()
        val cache = File(context.filesDir, "${languageId}_strings.yml")
        // The cache is read on the calling thread; a missing file clears the translations.
        translations = if (cache.exists()) parse(cache.readText()) else emptyMap()

        val service = LocalizationService()
        service.fetchHeader(languageId).enqueue(object : Callback<Void?> {
            override fun onResponse(call: Call<Void?>, response: Response<Void?>) {
                if (!response.isSuccessful) return
                val eTag = response.headers()["ETag"]
                // The download is skipped only when the server sends an ETag, the cache exists,
                // and the ETag matches the stored one.
                if (eTag != null && cache.exists() && eTag == PrefsStore.getString(PREF_LANGUAGE_E_TAG)) return
                service.fetchFileContent(languageId).enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        val text = response.body()?.string() ?: return
                        // The download is dropped if the user switched language while it ran.
                        if (selectedLanguage().locale.country.lowercase() != languageId) return
                        translations = parse(text)
                        // The ETag is stored only after the file is written, so it never stands
                        // for a file that failed to write.
                        cache.writeText(text)
                        eTag?.let { PrefsStore.put(PREF_LANGUAGE_E_TAG, it) }
                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        Log.w(TAG, "Strings file for $languageId not loaded", t)
                    }
                })
            }

            override fun onFailure(call: Call<Void?>, t: Throwable) {
                Log.w(TAG, "Strings file for $languageId not checked", t)
            }
        })
    }

    private fun selectedLanguage(): Language {
        val languageId = PrefsStore.getString(PREF_LANGUAGE_ID)?.lowercase()
        // A missing or unknown id falls back to the first language, US English.
        return languages.find { it.locale.country.lowercase() == languageId } ?: languages.first()
    }

    /**
     * Reads the YAML strings file into a [LocalizationBundle]; a key naming a string resource
     * translates that resource's text.
     */
    private fun parse(text: String): Map<String, String> = try {
        val gson = Gson()
        val bundle = gson.fromJson(gson.toJsonTree(Yaml().load<Any>(text)), LocalizationBundle::class.java)
        val result = HashMap<String, String>()
        // Errors come after screens, so a key present in both takes the errors value.
        for ((key, value) in (bundle.strings.screens + bundle.strings.errors).flatMap { it.entries }) {
            result[key] = value
            val resId = context.resources.getIdentifier(key, "string", context.packageName)
            // resId 0 means no string resource has this name. If two resources share a text, the
            // later entry wins.
            if (resId != 0) result[context.getString(resId)] = value
        }
        result
    } catch (e: Exception) {
        // Any read or mapping failure gives an empty map, so all texts fall back to their
        // resources.
        Log.w(TAG, "Strings file not readable", e)
        emptyMap()
    }
}
