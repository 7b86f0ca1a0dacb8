/*
 * Turns an HTTP response body into a BaseResponse. The body is read as a JSON map. If the map has
 * a "content" key, that value is parsed as a signed JWT, verified with the server public key from
 * KeyStoreManager, and its claims become the JSON to parse. Otherwise the map itself is serialised
 * again.
 */
package com.bravora.android.sdk.api.models.response

import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import io.jsonwebtoken.Jwts
import java.security.interfaces.RSAPublicKey
import java.util.HashMap
import keystore.KeyStoreManager
import okhttp3.ResponseBody

fun ResponseBody.getContentObject(context: Context): BaseResponse = try {
    var body: String
    var bodyMap: Map<String, Any> = HashMap()
    val gson = GsonBuilder().create()
    // charStream consumes the body, so it cannot be read a second time by the caller.
    bodyMap = gson.fromJson(this.charStream(), bodyMap::class.java)
    body = if (bodyMap.containsKey("content")) {
        //convert the contents of a JWT claims into proper json
        val rsaPublicKeyServer: RSAPublicKey? = KeyStoreManager.getServerPublicKey(context)
        val claims = Jwts.parser()
            .verifyWith(rsaPublicKeyServer)
            .build()
            .parseSignedClaims("${bodyMap["content"]}")


        val gson = Gson()
        val jsonTree = gson.toJsonTree(claims.payload)
        jsonTree.toString()
    } else {
        val gson = Gson()
        val jsonTree = gson.toJsonTree(bodyMap)
        jsonTree.toString()
    }
    Gson().fromJson(body, BaseResponse::class.java)
} catch (e: Exception) {
    // Any failure in reading, verifying or parsing ends up here with this fixed message.
    BaseResponse(false, "Can't parse error response")
}
