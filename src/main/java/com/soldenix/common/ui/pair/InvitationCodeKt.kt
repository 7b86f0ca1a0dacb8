package com.soldenix.common.ui.pair

import android.util.Base64
import com.bravora.android.sdk.api.models.InvitationCode
import com.google.gson.Gson
import java.nio.charset.Charset

/**
 * Decodes a Base64 encoded JSON invitation code and reports whether EC keys are required
 * and the PIN length. Calls [onError] if the code cannot be decoded or parsed.
 */
fun parseInvitationCode(
    invitationCode: String,
    onResult: ((Boolean, Int) -> Unit),
    onError: () -> Unit = {}
) {
    try {
        val defaultCharset: Charset = Charsets.UTF_8
        // Flag 0 is Base64.DEFAULT, so the code must use the standard alphabet; malformed input
        // throws IllegalArgumentException and lands in onError.
        val jsonString = String(Base64.decode(invitationCode.toByteArray(defaultCharset), 0), defaultCharset)
        val invitation = Gson().fromJson(jsonString, InvitationCode::class.java)
        // onResult sits inside the try, so an exception thrown by the callback itself also ends in
        // onError.
        onResult(invitation.ecKeysRequired, invitation.pinLength)
    } catch (e: Exception) {
        onError()
    }
}
