package json

import com.google.gson.Gson

object JsonSerializer {
    /**
     * One Gson is shared because Gson instances are thread-safe and reusable.
     */
    private val gson = Gson()

    fun toJson(value: Any?): String = gson.toJson(value)
}
