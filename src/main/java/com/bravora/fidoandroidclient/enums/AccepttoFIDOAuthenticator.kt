/*
 * Lists the authenticator kinds, each with a numeric id and a display name, and looks up a
 * constant by either value.
 */
package com.bravora.fidoandroidclient.enums

import androidx.annotation.Keep

@Keep
enum class AccepttoFIDOAuthenticator(val id: Int, val authenticatorName: String) {
    FINGERPRINT(0, "Acceptto Fingerprint"),
    PIN(1, "Acceptto PIN"),
    TEST(2, "Acceptto Test");

    @Keep
    companion object {
        operator fun get(id: Int): AccepttoFIDOAuthenticator? {
            // Scans the constants in declaration order and returns null when nothing matches, so
            // get(3) gives null.
            for (e in values()) {
                if (e.id == id) {
                    return e
                }
            }
            return null
        }

        operator fun get(name: String): AccepttoFIDOAuthenticator? {
            for (e in values()) {
                if (e.authenticatorName == name) {
                    return e
                }
            }
            return null
        }
    }

}
