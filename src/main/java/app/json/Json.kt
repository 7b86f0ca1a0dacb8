/*
 * Serializes any object to indented JSON, writes null fields explicitly and builds a new Gson on
 * each call.
 */
package app.json

import com.google.gson.GsonBuilder

fun Any.toJsonString(): String = GsonBuilder()
    .serializeNulls()
    .setPrettyPrinting()
    .create()
    .toJson(this)
