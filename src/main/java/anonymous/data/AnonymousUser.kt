/*
 * Base for anonymous payloads: each new instance reads a device user id from AnonymousUserHolder
 * and serializes it as anonymous_user_id.
 */
package anonymous.data

import app.solrato.AnonymousUserHolder
import com.google.gson.annotations.SerializedName

open class AnonymousUser {
    @SerializedName("anonymous_user_id")
    private var anonymousUserId = AnonymousUserHolder.getADeviceUserId()
}
