package app.json

import com.bravora.android.sdk.api.models.response.UserSettingsResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The app's one JSON reader and writer (Gson), used for stored preferences, database columns and
 * request logging.
 */
object JsonParser {
    /**
     * One Gson instance serves every call; Gson keeps no per-call state and can be shared across
     * threads.
     */
    private val gson = Gson()

    fun toJson(value: Any?): String = gson.toJson(value)

    /**
     * Gson returns null for null or empty input, so callers may get null here.
     */
    fun <T> fromJson(json: String?, type: Class<T>): T = gson.fromJson(json, type)

    fun <T> parse(json: String?, type: Class<T>): T = fromJson(json, type)

    /**
     * A blank string reads as an empty map.
     */
    fun parseStringMap(json: String?): Map<String, String> =
        if (json.isNullOrBlank()) emptyMap()
        else gson.fromJson(json, object : TypeToken<Map<String, String>>() {}.type)

    fun mapToJson(map: Map<String, String>): String = gson.toJson(map)

    fun userSettingsToJson(settings: UserSettingsResponse): String = gson.toJson(settings)

    fun toJsonString(value: Any): String = value.toJsonString()
}
