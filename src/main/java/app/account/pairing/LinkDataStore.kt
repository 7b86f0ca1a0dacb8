/*
 * Keeps the query of the last stored deep link until it is cleared. pendingQuery can be read
 * publicly but changes only through store and clear.
 */
package app.account.pairing

import android.net.Uri

interface LinkDataStore {
    companion object DeepLinkStateImpl {
        var pendingQuery: String? = null
            private set

        fun clear() {
            pendingQuery = null
        }

        /**
         * Each call overwrites the previous value: "/invitation/x?a=1" leaves null, while
         * "/home?a=1" stores "a=1".
         */
        fun store(uri: Uri) {
            pendingQuery = extractQuery(uri)
        }

        /**
         * Unlike store, this does no path filtering; it returns null when the path is null or
         * reading fails.
         */
        fun queryFrom(uri: Uri): String? =
            try {
                uri.path?.run { uri.query }
            } catch (e: Exception) {
                null
            }

        // Invitation and pairing QR links do not keep their query.
        private fun extractQuery(uri: Uri): String? =
            try {
                uri.path
                    ?.takeIf {
                        !it.contains("invitation") && !it.contains("pairqr")
                    }
                    ?.run { uri.query }
            } catch (e: Exception) {
                null
            }
    }
}
