/*
 * Stores a List<String> as a Gson JSON array and reads it back; when parsing throws, the reader
 * returns an empty list.
 */
package app.account.db

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class StringListConverter {
    @TypeConverter
    fun listToJson(list: List<String>): String = Gson().toJson(list)

    @TypeConverter
    fun listFromJson(value: String): List<String> {
        // The anonymous TypeToken subclass keeps the List<String> element type past erasure, so
        // Gson builds a list of strings.
        val listType = object : TypeToken<List<String>>() {}.type
        return try {
            Gson().fromJson(value, listType)
        } catch (err: Exception) {
            emptyList()
        }
    }
}
